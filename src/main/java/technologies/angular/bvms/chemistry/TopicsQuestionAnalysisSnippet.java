/*
 * Holds one user's answer record for a question, with flags, chosen answers and topic name.
 */
package technologies.angular.bvms.chemistry;

import java.util.ArrayList;

public class TopicsQuestionAnalysisSnippet {
	
	public int user_id;
	public int question_id;
	public int level_of_question;
	public int opted_flag;
	public int correctly_opted_flag;
	public ArrayList<String> answer_opted;
	public int report_problem;
	public int favorite;
	public String topic_name;

}
