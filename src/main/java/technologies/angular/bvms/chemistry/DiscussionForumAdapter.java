/*
 * Binds forum question snippets to list rows that show the text, poster, topic, date, answer count
 * and vote counts. A profile picture appears only when the row has a facebook id. Tapping a row
 * opens DiscussionForumAnswers with the question id as an int extra. Each vote button starts its
 * own AsyncTask that posts the user id, question id and subject name to a server script behind a
 * modal progress dialog. A toast appears unless the reply's success field is exactly 1. The vote
 * counts shown on the buttons are the ones loaded with the list and are not changed by a vote.
 */
package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.ProfilePictureView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionForumAdapter extends BaseAdapter{
	
	private Activity m_activity;  
    private ArrayList<DiscussionForumSnippet> m_discussion_questions_details;
    /**
     * Key of the int extra that carries the question id to DiscussionForumAnswers; the receiving
     * activity has to read it under this same key.
     */
    public static final String DISCUSSION_FORUM_ADAPTER_MESSAGE = "technologies.angular.bvms.chemistry.discussion_forum_adapter_message";
	
	public DiscussionForumAdapter(Activity activity, ArrayList<DiscussionForumSnippet> dicussionQuestionsDetails) {
        super();
        m_activity = activity;
        m_discussion_questions_details = dicussionQuestionsDetails;
        
    }

	@Override
	public int getCount() {
		int count = 0;
        if (m_discussion_questions_details != null) 
            count = m_discussion_questions_details.size();
        return count;
	}
	
	@Override
	public Object getItem(int position) {
		return m_discussion_questions_details != null ? m_discussion_questions_details.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// The row id is the question id, or 0 when there is no list.
		return m_discussion_questions_details != null ? m_discussion_questions_details.get(position).question_posted_id: 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(m_discussion_questions_details != null){
			// Declared final because the row's click listener captures it.
			final int questionPostedId = ((DiscussionForumSnippet) getItem(position)).question_posted_id;
			String questionPosted = ((DiscussionForumSnippet) getItem(position)).question_posted;
			String userName = ((DiscussionForumSnippet) getItem(position)).question_posted_by_name;
			String questionTopic = ((DiscussionForumSnippet) getItem(position)).question_posted_topic;
			String questionDate = ((DiscussionForumSnippet) getItem(position)).question_posted_date;
			int numAnsPosted = ((DiscussionForumSnippet) getItem(position)).anwers_posted;
			final int num_of_upvotes = ((DiscussionForumSnippet) getItem(position)).num_of_upvotes;
			final int num_of_downvotes = ((DiscussionForumSnippet) getItem(position)).num_of_downvotes;
			String facebookId = ((DiscussionForumSnippet) getItem(position)).facebook_id;
			int question_image_flag = ((DiscussionForumSnippet) getItem(position)).question_image_flag;
			String question_image_address = ((DiscussionForumSnippet) getItem(position)).question_image_address;
			
			// Inflates only when no recycled row is offered; every field below is set again on a
			// reused row.
			if (convertView == null) {
	            LayoutInflater infalInflater = (LayoutInflater) m_activity.getSystemService(m_activity.LAYOUT_INFLATER_SERVICE);
	            convertView = infalInflater.inflate(R.layout.discussion_forum_display_list, null);
	            
	        }
			
			TextView questionPostedDisplay = (TextView) convertView.findViewById(R.id.question_posted);
			TextView userNameDisplay = (TextView) convertView.findViewById(R.id.user_name_posted_by);
			TextView questionTopicDisplay = (TextView) convertView.findViewById(R.id.question_posted_topic);
			TextView questionDateDisplay = (TextView) convertView.findViewById(R.id.question_posted_date);
			TextView numAnsPostedDisplay = (TextView) convertView.findViewById(R.id.number_of_answers);
			ProfilePictureView userProfilePictureView = 
		                (ProfilePictureView) convertView.findViewById(R.id.userProfilePicture);
			

			
			if(questionPosted!=null)
			{
				questionPostedDisplay.setText(questionPosted);
				userNameDisplay.setText(userName);
				questionTopicDisplay.setText(questionTopic);
				questionDateDisplay.setText(questionDate);
				numAnsPostedDisplay.setText(Integer.toString(numAnsPosted));
				// A null or empty id hides the picture view; GONE also removes the space it takes
				// up in the row.
				if(facebookId!=null && !facebookId.isEmpty())
				{
					userProfilePictureView.setVisibility(View.VISIBLE);
				    userProfilePictureView.setProfileId(facebookId);
				}
				else 
					userProfilePictureView.setVisibility(View.GONE);
			}
			
			// The listener is replaced on every bind, so a recycled row always opens the question
			// of its current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openClassSelected(questionPostedId);
					
				}
			});
			
			// Votes go to the server as the signed-in user, 0 when there is none.
			final String[] voteArgs = { Integer.toString(new SessionManager(m_activity).getUserDetails().getInt(SessionManager.USER_ID, 0)),
					Integer.toString(questionPostedId), ((DiscussionForumSnippet) getItem(position)).question_posted_subject };
			// The button shows the upvote count as loaded with the list; onPostExecute does not
			// change it after a vote.
			Button upVoteButton = (Button) convertView.findViewById(R.id.upvote_button);
			upVoteButton.setText(Integer.toString(num_of_upvotes));
			upVoteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new task is created on each click because an AsyncTask instance can be
					// executed only once; voteArgs is passed in the order doInBackground reads it:
					// user id, question id, subject.
					new UpVoteDiscussionForumQuestion().execute(voteArgs);
				}
			});
			Button downVoteButton = (Button) convertView.findViewById(R.id.downvote_button);
			downVoteButton.setText(Integer.toString(num_of_downvotes));
			downVoteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new DownVoteDiscussionForumQuestion().execute(voteArgs);
				}
			});
			
			
		}
		return convertView;
	}
	
	private void openClassSelected(int question_posted_id) {
	
		Intent intent = new Intent(m_activity, DiscussionForumAnswers.class);
		intent.putExtra(DISCUSSION_FORUM_ADAPTER_MESSAGE, question_posted_id);
		m_activity.startActivity(intent);
	
	}
	
	/**
	 * Posts one upvote for params user id, question id and subject name, then reports failure with
	 * a toast once the UI thread runs onPostExecute.
	 */
	class UpVoteDiscussionForumQuestion extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;
		/**
		 * Starts false and becomes true only when the reply parses and its success field is 1. A
		 * null reply, a parse error or any exception leaves it false, so the toast shows.
		 */
		private boolean voted;
		private static final String url_upVote_DiscussionQuestions = "http://www.studyforum.example/app/webroot/androidcontent/upvote_discussion_forum_question.php";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(m_activity);
			pDialog.setMessage("UpVoting Questions. Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the screen stays blocked until onPostExecute dismisses the
			// dialog.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Runs on a background thread; it returns null, and its outcome reaches onPostExecute only
		 * through the voted field.
		 */
		protected String doInBackground(String... params) {
			
			HTTPConnectionHandler hTTPConnection_upvote_question = new HTTPConnectionHandler();
			ArrayList<NameValuePair> arrayList_upvote_question = new ArrayList<NameValuePair>();
			String userId = params[0];
			String questionId = params[1];
			String subjectName = params[2];
			arrayList_upvote_question.add(new BasicNameValuePair("user_id", userId));
			arrayList_upvote_question.add(new BasicNameValuePair("question_id", questionId));
			arrayList_upvote_question.add(new BasicNameValuePair("subject_name", subjectName));
			try {
				String response_upvote_question = hTTPConnection_upvote_question.postResponse(url_upVote_DiscussionQuestions, arrayList_upvote_question);
				
				if(response_upvote_question!=null)
				{
					JSONObject json_data = new JSONObject(response_upvote_question);
				    try {
						// Any other success value, or a missing key, counts as a failed vote.
						voted = json_data.getInt("success") == 1;
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    	
				}
				
			} catch (Exception e) {
			}

			return null;
		}

		protected void onPostExecute(String file_url) {
			// Runs on the UI thread after doInBackground finishes, so showing the toast here is
			// allowed.
			pDialog.dismiss();
			if (!voted)
				Toast.makeText(m_activity, "Could not save your vote. Please try again.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same flow as the upvote task, with its own server script and dialog message.
	 */
	class DownVoteDiscussionForumQuestion extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;
		private boolean voted;
		private static final String url_downVote_DiscussionQuestions = "http://www.studyforum.example/app/webroot/androidcontent/downvote_discussion_forum_question.php";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(m_activity);
			pDialog.setMessage("DownVoting Questions. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... params) {
			HTTPConnectionHandler hTTPConnection_downvote_question = new HTTPConnectionHandler();
			ArrayList<NameValuePair> arrayList_downvote_question = new ArrayList<NameValuePair>();
			String userId = params[0];
			String questionId = params[1];
			String subjectName = params[2];
			arrayList_downvote_question.add(new BasicNameValuePair("user_id", userId));
			arrayList_downvote_question.add(new BasicNameValuePair("question_id", questionId));
			arrayList_downvote_question.add(new BasicNameValuePair("subject_name", subjectName));
			try {
				String response_downvote_question = hTTPConnection_downvote_question.postResponse(url_downVote_DiscussionQuestions, arrayList_downvote_question);
				
				if(response_downvote_question!=null)
				{
					JSONObject json_data = new JSONObject(response_downvote_question);
				    try {
						// As for upvotes, only a success value of exactly 1 counts as saved.
						voted = json_data.getInt("success") == 1;
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    	
				}
				
			} catch (Exception e) {
			}

			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Reached for a null reply, a parse error or a network error alike, all with the same
			// message.
			if (!voted)
				Toast.makeText(m_activity, "Could not save your vote. Please try again.", Toast.LENGTH_SHORT).show();
		}
	}

}
