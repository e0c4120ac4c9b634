/*
 * Fetches the signed-in user's saved topic plan from the server and shows it as a list, with an
 * add button that opens PlanCustomDate. onCreate binds the views first, then calls
 * setCustomPlanningListView, which reads the user id from the session and starts FetchPlanOfUser.
 * The task builds PlanningSnippet objects in the background, and onPostExecute attaches a
 * CustomPlanningAdapter only when at least one topic arrived.
 */
package technologies.angular.bvms.chemistry;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// This class shows Users custom plan

public class MainCustomPlan extends ActionBarActivity {

	private ImageButton m_customMainPlanButtom; // Add button to add topics in
	// plan
	private ListView m_customMainPlanningListView; // Shows list of added topics
	private CustomPlanningAdapter m_customMainPlanningAdapter; // Handles adding
	// view
	private ArrayList<PlanningSnippet> m_customMainPlanningDetails; // Each
	// plan
	// snippet
	// details
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_list);

		Tracker t = ((SessionManager) this.getApplication())
				.getTracker(SessionManager.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		// Set screen name.
		t.setScreenName("technologies.angular.bvms.chemistry.MainCustomPlan");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		actionBar = getSupportActionBar();

		// Set title
		String title = "Plan";
		actionBar.setTitle(title);
		// Must run before the listener is set, because m_customMainPlanButtom is null until these
		// views are bound.
		getUIElements();
		// Check for Add button click
		m_customMainPlanButtom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnCustomPlanClickable(v);
			}
		});
		setCustomPlanningListView();
	}

	private void getUIElements() {
		m_customMainPlanningListView = (ListView) findViewById(R.id.custom_planning_list_view_main_home_screen);
		m_customMainPlanButtom = (ImageButton) findViewById(R.id.custom_planning_add_button_main_home_screen);

	}

	// On tapping the add button, users are directed to Plan Custom Date screen
	public void OnCustomPlanClickable(View view) {
		Intent intent = new Intent(this, PlanCustomDate.class);
		startActivity(intent);
		// Finishing means that leaving PlanCustomDate does not return to this instance.
		finish();
	}

	private void setCustomPlanningListView() {
		// Stays 0 when there is no login session or no stored USER_ID, and "0" is then sent to the
		// server.
		int userId = 0;
		SessionManager m_sessionManager = new SessionManager(this);
		SharedPreferences m_sharedPref;
		if (m_sessionManager.isLoggedIn()) {
			m_sharedPref = m_sessionManager.getUserDetails();
			if (m_sharedPref.getInt("USER_ID", 0) != 0) {
				userId = m_sharedPref.getInt("USER_ID", 0);
			}
		}
		new FetchPlanOfUser().execute(Integer.toString(userId));
	}

	// AsyncTask to fetch plan of current  user
	class FetchPlanOfUser extends AsyncTask<String, String, String> {

		private static final String url_fetchUserCustomPlan = "http://www.content-server.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_users_custom_plan_chemistry.php";
		private ProgressDialog pDialog;
		/**
		 * Stays 0 unless success equals 1, and it gates whether an adapter is attached.
		 */
		int number_of_planned_topic = 0;
		boolean failed = false; // set when the request or its reply failed

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the screen is blocked until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(MainCustomPlan.this);
			pDialog.setMessage("Fetching your Plan. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();

			// Building POST parameters
			// key and value pair
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String userId = params[0];
			nameValuePairs.add(new BasicNameValuePair("user_id", userId));

			try {
				String response = hTTPConnection.postResponse(
						url_fetchUserCustomPlan, nameValuePairs);
				if (response == null) {
					return null;
				} else {
					JSONObject json_data = new JSONObject(response);
					int success;
					try {
						success = json_data.getInt("success");
						// Any other success value leaves the list unset, failed false and the
						// count 0, so nothing is shown and no toast appears.
						if (success == 1) // Plan successfully fetched
						{
							JSONArray user_custom_plan_list = json_data
									.getJSONArray("user_custom_plan_chemistry_list");
							// The count is set to the full array length before the loop. A
							// JSONException partway through leaves it larger than the partly
							// filled list.
							number_of_planned_topic = user_custom_plan_list.length();
							m_customMainPlanningDetails = new ArrayList<PlanningSnippet>(
									number_of_planned_topic);
							for (int i = 0; i < user_custom_plan_list.length(); i++) {
								JSONObject user_custom_plan_list_object = user_custom_plan_list
										.getJSONObject(i);

								String topic_name = user_custom_plan_list_object
										.getString("topic_name");

								String date_planned = user_custom_plan_list_object
										.getString("date_planned");

								// Create a new plan object from values fetched
								PlanningSnippet m_planningSnipObj = new PlanningSnippet(
										i, topic_name, date_planned);
								m_customMainPlanningDetails
										.add(m_planningSnipObj);
							}
						}
					} catch (JSONException e) {
						failed = true;
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				// Covers network errors and a reply that is not valid JSON. JSONExceptions raised
				// while reading fields are caught by the inner handler.
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {

			// Close the progress dialog
			pDialog.dismiss();
			if (failed) {
				Toast.makeText(MainCustomPlan.this, "Could not load your plan. Please try again.",
						Toast.LENGTH_SHORT).show();
			}
			// Perform all post fetch operations
			if (number_of_planned_topic > 0) {
				m_customMainPlanningAdapter = new CustomPlanningAdapter(
						MainCustomPlan.this, m_customMainPlanningDetails);
				m_customMainPlanningListView
						.setAdapter(m_customMainPlanningAdapter);
			}
		}
	}

}
