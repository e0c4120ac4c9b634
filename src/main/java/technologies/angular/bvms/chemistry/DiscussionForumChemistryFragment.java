/*
 * Shows the chemistry list of forum questions in a fragment. Each onCreateView logs a screen view
 * and starts LoadDiscussionForumQuestionListChemistry. That task shows a modal progress dialog,
 * posts to the server on a background thread and parses the JSON reply into DiscussionForumSnippet
 * objects in m_disFrmSnipObj. It then binds them to the ListView through DiscussionForumAdapter on
 * the UI thread. onDestroyView cancels the load; the add button opens DiscussionForumPostQuestion
 * and finishes the host activity.
 */
package technologies.angular.bvms.chemistry;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class DiscussionForumChemistryFragment extends Fragment {

	private ListView m_discussionForumQuestionsDetails;
	private DiscussionForumAdapter m_discussionForumAdapter;
	private ImageView m_addQuestion;
	/**
	 * Written by the background task and read in onPostExecute; a successful load replaces it
	 * rather than appending to it.
	 */
	private ArrayList<DiscussionForumSnippet> m_disFrmSnipObj;
	/**
	 * A new task is created each time the view is created, because an AsyncTask can run only once.
	 */
	private LoadDiscussionForumQuestionListChemistry m_loadQuestions;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.discussion_forum_display, container, false);
		m_discussionForumQuestionsDetails = (ListView) rootView
				.findViewById(R.id.discussion_forum_questions_list_view);
		
		Tracker t = ((SessionManager) getActivity().getApplication()).getTracker(
		        SessionManager.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		t.setScreenName("technologies.angular.bvms.chemistry.DiscussionForumChemistryFragment");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		
		m_addQuestion = (ImageView) rootView.findViewById(R.id.addquestion);
		m_addQuestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postGeneralQuestion();
				
			}
		});
		m_loadQuestions = new LoadDiscussionForumQuestionListChemistry();
		// Runs with no arguments; the request body is built entirely inside doInBackground.
		m_loadQuestions.execute();
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The load's dialog and result belong to this view: drop them with it.
		m_loadQuestions.cancel(true);
		// Cancelling stops onPostExecute from running, so the dialog has to be closed here.
		m_loadQuestions.pDialog.dismiss();
	}
	
	private void postGeneralQuestion(){
		Intent intent = new Intent(getActivity(), DiscussionForumPostQuestion.class);
		startActivity(intent);
		// Finishing the host activity means going back from the posting screen does not return to
		// this list.
		getActivity().finish();
	}
	
	class LoadDiscussionForumQuestionListChemistry extends AsyncTask<String, String, String> {
		
		private ProgressDialog pDialog;
		/**
		 * Set on the background thread when the request or the parsing throws; it makes
		 * onPostExecute show a toast instead of binding.
		 */
		private boolean loadFailed;

		// URL to get the chemistry questions list
		private static final String url_discussionForumQuestions_chemistry = "http://www.forumhost.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_discussion_forum_question_list_chemistry.php";
		
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is tied to the host activity's window.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Chemistry Questions. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting all chemistry questions from url
		 * */
		protected String doInBackground(String... args) {
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
			ArrayList<NameValuePair> parameter = new ArrayList<NameValuePair>();
			// Only an empty user_id is sent.
			String user_id = "";

			parameter.add(new BasicNameValuePair("user_id", user_id));
			
			
			String resp;
			try {

				resp = hTTPConnection.postResponse(url_discussionForumQuestions_chemistry, parameter);
				
				// A null reply becomes one placeholder question with empty strings and zero
				// counts, shown as a single blank row.
				if(resp==null)
				{			
					m_disFrmSnipObj = new ArrayList<DiscussionForumSnippet>(1);
					int forum_question_id=0;
					String question_posted="";
					String question_posted_by_name="";
					String question_posted_by_facebook_id="";
					String question_posted_date="";
					int num_of_answers_posted=0;
					int num_of_upvotes=0;
					int num_of_downvotes=0;
					int forum_image_flag = 0;
					String forum_image_address = "";
					String forum_topic="";
					String subject_name="";
					DiscussionForumSnippet m_dicussionFrmSnipObj= new DiscussionForumSnippet(forum_question_id,question_posted,question_posted_by_name,
								question_posted_by_facebook_id, forum_topic, question_posted_date,num_of_answers_posted,num_of_upvotes,num_of_downvotes,
								subject_name,forum_image_flag,forum_image_address);
					m_disFrmSnipObj.add(m_dicussionFrmSnipObj);		
				}
				else
				{
				JSONObject json_data = new JSONObject(resp);
				int success;
				try {
					success = json_data.getInt("success");
				
				// Any other success value leaves loadFailed false and the list as a previous load
				// left it, or null on the first load, and that is what the adapter receives.
				if (success == 1) {
					JSONArray discussion_forum_questions_list = json_data.getJSONArray("discussion_forum_questions_list");
					int number_of_questions = discussion_forum_questions_list.length();
					m_disFrmSnipObj = new ArrayList<DiscussionForumSnippet>(number_of_questions);
					
					for(int i=0;i<discussion_forum_questions_list.length();i++)
					{
						JSONObject discussion_forum_questions_list_object = discussion_forum_questions_list.getJSONObject(i);
						int forum_question_id = discussion_forum_questions_list_object.getInt("forum_question_id");
						String question_posted_by_name = discussion_forum_questions_list_object.getString("user_name");
						String question_posted_by_facebook_id = discussion_forum_questions_list_object.getString("user_facebook_id");
						String question_posted = discussion_forum_questions_list_object.getString("forum_question_text");
						int num_of_upvotes = discussion_forum_questions_list_object.getInt("upvotes");
						int num_of_downvotes = discussion_forum_questions_list_object.getInt("downvotes");
						int forum_image_flag = discussion_forum_questions_list_object.getInt("forum_image_flag");
						String forum_image_address = discussion_forum_questions_list_object.getString("forum_image_address");
						String subject_name = discussion_forum_questions_list_object.getString("subject_name");
						// forum_topic is not read from the reply and is always stored empty.
						String forum_topic="";
						int num_of_answers_posted = discussion_forum_questions_list_object.getInt("number_of_answers");
						String question_posted_date = discussion_forum_questions_list_object.getString("posted_date");
						// Argument order: id, text, name, facebook id, topic, date, answer count,
						// upvotes, downvotes, subject, image flag, image address.
						DiscussionForumSnippet m_dicussionFrmSnipObj= new DiscussionForumSnippet(forum_question_id,question_posted,question_posted_by_name,
								question_posted_by_facebook_id, forum_topic, question_posted_date,num_of_answers_posted,num_of_upvotes,num_of_downvotes,
								subject_name, forum_image_flag,forum_image_address);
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

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after loading the questions
			pDialog.dismiss();
			if (loadFailed) {
				Toast.makeText(getActivity(), "Could not load the questions. Please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// getActivity() supplies the context the adapter uses for its row views.
			m_discussionForumAdapter = new DiscussionForumAdapter(
					getActivity(), m_disFrmSnipObj);
			m_discussionForumQuestionsDetails
					.setAdapter(m_discussionForumAdapter);
		}
		
		
	}
	
	

}
