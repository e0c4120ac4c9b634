/*
 * Shows the physics discussion-forum question list. When the view is created, it logs a screen
 * view, wires the add button to the question-posting screen, and starts a background task. That
 * task posts to the server, parses the JSON reply into DiscussionForumSnippet objects and binds
 * them to the list through a DiscussionForumAdapter. The task writes the shared list field on its
 * worker thread, and the fragment reads that field only in onPostExecute on the UI thread.
 * Destroying the view cancels the task and dismisses its progress dialog.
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionForumPhysicsFragment extends Fragment
{
	private DiscussionForumAdapter m_discussionForumAdapter;
	private ListView m_discussionForumQuestionsDetails;
	/**
	 * Filled by the load task's background step and replaced on each load; it stays null until a
	 * reply with success 1 is parsed or a null reply produces the placeholder entry.
	 */
	private ArrayList<DiscussionForumSnippet> m_disFrmSnipObj;
	private ImageView m_addQuestion;
	/**
	 * Kept so onDestroyView can cancel the task and reach its dialog; a new task is created on
	 * every onCreateView.
	 */
	private LoadDiscussionForumQuestionListPhysics m_loadQuestions;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.discussion_forum_display, container, false);
		
		m_discussionForumQuestionsDetails = (ListView) rootView.findViewById(R.id.discussion_forum_questions_list_view);
		
		// Analytics 
		SessionManager application = (SessionManager) getActivity().getApplication();
		Tracker t = application.getTracker(SessionManager.TrackerName.APP_TRACKER);
	    t.enableAdvertisingIdCollection(true);
	    t.setScreenName("technologies.angular.bvms.chemistry.DiscussionForumPhysicsFragment");
		// The screen name is set before sending so the view hit is recorded under this fragment's
		// name.
		t.send(new HitBuilders.AppViewBuilder().build());
		
		m_addQuestion = (ImageView) rootView.findViewById(R.id.addquestion);

		m_addQuestion.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				postGeneralQuestion();
			}
		});
		
		m_loadQuestions = new LoadDiscussionForumQuestionListPhysics();
		// Started only after the list view is looked up, because onPostExecute binds the adapter
		// to that view.
		m_loadQuestions.execute();

		return rootView;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The load's dialog and result belong to this view: drop them with it.
		m_loadQuestions.cancel(true);
		m_loadQuestions.pDialog.dismiss();
	}
	
	private void postGeneralQuestion()
	{
		// go to Post a Question Page
		Intent intent = new Intent(getActivity(), DiscussionForumPostQuestion.class);
		startActivity(intent);
		// Finishing the hosting activity removes it from the back stack;
		// DiscussionForumPostQuestion opens DiscussionForumMain again after a successful post.
		getActivity().finish();
	}
	
	class LoadDiscussionForumQuestionListPhysics extends AsyncTask<String, String, String>
	{	
		private ProgressDialog pDialog;
		/**
		 * Set by any failure in the background step; onPostExecute then shows a toast and leaves
		 * the list unbound.
		 */
		private boolean loadFailed;
		private static final String url_discussionForumQuestions_physics = "http://www.forum-server.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_discussion_forum_question_list_physics.php";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Physics Questions. Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancellable, so the dialog stays up until onPostExecute or onDestroyView
			// dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/*In this thread create the list of objects and store it in Array List*/
		
		@Override
		protected String doInBackground(String... params) {

			HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
			
			List<NameValuePair> httpCommunicateWithWebServer = new ArrayList<NameValuePair>();

			// The user id is sent empty
			String postParamForWebServer = "";
			httpCommunicateWithWebServer.add(new BasicNameValuePair("user_id", postParamForWebServer));

			try
			{
				String strReceivedJsonFromServer = hTTPConnection.postResponse(url_discussionForumQuestions_physics, httpCommunicateWithWebServer);

				// A null reply is not treated as a failure: the list gets one placeholder snippet
				// with id 0, zero counts and empty strings, so the adapter receives exactly one
				// entry.
				if (strReceivedJsonFromServer == null)
				{
					// Put Dummy Values.
					m_disFrmSnipObj = new ArrayList<DiscussionForumSnippet>(1);
					
					// add just a dummy entry 
					int forumQuestionId = 0;
					int upvotes = 0, downvotes = 0, forumImageFlag = 0, numberOfAnswers = 0;
					String  question_posted_by_name = "", question_posted_by_facebook_id = "", forumQuestionText = "";
					String forumImageAddress = "", subjectName = "", topicName = "", postedDate = "";
					
					DiscussionForumSnippet m_dicussionFrmSnipObj = new DiscussionForumSnippet(forumQuestionId,
							forumQuestionText, question_posted_by_name, question_posted_by_facebook_id, topicName,
							postedDate, numberOfAnswers, upvotes, downvotes, subjectName, forumImageFlag, forumImageAddress);
					
					m_disFrmSnipObj.add(m_dicussionFrmSnipObj);
				}
				else // Parse it.
				{
					// A malformed body throws JSONException here, outside the inner try, so the
					// outer catch sets loadFailed instead.
					JSONObject json_data = new JSONObject(strReceivedJsonFromServer);
					try
					{
						int success = json_data.getInt("success");
						// When success is not 1, no list is built and loadFailed stays false, so
						// onPostExecute binds whatever m_disFrmSnipObj already holds.
						if (success == 1)
						{
							JSONArray discussion_forum_questions_list = json_data.getJSONArray("discussion_forum_questions_list");
							
							// Create list of items of size number_of_questions
							final int number_of_questions = discussion_forum_questions_list.length();
							
							// For example, a reply with success 1 and an empty array gives an
							// empty list, which is bound without any toast.
							m_disFrmSnipObj = new ArrayList<DiscussionForumSnippet>(number_of_questions);

							for (int i = 0; i < discussion_forum_questions_list.length(); i++)
							{
								JSONObject discussion_forum_questions_list_object = discussion_forum_questions_list.getJSONObject(i);
								
								// Each getInt or getString throws JSONException if its key is
								// missing, which stops the loop; the partial list is then never
								// bound because onPostExecute returns early on loadFailed.
								int forumQuestionId = discussion_forum_questions_list_object.getInt("forum_question_id");
								
								String question_posted_by_name = discussion_forum_questions_list_object.getString("user_name");
								String question_posted_by_facebook_id = discussion_forum_questions_list_object.getString("user_facebook_id");
								String forumQuestionText = discussion_forum_questions_list_object.getString("forum_question_text");
								
								int upvotes = discussion_forum_questions_list_object.getInt("upvotes");
								int downvotes = discussion_forum_questions_list_object.getInt("downvotes");
								int forumImageFlag = discussion_forum_questions_list_object.getInt("forum_image_flag");
								String forumImageAddress = discussion_forum_questions_list_object.getString("forum_image_address");
								String subjectName = discussion_forum_questions_list_object.getString("subject_name");
								// Topic is not read from the reply, so every snippet built here
								// has an empty topic.
								String topicName = "";
								int numberOfAnswers = discussion_forum_questions_list_object.getInt("number_of_answers");
								String postedDate = discussion_forum_questions_list_object.getString("posted_date");
								
								DiscussionForumSnippet m_dicussionFrmSnipObj = new DiscussionForumSnippet(forumQuestionId,
										forumQuestionText, question_posted_by_name, question_posted_by_facebook_id, topicName,
										postedDate, numberOfAnswers, upvotes, downvotes, subjectName, forumImageFlag, forumImageAddress);

								// add created item to list
								m_disFrmSnipObj.add(m_dicussionFrmSnipObj);
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						loadFailed = true;
					}
				}
			}
			catch (Exception e)
			{
				loadFailed = true;
			}

			// The result is unused; everything onPostExecute needs is handed over through fields.
			return null;
		}
/*Bind the snippet list to the adapter here 
 * */
		protected void onPostExecute(String file_url)
		{
			// Runs on the UI thread after doInBackground returns, so the fields written there are
			// visible here.
			pDialog.dismiss();
			if (loadFailed)
			{
				Toast.makeText(getActivity(), "Could not load the questions. Please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
			m_discussionForumAdapter = new DiscussionForumAdapter(getActivity(), m_disFrmSnipObj);
			
			// Binding data
			m_discussionForumQuestionsDetails.setAdapter(m_discussionForumAdapter);
		}
	}
}
