/*
 * Shows every forum question in a list. onCreateView inflates the layout, records a screen view
 * with the analytics tracker, wires the add-question icon and starts the loader task. The loader
 * posts a request and parses the JSON reply into m_disFrmSnipObj on a background thread. On the UI
 * thread it then builds a DiscussionForumAdapter from that list and attaches it. onDestroyView
 * cancels the loader and dismisses its progress dialog, so the task's result never reaches a view
 * that has been torn down.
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

public class DiscussionForumAllQuestionsFragment extends Fragment {

	private ListView m_discussionForumQuestionsDetails;
	/**
	 * Written by the loader in doInBackground and read in onPostExecute; it stays null when the
	 * server's success field is not 1.
	 */
	private ArrayList<DiscussionForumSnippet> m_disFrmSnipObj;
	private DiscussionForumAdapter m_discussionForumAdapter;
	private LoadDiscussionForumQuestionListAllQuestions m_loadQuestions;
	private ImageView m_addQuestion;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.discussion_forum_display,
				container, false);
		m_discussionForumQuestionsDetails = (ListView) rootView
				.findViewById(R.id.discussion_forum_questions_list_view);
		
		Tracker t = ((SessionManager) getActivity().getApplication()).getTracker(
			    SessionManager.TrackerName.APP_TRACKER);
		// Turns on advertising-id collection for this tracker before the screen view below is
		// sent.
		t.enableAdvertisingIdCollection(true);
			// Set screen name.
			t.setScreenName(DiscussionForumAllQuestionsFragment.class.getName());

			// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
			
		m_addQuestion = (ImageView)rootView.findViewById(R.id.addquestion);
		m_addQuestion.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View view) {
	        	postGeneralQuestion();
	        }             
		});	
		// A fresh task is created for each view; it is kept in a field so onDestroyView can cancel
		// it and reach its dialog.
		m_loadQuestions = new LoadDiscussionForumQuestionListAllQuestions();
		m_loadQuestions.execute();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The load's dialog and result belong to this view: drop them with it.
		m_loadQuestions.cancel(true);
		// pDialog is already set here, because execute() runs onPreExecute on the UI thread before
		// onCreateView returns.
		m_loadQuestions.pDialog.dismiss();
	}

	private void postGeneralQuestion() {
		Intent intent = new Intent(getActivity(), DiscussionForumPostQuestion.class);
		startActivity(intent);
		// Finishes the hosting activity, so pressing back from the post screen does not come back
		// to this list.
		getActivity().finish();
	}

	class LoadDiscussionForumQuestionListAllQuestions extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;
		/**
		 * Set only by a parse or network error; a null reply or a success value other than 1 does
		 * not set it.
		 */
		private boolean loadFailed;
		
		private static final String url_discussionForumQuestions_allquestions = "http://www.studyforum.example/app/webroot/androidcontent/fetch_discussion_forum_question_list.php";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading All Questions. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... vals) {
			
			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
			ArrayList<NameValuePair> arrayList = new ArrayList<NameValuePair>();
			String userId = "";
			arrayList.add(new BasicNameValuePair("user_id", userId));
			
			try {
				String response = hTTPConnection.postResponse(url_discussionForumQuestions_allquestions, arrayList);

				// With a null reply, the placeholder has id 0, empty strings and zero counts, so
				// the list shows one row with blank texts and 0 votes.
				if(response == null)
				{
					// No response: show a single empty placeholder entry
					m_disFrmSnipObj = new ArrayList<DiscussionForumSnippet>(1);
					int forumQuestionId = 0;
					String question_posted_by_name ="";
					String question_posted_by_facebook_id ="";
					String forumQuestionText ="";
					int upvotes=0;
					int downvotes=0;
					int forumImageFlag=0;
					String forumImageAddress= "";
					String subjectName="";
					String topicName="";
					int numberOfAnswers=0;
					String postedDate="";
					DiscussionForumSnippet m_dicussionFrmSnipObj = new DiscussionForumSnippet(forumQuestionId, forumQuestionText, question_posted_by_name, 
							question_posted_by_facebook_id, topicName, postedDate, numberOfAnswers, upvotes, downvotes, subjectName, forumImageFlag,forumImageAddress);
					m_disFrmSnipObj.add(m_dicussionFrmSnipObj);
				}
				else
				{
					// A reply that is not valid JSON throws here, and the outer catch marks the
					// load as failed.
					JSONObject json_data = new JSONObject(response);
				    try {
						int success = json_data.getInt("success");
						// Any success value other than 1 leaves m_disFrmSnipObj null, and the
						// adapter then shows no rows.
						if (success == 1) {
							// Throws if the array key is missing, which the inner catch treats as
							// a failed load.
							JSONArray discussion_forum_questions_list = json_data.getJSONArray("discussion_forum_questions_list"); 
							int number_of_questions = discussion_forum_questions_list.length();
							// Sized from the array length; a parse error partway through fails the
							// whole load.
							m_disFrmSnipObj = new ArrayList<DiscussionForumSnippet>(number_of_questions);
					    	for(int i=0; i<discussion_forum_questions_list.length(); i++){
					    		
					    		// Each getInt or getString throws when its key is absent, so a
					    		// single incomplete entry fails the whole list.
					    		JSONObject discussion_forum_questions_list_object = discussion_forum_questions_list.getJSONObject(i);
					    		int forumQuestionId = discussion_forum_questions_list_object.getInt("forum_question_id");
					    		String question_posted_by_name = discussion_forum_questions_list_object.getString("user_name");
					    		String question_posted_by_facebook_id = discussion_forum_questions_list_object.getString("user_facebook_id");
					    		String forumQuestionText = discussion_forum_questions_list_object.getString("forum_question_text");
					    		int upvotes = discussion_forum_questions_list_object.getInt("upvotes");
					    		int downvotes = discussion_forum_questions_list_object.getInt("downvotes");
					    		int forumImageFlag = discussion_forum_questions_list_object.getInt("forum_image_flag");
					    		String forumImageAddress = discussion_forum_questions_list_object.getString("forum_image_address");
					    		String subjectName  = discussion_forum_questions_list_object.getString("subject_name");
					    		String topicName = discussion_forum_questions_list_object.getString("topic_name");
					    		int numberOfAnswers = discussion_forum_questions_list_object.getInt("number_of_answers");
					    		String postedDate = discussion_forum_questions_list_object.getString("posted_date");

								DiscussionForumSnippet m_dicussionFrmSnipObj = new DiscussionForumSnippet(forumQuestionId, forumQuestionText,
										question_posted_by_name, question_posted_by_facebook_id,topicName,postedDate,numberOfAnswers, 
										upvotes, downvotes, subjectName, forumImageFlag, forumImageAddress);
								
								m_disFrmSnipObj.add(m_dicussionFrmSnipObj);	
					    	}
				    	
				    	
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loadFailed = true;
					}
			    	
				}
				
			} catch (Exception e) {
				// Catches network errors and invalid JSON; the half-filled list is dropped because
				// onPostExecute returns before using it.
				loadFailed = true;
			}

			return null;
		}

		/**
		 * Not called once the task has been cancelled in onDestroyView, since a cancelled
		 * AsyncTask goes to onCancelled instead.
		 */
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// On failure no adapter is set, so the list view stays as it was and only the toast
			// appears.
			if (loadFailed) {
				Toast.makeText(getActivity(), "Could not load the questions. Please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			// A null list, left when success is not 1, makes the adapter report zero rows.
			m_discussionForumAdapter = new DiscussionForumAdapter(getActivity(), m_disFrmSnipObj);
			m_discussionForumQuestionsDetails.setAdapter(m_discussionForumAdapter);
		}
	}

}
