/*
 * Lists a "Full Papers" row followed by one row per topic name read from topics_chemistry through
 * the provider's SELECT uri. onCreateView inflates the layout, records a screen view and takes the
 * ContentResolver. It then builds m_topicDetails and binds it to an AnalyticsFragmentAdapter. The
 * resolver must be set before setUpTopicDetails queries with it.
 */
package technologies.angular.bvms.chemistry;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class AnalyticsFragment extends Fragment{

	private ContentResolver m_conRes = null;
	private ArrayList<AnalyticsFragmentSnippet> m_topicDetails;
	private AnalyticsFragmentAdapter m_topicListAdapter;
	private String [] dummy = {"a","b"};
	private ListView m_topicListView;
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
	public AnalyticsFragment(){
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    View rootView = inflater.inflate(R.layout.analytics_display, container, false);
	    m_topicListView = (ListView)rootView.findViewById(R.id.analytics_topic_list);
		SessionManager application = (SessionManager) getActivity().getApplication(); 
		Tracker t =application.getTracker(SessionManager.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		t.setScreenName("technologies.angular.bvms.chemistry.AnalyticsFragment");
		t.send(new HitBuilders.AppViewBuilder().build());
		m_conRes = getActivity().getContentResolver(); 
		setUpTopicDetails();
		setUpTopicList();
	    return rootView;
	}

	// Builds the list shown: a "Full Papers" entry followed by every topic.
	private void setUpTopicDetails() {
		int i = 0;
		String topicName = null;
		ArrayList<AnalyticsFragmentSnippet> topicDetails = new ArrayList<AnalyticsFragmentSnippet>(i);
		Cursor cursor = m_conRes.query(selectUri, dummy, "select topic_name from topics_chemistry;", dummy, "");
		AnalyticsFragmentSnippet m_topDetSnipObj;
		// A null or empty cursor sets topicDetails to null, which the code below treats as zero
		// topics.
		if(cursor!= null && cursor.getCount()!=0){
			cursor.moveToFirst();
			for(i=0; i<cursor.getCount(); i++)
			{
				 // Topics are numbered from 1 in cursor order.
				 m_topDetSnipObj = new AnalyticsFragmentSnippet(i+1, cursor.getString(0));
				 topicDetails.add(m_topDetSnipObj);
				 cursor.moveToNext();
			}
		}else{
			topicDetails = null;
		}
		if(cursor != null){
			cursor.close();
		}
		i = 0;
		if(topicDetails!=null){
			i = topicDetails.size();
		}
		// The capacity counts the Full Papers row on top of the topics.
		m_topicDetails = new ArrayList<AnalyticsFragmentSnippet>(i+1);
		// Full Papers takes id 0, so topics start at 1; three topics give ids 0, 1, 2 and 3.
		AnalyticsFragmentSnippet m_fullPaperObj = new AnalyticsFragmentSnippet(0, "Full Papers");
		m_topicDetails.add(m_fullPaperObj);
		// With no topics, a second row with id 0 and a null name is added, so the list still has
		// two rows. The adapter leaves that row's text as inflated and ignores clicks on it.
		if(i==0){
			AnalyticsFragmentSnippet m_topicDetObj = new AnalyticsFragmentSnippet(0, topicName);
			m_topicDetails.add(m_topicDetObj);
		}
		// Copies each topic again and numbers it j+1, so its id equals its position after Full
		// Papers.
		for(int j=0; j<i; j++){
			topicName = topicDetails.get(j).topic_name;
			AnalyticsFragmentSnippet m_topicDetObj = new AnalyticsFragmentSnippet(j+1, topicName);
			m_topicDetails.add(m_topicDetObj);
		}
		
	}
	private void setUpTopicList() {
		// After setUpTopicDetails the list holds at least the Full Papers row, so this check
		// passes.
		if(m_topicDetails != null && m_topicDetails.size() != 0){
			m_topicListAdapter = new AnalyticsFragmentAdapter(getActivity(),m_topicDetails);
			m_topicListView.setAdapter(m_topicListAdapter);
		}

	}
}
