/*
 * On opening, onCreate reads the topic and the session's user id and starts a background task with
 * them. The task posts both to the server, copies the returned test into topic_test_list_chemistry
 * through the provider, and counts the topic's stored tests. That count returns to the main thread
 * as the paper number, and onPostExecute hands topic and number to LoadTopicTestPaper before
 * closing this screen.
 */
package technologies.angular.bvms.chemistry;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Asks the server for a new test paper of a topic, lists it with the topic's papers and opens it.
 */
public class CreateTopicTest extends ActionBarActivity {

	/**
	 * Static so that the inner task can use it off the main thread; each onCreate replaces it
	 * before the task starts.
	 */
	private static ContentResolver m_conRes = null;
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
	private static Uri insertUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/INSERT");
	private String m_topicName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup);
		getSupportActionBar().setTitle("Creating Test");
		m_topicName = getIntent().getStringExtra(TopicTestsAdapter.TOPICTESTS_ADAPTER_MESSAGE);
		m_conRes = getContentResolver();
		int m_userId = new SessionManager(this).getUserDetails().getInt(SessionManager.USER_ID, 0);
		// doInBackground reads args[0] as the topic and args[1] as the user id, so this order must
		// match.
		new CreateTopicTestChemistry().execute(m_topicName, Integer.toString(m_userId));
	}

	class CreateTopicTestChemistry extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;

		private static final String url_create_topic_test_chemistry = "http://www.quizserver.example/app/webroot/technologiesBvmsAndroidContentFinal/create_topic_test_chemistry.php";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CreateTopicTest.this);
			pDialog.setMessage("Creating your test. Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancelable: the dialog stays until onPostExecute dismisses it, whether the
			// request succeeded or failed.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Stores the new paper as SettingUpApplication stores the catalogue and returns its number
		 * among the topic's papers, or null when none was made.
		 */
		@Override
		protected String doInBackground(String... args) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("topic_name", args[0]));
			params.add(new BasicNameValuePair("user_id", args[1]));
			try {
				JSONObject json_data = new JSONObject(new HTTPConnectionHandler().postResponse(url_create_topic_test_chemistry, params));
				// Any success value other than 1 yields null, and onPostExecute then only closes
				// the screen.
				if (json_data.getInt("success") != 1) {
					return null;
				}
				JSONObject topic_test = json_data.getJSONArray("topic_tests_chemistry").getJSONObject(0);
				Cursor all_tests = m_conRes.query(selectUri, null, "select topic_test_id from topic_test_list_chemistry;", null, "");
				// A null projection makes the provider bind these eight values to the ? marks in
				// the table's column order; the server's topic_tests_id goes into topic_test_id.
				m_conRes.query(insertUri, null, "insert into topic_test_list_chemistry values(?, ?, ?, ?, ?, ?, ?, ?);", new String[] {
						all_tests.getCount() + "1", topic_test.getString("topic_tests_id"), topic_test.getString("topic"),
						topic_test.getString("number_of_questions"), topic_test.getString("total_time_taken_solve"),
						topic_test.getString("average_time_taken_solve"), topic_test.getString("number_of_times_opted"),
						topic_test.getString("optimum_time_required") }, "");
				// Counted after the insert, so the new test is included: if two earlier tests of
				// the topic are stored, this returns 3.
				Cursor topic_tests = m_conRes.query(selectUri, null, "select topic_test_id from topic_test_list_chemistry where topic=?;",
						new String[] { args[0] }, "");
				return Integer.toString(topic_tests.getCount());
			} catch (Exception e) {
			}
			// Also reached when the request, the JSON parsing or the provider throws.
			return null;
		}

		@Override
		protected void onPostExecute(String paper_number) {
			pDialog.dismiss();
			if (paper_number != null) {
				Intent intent = new Intent(CreateTopicTest.this, LoadTopicTestPaper.class);
				ArrayList<String> args = new ArrayList<String>(2);
				args.add(m_topicName);
				args.add(paper_number);
				// Sent as a two-element list, topic then number, under the same key this screen
				// read its topic from.
				intent.putExtra(TopicTestsAdapter.TOPICTESTS_ADAPTER_MESSAGE, args);
				startActivity(intent);
			}
			finish();
		}
	}
}
