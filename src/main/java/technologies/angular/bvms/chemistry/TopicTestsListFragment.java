/*
 * Builds the test list view for the currently selected topic, read from TopicsFragment's static
 * accessor rather than from arguments. Each onCreateView sends an analytics screen view, sets up
 * three header rows with icons, counts the topic's tests through the content provider and turns
 * them into Paper 1 to Paper n. getTopicTestList must run before getSnippetObjReady, because the
 * snippet builder reads the count and names it leaves in fields.
 */
package technologies.angular.bvms.chemistry;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class TopicTestsListFragment extends Fragment {
	
	/**
	 * Rows returned for the topic; 0 when the cursor is null or empty, which leaves only the
	 * header rows.
	 */
	private int m_numOfTopicTests;
	/**
	 * All three header labels become rows here, at positions 0 to 2.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.topic_tests_list, container, false);
		
		m_topicTestsListView = (ListView) rootView.findViewById(R.id.topic_tests_list_views);
		
		// Get tracker.
	    Tracker t = ((SessionManager) this.getActivity().getApplication()).getTracker(
	        SessionManager.TrackerName.APP_TRACKER);
	    // Advertising id collection is switched on before the screen name is set and the hit is
	    // sent.
	    t.enableAdvertisingIdCollection(true);
	    // Set screen name.
	    // Where path is a String representing the screen name.
	    t.setScreenName("technologies.angular.bvms.chemistry.TopicTestsListFragment");

	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());
		
		// The name is read on every view creation, so it reflects whatever topic TopicsFragment
		// holds at that moment.
		m_topicName = TopicsFragment.getM_topicName();
		
		Log.i("Topic Name", m_topicName);
		
		m_conRes = this.getActivity().getContentResolver();
				
		//The rows of data to display are:
		//1. Create test
		//2. Challenge friends
		//3. Weekly Test
		//Then the names of tests.
		m_numOfTopicTestsItems=3;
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
		
		m_topicTestsAdapter = new TopicTestsAdapter(this.getActivity(), m_topicTestsListSnip,
				m_topicName, m_numOfTopicTests);
		m_topicTestsListView.setAdapter( m_topicTestsAdapter );
		
		return rootView;
	}
	
	private void getSnippetObjReady() {
		// Capacity is headers plus papers. Headers take ids 0 to 2, image flag 1 and testNumber 0.
		// Papers continue from id 3 with image flag 0, icon 0 and testNumber from 1. With 2 tests
		// the list is Create Test, Challenge friends, Weekly Test, Paper 1, Paper 2.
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
		
		// The full statement goes in the selection argument, with the topic quoted by
		// sqlEscapeString. Only the cursor's row count is kept, not the ids.
		Cursor cursor = m_conRes.query(selectUri, dummy, "select topic_test_id from topic_test_list_chemistry where topic="+DatabaseUtils.sqlEscapeString(String.valueOf(m_topicName))+";", dummy,"");
		Log.i("Error", "Cursor1");
		if(cursor!=null && cursor.moveToFirst())
		{
			Log.i("Error", "Cursor2");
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
		
		// Names depend only on the count, so 4 rows give Paper 1 to Paper 4.
		for (int i = 1; i <= m_numOfTopicTests; i++) {
			String str = "Paper ";
			str=str.concat(Integer.toString(i));
			m_topicTestsList.add(str);
		}
		
	}

}
