/*
 * Shows a list of featured forum questions fetched from a server, and opens the question-posting
 * screen from an add button. onCreateView wires the button and starts a
 * LoadDiscussionForumQuestionListFeatured task. The task shows a blocking progress dialog and
 * posts an empty user_id on a worker thread. It turns the JSON reply into DiscussionForumSnippet
 * objects in the shared m_disFrmSnipObj field, then, on the UI thread, either shows a failure
 * toast or binds the list through a DiscussionForumAdapter. onDestroyView cancels the task and
 * closes its dialog.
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

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionForumFeaturedFragment extends Fragment
{
	private ListView m_discussionForumQuestionsDetails;
	private DiscussionForumAdapter m_discussionForumAdapter;
	/**
	 * Written on the worker thread in doInBackground and read on the UI thread in onPostExecute;
	 * AsyncTask orders those two calls, so no locking is used around it.
	 */
	private ArrayList<DiscussionForumSnippet> m_disFrmSnipObj;
	private ImageView m_addQuestion;
	/**
	 * Kept so onDestroyView can cancel the same task instance that onCreateView started; an
	 * AsyncTask runs only once, so each new view builds a new one.
	 */
	private LoadDiscussionForumQuestionListFeatured m_loadQuestions;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		
		View rootView = inflater.inflate(R.layout.discussion_forum_display, container, false);
		
		m_discussionForumQuestionsDetails = (ListView) rootView.findViewById(R.id.discussion_forum_questions_list_view);
		m_addQuestion = (ImageView) rootView.findViewById(R.id.addquestion);
		
		m_addQuestion.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				
				postGeneralQuestion();
				
			}
		});
		
		// Started only after the list view is found, because onPostExecute sets its adapter on
		// m_discussionForumQuestionsDetails.
		m_loadQuestions = new LoadDiscussionForumQuestionListFeatured();
		m_loadQuestions.execute();
		
		return rootView;
	
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The load's dialog and result belong to this view: drop them with it.
		m_loadQuestions.cancel(true);
		// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the dismiss
		// there does not run; this call is what closes the dialog when the view goes away
		// mid-load.
		m_loadQuestions.pDialog.dismiss();
	}
	
	 class LoadDiscussionForumQuestionListFeatured extends AsyncTask<String, String, String>
	 {
	 
			    private static final String url_discussionForumQuestions_featured = "http://www.forumhost.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_discussion_forum_question_list_featured.php";
			    /**
			     * Created in onPreExecute and closed either by onPostExecute or by the fragment's
			     * onDestroyView.
			     */
			    private ProgressDialog pDialog;
			    /**
			     * Set on the worker thread when the request or the parsing throws; onPostExecute
			     * reads it to choose between a toast and binding the list.
			     */
			    private boolean loadFailed;
			    
				@Override
				protected void onPreExecute() 
				{
					super.onPreExecute();
					pDialog = new ProgressDialog(getActivity());
			        pDialog.setMessage("Loading Featured Questions. Please wait...");
			        pDialog.setIndeterminate(false);
			        // Not cancelable, so the back key cannot close it while the load runs; only
			        // onPostExecute or onDestroyView does.
			        pDialog.setCancelable(false);
			        pDialog.show();
					
				}
				
				 protected String doInBackground(String... args) 
				 {
					 	
					    HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
						ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
						// Sent as an empty user_id, so the request does not depend on who is
						// logged in.
						String userId = "";
				        
			     	    params.add(new BasicNameValuePair("user_id", userId));

			     	   try {
			     		   
							String response = hTTPConnection.postResponse(url_discussionForumQuestions_featured, params);
							// A null response does not set loadFailed: the list gets one snippet
							// whose ids and counts are 0 and whose strings are empty, and
							// onPostExecute binds that single row as a normal result.
							if (response == null) 
							 {
								m_disFrmSnipObj = new ArrayList<DiscussionForumSnippet>(1);
								int forumQuestionId = 0;
								String question_posted_by_name = "";
						        String question_posted_by_facebook_id = "";
						        String forumQuestionText = "";
								int upvotes = 0;
								int downvotes = 0;
								int forumImageFlag = 0;
								String forumImageAddress = "";
								String subjectName = "";
								String topicName = "";
								int numberOfAnswers = 0;
								String postedDate = "";
						        
								DiscussionForumSnippet m_dicussionFrmSnipObj = new DiscussionForumSnippet(forumQuestionId, forumQuestionText, question_posted_by_name, question_posted_by_facebook_id, topicName, postedDate, numberOfAnswers,upvotes,downvotes,subjectName,forumImageFlag,forumImageAddress); 
								m_disFrmSnipObj.add(m_dicussionFrmSnipObj);
							 }
							else 
							{
							// A body that is not valid JSON throws here, outside the inner try,
							// and lands in the outer catch, which also sets loadFailed.
							JSONObject json_data = new JSONObject(response);
							
							try
							{
								int success = json_data.getInt("success");
								// For any success value other than 1 the list is not assigned and
								// loadFailed stays false, so onPostExecute binds whatever
								// m_disFrmSnipObj already held.
								if(success == 1)
								{
									JSONArray discussion_forum_questions_list = json_data.getJSONArray("discussion_forum_questions_list");
									int number_of_questions = discussion_forum_questions_list.length();
									// Presized to the array length: a reply with 5 questions gives
									// capacity 5 and, if each element parses, 5 snippets in server
									// order.
									m_disFrmSnipObj = new ArrayList<DiscussionForumSnippet>(number_of_questions);
									
								    // A missing or mistyped key in any element throws
								    // JSONException and fails the whole load.
								    for(int i = 0 ; i< discussion_forum_questions_list.length(); i++)
								    {
								    JSONObject discussion_forum_questions_list_object = discussion_forum_questions_list.getJSONObject(i);
									
									int forumQuestionId = discussion_forum_questions_list_object.getInt("forum_question_id");
									String question_posted_by_name = discussion_forum_questions_list_object.getString("user_name");
									String question_posted_by_facebook_id = discussion_forum_questions_list_object.getString("user_facebook_id");
									String forumQuestionText = discussion_forum_questions_list_object.getString("forum_question_text");
									int upvotes = discussion_forum_questions_list_object.getInt("upvotes");
									int downvotes = discussion_forum_questions_list_object.getInt("downvotes");
									int forumImageFlag = discussion_forum_questions_list_object.getInt("forum_image_flag");
									String  forumImageAddress = discussion_forum_questions_list_object.getString("forum_image_address");
									String subjectName = discussion_forum_questions_list_object.getString("subject_name");
									// The topic name is not read from the reply; every snippet
									// gets an empty one.
									String topicName = "";
									int numberOfAnswers = discussion_forum_questions_list_object.getInt("number_of_answers");
									String postedDate = discussion_forum_questions_list_object.getString("posted_date");
									
									DiscussionForumSnippet m_dicussionFrmSnipObj = new DiscussionForumSnippet(forumQuestionId, forumQuestionText, question_posted_by_name, question_posted_by_facebook_id, topicName, postedDate, numberOfAnswers,upvotes,downvotes,subjectName,forumImageFlag,forumImageAddress); 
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
				       } catch (Exception e) {
				    	   loadFailed = true;
						};
						// The returned string is not used; the outcome reaches onPostExecute
						// through m_disFrmSnipObj and loadFailed.
						return null;
		                
				 }
				 @Override
					protected void onPostExecute(String file_url) 
				 {
						// dismiss the dialog after loading the questions
				        pDialog.dismiss();
				        if (loadFailed)
				        {
				        	Toast.makeText(getActivity(), "Could not load the questions. Please try again.", Toast.LENGTH_SHORT).show();
				        	return;
				        }
				    	// Reached only when no exception was caught; a new adapter replaces any
				    	// previous one on the list view.
				    	m_discussionForumAdapter = new DiscussionForumAdapter(getActivity(), m_disFrmSnipObj);
				    	m_discussionForumQuestionsDetails.setAdapter(m_discussionForumAdapter);
				 }

	 }
	 	/**
	 	 * Opens the question-posting screen and finishes the host activity, so leaving that screen
	 	 * does not come back to this list.
	 	 */
	 	private void postGeneralQuestion()
		{
			//Closing the Current Activity
			Intent intent = new Intent(getActivity(), DiscussionForumPostQuestion.class);
			startActivity(intent);
			getActivity().finish();	
		}
	
}
