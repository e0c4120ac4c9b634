/*
 * Shows the results for one full paper, whose number arrives as an intent extra. onCreate reads
 * three counts and the per-question rows through the provider's SELECT uri and hands the rows to
 * AnalysisFullPaperReviewAdapter. It fills the three count fields, then sends an update through
 * the UPDATE uri that zeroes the user's answer flags for that paper. The views are found before
 * anything is bound to them. The review list and counts are read before the flags are cleared, so
 * the screen shows the answers as they stood. Each SQL statement travels as the selection argument
 * of ContentResolver.query.
 */
package technologies.angular.bvms.chemistry;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class AnalyticsForFullPapers extends ActionBarActivity {

	private ActionBar actionBar;
	private TextView m_totalNumberOfQuestionsDisplay;
	private TextView m_totalNumberOfCorrectlyOptedQuestionsDisplay;
	private TextView m_totalNumberOfOptedQuestionsDisplay;
	private ListView m_fullPapersReviewListView;
	
	/**
	 * Filled by getDataFromDatabase and then handed to the adapter, with one entry per question
	 * numbered from 1.
	 */
	private ArrayList<AnalysisFullPaperReviewSnippet> m_fullPapRevSnipObj;
	private AnalysisFullPaperReviewAdapter m_fullPaperReviewAdapter;
	
	/**
	 * Read from the intent in onCreate and used in the title and in every query.
	 */
	private int m_paperNumber;
	private int m_totalNumberOfQuestions;
	private int m_totalNumberOfCorrectlyOptedQuestions;
	private int m_totalNumberOfOptedQuestions;
	
	/**
	 * Static, so all instances share it; onCreate assigns it before any query runs.
	 */
	private static ContentResolver m_conRes = null;
	private Cursor m_cursor;
	private static String[] dummy = {"a","b"};
	/**
	 * SELECT and UPDATE are two paths under the same authority as AccountAndSyncInfo.AUTHORITY.
	 */
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
	private static Uri updateUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/UPDATE");
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.analytics_for_full_paper);
		// Defaults to 0 when the extra is absent, as when AnalyticsFragmentAdapter starts this
		// screen without one; the queries then match paper_number_id '0'.
		m_paperNumber = this.getIntent().getIntExtra("technologies.angular.bvms.chemistry.full_paper_question_message", 0);
		actionBar = this.getSupportActionBar();
		actionBar.setTitle("Analytics Paper "+ Integer.toString(m_paperNumber));
		//Get a Tracker.
		SessionManager application = (SessionManager) getApplication();
		Tracker t = application.getTracker(SessionManager.TrackerName.APP_TRACKER);
		// Enable Advertising Features.
		t.enableAdvertisingIdCollection(true);
		// Set screen name.
		t.setScreenName("technologies.angular.bvms.chemistry.AnalyticsForFullPapers");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		m_conRes = this.getContentResolver();
		// getUIElements must come first, because the adapter binding and setDataToUiElements both
		// use the views it looks up. getDataFromDatabase must run before the adapter is built,
		// since it creates the list.
		getUIElements();
		getDataFromDatabase();
		m_fullPaperReviewAdapter = new AnalysisFullPaperReviewAdapter(this, m_fullPapRevSnipObj);
		m_fullPapersReviewListView.setAdapter(m_fullPaperReviewAdapter);
		setDataToUiElements();
		// Runs last, after the list and counts were read, so what is displayed reflects the
		// answers before they are zeroed.
		deleteDataFromUserTable();
}

	// Resets the user's answers for this paper once they have been reviewed.
	private void deleteDataFromUserTable() {
		// Sets every answer, option and time field to 0 for each question of this paper, so a
		// later visit reads 0 opted and 0 correct.
		String sql_update_query = "update user_fp_questions_specific_analysis_chemistry set correctly_opted_flag=0, first_option_opted_flag=0, second_option_opted_flag=0, third_option_opted_flag=0, forth_option_opted_flag=0, time_taken=0, opted_flag=0 where paper_number_id='"+m_paperNumber+"'";
		// The statement goes through query on the UPDATE uri, and the returned cursor is not kept.
		m_conRes.query(updateUri, dummy, sql_update_query, dummy, null);
	}

	private void getUIElements() {
		m_totalNumberOfQuestionsDisplay = (TextView)findViewById(R.id.total_number_of_questions_full_paper_display);
		m_totalNumberOfCorrectlyOptedQuestionsDisplay = (TextView)findViewById(R.id.number_of_correctly_opted_questions_full_paper_display);
		m_totalNumberOfOptedQuestionsDisplay = (TextView)findViewById(R.id.number_of_opted_questions_full_paper_display);
		m_fullPapersReviewListView = (ListView) findViewById(R.id.full_paper_review_items);
	}

	private void getDataFromDatabase() {
		// Counts by fetching every row for the paper and taking getCount, not by SQL COUNT.
		m_cursor = m_conRes.query(selectUri, dummy, "select * from user_fp_questions_specific_analysis_chemistry where paper_number_id='"+m_paperNumber+"'", dummy, null);
		if(m_cursor!=null){
			m_cursor.moveToFirst();
		}
		// A count of 0 means the loop below adds nothing and the list stays empty.
		m_totalNumberOfQuestions = m_cursor.getCount();
		m_cursor.close();
		
		// Correctly answered questions are the rows with correctly_opted_flag=1.
		m_cursor = m_conRes.query(selectUri, dummy, "select * from user_fp_questions_specific_analysis_chemistry where correctly_opted_flag=1 and paper_number_id='"+m_paperNumber+"'", dummy, null);
		if(m_cursor != null){
			m_cursor.moveToFirst();
		}
		m_totalNumberOfCorrectlyOptedQuestions = m_cursor.getCount();
		m_cursor.close();
		
		// Attempted questions are the rows with opted_flag=1, whether right or wrong.
		m_cursor = m_conRes.query(selectUri, dummy, "select * from user_fp_questions_specific_analysis_chemistry where opted_flag=1 and paper_number_id='"+m_paperNumber+"'", dummy, null);
		
		if(m_cursor != null){
			m_cursor.moveToFirst();
		}
		
		m_totalNumberOfOptedQuestions = m_cursor.getCount();
		m_cursor.close();
		
		// The two cursors are walked in step, so row k of the user table is paired with row k of
		// the question table. Both must return the same questions in the same order, with at least
		// m_totalNumberOfQuestions rows each.
		Cursor m_userAnalysisCursor = m_conRes.query(selectUri, dummy, "select * from user_fp_questions_specific_analysis_chemistry where paper_number_id='"+m_paperNumber+"'", dummy, null);
		Cursor m_questionsDetailsCursor = m_conRes.query(selectUri, dummy, "select * from full_paper_questions_chemistry where paper_number_id='"+m_paperNumber+"'", dummy, null);
		
		if(m_userAnalysisCursor != null && m_questionsDetailsCursor != null)
		{
			m_userAnalysisCursor.moveToFirst();
			m_questionsDetailsCursor.moveToFirst();
		}
		// The loop runs once per row of the first query and numbers entries from 1, so five rows
		// give snippets numbered 1 to 5.
		m_fullPapRevSnipObj = new ArrayList<AnalysisFullPaperReviewSnippet>(m_totalNumberOfQuestions);
		for(int i=1; i<=m_totalNumberOfQuestions; i++)
		{
			// Fixed column positions from select *: column 5 is the question text, and columns 10
			// to 13 are turned into the letters A to D.
			String questionText = m_questionsDetailsCursor.getString(5);
			final int firstOption = m_questionsDetailsCursor.getInt(10);
			final int secondOption = m_questionsDetailsCursor.getInt(11);
			final int thirdOption = m_questionsDetailsCursor.getInt(12);
			final int forthOption = m_questionsDetailsCursor.getInt(13);
			
			// Stays "" when no option column is 1. If several are 1, each letter is shown: A and
			// C both set gives "AC".
			String correctOption = "";
			if(firstOption == 1)
				correctOption += "A";
			if(secondOption == 1)
				correctOption += "B";
			if(thirdOption == 1)
				correctOption += "C";
			if(forthOption == 1)
				correctOption += "D";

			// Column 3 is the correctly-opted flag and column 10 the opted flag of the paired user
			// row.
			final int correctlyOptedFlag = m_userAnalysisCursor.getInt(3);
			final int optedFlag = m_userAnalysisCursor.getInt(10);
			int color_opted;
			
			// 0: not attempted, 2: attempted wrongly, 1: answered correctly
			if(correctlyOptedFlag == 0 && optedFlag == 0)
			{
				color_opted = 0;
			}
			else if (correctlyOptedFlag == 0 && optedFlag == 1) {
				color_opted = 2;
			}
			else
			{
				// Any combination not matched above lands here, so correctly_opted_flag=1 always
				// gives 1, the green card.
				color_opted =1;
			}
			
		
			
			AnalysisFullPaperReviewSnippet fullPapersSnipObj = new AnalysisFullPaperReviewSnippet(i, questionText, correctOption, color_opted);
			m_fullPapRevSnipObj.add(fullPapersSnipObj);
			// Both cursors advance together to keep their rows paired.
			m_questionsDetailsCursor.moveToNext();
			m_userAnalysisCursor.moveToNext();
		}
		m_userAnalysisCursor.close();
		m_questionsDetailsCursor.close();
	}

	private void setDataToUiElements() {
		m_totalNumberOfQuestionsDisplay.setText(Integer.toString(m_totalNumberOfQuestions));
		m_totalNumberOfCorrectlyOptedQuestionsDisplay.setText(Integer.toString(m_totalNumberOfCorrectlyOptedQuestions));
		m_totalNumberOfOptedQuestionsDisplay.setText(Integer.toString(m_totalNumberOfOptedQuestions));
	}

}
