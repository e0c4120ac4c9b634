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

/**
 * Shows each topic's number and name. Tapping a row opens the next screen for that topic.
 */
public class TopicListAdapter extends BaseAdapter
{
	//Field for list of Topics.
	private ArrayList<TopicSnippet> m_topics;
	//Field for the activity.
	private Activity m_activity;
	//Message that is passed to successive activity
	public static final String TOPIC_LIST_ADAPTER_MESSAGE = "technologies.angular.bvms.chemistry.topic_list_adapter_message";
	
	/** 
	 * Constructor for the TopicListAdapter Class.*/
    public TopicListAdapter (Activity activity,  ArrayList<TopicSnippet> topicList)
    {	
    	//Make local copies of the passed arguments.
    	m_activity = activity;
        m_topics = topicList;  
    }
    
    /**
	 * View.getCount() 
	 * 
	 * Gets the number of Different Topics.
	 * */
    @Override
    public int getCount()
    {
        return (m_topics != null) ? m_topics.size() : 0;
    }
    
	/**
	 * View.getItem() 
	 * 
	 * Gets the topic at the given position.
	 * 
	 * @param position 
	 * */
    @Override
    public Object getItem(int position)
    {
        return (m_topics != null) ? m_topics.get(position) : null;
    }

    /**
	 * View.getItemId() 
	 * 
	 * Gets the id of the topic at the given position.
	 * 
	 * @param position 
	 * */
    @Override
    public long getItemId(int position)
    {
        // Gives 0 when there is no list.
        return (m_topics != null) ? m_topics.get(position).topic_id : 0;
    }
    
    /**
	 * View.getView() 
	 * 
	 * Called to display the next position on the ListView.
	 * 
	 * @param position 
	 * @param convertView
	 * @param parent
	 * */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
    	//v=View on the list.
        View	v = convertView;
        
        //Check if there is anything in the list.
        if (m_topics != null)
        {
        	//Get id and name associated with the topic. 
        	final String topicName = ((TopicSnippet) getItem(position)).topic_name;
            final int topicNumber = ((TopicSnippet) getItem(position)).topic_id;
            
            if (convertView == null)
            {
                LayoutInflater infalInflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = infalInflater.inflate(R.layout.topic_list_items, null);
            }
            else
            {
            	//Reuse the recycled view.
                v = convertView;
            }

            //Gets the text views, topic number and topic title associated with the view.
            TextView topicNameDisplay = (TextView) v.findViewById(R.id.topic_name);
            TextView topicNumberDisplay = (TextView) v.findViewById(R.id.topic_list_number);
            
            //If a topic name exists set the text views with the topic name and number.
            if(topicName != null)
            {
                topicNameDisplay.setText(topicName);
                topicNumberDisplay.setText(Integer.toString(topicNumber));
            }

            //Sets a listener for a selected topic.
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                	//When you press on a certain topic, openClassSelected method is called with the topic title.
                	//Calls a function to open the next activity.
                    openClassSelected(topicName);
                }
            });
        }

        return v;
    }
	
	private void openClassSelected(String topic_name)
	{
		// "Full Papers" is matched by exact text and opens FullPapersList without an extra. equals
		// on the literal also handles a null name.
		if("Full Papers".equals(topic_name))
		{
			Intent intent = new Intent (m_activity, FullPapersList.class);
			m_activity.startActivity(intent);
		}
		else if(topic_name != null)
		{
			// Any other non-null name opens TopicsFragment with the name attached. A null name
			// opens nothing.
			Intent intent = new Intent (m_activity, TopicsFragment.class);
			intent.putExtra(TOPIC_LIST_ADAPTER_MESSAGE, topic_name);
			m_activity.startActivity(intent);
		}
	}
}
