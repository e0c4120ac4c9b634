/*
 * Builds the home screen: shows the signed-in user's name and Facebook picture, wires the
 * check-plan, add-plan and logout buttons, and loads the user's custom study plan into a list.
 * onCreateView finds the views, sends a screen view to Google Analytics and sends a user who isn't
 * logged in to the login screen. It then starts FetchPlanOfUserHomeActivity, which posts the user
 * id on a worker thread and fills m_customPlanningDetails. Its onPostExecute attaches a
 * CustomPlanningAdapter on the UI thread.
 */
package technologies.angular.bvms.chemistry;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.widget.ProfilePictureView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the home class which handles what to present on the home screen
 * of the application
 *
 */

public class HomeFragment extends Fragment {
	
	private ProfilePictureView userProfilePictureView;
	private TextView m_userNameDisplay;
	private Button m_customMainPlanLaunch;
	private ImageButton m_customPlanButtom;
	//-List View for Fragment
	//-List View Objects
	private ListView m_customPlanningListView;
	//--Adapter
	private CustomPlanningAdapter m_customPlanningAdapter;
	//--Objects of Snippet
	private ArrayList<PlanningSnippet> m_customPlanningDetails;
	
	//Content resolver for SQL operations
	private static ContentResolver m_conRes = null;
	private static String[] dummy = new String[]{"a", "b"};
	private static Uri selectUri = Uri.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
	
