/*
 * Holds one planned topic row: its id, its name and its custom plan date kept as a string.
 */
package technologies.angular.bvms.chemistry;

public class PlanningSnippet{

	public int topicPlan_id;
	public String topic_name_plan;
	public String topic_custom_plan_date;
	
	public PlanningSnippet(int topicPlanId, String topicNamePlan, String topCusPlanDate) {

		topicPlan_id = topicPlanId;
		topic_name_plan = topicNamePlan;
		topic_custom_plan_date = topCusPlanDate;
	}
	
}
