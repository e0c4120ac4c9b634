/*
 * Lets the user write an answer to the forum question whose id arrives in the starting intent,
 * then sends it to the server on a background task. The click handler checks that the text is
 * non-empty and gathers the user id, question id, answer and a short-format date. It passes these
 * as four positional strings to PostAnswerToServer. The task shows a blocking progress dialog,
 * posts the values and reads the reply's success flag. On success it opens DiscussionForumMain and
 * finishes this screen; otherwise it shows a toast and the user can retry.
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
import android.widget.Button;
import android.widget.EditText;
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

public class DiscussionForumPostAnswer extends ActionBarActivity
{
	private ActionBar actionBar;	
	private EditText m_discussionAnswerByUser;
	private Button m_discussionPostAnswer;
	private SessionManager m_sessionManager;
	/**
	 * Kept so onDestroy can reach the running task's dialog; replaced on each tap of the post
	 * button.
	 */
	private PostAnswerToServer m_postTask;
	private int m_questionId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussion_forum_post_answer);
		
		SessionManager application = (SessionManager) getApplication();
		Tracker t = application.getTracker(SessionManager.TrackerName.APP_TRACKER);
	    t.enableAdvertisingIdCollection(true);
	    t.setScreenName("technologies.angular.bvms.chemistry.DiscussionForumPostAnswer");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		m_sessionManager = new SessionManager(this);
		Intent questionId_intnt = getIntent();
		// Defaults to 0 when the starting intent has no extra under this key, and that 0 is then
		// posted as the question id.
		m_questionId = questionId_intnt.getIntExtra("technologies.angular.bvms.chemistry.discussion_forum_asnwer_message", 0);
		
		// Setting Action Bar
		actionBar = getSupportActionBar();
		actionBar.setTitle("Post Answer");
		
		getUIElements();
		
		// save posted answer in server.
		m_discussionPostAnswer.setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{
				// Only the empty string is rejected; text made only of spaces still gets posted.
				if (m_discussionAnswerByUser.getText().toString() != null && !m_discussionAnswerByUser.getText().toString().isEmpty())
				{
					/*Get the current system date and time*/	
					int userId = 0;
					GregorianCalendar c = new GregorianCalendar();
					// Date only, in the device locale's short style, so the exact text sent
					// differs between locales.
					String datePosted = DateFormat.getDateInstance(DateFormat.SHORT).format(c.getTime());
					
					/*Get the User ID, if the user has logged in*/
					if (m_sessionManager.isLoggedIn())
					{
						SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
						// USER_ID falls back to 0 when absent, so a logged-out user or a missing
						// id is posted as user 0.
						if (m_sharedPref.getInt("USER_ID", 0) != 0)
						{
							userId = m_sharedPref.getInt("USER_ID", 0);
						}
					}
					
					/*Get the Answer posted */
					String answerEnteredByUser = m_discussionAnswerByUser.getText().toString();
					
					/*Save the answer to the remote DB*/
					m_postTask = new PostAnswerToServer();
					// Argument order must match the indices read in doInBackground: user id,
					// question id, answer, date.
					m_postTask.execute(Integer.toString(userId), Integer.toString(m_questionId), 
							answerEnteredByUser, datePosted);
				}
				else
				{
					Toast.makeText(DiscussionForumPostAnswer.this, "Please Enter your Question", Toast.LENGTH_SHORT).show();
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
		// UI elements
		m_discussionAnswerByUser = (EditText) findViewById(R.id.discussion_post_answer_text);
		m_discussionPostAnswer = (Button) findViewById(R.id.discussion_post_answer_button);		
	}
	
	/**
	 * Background Async Task to post the answer by making HTTP Request
	 * */
	class PostAnswerToServer extends AsyncTask<String, String, String>
	{
		private static final String url_saveUserAnswerInServer = "http://www.forum-server.example/app/webroot/technologiesBvmsAndroidContentFinal/insert_user_posted_answer_in_sever.php";
		private ProgressDialog pDialog;
		/**
		 * True only when the reply parses and its success field equals 1; a null reply, a thrown
		 * exception or a missing key all leave it false.
		 */
		private boolean posted;

		/**
		 * Before starting background thread, show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DiscussionForumPostAnswer.this);
			pDialog.setMessage("Posting your Answer. Please wait...");
			pDialog.setIndeterminate(false);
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
			String questionId = params[1];
			String answerPosted = params[2];
			String datePostedOn = params[3];
			
			/*Put in the NameValuePairs for communicating with Web Server*/
			onePairObject.add(new BasicNameValuePair("userId", userId));
			onePairObject.add(new BasicNameValuePair("questionId", questionId));
			onePairObject.add(new BasicNameValuePair("answerPosted", answerPosted));
			onePairObject.add(new BasicNameValuePair("datePostedOn", datePostedOn));
			
			try
			{
				// Exceptions here, including one from malformed JSON at the parse below, are
				// caught by the outer catch and leave posted false.
				String strReceivedJsonFromServer = hTTPConnection.postResponse(url_saveUserAnswerInServer, onePairObject);
							
				if (strReceivedJsonFromServer != null) // Parse it.
				{
					JSONObject json_data = new JSONObject(strReceivedJsonFromServer);
					try
					{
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
			// On failure the screen stays open with the typed answer still in the field, so the
			// user can tap post again.
			if (!posted)
			{
				Toast.makeText(DiscussionForumPostAnswer.this, "Could not post your answer. Please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Go back to the forum main screen
			Intent intent = new Intent(DiscussionForumPostAnswer.this, DiscussionForumMain.class);
			// Finishing after starting the main screen removes this posting screen from the back
			// stack.
			startActivity(intent);
			finish();
		}
	}
}
