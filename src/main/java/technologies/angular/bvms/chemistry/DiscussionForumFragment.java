/*
 * Shows the forum's entry screen: it records an analytics screen view, opens DiscussionForumMain
 * when the enter button is tapped and a network is available, and, for a logged-in user, fills the
 * profile picture and name from the stored user details.
 */
package technologies.angular.bvms.chemistry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.ProfilePictureView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class DiscussionForumFragment extends Fragment
{
	private Button enterDiscussionForum;
	private SessionManager m_sessionManager;
	private ProfilePictureView userProfilePictureView;
	private TextView m_userNameDisplay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		
		View rootView = inflater.inflate(R.layout.discussion_forum, container, false);
		
		m_sessionManager = new SessionManager(getActivity());
		// The cast requires the application object to be a SessionManager, which supplies the
		// tracker; the screen name is set before send so the hit carries it.
		Tracker t = ((SessionManager) getActivity()
                .getApplication()).getTracker(
                SessionManager.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
        t.setScreenName("technologies.angular.bvms.chemistry.DiscussionForumFragment");
		t.send(new HitBuilders.AppViewBuilder().build());
		enterDiscussionForum = (Button) rootView.findViewById(R.id.enter_discussion_forum);
		userProfilePictureView = (ProfilePictureView) rootView.findViewById(R.id.userProfilePicture);
		m_userNameDisplay = (TextView) rootView.findViewById(R.id.userName);
		
		
		
		enterDiscussionForum.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View view) 
			{
				// Checked on each tap, not once at creation, so a connection lost after the screen
				// opened still gets the toast instead of the forum.
				if(Utils.isNetworkAvailable(getActivity()))
				{
					Intent discussionForumOptions = new Intent(getActivity(), DiscussionForumMain.class);
				    startActivity(discussionForumOptions);
				}
				else
				{
					Toast.makeText(getActivity(), "Please Check Your Network Connectivity", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		// For a logged-out user neither the picture nor the name is set here, so the layout's
		// defaults stay.
		if(m_sessionManager.isLoggedIn())
		{
			SharedPreferences m_sharedPref = m_sessionManager.getUserDetails();
			
			// An empty stored id is passed to the picture view as null rather than as an empty
			// string.
			if(!"".equals(m_sharedPref.getString("USER_FACEBOOK_ID", "")))
			{
				userProfilePictureView.setProfileId(m_sharedPref.getString("USER_FACEBOOK_ID", ""));
			}
			else
			{
				userProfilePictureView.setProfileId(null);
			}
			
			// An empty stored name clears the text view to empty.
			if(!"".equals(m_sharedPref.getString("USER_NAME", "")))
			{
				m_userNameDisplay.setText(m_sharedPref.getString("USER_NAME", ""));
			}
			else
			{
				m_userNameDisplay.setText("");
			}
		}
		
		return rootView;
		
	}
	
}
