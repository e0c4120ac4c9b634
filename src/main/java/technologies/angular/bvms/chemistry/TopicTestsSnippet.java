/*
 * Holds one row of the topic test list: row id, image flag, icon resource, test number and label.
 */
package technologies.angular.bvms.chemistry;

public class TopicTestsSnippet {
	
	public int topicTestsItemId;
	public int imageflag;
	public int imageRscId;
	public int testNumber;
	public String testName;
	
	public TopicTestsSnippet(int testsItem_id, int imgFlg, int imgRscID, int tstNum, String tstNam) {
		topicTestsItemId = testsItem_id;
		imageflag = imgFlg;
		imageRscId = imgRscID;
		testNumber = tstNum;
		testName = tstNam;
	}
	
	public TopicTestsSnippet() {
		
	}

}
