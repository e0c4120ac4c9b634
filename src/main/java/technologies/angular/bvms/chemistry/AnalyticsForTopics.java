/*
 * Shows three counts for one topic: all questions, correctly answered ones and attempted ones. The
 * topic name arrives under AnalyticsFragmentAdapter.ANALYTICS_FRAGEMENT_ADAPTER_MESSAGE, and each
 * count is the row count of a query on the topic-wise user table. onCreate records a screen view,
 * sets the title, finds the views, loads the counts and writes them, in that order. Pressing back
 * goes to BaseActivityFragment rather than the previous screen.
 */
package technologies.angular.bvms.chemistry;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsForTopics extends ActionBarActivity {
	private TextView m_totalNumberOfQuestionsDisplay;
	private TextView m_totalNumberOfCorrectlyOptedQuestionsDisplay;
	private TextView m_totalNumberOfOptedQuestionsDisplay;
	private ActionBar actionBar;
	
	private String m_topicName;
	private int m_totalNumberOfQuestions;
	private int m_totalNumberOfCorrectlyOptedQuestions;
	private int m_totalNumberOfOptedQuestions;
	private static ContentResolver m_conRes = null;
	private Cursor m_cursor;
	private static String[] dummy = {"a","b"};
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.analytics_for_topics);
		//Get a Tracker.
		SessionManager application = (SessionManager) getApplication();
		Tracker t = application.getTracker(SessionManager.TrackerName.APP_TRACKER);
		// Enable Advertising Features.
		t.enableAdvertisingIdCollection(true);
		// Set screen name.
		t.setScreenName("technologies.angular.bvms.chemistry.AnalyticsForTopics");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		// concat below throws on a null name, so the extra must be present;
		// AnalyticsFragmentAdapter only sends non-null names.
		m_topicName = this.getIntent().getStringExtra(AnalyticsFragmentAdapter.ANALYTICS_FRAGEMENT_ADAPTER_MESSAGE);
		actionBar = this.getSupportActionBar();
		actionBar.setTitle("Analytics ".concat(m_topicName));
		m_conRes = this.getContentResolver();
		getUIElements();
		getDataFromDatabase();
		setDataToUiElements();

	}

	private void getUIElements() {
		m_totalNumberOfQuestionsDisplay = (TextView)findViewById(R.id.total_number_of_questions_display);
		m_totalNumberOfCorrectlyOptedQuestionsDisplay = (TextView)findViewById(R.id.number_of_correctly_opted_questions_display);
		m_totalNumberOfOptedQuestionsDisplay = (TextView)findViewById(R.id.number_of_opted_questions_display);
	}

	private void getDataFromDatabase() {
		// sqlEscapeString wraps the name in single quotes and doubles any quote inside it. Acids'
		// Salts becomes 'Acids'' Salts', which can follow topic= directly in the queries below.
		String topic = DatabaseUtils.sqlEscapeString(m_topicName);
		// The total for the topic is the number of rows returned.
		m_cursor = m_conRes.query(selectUri, dummy, "select * from user_specific_tw_questions_analysis_chemistry where topic="+topic, dummy, null);
		if(m_cursor!=null){
			m_cursor.moveToFirst();
		}
		m_totalNumberOfQuestions = m_cursor.getCount();
		m_cursor.close();
		
		m_cursor = m_conRes.query(selectUri, dummy, "select * from user_specific_tw_questions_analysis_chemistry where topic="+topic+" and correctly_opted_flag=1", dummy, null);
		if(m_cursor != null){
			m_cursor.moveToFirst();
		}
		m_totalNumberOfCorrectlyOptedQuestions = m_cursor.getCount();
		m_cursor.close();
		
		// Attempted means correctly_opted_flag is 1 or 2, so one column records both attempt and
		// correctness. Flags 1, 2 and 0 count as two attempted and one correct.
		m_cursor = m_conRes.query(selectUri, dummy, "select * from user_specific_tw_questions_analysis_chemistry where topic="+topic+" and (correctly_opted_flag=1 or correctly_opted_flag=2)", dummy, null);
		if(m_cursor != null){
			m_cursor.moveToFirst();
		}
		m_totalNumberOfOptedQuestions = m_cursor.getCount();
		m_cursor.close();
	}

	private void setDataToUiElements() {
		m_totalNumberOfQuestionsDisplay.setText(Integer.toString(m_totalNumberOfQuestions));
		m_totalNumberOfCorrectlyOptedQuestionsDisplay.setText(Integer.toString(m_totalNumberOfCorrectlyOptedQuestions));
		m_totalNumberOfOptedQuestionsDisplay.setText(Integer.toString(m_totalNumberOfOptedQuestions));
	}
	
	@Override
	public void onBackPressed(){

		// With FLAG_ACTIVITY_CLEAR_TOP, if a BaseActivityFragment is already in the task, every
		// activity above it, this one included, is closed. super.onBackPressed is not called.
		Intent intent = new Intent(this, BaseActivityFragment.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    this.startActivity(intent);
	}

}