	private UserDetails m_user_details;  //User Object for fetching the current details of user
	private SessionManager m_sessionManager; //Getting User Session Details

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.home, container, false);
        
      //--[START] GOOGLE ANALYTICS TRACKING
      	// Get tracker.
      	SessionManager application = (SessionManager) getActivity().getApplication();
        Tracker t = application.getTracker(SessionManager.TrackerName.APP_TRACKER);
        // Enable advertising id collection.
        t.enableAdvertisingIdCollection(true);
        // Set screen name.
        t.setScreenName("technologies.angular.bvms.chemistry.HomeFragment");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
        //--[END] GOOGLE ANALYTICS TRAVKING
        
        m_conRes = getActivity().getContentResolver();
        
        // Must run before the listeners below, because m_customPlanButtom is only assigned here
        // and setting its listener earlier would throw on null.
        getUIElements(rootView);
        
        m_user_details = BaseActivityFragment.getM_userDetails(); 
        
        // Kept in a field because updateViewsWithProfileInfo reads it. A user who isn't logged in
        // is sent to the login screen and the hosting activity is finished, but the rest of this
        // method still runs.
        m_sessionManager = new SessionManager(getActivity());
        if(!m_sessionManager.isLoggedIn()){
        	startLoginActivity();
        }
        
        //For Listening to the Button Pressed
        m_customMainPlanLaunch = (Button) rootView.findViewById(R.id.check_plan_button);
         
         m_customMainPlanLaunch.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 OnCheckPlanClickable(v);
             }
         });
         
         m_customPlanButtom.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 OnCustomPlanClickable(v);
             }
         });
         
         rootView.findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 onLogoutButtonClicked();
             }
         });
         
        getUserDetails();

		// The name and picture are filled in only when a Facebook session exists and is open;
		// otherwise those views keep their layout defaults.
		Session session = ParseFacebookUtils.getSession();
        
        if((session != null) && session.isOpened()){
        	updateViewsWithProfileInfo();
        }
        setCustomPlanningListView();
        
		return rootView;
	}
	
	private void OnCheckPlanClickable(View v) {
		Intent intent = new Intent(getActivity(), MainCustomPlan.class);
		startActivity(intent);
	}

	/**
	 * A logged-out user, or one stored with USER_ID 0, is sent as user id 0. The fetch is
	 * asynchronous, so the list fills in after onCreateView returns.
	 */
	private void setCustomPlanningListView() {
		int userId = 0;
		SessionManager m_sessionManager = new SessionManager(getActivity());
		if(m_sessionManager.isLoggedIn()){
			SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
			if(m_sharedPref.getInt("USER_ID", 0) != 0){
				userId = m_sharedPref.getInt("USER_ID", 0);
			}
		}
		new FetchPlanOfUserHomeActivity().execute(Integer.toString(userId));
	}

	private void startLoginActivity() {
		Intent intent = new Intent(getActivity(), LoginScreen.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
		// The hosting activity is finished after the start, so the home screen is not left beneath
		// the login screen.
		getActivity().finish();
	}
	
	private void getUserDetails() {
	}
	
	//Get UI Elements
	private void getUIElements(View view) {
		m_userNameDisplay = (TextView) view.findViewById(R.id.user_name);
		userProfilePictureView = (ProfilePictureView) view.findViewById(R.id.userProfilePicture);
		m_customPlanningListView = (ListView) view.findViewById(R.id.custom_planning_list_view);
		m_customPlanButtom = (ImageButton) view.findViewById(R.id.custom_planning_add_button);
	}
	
    public void OnCustomPlanClickable(View view) {
        Intent intent = new Intent(getActivity(), PlanCustomDate.class);
        startActivity(intent);
		// Unlike the check-plan button, this finishes the hosting activity after starting
		// PlanCustomDate.
		getActivity().finish();
	}
    
    private void updateViewsWithProfileInfo() {
    	if(m_sessionManager.isLoggedIn()){
			SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
			// An empty stored Facebook id clears the picture with a null profile id, and an empty
			// name blanks the text, so values set earlier are replaced.
			if(!"".equals(m_sharedPref.getString("USER_FACEBOOK_ID", ""))){
				userProfilePictureView.setProfileId(m_sharedPref.getString("USER_FACEBOOK_ID", ""));
			} else {
				userProfilePictureView.setProfileId(null);
			}
			if(!"".equals(m_sharedPref.getString("USER_NAME", ""))){
				String name = m_sharedPref.getString("USER_NAME", "");
				m_userNameDisplay.setText(name);
			} else {
				m_userNameDisplay.setText("");
			}
    	} 
    } 
	
	public void onLogoutButtonClicked() {
	    // Ends the Parse session before opening the login screen.
	    ParseUser.logOut();
	    startLoginActivity();
	}
	
	class FetchPlanOfUserHomeActivity extends AsyncTask<String, String, String> {
		//--URL for fetching the user's custom plan
		private static final String url_fetchUserCustomPlan = "http://www.studyportal.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_users_custom_plan_chemistry.php";
		
		/**
		 * Set from the reply's array length before any element is parsed; onPostExecute attaches
		 * the adapter only when this is above 0.
		 */
		int number_of_planned_topic = 0;
		boolean failed = false; // set when the request or its reply failed
		
		@SuppressWarnings("unused")
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
		super.onPreExecute();
		}
	    @Override
	    protected String doInBackground(String... params) {
	    HTTPConnectionHandler hTTPConnection = new HTTPConnectionHandler();
		ArrayList<NameValuePair> arrayList = new ArrayList<NameValuePair>();
		String userId = params[0];
		arrayList.add(new BasicNameValuePair("user_id", userId));
		try {
			// Any exception from the request or from parsing the body as JSON ends up in the outer
			// catch with failed set. A null response, or a reply whose success is not 1, sets
			// neither the list nor failed, so no rows and no message appear.
			String response = hTTPConnection.postResponse(url_fetchUserCustomPlan,arrayList);
			if (response != null) {
				JSONObject json_data = new JSONObject(response);
				try {
					int success = json_data.getInt("success");
					if (success == 1) {
						JSONArray user_custom_plan_list = json_data.getJSONArray("user_custom_plan_chemistry_list");
						
						// If an element fails to parse later, the count stays at the full length
						// while the list holds only the rows read so far. onPostExecute then shows
						// those rows along with the error toast.
						number_of_planned_topic = user_custom_plan_list.length();
						m_customPlanningDetails = new ArrayList<PlanningSnippet>(number_of_planned_topic);
						for (int i = 0; i < user_custom_plan_list.length() ; i++) {
							JSONObject user_custom_plan_list_object = user_custom_plan_list.getJSONObject(i);
                                 
							String topic_name = user_custom_plan_list_object.getString("topic_name");
							String date_planned = user_custom_plan_list_object.getString("date_planned");
							// The snippet id is the element's 0-based index in the reply.
							PlanningSnippet m_planningSnipObj = new PlanningSnippet(i, topic_name, date_planned);
							m_customPlanningDetails.add(m_planningSnipObj);
						}
					}
				} catch (JSONException e) {
					failed = true;
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			failed = true;
			return null;
		}
	     	return null;
	    	}
	    	    /**
	    	     * After completing background task set the adapter of the list view
	    	     * **/
	    	    protected void onPostExecute(String file_url) {
	    	    // getActivity() is null once the fragment is detached, so the toast is skipped
	    	    // then.
	    	    if(failed && getActivity() != null){
	    	    	Toast.makeText(getActivity(), "Could not load your plan. Please try again.", Toast.LENGTH_SHORT).show();
	    	    }
	    	    if(number_of_planned_topic > 0){
					// Read here on the UI thread only after doInBackground has returned, so the
					// list is complete when the adapter gets it.
					m_customPlanningAdapter = new CustomPlanningAdapter(getActivity(), m_customPlanningDetails);
					m_customPlanningListView.setAdapter(m_customPlanningAdapter);
	    	   }
	    	}
	
	  }
}
