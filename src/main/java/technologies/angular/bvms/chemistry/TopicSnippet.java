package technologies.angular.bvms.chemistry;

/**
 * Holds the number and name shown in one topic row. The name is what gets passed to the next
 * screen.
 */
public class TopicSnippet
{
	//Consists of information about a particular topic.
	public int topic_id;
	public String topic_name;
	
	/**
	 * Constructor for the TopicSnippet Class.
	 * */
	public TopicSnippet(int topicId, String topicName)
	{
	    topic_id = topicId;
	    topic_name = topicName;
	}
}
