package technologies.angular.bvms.chemistry;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Form for posting a new question under a chosen subject; on success it returns to
 * DiscussionForumMain.
 */
public class DiscussionForumPostQuestion extends ActionBarActivity 
{
	private ActionBar actionBar;
	private Spinner m_discussionSubjectsSpinner;
	private EditText m_discussionQuestionByUser;
	private Button m_discussionPostQuestion;
	private SessionManager m_sessionManager;
	private PostQuestionToServer m_postTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussion_forum_post_question);
		
		SessionManager application = (SessionManager) getApplication();
		Tracker t = application.getTracker(SessionManager.TrackerName.APP_TRACKER);
	    t.enableAdvertisingIdCollection(true);
	    t.setScreenName("technologies.angular.bvms.chemistry.DiscussionForumPostQuestion");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// Setting Action Bar
		actionBar = getSupportActionBar();
		actionBar.setTitle("Post Question");
		
		m_sessionManager = new SessionManager(this);
		
		getUIElements();
		
		// Spinner element creation 
		fillSpinnerWithTopics();
		
		
			
			// save posted question in server.
			m_discussionPostQuestion.setOnClickListener(new View.OnClickListener() 
			{		
				@Override
				public void onClick(View v) 
				{
					if (m_discussionQuestionByUser.getText().toString() != null && !m_discussionQuestionByUser.getText().toString().isEmpty())
					{
						/*Get Subject*/
						String subSelected = String.valueOf(m_discussionSubjectsSpinner.getSelectedItem());
						
						
						/*Get the current system date and time*/	
						int userId = 0;
						GregorianCalendar c = new GregorianCalendar();
						// Short date in the device's default locale, e.g. 3/14/15 under US
						// English, sent as text.
						String datePosted = DateFormat.getDateInstance(DateFormat.SHORT).format(c.getTime());
						
						/*Get the User ID, if the user has logged in*/
						if (m_sessionManager.isLoggedIn())
						{
							SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
							if (m_sharedPref.getInt("USER_ID", 0) != 0)
							{
								userId = m_sharedPref.getInt("USER_ID", 0);
							}
						}
						
						/*Get the Question posted */
						String questionEnteredByUser = m_discussionQuestionByUser.getText().toString();
						
						/*Save the question to the remote DB*/
						m_postTask = new PostQuestionToServer();
						// The order must match params[0..3] in doInBackground: user id, question,
						// subject, date.
						m_postTask.execute(Integer.toString(userId), questionEnteredByUser, subSelected, datePosted);
					}
					else
					{
						Toast.makeText(DiscussionForumPostQuestion.this, "Please Enter your Question", Toast.LENGTH_SHORT).show();
					}
				}
			});
		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The post goes on, but its dialog must not outlive this screen's window.
		if (m_postTask != null)
			m_postTask.pDialog.dismiss();
	}

	private void getUIElements() 
	{
		// Getting the UI elements (Fields AND Buttons)
		m_discussionSubjectsSpinner = (Spinner) findViewById(R.id.discussion_topics_spinner);
		m_discussionQuestionByUser = (EditText) findViewById(R.id.discussion_post_question_text);
		m_discussionPostQuestion = (Button) findViewById(R.id.discussion_post_button);
	}
	
	private void fillSpinnerWithTopics()
	{
		// Only the initial capacity; the list holds whatever is added below.
		int numOfSubjects = 4;
		
		// Spinner Drop down elements
		List<String> subjList = new ArrayList<String>(numOfSubjects);
		// These labels are posted as subjectName, so renaming one changes what the server
		// receives.
		subjList.add("Maths");
		subjList.add("Physics");
		subjList.add("Chemistry");
		subjList.add("General");
		
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, subjList);
		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		m_discussionSubjectsSpinner.setAdapter(dataAdapter);
		
	}

	
	/**
	 * Background Async Task to post the question by making HTTP Request
	 * */
	class PostQuestionToServer extends AsyncTask<String, String, String>
	{
		private static final String url_saveUserQuestionInServer = "http://www.forum-server.example/app/webroot/technologiesBvmsAndroidContentFinal/insert_user_posted_question_in_sever.php";
		private ProgressDialog pDialog;
		private boolean posted;

		/**
		 * Before starting background thread, show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DiscussionForumPostQuestion.this);
			pDialog.setMessage("Posting your Question. Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so Back cannot close it and Post cannot be tapped again until the
			// request ends.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
			List<NameValuePair> onePairObject = new ArrayList<NameValuePair>();
			
			/*Get the Arguments*/
			String userId = params[0];
			String questionPosted = params[1];
			String subjectName = params[2];
			String datePostedOn = params[3];
			
			/*Put in the NameValuePairs for communicating with Web Server*/
			onePairObject.add(new BasicNameValuePair("userId", userId));
			onePairObject.add(new BasicNameValuePair("questionPosted", questionPosted));
			onePairObject.add(new BasicNameValuePair("subjectName", subjectName));
			onePairObject.add(new BasicNameValuePair("datePostedOn", datePostedOn));
			
			try
			{
				// Exceptions from the request or from the JSONObject constructor are swallowed
				// below and count as not posted.
				String strReceivedJsonFromServer = hTTPConnection.postResponse(url_saveUserQuestionInServer, onePairObject);

				// A null response skips parsing, so posted stays false and the failure toast is
				// shown.
				if (strReceivedJsonFromServer != null) // Parse it.
				{
					JSONObject json_data = new JSONObject(strReceivedJsonFromServer);
					try
					{
						// Only success == 1 counts. A missing key throws and leaves posted false.
						posted = json_data.getInt("success") == 1;
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) 
		{
			// dismiss the dialog
			pDialog.dismiss();
			if (!posted)
			{
				// The typed question stays in the field for another try.
				Toast.makeText(DiscussionForumPostQuestion.this, "Could not post your question. Please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Go back to the forum main screen
			Intent intent = new Intent(DiscussionForumPostQuestion.this, DiscussionForumMain.class);
			// On success the forum main screen opens and this one finishes, so Back does not
			// return to the filled form.
			startActivity(intent);
			finish();
		}
	}
}
