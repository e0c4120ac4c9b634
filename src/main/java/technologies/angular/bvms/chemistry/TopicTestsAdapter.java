/*
 * Binds the list of topic tests for one topic to rows that show either an icon or a test number.
 * getView fills each row from its TopicTestsSnippet, using imageflag to decide whether the icon or
 * the number is shown. Tapping a row with test number 0 opens CreateTopicTest, but only from
 * position 0. Tapping any other row opens LoadTopicTestPaper with the topic name and the test
 * number as the paper id, under the key TOPICTESTS_ADAPTER_MESSAGE.
 */
package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class TopicTestsAdapter extends BaseAdapter
{
	private String m_topicName;
	private int m_numOfTopicTests;
	private Activity m_activity;
	private ArrayList<TopicTestsSnippet> m_topicTestsItems;
	
	
	public static final String TOPICTESTS_ADAPTER_MESSAGE = "technologies.angular.bvms.chemistry.topictests_adapter_message";

	public TopicTestsAdapter(Activity activity, ArrayList<TopicTestsSnippet> topicTestsItems, String topicName, int numOfTopicTests)
	{
		this.m_activity = activity;
		this.m_topicTestsItems = topicTestsItems;
		this.m_topicName = topicName;
		this.m_numOfTopicTests = numOfTopicTests;
	}
	
	@Override
	public int getCount() 
	{
		int count = 0;
		if (m_topicTestsItems != null)
			count = m_topicTestsItems.size();
		
		return count;
	}
	
	@Override
	public Object getItem(int position) 
	{
		// Returns null when there is no list; an out-of-range position throws from ArrayList.get.
		return m_topicTestsItems != null ? m_topicTestsItems.get(position)
				: null;
	}
	
	@Override
	public long getItemId(int position) 
	{
		// The row id is the snippet's topicTestsItemId, or 0 when there is no list.
		return m_topicTestsItems != null ? m_topicTestsItems.get(position).topicTestsItemId
				: 0;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		
		// Copied into a final local so the click listener below can capture it.
		final int position_id = position;
		
		if (m_topicTestsItems != null)
		{
			final int imgFlag = (( TopicTestsSnippet )getItem(position)).imageflag; 
			final String topicTestsItemName = ((TopicTestsSnippet) getItem(position)).testName;
			final int test_number = ((TopicTestsSnippet) getItem(position)).testNumber;
			
			// Recycled rows keep their earlier visibility and image, so each branch below sets
			// both views explicitly.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) m_activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// inflate the layout for each row of the ListView.
				convertView = inflater.inflate(
						R.layout.topic_tests_list_items, null);
			}

			ImageView topicTestsIconImage = (ImageView) convertView
					.findViewById(R.id.topic_tests_list_icon);

			TextView topicTestsNumber = (TextView) convertView.findViewById(R.id.test_number_id);
			TextView topicTestName = (TextView) convertView.findViewById(R.id.topic_tests_name);

			if (topicTestsItemName != null) 
			{
				topicTestName.setText(topicTestsItemName);
					
				if (imgFlag == 1)
				{
					topicTestsNumber.setVisibility(View.GONE);
			     	// get the icon from the snippet.
					int imgIconRes = ((TopicTestsSnippet) getItem(position)).imageRscId;
					topicTestsIconImage.setVisibility(View.VISIBLE);
					// An imageRscId of 1 means no icon is set, and the view keeps whatever image
					// it already shows.
					if (imgIconRes != 1)
						topicTestsIconImage.setImageResource(imgIconRes);
				}
				else if(imgFlag == 0)
				{
					topicTestsIconImage.setVisibility(View.GONE);
					int testNumber = ((TopicTestsSnippet)getItem(position)).testNumber;
					topicTestsNumber.setVisibility(View.VISIBLE);
					topicTestsNumber.setText(Integer.toString(testNumber));
				}
			}

			convertView.setOnClickListener(new View.OnClickListener() 
			{
				 @Override
				public void onClick(View v) 
				{
					// A test number of 0 marks the entry that is not a test paper; any other
					// number is passed on as the paper id.
					if(test_number==0)
					{
						openTestListItem(position_id);
					}
					else
					{
						openClassSelected(test_number);
					}
				}
			});

		}

		return convertView;
	}
	private void openClassSelected(int test_number)
	{
		Intent intent = new Intent(this.m_activity, LoadTopicTestPaper.class);

		// Sending test list data to next activity.
		String paper_id = Integer.toString(test_number);
		// Order matters: the topic name goes at index 0 and the paper id string at index 1.
		ArrayList<String> args = new ArrayList<String>(2);
		args.add(m_topicName);
		args.add(paper_id);
		intent.putExtra(TOPICTESTS_ADAPTER_MESSAGE, args);
		
		// Starting the activity.
		m_activity.startActivity(intent);
		
	}
	private void openTestListItem(int positionID)
	{
		// Only position 0 opens anything; a test-number-0 row at any other position does nothing
		// when tapped.
		switch(positionID)
		{
			case 0 :
			{
				// Creating "intent" for starting new activity.
				Intent intent = new Intent(this.m_activity, CreateTopicTest.class);
				
				// Sending test list data to next activity.
				intent.putExtra(TOPICTESTS_ADAPTER_MESSAGE, m_topicName);
				
				// Starting the activity.
				m_activity.startActivity(intent);
			} break;
		}

	}
}
