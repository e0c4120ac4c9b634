package technologies.angular.bvms.chemistry;

/**
 * Plain holder for one answer row, filled by DiscussionForumAnswers and read field by field by
 * DiscussionForumAnswersAdapter.
 */
public class DiscussionForumAnswersSnippet {

	public String answer_posted,answer_posted_by_name,answer_posted_date,facebook_id, answer_image_address;
	public int num_of_upvotes, answser_posted_id,num_of_downvotes, answer_image_flag;
	

	/**
	 * The parameter names say "quest", but the values are stored as answer fields. Argument order
	 * must match the callers: id, text, name, facebook id, date, upvotes, downvotes, image flag,
	 * image address.
	 */
	public DiscussionForumAnswersSnippet(int answerPostedId, String questPosted, String questPostByName,String facebookId,
			String questPostDate, int numOfUpVotes, int numOfDownVotes, int QuestionImageFlag,String QuestionImageAddress)
	{
		answser_posted_id= answerPostedId;
		answer_posted= questPosted;
		answer_posted_by_name= questPostByName;
		facebook_id= facebookId;
		answer_posted_date= questPostDate;
		num_of_upvotes= numOfUpVotes;
		num_of_downvotes = numOfDownVotes;
		answer_image_flag= QuestionImageFlag;
		answer_image_address= QuestionImageAddress;
		
	}
	
	public DiscussionForumAnswersSnippet()
	{
		
	}
}
