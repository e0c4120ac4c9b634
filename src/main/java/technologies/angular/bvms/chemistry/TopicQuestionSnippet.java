/*
 * Holds one question as public fields, filled by the long constructor or left at defaults by the
 * empty one; TopicQuestionAdapter reads the id, texts, options, favourite and level for display.
 */
package technologies.angular.bvms.chemistry;

import java.util.ArrayList;

public class TopicQuestionSnippet 
{
	public int question_id;
	public String question_text;
	public String first_option;
	public String second_option;
	public String third_option;
	public String forth_option;
	public ArrayList<String> answers;
	public int number_of_answers;
	public ArrayList<String> answer_opted;
	public int favorite;
	public int correctly_opted_flag;
	public int image_flag;
	public int level_of_question;
	public String solutions;
	public String hint;
	public String image_address;
	public String type_of_question;
	public String topic_name;
	
	/**
	 * Arguments do not follow field order: topName comes thirteenth, between imagFlag and
	 * levOfQues, so callers must place the topic name there.
	 */
	public TopicQuestionSnippet(int ques_id, String ques_text, String first_opt, String second_opt, String third_opt, String forth_opt, ArrayList<String> ans, int numOfAns, ArrayList<String> ansOpted, 
			int fav, int corOptFlag, int imagFlag, String topName, int levOfQues, String sol, String hints, String imageAddress, String typeOfQuestion)
	{
	    question_id = ques_id;
	    question_text = ques_text;
	    first_option = first_opt;
	    second_option = second_opt;
	    third_option = third_opt;
	    forth_option = forth_opt;
	    answers = ans;
	    number_of_answers = numOfAns;
	    answer_opted = ansOpted;
	    favorite = fav;
	    correctly_opted_flag = corOptFlag;
	    image_flag = imagFlag;
	    topic_name = topName;
	    level_of_question = levOfQues;
	    solutions = sol;
	    hint = hints;
	    image_address = imageAddress;
	    type_of_question = typeOfQuestion;
	}
	
	/**
	 * Leaves every field at its Java default: 0 for the numbers and null for the strings and
	 * lists.
	 */
	public TopicQuestionSnippet()
	{
		
	}
}
