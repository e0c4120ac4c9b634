/*
 * Holds one forum answer as public fields that DiscussionForumAnswersAdapter reads directly.
 */
package technologies.angular.bvms.chemistry;

public class DiscussionForumAnswersSnippet {

	public String answer_posted,answer_posted_by_name,answer_posted_date,facebook_id, answer_image_address;
	/**
	 * answser_posted_id carries the server's answer id and backs the adapter's getItemId.
	 */
	public int num_of_upvotes, answser_posted_id,num_of_downvotes, answer_image_flag;
	

	/**
	 * Argument order must match the callers: id, text, name, facebook id, date, upvotes,
	 * downvotes, image flag, image address.
	 */
	public DiscussionForumAnswersSnippet(int answerPostedId, String answerPosted, String answerPostByName,String facebookId,
			String answerPostDate, int numOfUpVotes, int numOfDownVotes, int AnswerImageFlag,String AnswerImageAddress)
	{
		answser_posted_id= answerPostedId;
		answer_posted= answerPosted;
		answer_posted_by_name= answerPostByName;
		facebook_id= facebookId;
		answer_posted_date= answerPostDate;
		num_of_upvotes= numOfUpVotes;
		num_of_downvotes = numOfDownVotes;
		answer_image_flag= AnswerImageFlag;
		answer_image_address= AnswerImageAddress;
		
	}
	
	/**
	 * Leaves every string null and every count 0; the adapter skips binding a row whose answer
	 * text is null.
	 */
	public DiscussionForumAnswersSnippet()
	{
		
	}
}
