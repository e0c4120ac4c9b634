package technologies.angular.bvms.chemistry;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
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

public class FullPapersList extends ActionBarActivity {
	//--Variables for Content Provider Connections
	private ContentResolver m_conRes = null;
	private String[] dummy = new String[]{"a", "b"};
	private static Uri insertUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/INSERT");
	private static Uri deleteUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/DELETE");
	//--Variables for Content Provider Connections [COMPLETE]
	private ActionBar actionBar;
	
	private ListView m_fullPapersListView;
	//--Adapter for the list view
	private FullPapersListAdapter m_fullPapersAdapter;
	//--Objects of Snippet
	private ArrayList<FullPapersListSnippet> m_fullPapersListSnip;
	private ArrayList<String> m_fullPapersList;
	//--Variables of Number of Full Papers
	private int m_numOfFullPapers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_papers_list);
		
		//--[START] GOOGLE ANALYTICS TRACKING
		// Get tracker.
		SessionManager application = (SessionManager) getApplication();
        Tracker t = application.getTracker(SessionManager.TrackerName.APP_TRACKER);
      
        // Enable advertising id collection.
        t.enableAdvertisingIdCollection(true);
        // Set screen name.
        t.setScreenName("technologies.angular.bvms.chemistry.FullPapersList");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
        //--[END] GOOGLE ANALYTICS TRAVKING
        
        actionBar = getSupportActionBar();
		actionBar.setTitle("Full Papers");
		
		m_fullPapersListView = (ListView) findViewById(R.id.full_papers_list_views);
		//This is how you connect to the content resolver in code
		m_conRes = getContentResolver();
		//--Clear the fp_list_chemistry list before loading new values
		m_conRes.query(deleteUri, dummy, "delete from fp_list_chemistry;", dummy, "");
		//--Delete ends here
		int m_userId = 0;
		SessionManager m_sessionManager = new SessionManager(this);
		if(m_sessionManager.isLoggedIn()){
			SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
			// A stored id of 0 is treated as no user; the request is then sent with user_id "0".
			if(m_sharedPref.getInt("USER_ID", 0) != 0){
				m_userId = m_sharedPref.getInt("USER_ID", 0);
			}
		}
		//--Load the full papers list for the user
		new LoadFullPapersChemistry().execute(Integer.toString(m_userId));
	}
	//--Snippet Object Preparation
	private void getSnippetObjReady() {
		// Built from m_numOfFullPapers, so m_fullPapersList must hold at least that many names;
		// with zero papers this yields an empty adapter.
		m_fullPapersListSnip = new ArrayList<FullPapersListSnippet>(m_numOfFullPapers);
		for(int i=0; i < m_numOfFullPapers; i++){
			// paperNumber is i+1, never 0, so a tap in the adapter always opens the paper screen;
			// image flag 0 shows the number rather than an icon.
			FullPapersListSnippet fullPapersSnipObj = new FullPapersListSnippet(i, 0, 0, i+1, m_fullPapersList.get(i));
			m_fullPapersListSnip.add(fullPapersSnipObj);
		}
		//Load the adapter here
		m_fullPapersAdapter = new FullPapersListAdapter(this, m_fullPapersListSnip, m_numOfFullPapers);
		m_fullPapersListView.setAdapter(m_fullPapersAdapter);
	}
	/**
	 * Inner (non-static) task: it writes the activity's fields directly and keeps the activity
	 * referenced while running.
	 */
	class LoadFullPapersChemistry extends AsyncTask<String, String, String> {
		//--URL for fetching the full paper data
		private static final String url_fullPapers_chemistry = "http://www.studyportal.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_full_papers_chemistry.php";
		
		private ProgressDialog pDialog;
		private boolean m_loaded;

		@Override
		protected void onPreExecute() {
		super.onPreExecute();
		 // Not cancelable, so the dialog blocks the screen until onPostExecute dismisses it.
		 pDialog = new ProgressDialog(FullPapersList.this);
		 pDialog.setMessage("Loading Papers. Please wait...");
		 pDialog.setIndeterminate(false);
		 pDialog.setCancelable(false);
		 pDialog.show();
		}
	    @Override
	    protected String doInBackground(String... params) {
	    HTTPConnectionHandler hTTPConnection_full_papers = new HTTPConnectionHandler();
	    ArrayList<NameValuePair> arrayList_full_paper = new ArrayList<NameValuePair>();
	    String userId = params[0];
	    arrayList_full_paper.add(new BasicNameValuePair("user_id",userId));
	    try{
	      String  response_full_paper_list = hTTPConnection_full_papers.postResponse(url_fullPapers_chemistry, arrayList_full_paper);
	      if(response_full_paper_list != null){
	    	  JSONObject json_data_full_paper_list = new JSONObject(response_full_paper_list);
					  try {
							// Only success == 1 fills the list; any other value leaves the count
							// and list from before, or their defaults on first load.
							int success = json_data_full_paper_list.getInt("success");
						if (success == 1) {
							//server query is successful
							JSONArray full_papers_chemistry = json_data_full_paper_list.getJSONArray("full_papers_chemistry");
							// Both the element count and the list are set on the worker thread;
							// onPostExecute reads them only after this returns, so the UI sees
							// them complete. The count follows the names added, so a malformed
							// element leaves the two in step.
							m_fullPapersList = new ArrayList<String>(full_papers_chemistry.length());
							for(int i=0; i < full_papers_chemistry.length(); ++i){
									JSONObject full_paper = full_papers_chemistry.getJSONObject(i);
									int fullPaperId = full_paper.getInt("paper_number_id");
									int numberOfQuestions = full_paper.getInt("total_number_of_questions");
									int totalTimeToSolve = full_paper.getInt("total_time_taken_solve");
									int avgTimeToSolve = full_paper.getInt("average_time_taken_solve");
									int numOfTimesOpted = full_paper.getInt("number_of_times_opted");
									int optimumTimeRequired = full_paper.getInt("optimum_time_required");
									
									//--Insert into the local database
									m_conRes.query(insertUri, dummy, "insert into fp_list_chemistry values('"+i+"1', '"+fullPaperId+"', '"+avgTimeToSolve+"', '"+totalTimeToSolve+"', '"+numOfTimesOpted+"', '"+numberOfQuestions+"', '"+optimumTimeRequired+"');", dummy, "");
									//Create a dynamic String object
									String str = "Paper ";
									// Names are 1-based for display: the first element becomes
									// "Paper 1".
									str = str.concat(Integer.toString((i+1)));
									m_fullPapersList.add(str);
									m_numOfFullPapers = m_fullPapersList.size();
							}
			}
						m_loaded = true;
			  } catch (JSONException e) {
				// A malformed element stops the loop, but the rows inserted and names added before
				// it stay and are listed.
				e.printStackTrace();
			  }
		     }
			} catch (Exception ex) {
						// On any network or parse failure onPostExecute still runs, builds the
						// list from whatever was set and tells the user.
						return null;
			}
			return null;
	    	}
	    	    /**
	    	     * After completing background task Dismiss the progress dialog
	    	     * **/
	    	    protected void onPostExecute(String file_url) {
	    		//Load Adapters
	    		getSnippetObjReady();
	    		//Dismiss the dialog
	            pDialog.dismiss();
	            if (!m_loaded) {
	            	Toast.makeText(FullPapersList.this, "Could not load the papers. Please try again.", Toast.LENGTH_SHORT).show();
	            }
	    	}
	
	  }
}
