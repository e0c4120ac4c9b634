/*
 * Builds a default study schedule for chemistry topics by spreading a fixed span of days across
 * topics in proportion to per-topic ratios, then lists each topic with its end date. onCreate
 * calls startingPoint, whose steps must run in order: load topic names and ratios, compute days
 * left, split the days by ratio, chain topics into end dates, and build the snippets. Each step
 * reads the collections filled by the one before it, and the adapter is created only once
 * m_defPlanSnip exists.
 */
package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;

public class PlanDefault extends Activity {
	private String m_subjectName;
	private ArrayList<String> m_topics = new ArrayList<String>();
	/**
	 * Maps each topic name to its ratio_days value; a repeated name overwrites its earlier ratio
	 * while m_topics keeps both entries.
	 */
	private HashMap<String, Integer> m_planMap = new HashMap<String, Integer>();
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
	private int m_numberOfDaysLeft;
	private HashMap <String,Integer> m_topicDays = new HashMap<String,Integer>();
	private HashMap <String,Date> m_topicDate = new HashMap<String,Date>();
	private ArrayList<Integer> m_ratios = new ArrayList<Integer>();
	private ArrayList<DefaultPlanningSnippet> m_defPlanSnip;
	private DefaultPlanningAdapter defPlanAdapter;
	private ListView m_def_plan_list_view;
	/**
	 * Static, so the start and end dates are fixed on first use and shared by every instance for
	 * the life of the process.
	 */
	private static DateTime m_currentDate;
	private static DateTime m_endingDate;
	
	public String getM_subjectName() {
		return m_subjectName;
	}

	public void setM_subjectName(String m_subjectName) {
		this.m_subjectName = m_subjectName;
	}

	public ArrayList<String> getM_topics() {
		return m_topics;
	}

	public void setM_topics(ArrayList<String> m_topics) {
		this.m_topics = m_topics;
	}

	public HashMap<String, Integer> getM_planMap() {
		return m_planMap;
	}
	
	public int getM_numberOfDaysLeft() {
		return m_numberOfDaysLeft;
	}

	private ContentResolver m_conRes = null;

	private String[] dummy = { "a", "b" };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.def_plan_list);
		m_def_plan_list_view = (ListView) findViewById(R.id.def_plan_list_view);
		m_conRes = this.getContentResolver();
		startingPoint();
		defPlanAdapter = new DefaultPlanningAdapter(this, m_defPlanSnip);
		m_def_plan_list_view.setAdapter(defPlanAdapter);
	}
	
	public void startingPoint() {
		getDataFromDatabase();
		getDaysLeft();
		getTopicDays();
		getTopicDates();
		getSnippObjReady();
	}

	public void getDataFromDatabase() {

		Cursor cursor = m_conRes
				.query(selectUri,
						dummy,
						"select tc.topic_name, pdc.ratio_days  from topics_chemistry as tc, plan_default_chemistry as pdc where tc.topic_id=pdc.topic_id ;",
						dummy, "");
		// Rows arrive in whatever order the join returns, and that order becomes the order of
		// topics and of their chained dates.
		if (cursor != null && cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				m_topics.add(cursor.getString(0));
				m_planMap.put(cursor.getString(0), cursor.getInt(1));
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}
	
	public static int getDaysLeft() {
		// The end date is set once, 40 days after the current date at the first call.
		if (m_endingDate == null) {
			m_endingDate = DateUtils.getCurrentDate();
			m_endingDate = m_endingDate.plusDays(40);
		}
		if (m_currentDate == null) {
			m_currentDate = DateUtils.getCurrentDate();
		}
		return DateUtils.getDaysBetweenDates(m_currentDate, m_endingDate);
	}

	public int sumOfRatios(ArrayList<Integer> ratios) {
		int sum = 0;
		for (int i = 0; i < ratios.size(); i++) {
			sum = ratios.get(i) + sum;
		}
		return sum;
	}
	
	public void getTopicDays() {
		int ratio;
		int sum = 0;
		int daysleft = getDaysLeft();
		String topic_name;
		// Ratios are gathered only when the map holds exactly as many entries as there are topics.
		if (m_topics != null && m_planMap != null
				&& m_planMap.size() == m_topics.size()) {
			for (int i = 0; i < m_topics.size(); i++) {
				topic_name = m_topics.get(i);
				ratio = m_planMap.get(topic_name);
				m_ratios.add(ratio);
			}
		}
		if (m_ratios != null) {
			sum = sumOfRatios(m_ratios);
		}
		// When the ratios add up to more than the days left, no topic gets days and m_topicDays
		// stays empty.
		if (daysleft >= sum) {
			if (m_topics != null && m_planMap != null
					&& m_planMap.size() == m_topics.size()) {
				for (int i = 0; i < m_topics.size(); i++) {
					topic_name = m_topics.get(i);
					ratio = m_planMap.get(topic_name);
					int days = 0;
					if (ratio != 0 && sum != 0) {
						// Integer division rounds down: with 40 days and ratios 2, 3 and 5 (sum
						// 10) the topics get 8, 12 and 20 days; with ratios 1, 1 and 1 each gets
						// 13 and one day goes unused.
						days = daysleft * ratio / sum;
					}
					// A topic whose share rounds to 0 is left out of m_topicDays.
					if (days != 0) {
						m_topicDays.put(topic_name, days);
					}
				}
			}
		}
	}
	
	public void getTopicDates() {
		String topic_name;
		int topic_days;
		DateTime starting_date = m_currentDate;
		// Dates are built only when every entry of m_planMap received days.
		if (m_topics != null && m_topicDays != null
				&& m_planMap.size() == m_topicDays.size()) {
			for (int i = 0; i < m_topics.size(); i++) {
				topic_name = m_topics.get(i);
				topic_days = m_topicDays.get(topic_name);
				// Each topic ends topic_days after the previous topic's end, starting from
				// m_currentDate; with 8, 12 and 20 days the ends fall at today plus 8, 20 and 40.
				DateTime topic_date = starting_date.plusDays(topic_days);
				starting_date = topic_date;
				Date topicDate = topic_date.toDate();
				m_topicDate.put(topic_name, topicDate);
			}
		}
	}
	
	private void getSnippObjReady() {
		String topicName;
		Date plannedDate;
		// n is 0 when no dates were built, giving an empty list; otherwise the first n topics are
		// numbered from 1.
		int n = m_topicDate.size();
		m_defPlanSnip = new ArrayList<DefaultPlanningSnippet>(n);
		for (int i = 0; i < n; i++) {
			topicName = m_topics.get(i);
			plannedDate = m_topicDate.get(topicName);
			DefaultPlanningSnippet defplanSnip = new DefaultPlanningSnippet(
					i+1, topicName, plannedDate);
			m_defPlanSnip.add(defplanSnip);
		}
	}
	
}
