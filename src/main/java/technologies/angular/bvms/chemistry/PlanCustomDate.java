/*
 * Lets the user pick a chemistry topic and a future date, then posts that plan to a web service
 * and returns to the base screen on success. onCreate logs a screen view, fills the spinner from
 * the local content provider and wires the button. The button handler checks the date, looks up
 * the logged-in user's id and starts InsertPlanOfUser. That task shows a blocking progress dialog,
 * posts the form fields and sets flagCanAccess only on a success reply; onPostExecute reads the
 * flag to either open BaseActivityFragment or show an error toast.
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
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanCustomDate extends ActionBarActivity {
	private Spinner m_topicListSpinner;
	private DatePicker m_calenderCustomPlan;
	private Button m_setDateButton;
	private ActionBar actionBar;
	/**
	 * Static, so it is shared by every instance; onCreate reassigns it before
	 * fillSpinnerWithTopics queries through it.
	 */
	private static ContentResolver m_conRes = null;
	/**
	 * Passed as both projection and selection arguments; the provider receives the real SQL in the
	 * selection string.
	 */
	private static String[] dummy = { "a", "b" };
	private static Uri selectUri = Uri
			.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
	private static GregorianCalendar m_customDatePlanned;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_date_custom_plan);
		Tracker t = ((SessionManager) this.getApplication())
				.getTracker(SessionManager.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		t.setScreenName("technologies.angular.bvms.chemistry.PlanCustomDate");
		t.send(new HitBuilders.AppViewBuilder().build());
		actionBar = getSupportActionBar();
		String title = "Plan Topic";
		actionBar.setTitle(title);
		m_conRes = this.getContentResolver();
		m_customDatePlanned = new GregorianCalendar();
		// Views are looked up before the spinner is filled and before the listener is attached,
		// since both use these fields.
		getUIElements();
		fillSpinnerWithTopics();
		m_setDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int year = m_calenderCustomPlan.getYear();
				int month = m_calenderCustomPlan.getMonth();
				int day = m_calenderCustomPlan.getDayOfMonth();
				// DatePicker months are zero-based, as GregorianCalendar expects, and the
				// resulting time is midnight local time of the picked day.
				m_customDatePlanned = new GregorianCalendar(year, month, day);
				// Because the picked day starts at midnight, choosing today is already earlier
				// than now and is rejected; only tomorrow or later passes.
				if (m_customDatePlanned.getTimeInMillis() < System
						.currentTimeMillis()) {
					Toast.makeText(PlanCustomDate.this,
							"You Have Selected wrong Date", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Stays 0 when nobody is logged in or no USER_ID is stored, and 0 is then sent
					// to the server as the id.
					int userId = 0;
					SessionManager m_sessionManager = new SessionManager(
							PlanCustomDate.this);
					if (m_sessionManager.isLoggedIn()) {
						SharedPreferences m_sharedPref = m_sessionManager
								.getUserDetails();
						if (m_sharedPref.getInt("USER_ID", 0) != 0) {
							userId = m_sharedPref.getInt("USER_ID", 0);
						}
					}
					// Insert Data into Database
					new InsertPlanOfUser().execute(
							m_topicListSpinner.getSelectedItem().toString(),
							Integer.toString(userId),
							DateFormat.getDateInstance().format(
									m_customDatePlanned.getTime()));

				}

			}
		});

	}

	private void getUIElements() {
		m_topicListSpinner = (Spinner) findViewById(R.id.select_topic_from_spinner);
		m_calenderCustomPlan = (DatePicker) findViewById(R.id.calender_custom_planning);
		m_setDateButton = (Button) findViewById(R.id.set_plan);
	}

	private void fillSpinnerWithTopics() {
		// Column 0 of each row is the topic name; the SQL travels as the selection, so dummy only
		// fills the other parameters.
		Cursor topic_list = m_conRes.query(selectUri, dummy,
				"select topic_name from topics_chemistry", dummy, null);
		// With a null cursor or no rows the spinner gets no adapter and stays empty.
		if (topic_list != null && topic_list.moveToFirst()) {
			int numOfTopics = topic_list.getCount();
			List<String> topicsList = new ArrayList<String>(numOfTopics);
			// Iterates by count, so each pass reads the current row and then advances.
			for (int i = 0; i < numOfTopics; i++) {
				topicsList.add(topic_list.getString(0));
				topic_list.moveToNext();
			}
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, topicsList);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_topicListSpinner.setAdapter(dataAdapter);
		}
		// Closed whether or not rows were read, but only when the query returned a cursor.
		if (topic_list != null) {
			topic_list.close();
		}

	}

	/**
	 * Runs the network post off the UI thread; takes topic name, user id and formatted date as its
	 * three string parameters, in that order.
	 */
	class InsertPlanOfUser extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;
		/**
		 * Written in doInBackground and read in onPostExecute; 1 means the server confirmed the
		 * save, anything else leads to the error toast.
		 */
		int flagCanAccess = 0;
		private static final String url_insertUserCustomPlan = "http://www.studyplanner.example/app/webroot/technologiesBvmsAndroidContentFinal/insert_users_custom_plan_chemistry.php";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(PlanCustomDate.this);
			pDialog.setMessage("Saving your Plan. Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancellable, so it stays up until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
			ArrayList<NameValuePair> arrayList = new ArrayList<NameValuePair>();
			// Indices match the order of the execute call: topic, user id, date.
			String topicName = params[0];
			String userId = params[1];
			String datePlanned = params[2];
			
			// Sent as form name-value pairs under these keys.
			arrayList.add(new BasicNameValuePair("user_id", userId));
			arrayList.add(new BasicNameValuePair("topic_name", topicName));
			arrayList.add(new BasicNameValuePair("date_planned", datePlanned));
			
			// Any failure here, including a null response, unparsable JSON or a connection error,
			// leaves flagCanAccess at 0 so the user sees the error toast.
			try {
				String response = hTTPConnection.postResponse(url_insertUserCustomPlan,arrayList);
				if (response!= null) {
					JSONObject jsonObj = new JSONObject(response);
				try {
					int success = jsonObj.getInt("success");
					// Only success == 1 counts as saved; onPostExecute tells the user otherwise.
					if (success == 1) {
						flagCanAccess = 1;
						// Toasts must be shown from the UI thread
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(PlanCustomDate.this, "Topic Planned",
								Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
			} catch (Exception e) {
			}
			// The result is unused; onPostExecute relies on flagCanAccess instead.
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// On success the picker is replaced by the base activity; otherwise the user stays
			// here to choose again.
			if (flagCanAccess == 1) {
				startBaseActivity();
			} else {
				Toast.makeText(PlanCustomDate.this, "Could not save your plan. Please try again.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void startBaseActivity() {
		Intent intent = new Intent(this, BaseActivityFragment.class);
		startActivity(intent);
		// finish removes this screen from the back stack so Back does not return to the picker.
		finish();
	}

}
