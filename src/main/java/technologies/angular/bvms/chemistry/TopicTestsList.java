/*
 * Shows the tests for one topic, whose name arrives as an intent extra. onCreate fills the header
 * labels and icons, then getTopicTestList counts the topic's rows through the content provider and
 * names them Paper 1 to Paper n. getSnippetObjReady then merges headers and papers into one
 * TopicTestsSnippet list for TopicTestsAdapter. The helpers share fields, so they must run in this
 * order.
 */
package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

public class TopicTestsList extends Activity {
	
	/**
	 * Count of rows the provider returned for the topic; 0 when the cursor is null or empty.
	 */
	private int m_numOfTopicTests;
	/**
	 * Only this many header entries become rows; later entries in the label and icon lists are
	 * never read.
	 */
	private int m_numOfTopicTestsItems;
	private ArrayList<String> m_topicTestsItemsList;
	private ArrayList<Integer> m_topicTestsIconList;
	private ArrayList<String> m_topicTestsList;
	private ArrayList<TopicTestsSnippet> m_topicTestsListSnip;
	private String m_topicName;
	private ListView m_topicTestsListView;
	private TopicTestsAdapter m_topicTestsAdapter;
	private ContentResolver m_conRes = null;
	private String[] dummy = {"a","b"};
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_tests_list);
		
		Intent intent=getIntent();
		//received m_topicName is sent from the topic list adapter
		m_topicName = intent.getStringExtra("technologies.angular.bvms.chemistry.topic_list_adapter_message");
		
		m_topicTestsListView = (ListView) findViewById(R.id.topic_tests_list_views);
		
		m_conRes = getContentResolver();
		
		//The rows of data to display are:
		//1. Create test
		//2. Challenge friends
		//3. Weekly Test
		//Then the names of tests.
		//Only the first item is shown here.
		m_numOfTopicTestsItems=1;
		m_topicTestsItemsList = new ArrayList<String>(m_numOfTopicTestsItems);
		m_topicTestsIconList = new ArrayList<Integer>(m_numOfTopicTestsItems);
		m_topicTestsItemsList.add("Create Test");
		m_topicTestsItemsList.add("Challenge friends");
		m_topicTestsItemsList.add("Weekly Test");
		m_topicTestsIconList.add(R.drawable.create_test);
		m_topicTestsIconList.add(R.drawable.challenge);
		m_topicTestsIconList.add(R.drawable.weekly_test);

		//Get the name of tests
		getTopicTestList();
		
		getSnippetObjReady();
		
		m_topicTestsAdapter = new TopicTestsAdapter(this, m_topicTestsListSnip,
				m_topicName, m_numOfTopicTests);
		m_topicTestsListView.setAdapter( m_topicTestsAdapter );

	}

	private void getSnippetObjReady() {
		// Headers get ids 0 to m_numOfTopicTestsItems-1, image flag 1 and testNumber 0; papers
		// follow with image flag 0, no icon and testNumber from 1. With 1 header and 2 papers the
		// ids are 0, 1, 2 for Create Test, Paper 1, Paper 2.
		m_topicTestsListSnip =  new ArrayList<TopicTestsSnippet>(m_numOfTopicTestsItems + m_numOfTopicTests);
		for (int i = 0; i < m_numOfTopicTestsItems; i++) {
			int imgFlg = 1; // UI flag for image display.
			int testNum = 0;
			TopicTestsSnippet topicTestsSnipObj = new TopicTestsSnippet(i,imgFlg,m_topicTestsIconList.get(i),
					testNum, m_topicTestsItemsList.get(i));
			m_topicTestsListSnip.add(topicTestsSnipObj);
		}
		for (int i = 0; i < m_numOfTopicTests; i++) {
			int imgFlg = 0; // UI flag for image display.
			int imgRsc=0;
			
			TopicTestsSnippet topicTestsSnipObj = new TopicTestsSnippet(m_numOfTopicTestsItems+i,
					imgFlg,imgRsc, i+1, m_topicTestsList.get(i));
			m_topicTestsListSnip.add(topicTestsSnipObj);
		}
		
	}

	private void getTopicTestList() {
		
		// The whole SQL text is passed as the selection, with the topic quoted by sqlEscapeString;
		// a null topic becomes the text null. Only the row count is used.
		Cursor cursor = m_conRes.query(selectUri, dummy, "select topic_test_id" +
				" from topic_test_list_chemistry where topic="+DatabaseUtils.sqlEscapeString(String.valueOf(m_topicName))+";", dummy,"");
		if(cursor!=null && cursor.moveToFirst())
		{
			m_numOfTopicTests = cursor.getCount();
		}
		else
		{
			//if cursor is null or empty, then no tests exist
			m_numOfTopicTests=0;
		}
		if(cursor!=null)
			cursor.close();
		
		//Setting up test names
		m_topicTestsList = new ArrayList<String>(m_numOfTopicTests);
		
		// Names come from the count alone: 3 rows give Paper 1, Paper 2, Paper 3.
		for (int i = 1; i <= m_numOfTopicTests; i++) {
			String str = "Paper ";
			str=str.concat(Integer.toString(i));
			m_topicTestsList.add(str);
		}
		
	}
}
