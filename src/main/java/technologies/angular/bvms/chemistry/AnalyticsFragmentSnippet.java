/*
 * Pairs a display number with a topic name for one analytics list row; Full Papers uses id 0.
 */
package technologies.angular.bvms.chemistry;

public class AnalyticsFragmentSnippet {
	public int topic_id;
	public String topic_name;
	
	public AnalyticsFragmentSnippet(int _topic_id, String _topic_name){
		topic_id = _topic_id;
		topic_name = _topic_name;
		
	}

}
