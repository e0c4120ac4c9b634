/*
 * Shows the answers to one forum question. onCreate logs a screen view, reads the question id from
 * the launching intent and, when it is non-zero, starts LoadDiscussionForumAnswerListForQuestion.
 * That task shows a modal progress dialog and posts the id to the forum server on a background
 * thread. It parses the JSON reply into DiscussionForumAnswersSnippet objects held in
 * m_disFrmSnipObj, then binds that list to the ListView through DiscussionForumAnswersAdapter on
 * the UI thread. The add button hands the question id to DiscussionForumPostAnswer and closes this
 * screen, and onDestroy cancels a running load.
 */
package technologies.angular.bvms.chemistry;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class DiscussionForumAnswers extends ActionBarActivity {

	private ListView m_discussionForumAnswersDetails;
	/**
	 * Question whose answers are shown; 0 means none was passed, and then nothing is loaded.
	 */
	private int m_questionId;
	private ActionBar actionBar;
	private DiscussionForumAnswersAdapter m_discussionForumAnswersAdapter;
	/**
	 * Filled by the background task and read in onPostExecute; a load replaces it rather than
	 * appending to it.
	 */
	private ArrayList<DiscussionForumAnswersSnippet> m_disFrmSnipObj;
	private ImageButton m_addAnswerForThisQuestion;
	/**
	 * Kept so onDestroy can cancel the load and close its dialog; stays null when no load was
	 * started.
	 */
	private LoadDiscussionForumAnswerListForQuestion m_loadAnswers;
	/**
	 * Extra key under which the question id is handed to DiscussionForumPostAnswer.
	 */
	public static final String DISCUSSION_FORUM_ANSWER_MESSAGE = "technologies.angular.bvms.chemistry.discussion_forum_asnwer_message";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussion_forum_answers_list);
		
		Tracker t = ((SessionManager) getApplication()).getTracker(
		        SessionManager.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		t.setScreenName("technologies.angular.bvms.chemistry.DiscussionForumAnswers");

		t.send(new HitBuilders.AppViewBuilder().build());
		
	    actionBar = getSupportActionBar();
	    
	    
	    actionBar.setTitle("Answers");
	    
		Intent intent = getIntent();
		// The key is the same literal as
		// DiscussionForumAnswersAdapter.DISCUSSION_FORUM_ADAPTER_MESSAGE; a missing extra yields
		// the default 0.
		m_questionId= intent.getIntExtra("technologies.angular.bvms.chemistry.discussion_forum_adapter_message", 0);
		m_discussionForumAnswersDetails = (ListView) findViewById(R.id.discussion_forum_answers_list_view);
		
		m_addAnswerForThisQuestion = (ImageButton) findViewById(R.id.addanswer);
		m_addAnswerForThisQuestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OnAddAnswerClickable();
				
			}
		});
		if(m_questionId!=0)
		{
			m_loadAnswers = new LoadDiscussionForumAnswerListForQuestion();
			// The id travels as a string and becomes the question_id form field in doInBackground.
			m_loadAnswers.execute(Integer.toString(m_questionId));
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The load's dialog and result belong to this screen: drop them with it.
		if (m_loadAnswers != null) {
			// After cancel, AsyncTask skips onPostExecute, so the dialog cannot be closed there
			// and is closed here instead.
			m_loadAnswers.cancel(true);
			m_loadAnswers.pDialog.dismiss();
		}
	}
	
	private void OnAddAnswerClickable()
	{
		Intent intent = new Intent(DiscussionForumAnswers.this, DiscussionForumPostAnswer.class);
		intent.putExtra(DISCUSSION_FORUM_ANSWER_MESSAGE, m_questionId);
		startActivity(intent);
		// Closing this screen means the answer list is not kept behind the posting screen.
		finish();
	}
	
	
	class LoadDiscussionForumAnswerListForQuestion extends AsyncTask<String, String, String> {
		
		/**
		 * Created in onPreExecute and not cancelable, so the user cannot dismiss it while the
		 * request runs.
		 */
		private ProgressDialog pDialog;
		/**
		 * Set on the background thread when the request or the parsing throws; onPostExecute reads
		 * it and shows a toast instead of binding the list.
		 */
		private boolean loadFailed;

		// URL to get the answers for a question
		private static final String url_discussionForumAnswers_forQuestion = "http://www.forumhost.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_discussion_forum_answer_list_for_question.php";
		
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DiscussionForumAnswers.this);
			pDialog.setMessage("Loading Answers. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting all answers for the question from url
		 * */
		protected String doInBackground(String... args) {
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
			ArrayList<NameValuePair> parameter = new ArrayList<NameValuePair>();
			// user_id is always sent as an empty string.
			String user_id = "";
			String question_id = args[0];
			parameter.add(new BasicNameValuePair("user_id", user_id));
			parameter.add(new BasicNameValuePair("question_id", question_id));
			
			String resp;
			try {

				resp = hTTPConnection.postResponse(url_discussionForumAnswers_forQuestion, parameter);
				
				// A null reply yields one placeholder answer with empty strings and zero counts,
				// so the list shows a single blank row rather than an error.
				if(resp==null)
				{			
					m_disFrmSnipObj = new ArrayList<DiscussionForumAnswersSnippet>(1);
					int forum_answer_id=0;
					String answer_posted="";
					String answer_posted_by_name="";
					String answer_posted_by_facebook_id="";
					String answer_posted_date="";
					int num_of_upvotes=0;
					int num_of_downvotes=0;
					int forum_image_flag = 0;
					String forum_image_address = "";
					DiscussionForumAnswersSnippet m_dicussionFrmSnipObj= new DiscussionForumAnswersSnippet(forum_answer_id,answer_posted,answer_posted_by_name,
								answer_posted_by_facebook_id, answer_posted_date,num_of_upvotes,num_of_downvotes,
								forum_image_flag,forum_image_address);
					m_disFrmSnipObj.add(m_dicussionFrmSnipObj);		
				}
				else
				{
				JSONObject json_data = new JSONObject(resp);
				int success;
				try {
					success = json_data.getInt("success");
				
				// A success value other than 1 leaves m_disFrmSnipObj null and loadFailed false,
				// so the adapter gets null and its getCount gives 0 rows.
				if (success == 1) {
					JSONArray discussion_forum_answers_list = json_data.getJSONArray("discussion_forum_answers_list");
					int number_of_answers = discussion_forum_answers_list.length();
					 // Sized to the array: for example, 3 answers give a list of capacity 3,
					 // filled in array order.
					 m_disFrmSnipObj = new ArrayList<DiscussionForumAnswersSnippet>(number_of_answers);
					
					for(int i=0;i<discussion_forum_answers_list.length();i++)
					{
						JSONObject discussion_forum_answers_list_object = discussion_forum_answers_list.getJSONObject(i);
						int forum_answer_id = discussion_forum_answers_list_object.getInt("forum_answer_id");
						String answer_posted_by_name = discussion_forum_answers_list_object.getString("user_name");
						String answer_posted_by_facebook_id = discussion_forum_answers_list_object.getString("user_facebook_id");
						String answer_posted = discussion_forum_answers_list_object.getString("forum_answer_text");
						int num_of_upvotes = discussion_forum_answers_list_object.getInt("upvotes");
						int num_of_downvotes = discussion_forum_answers_list_object.getInt("downvotes");
						int forum_image_flag = discussion_forum_answers_list_object.getInt("forum_image_flag");
						String forum_image_address = discussion_forum_answers_list_object.getString("forum_image_address");
						String answer_posted_date = discussion_forum_answers_list_object.getString("answer_posted_on");
						// Argument order follows the snippet constructor: id, text, name, facebook
						// id, date, upvotes, downvotes, image flag and image address.
						DiscussionForumAnswersSnippet m_dicussionFrmSnipObj= new DiscussionForumAnswersSnippet(forum_answer_id,answer_posted,answer_posted_by_name,
								answer_posted_by_facebook_id, answer_posted_date,num_of_upvotes,num_of_downvotes,
								forum_image_flag,forum_image_address);
						// A missing key in any element throws JSONException and fails the whole
						// load.
						m_disFrmSnipObj.add(m_dicussionFrmSnipObj);			}
				}
				
				
				}
				catch (JSONException e) {
					e.printStackTrace();
					loadFailed = true;
				}
				
			}
			} catch (Exception e) {
				loadFailed = true;
			}

			// Every exception, including a non-JSON body that fails in new JSONObject(resp),
			// fails the load; onPostExecute then says so.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after loading the answers
			pDialog.dismiss();
			if (loadFailed) {
				Toast.makeText(DiscussionForumAnswers.this, "Could not load the answers. Please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Runs on the UI thread after doInBackground; a new adapter is built here rather than
			// an existing one being notified.
			m_discussionForumAnswersAdapter =  new DiscussionForumAnswersAdapter(
					DiscussionForumAnswers.this, m_disFrmSnipObj);
			m_discussionForumAnswersDetails.setAdapter(m_discussionForumAnswersAdapter);
		}
		
		
	}

}
