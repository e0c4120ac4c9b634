/*
 * First-run setup screen. It reads the stored user id from the app's content provider, then, until
 * one setup has succeeded, downloads two chemistry data sets from the quiz server and replaces the
 * matching local tables with them. onCreate must fill m_user_id and m_conRes before the task
 * starts, because doInBackground reads both. The task counts the downloads that parsed;
 * onPostExecute then either marks the visit done and opens BaseActivityFragment with the passed
 * user details, or shows an error and closes so the next launch retries.
 */
package technologies.angular.bvms.chemistry;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingUpApplication extends ActionBarActivity {
	/*
	 * Static ContentProvider variables
	 */
	private static ContentResolver m_conRes = null;
	/**
	 * Used as both projection and selection arguments on every provider call below. The full SQL
	 * statement goes in the selection parameter, and the URI names SELECT, INSERT or DELETE.
	 */
	private static String[] dummy = {"a", "b"};
	private static Uri selectUri = Uri
			.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
	private static Uri insertUri = Uri
			.parse("content://technologies.angular.bvms.chemistry.provider/INSERT");
	private static Uri deleteUri = Uri
			.parse("content://technologies.angular.bvms.chemistry.provider/DELETE");
	private ActionBar actionBar;
	private UserDetails m_user_details;
	/**
	 * Stays empty when no user_details row exists, and in that case both requests send an empty
	 * user_id.
	 */
	private String m_user_id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup);
		actionBar = getSupportActionBar();
		String title = "Setting Application";
		actionBar.setTitle(title);
		Intent intent_user_details = getIntent();
		Bundle b = intent_user_details.getExtras();
        if (b != null) {
        	// Stays null when the intent has no extras; it is forwarded unchanged to
        	// BaseActivityFragment.
        	m_user_details = (UserDetails) b.get("USER_DETAILS");
		}
		/*
		 * getting user id of the previous data from local database if it exists 
		 */
		m_conRes = getContentResolver();
		Cursor c = m_conRes.query(selectUri, dummy,
				"select user_id from user_details;", dummy, "");
		// Only the first column of the first row is read. A null or empty cursor leaves m_user_id
		// empty.
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();
			m_user_id = Integer.toString(c.getInt(0));
		}
		SharedPreferences sp = getSharedPreferences("FIRST_TIME_VISIT", MODE_PRIVATE);
		boolean hasVisited = sp.getBoolean("hasVisited", false);

		/*
		 * hasVisited is false until a set-up has stored both downloads
		 */
			if (!hasVisited) {
				// Runs on a first visit or after a failed setup, because hasVisited is written
				// only once both downloads are counted.
				new SettingUpChemistry().execute();
			}
	}
	class SettingUpChemistry extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;
		private int m_stored = 0; // downloads answered and stored, of the two

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SettingUpApplication.this);
			pDialog.setMessage("Setting up your application. Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot dismiss the dialog while tables are being cleared
			// and refilled.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		private static final String url_topics_tests_chemistry = "http://quizserver.example/app/webroot/content/fetch_topics_tests_chemistry.php";

		private static final String url_topicTestUserAnalysis_chemistry = "http://quizserver.example/app/webroot/content/fetch_topic_test_user_analysis_chemistry.php";

		@Override
		protected String doInBackground(String... params) {
			
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
			
			List<NameValuePair> arrayList = new ArrayList<NameValuePair>();
			String result_user_id=m_user_id;
			arrayList.add(new BasicNameValuePair("user_id", result_user_id));
			String resultString = null;
			try {
				resultString = hTTPConnection
						.postResponse(url_topics_tests_chemistry,
								arrayList);
				// A null reply returns at once and also skips the second download, so m_stored
				// stays below 2 and onPostExecute reports failure.
				if (resultString == null) {
					return null;
				}
				JSONObject json_data = new JSONObject(resultString);
				int success = 0;
				try {
					success = json_data.getInt("success");

					if (success == 1) {
						JSONArray topicTests = json_data.getJSONArray("topic_tests_chemistry");
						// a set-up that did not finish may have stored part of the catalogue
						m_conRes.query(deleteUri, dummy, "delete from topic_test_list_chemistry;", dummy, "");
						for (int i = 0; i < topicTests.length(); i++)
						{	
							// The first column is built by string concatenation of the index and
							// the digit 1, so row 0 gets '01', row 2 gets '21' and row 12 gets
							// '121'. Every value is sent as a quoted SQL literal.
							JSONObject insert_topic_test = topicTests.getJSONObject(i);
							int topic_test_insert_id = insert_topic_test.getInt("topic_tests_id");
							String topic_insert = insert_topic_test.getString("topic");
							int no_of_questions_insert = insert_topic_test.getInt("number_of_questions");
							int total_time_taken_solve_insert = insert_topic_test.getInt("total_time_taken_solve");
							int avg_time_taken_solve_insert = insert_topic_test.getInt("average_time_taken_solve");
							int no_of_times_opted_insert = insert_topic_test.getInt("number_of_times_opted");
							int optimum_time_required_insert = insert_topic_test.getInt("optimum_time_required");
							// quotes are doubled so the topic stays a single SQL literal
							Cursor insertQuery = m_conRes.query(
									insertUri,
									dummy,
									"insert into topic_test_list_chemistry values('"
											+ i + "1', '"
											+ topic_test_insert_id + "', '"
											+ topic_insert.replace("'", "''") + "', '" + no_of_questions_insert + 
											"', '" + total_time_taken_solve_insert + 
											"', '" + avg_time_taken_solve_insert + 
											"', '" + no_of_times_opted_insert + 
											"', '" + optimum_time_required_insert + "');",
									dummy, "");
						}
					} 
					// Reached when the success field parses with any value and, for success 1,
					// every row parsed. A JSONException skips the count, other exceptions are
					// dropped by the outer catch, and the second download runs either way.
					m_stored++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
			}
			
			//Get user specific topic test analysis data
			
			HTTPConnectionHandler hTTPConnection_user_specific_tt_ana_initially = new HTTPConnectionHandler();

			List<NameValuePair> arrayList_user_specific_tt_ana_initially = new ArrayList<NameValuePair>();

			String result_user_id_user_specific_tt_ana_initially = m_user_id;
			arrayList_user_specific_tt_ana_initially.add(new BasicNameValuePair("user_id",
					result_user_id_user_specific_tt_ana_initially));
			String resultString_user_specific_tt_ana_initially = null;
			try {
				resultString_user_specific_tt_ana_initially = hTTPConnection_user_specific_tt_ana_initially
						.postResponse(url_topicTestUserAnalysis_chemistry,
								arrayList_user_specific_tt_ana_initially);
				if (resultString_user_specific_tt_ana_initially == null) {
					return null;
				}
				JSONObject json_data_user_specific_tt_ana_initially = new JSONObject(
						resultString_user_specific_tt_ana_initially);
				int success = 0;

				try {
					success = json_data_user_specific_tt_ana_initially.getInt("success");

					if (success == 1) {
						JSONArray user_topic_test_initial_analysis = json_data_user_specific_tt_ana_initially
								.getJSONArray("user_specific_topic_test_initial_analysis");
						// Cleared before inserting, like the catalogue table above, so a retried
						// setup does not add rows on top of earlier ones.
						m_conRes.query(deleteUri, dummy, "delete from user_specific_topic_test_list_analysis;", dummy, "");
						for (int i = 0; i < user_topic_test_initial_analysis
								.length(); i++) {
							JSONObject user_specific_tt_ana_insert = user_topic_test_initial_analysis
									.getJSONObject(i);
							String topic = user_specific_tt_ana_insert.getString("topic");
							int number_of_tests = user_specific_tt_ana_insert
									.getInt("number_of_tests");
							int number_of_tests_opted = user_specific_tt_ana_insert
									.getInt("number_of_tests_opted");
							Cursor insert_user_specific_topic_test_list_analysis = m_conRes
									.query(insertUri,
											dummy,
											"insert into user_specific_topic_test_list_analysis values('"
													+ topic.replace("'", "''")
													+ "', '"
													+ number_of_tests
													+ "', '"
													+ number_of_tests_opted + "');", dummy,
													"");
						}
					}
					// Second and last increment; m_stored reaches 2 only when both downloads got
					// this far.
					m_stored++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
			}

						
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// With fewer than two counted downloads hasVisited stays false, so the next launch
			// repeats the whole setup and its delete statements clear any partial rows.
			if (m_stored < 2) {
				Toast.makeText(SettingUpApplication.this, "Could not set up the application. Please try again.",
						Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			// Written only after both downloads count, so later launches skip the task.
			SharedPreferences.Editor e = getSharedPreferences("FIRST_TIME_VISIT", MODE_PRIVATE).edit();
			e.putBoolean("hasVisited", true);
			e.commit();
			Intent intent = new Intent(SettingUpApplication.this, BaseActivityFragment.class);	
			intent.putExtra("USER_DETAILS", m_user_details);
			startActivity(intent);
			finish();
		}
	}
}
