/*
 * Feeds a list of PlanningSnippet entries to a list view: one custom_planning_list_items row per
 * entry, showing its topic_name_plan and topic_custom_plan_date, with topicPlan_id as the row id.
 */
package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for the user's own plan list; each row shows a planned topic and its date.
 */
public class CustomPlanningAdapter extends BaseAdapter {

	private Activity m_activity;
	private ArrayList<PlanningSnippet> m_topics_dates_planned;

	public CustomPlanningAdapter(Activity activity, ArrayList<PlanningSnippet> topicListDatesPlanned) {
		super();
		m_activity = activity;
		m_topics_dates_planned = topicListDatesPlanned;
	}

	@Override
	public int getCount() {
		// A null list shows as no rows.
		return m_topics_dates_planned != null ? m_topics_dates_planned.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return m_topics_dates_planned.get(position);
	}

	@Override
	public long getItemId(int position) {
		return m_topics_dates_planned.get(position).topicPlan_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is offered and inflates only otherwise. Both texts are
		// set on every call, so a reused row never keeps an earlier entry's text.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) m_activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.custom_planning_list_items, null);
		}
		PlanningSnippet planned = (PlanningSnippet) getItem(position);
		((TextView) convertView.findViewById(R.id.custom_plan_topic_name)).setText(planned.topic_name_plan);
		((TextView) convertView.findViewById(R.id.custom_plan_date)).setText(planned.topic_custom_plan_date);
		return convertView;
	}
}
