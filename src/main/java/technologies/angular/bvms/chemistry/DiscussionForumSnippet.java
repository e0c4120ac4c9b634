/*
 * Holds one forum question's display data as public mutable fields, filled by the twelve-argument
 * constructor or set directly after using the empty one.
 */
package technologies.angular.bvms.chemistry;

public class DiscussionForumSnippet
{
	public int question_posted_id;
	public String question_posted;
	public String question_posted_by_name;
	public String facebook_id;
	
	public String question_posted_topic;
	public String question_posted_date;
	
	public int anwers_posted;
	
	public int num_of_upvotes;
	public int num_of_downvotes;
	
	public String question_posted_subject;
	
	public int question_image_flag;
	public String question_image_address;
	
	/**
	 * Arguments go positionally in the order id, text, author name, author Facebook id, topic,
	 * date, answer count, up votes, down votes, subject, image flag, image address.
	 */
	public DiscussionForumSnippet( int questionPostedId, String questPosted, String questionPostByName, String facebookId,
			String questionPostTopic, String questionPostDate, int numOfAnsGiven, int numOfUpVotes, int numOfDownVotes,
			String questionPostedSubject, int questionImageFlag, String questionImageAddress)
	{
		question_posted_id = questionPostedId;
		question_posted = questPosted;
		question_posted_by_name = questionPostByName;
		facebook_id = facebookId;
		question_posted_topic = questionPostTopic;
		question_posted_date = questionPostDate;
		anwers_posted = numOfAnsGiven;
		num_of_upvotes = numOfUpVotes;
		num_of_downvotes = numOfDownVotes;
		question_posted_subject = questionPostedSubject;
		question_image_flag = questionImageFlag;
		question_image_address = questionImageAddress;
	}
	
	/**
	 * Leaves every int field 0 and every String field null.
	 */
	public DiscussionForumSnippet()
	{
	}
}
