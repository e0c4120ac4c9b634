/*
 * Backs the analytics topic list with AnalyticsFragmentSnippet rows, showing each name and number
 * and opening a detail screen on tap. A tap on "Full Papers" opens AnalyticsForFullPapers with no
 * extras. Any other name opens AnalyticsForTopics with that name under
 * ANALYTICS_FRAGEMENT_ADAPTER_MESSAGE, which the activity reads to run its queries.
 */
package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AnalyticsFragmentAdapter extends BaseAdapter {
	
	/**
	 * Extra key shared with AnalyticsForTopics, which reads the topic name back under it.
	 */
	public static final String ANALYTICS_FRAGEMENT_ADAPTER_MESSAGE = "technologies.angular.bvms.chemistry.analytics_fragemnt_adapter_message";
	
	private ArrayList<AnalyticsFragmentSnippet> m_topics;
	private Activity m_activity;
	
	public AnalyticsFragmentAdapter(Activity activity, ArrayList<AnalyticsFragmentSnippet> topicList){
		
		m_activity = activity;
		m_topics = topicList;
	}
	@Override
	public int getCount() {
		int count = 0;
		if (m_topics != null){
			count = m_topics.size();
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		return (m_topics != null) ? m_topics.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is topic_id: AnalyticsFragment gives 0 to Full Papers and 1 upward to topics.
		return(m_topics != null) ? m_topics.get(position).topic_id : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(m_topics != null){
			final String topicName = ((AnalyticsFragmentSnippet) getItem(position)).topic_name;
			int topicNumber = ((AnalyticsFragmentSnippet) getItem(position)).topic_id;
			if (convertView == null){
				
				LayoutInflater mInflater = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.analytics_display_list_items, null);
			}
			TextView topicNameDisplay = (TextView)convertView.findViewById(R.id.analytics_topic_name);
			TextView topicNumberDisplay = (TextView)convertView.findViewById(R.id.analytics_topic_list_number);
			// A null name leaves both text views unchanged.
			if(topicName!=null){
				topicNameDisplay.setText(topicName);
				topicNumberDisplay.setText(Integer.toString(topicNumber));
			}
			
			// The listener is replaced on every bind, so a recycled row opens its current topic;
			// the placeholder row, with a null name, opens nothing.
			convertView.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					if (topicName != null) {
						openClassSelected(topicName);
					}
				}
				
			});
		}
		
		return convertView;
	}
	/**
	 * topic_name must not be null.
	 */
	private void openClassSelected(String topic_name) {
		// Compared by exact text with the first row's label set in AnalyticsFragment.
		if(topic_name.equals("Full Papers")){
			// No paper number is put in the intent, so AnalyticsForFullPapers falls back to its
			// default of 0.
			Intent intent = new Intent(m_activity, AnalyticsForFullPapers.class);
			m_activity.startActivity(intent);
		}
		else{
			Intent intent = new Intent(m_activity, AnalyticsForTopics.class);
			intent.putExtra(ANALYTICS_FRAGEMENT_ADAPTER_MESSAGE, topic_name);
			m_activity.startActivity(intent);
		}
	}
	
	

}
