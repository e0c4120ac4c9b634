/*
 * Binds a list of planned topics to list rows, showing each topic's name and the day and short
 * month of its planned date. Each row also shows either the gap in days to the next entry or the
 * full planned date. getView reads both the current snippet and the one after it through getItem,
 * so the gaps depend on the order of the list. A null list gives zero rows.
 */
package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class DefaultPlanningAdapter  extends BaseAdapter {
	
	private Activity m_activity;  
    private ArrayList<DefaultPlanningSnippet> m_topics_dates_planned;
	
	public DefaultPlanningAdapter(Activity activity, ArrayList<DefaultPlanningSnippet> topicListDatesPlanned) {
        super();
        m_activity = activity;
        m_topics_dates_planned = topicListDatesPlanned;
        
    }

	@Override
	public int getCount() {
		int count = 0;
        if (m_topics_dates_planned != null) 
            count = m_topics_dates_planned.size();
        return count;
	}

	@Override
	public Object getItem(int position) {
		return m_topics_dates_planned != null ? m_topics_dates_planned.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the snippet's topicPlan_id, or 0 when there is no list.
		return m_topics_dates_planned != null ? m_topics_dates_planned.get(position).topicPlan_id: 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(m_topics_dates_planned != null)
		{
			// Stays 0 for the last row, which has no following entry, so that row falls through to
			// showing the full date.
			int daysBetweenTwoTopics=0;
			String topicName = ((DefaultPlanningSnippet) getItem(position)).topic_name_plan;
			Date datePlanned = ((DefaultPlanningSnippet) getItem(position)).topic_default_plan_date;
			DateTime datePlannedJoda = new DateTime(datePlanned);
			// Gap in days to the next planned topic, if there is one
			if(position+1 < getCount())
			{
			Date datePlannedNextTopic = ((DefaultPlanningSnippet) getItem(position+1)).topic_default_plan_date;
			DateTime datePlannedNextTopicJoda = new DateTime(datePlannedNextTopic);
			// Counts whole days between the two dates; for example, a topic on the 3rd followed by
			// one on the 10th gives 7 and the text "7 days", while two topics on the same day give
			// 0 and show the full date instead.
			Days daysBetween = Days.daysBetween(datePlannedJoda, datePlannedNextTopicJoda);
			daysBetweenTwoTopics = daysBetween.getDays();
			}
			
			// "d" gives the day without padding and "MMM" gives the short month name in the
			// default locale; for example, 5 March gives "5" and "Mar".
			String dayOfMonth = datePlannedJoda.toString("d");
	        String MonthOfYear = datePlannedJoda.toString("MMM");
	        
			// Inflates a new row only when the list offers no recycled view; otherwise the
			// recycled one is refilled below.
			if (convertView == null) {
	            LayoutInflater infalInflater = (LayoutInflater) m_activity.getSystemService(m_activity.LAYOUT_INFLATER_SERVICE);
	            convertView = infalInflater.inflate(R.layout.def_plan_list_items, null);
	            
	        }
			 TextView topicNameDisplay = (TextView) convertView.findViewById(R.id.topic_name_plan_def);
			 TextView datePlanDisplay = (TextView) convertView.findViewById(R.id.date_plan_def);
			 TextView dayPlannedDisplay = (TextView) convertView.findViewById(R.id.date_plan);
			 TextView monthPlannedDisplay = (TextView) convertView.findViewById(R.id.month_plan);
			 
			 if(topicName!=null){
				 topicNameDisplay.setText(topicName);
				 if(daysBetweenTwoTopics!=0)
				 {
					 String daysBetweenTwoTopicsString = "";
					 // A gap of exactly 1 uses the singular "day"; any gap other than 0, 1 or more
					 // than 1 leaves the text empty.
					 if(daysBetweenTwoTopics>1)
					 	daysBetweenTwoTopicsString = Integer.toString(daysBetweenTwoTopics).concat(" days");
					 else if(daysBetweenTwoTopics==1)
						 daysBetweenTwoTopicsString = Integer.toString(daysBetweenTwoTopics).concat(" day");
						
					 datePlanDisplay.setText(daysBetweenTwoTopicsString);
				 }
				 else
					 datePlanDisplay.setText(datePlanned.toString());
				 dayPlannedDisplay.setText(dayOfMonth);
				 monthPlannedDisplay.setText(MonthOfYear);
				 

		     }
			
		}
		return convertView;
	}
	
	
	
}
