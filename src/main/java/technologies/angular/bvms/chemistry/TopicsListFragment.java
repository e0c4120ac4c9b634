package technologies.angular.bvms.chemistry;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the topic list fetched from the server and mirrors the names into the local
 * topics_chemistry table.
 */
public class TopicsListFragment extends Fragment {

	private ArrayList<TopicSnippet> m_topicDetails;
	private ListView m_topicListView;
	private TopicListAdapter m_topicListAdapter;
	private ContentResolver m_conRes = null;
	private String[] dummy = {"a","b"};
	private static Uri deleteUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/DELETE");
	private static Uri insertUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/INSERT");

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.topic_list, container, false);
		
		m_topicListView = (ListView) rootView.findViewById(R.id.topic_list_view);
		
		m_conRes = this.getActivity().getContentResolver();
		// Clears the local topic table before each fetch, so it holds only topics from the latest
		// response.
		m_conRes.query(deleteUri, dummy, "delete from topics_chemistry;", dummy, "");
		
		setUpTopicDetails();
		
		return rootView;
	}
	
	/**
	 * Sends user id 0 unless a logged-in user has a non-zero stored USER_ID.
	 */
	private void setUpTopicDetails() {
		
		int m_userId = 0;
		
		//A way to keep track of the user who is currently
		//using this application. If user is not logged in
		// or has not used this app, then a 0 value is
		//sent to the server to fetch default topics.
		SessionManager m_sessionManager = new SessionManager(this.getActivity());
		
		if (m_sessionManager.isLoggedIn()) {

			SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
			if (m_sharedPref.getInt("USER_ID", 0) != 0) {
				m_userId = m_sharedPref.getInt("USER_ID", 0);
			}
		}		
		
		// Loading topics in Background Thread
		new LoadTopicsChemistry().execute(Integer.toString(m_userId));
		
	}
	
	/**
	 * On an empty or failed fetch no adapter is set and the list stays blank.
	 */
	private void setUpTopicList() {

		if (m_topicDetails == null || m_topicDetails.size() == 0) {

		} else {

			m_topicListAdapter = new TopicListAdapter (this.getActivity(),m_topicDetails);
			m_topicListView.setAdapter( m_topicListAdapter );
			
		}
		
	}
	
	/**
	 * Fetches topics off the main thread and builds the list after it ends; a blocking progress
	 * dialog stays up until then.
	 */
	class LoadTopicsChemistry extends AsyncTask<String, String, String> {
		
		// Progress Dialog
		private ProgressDialog pDialog;

		// url to get all Topics list
		private static final String url_topics_chemistry = "http://www.studyapp.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_topics_chemistry.php";

		// JSON Node names
		private static final String TAG_SUCCESS = "success";

		private static final String TAG_TOPICS_CHEMISTRY = "topics_chemistry";
		private static final String TAG_TOPICNAME = "topicName";

		/**
		 * Before starting background thread
		 * Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(TopicsListFragment.this.getActivity());
			pDialog.setMessage("Loading Topics. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting all topics from url
		 * */
		@Override
		protected String doInBackground(String... params) {
			// Building Parameters
			HTTPConnectionHandler hTTPConnection_topics = new HTTPConnectionHandler();
			ArrayList<NameValuePair> arrayList_topics = new ArrayList<NameValuePair>();
			String userId = params[0];
			arrayList_topics.add(new BasicNameValuePair("user_id",userId));

			try {

				String response_topics = hTTPConnection_topics.postResponse(url_topics_chemistry,arrayList_topics);

				if (response_topics != null) {

					JSONObject json_data_topics = new JSONObject(response_topics);

					try {

						int success = json_data_topics.getInt(TAG_SUCCESS);
						// checking for success tag
						if (success == 1) {

							JSONArray topics_chemistry = json_data_topics.getJSONArray(TAG_TOPICS_CHEMISTRY);
							int n = topics_chemistry.length();
							//To show Full papers tag as default.
							m_topicDetails = new ArrayList<TopicSnippet>(n+1);
							TopicSnippet m_fullPaperObj = new TopicSnippet(0, "Full Papers");
							m_topicDetails.add(m_fullPaperObj);

							for (int i = 0; i < topics_chemistry.length(); i++) {

								// topics_chemistry is an JSONArray 
								// Creating new JSON Object
								JSONObject topics_items = topics_chemistry.getJSONObject(i);
								String topicName = topics_items.getString(TAG_TOPICNAME);

								// Server topics take positions from 1 since 0 belongs to "Full
								// Papers".
								TopicSnippet m_topDetSnipObj = new TopicSnippet(i+1, topicName);
								m_topicDetails.add(m_topDetSnipObj);
								
								// The key is the index text followed by "1", e.g. index 0 gives
								// '01' and index 12 gives '121'; the name is escaped with
								// sqlEscapeString.
								m_conRes.query(insertUri, dummy, "insert into topics_chemistry values('"+i+
										"1', "+DatabaseUtils.sqlEscapeString(topicName)+");", dummy, "");
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {

				}

			} catch (Exception e) {

			}
			// The result is unused; onPostExecute reads m_topicDetails instead.
			return null;
		}

		/**
		 * After completing background task
		 * Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// setting up list of topics
			setUpTopicList();
			// dismiss the dialog after getting all topics
			pDialog.dismiss();
		}
	
	}

}
