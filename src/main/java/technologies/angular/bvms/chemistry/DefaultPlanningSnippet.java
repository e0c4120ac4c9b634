/*
 * Plain value holder for one planned topic: its id, its name and its planned date, read field by
 * field by the planning adapter.
 */
package technologies.angular.bvms.chemistry;

import java.util.Date;

public class DefaultPlanningSnippet {
	
	public int topicPlan_id;
	public String topic_name_plan;
	public Date topic_default_plan_date;
	
	public DefaultPlanningSnippet(int topicPlanId, String topicNamePlan, Date topDefPlanDate)
	{
		topicPlan_id = topicPlanId;
		topic_name_plan = topicNamePlan;
		topic_default_plan_date = topDefPlanDate;
	}
}
