/*
 * Shows the signed-in user's Facebook friends in a list. onCreateView reports a screen view to the
 * app tracker, then, when the network is up, sends a Facebook friends request inside a batch. The
 * request callback stores the friends in a fresh SessionManager, and the batch callback turns them
 * into SocialSnippet rows for SocialAdapter. The activity's Application object must be a
 * SessionManager for the tracker cast to work.
 */
package technologies.angular.bvms.chemistry;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseFacebookUtils;

import java.util.ArrayList;
import java.util.List;

public class SocialFragment extends Fragment {

	private ArrayList<String> m_FriendNames;
	private ArrayList<String> m_FriendIds;
	private ArrayList<SocialSnippet> m_socialFriendSnip;
	private ListView m_social_friend_list_view;
	private SocialAdapter m_socialFriends;
	private SessionManager m_sessionManager;
	int numOfFriends;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.social_display, container, false);
		Tracker t = ((SessionManager) getActivity().getApplication()).getTracker(
				SessionManager.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		t.setScreenName("technologies.angular.bvms.chemistry.SocialFragment");
		t.send(new HitBuilders.AppViewBuilder().build());
		numOfFriends = 0;
		if (Utils.isNetworkAvailable(getActivity())) {
			m_social_friend_list_view = (ListView) rootView.findViewById(R.id.friend_details_list_view);
			// A new instance rather than getInstance, so the friend list lives only in this
			// fragment's manager, while isLoggedIn still reads the shared preference file.
			m_sessionManager = new SessionManager(getActivity());
			final Session session = ParseFacebookUtils.getSession();
			RequestBatch requestBatch = new RequestBatch();

			// Without the user_friends permission no request is added and no friends are stored.
			if (session.getPermissions().contains("user_friends")) {
				Request friendsRequest = Request.newMyFriendsRequest(session,
						new Request.GraphUserListCallback() {
							@Override
							public void onCompleted(List<GraphUser> users,
								Response response) {
						FacebookRequestError error = response.getError();
						if (error != null) {
						} else if (session == ParseFacebookUtils.getSession()) {
							m_sessionManager.setFriends(users);
							ArrayList<String> allFriends = m_sessionManager.getFriendsAsArrayListOfStrings();
							}

						}
					});
				Bundle params = new Bundle();
				params.putString("fields", "name,first_name,last_name");
				friendsRequest.setParameters(params);
				requestBatch.add(friendsRequest);
			}
			requestBatch.addCallback(new RequestBatch.Callback() {
				@Override
				public void onBatchCompleted(RequestBatch batch) {
					// Runs after the friends callback, so the snippets are built from whatever
					// that callback stored.
					getSnippetObjReady();
					m_socialFriends = new SocialAdapter(
							getActivity(), m_socialFriendSnip);
					m_social_friend_list_view.setAdapter(m_socialFriends);
				}
			});
			requestBatch.executeAsync();
		}

		return rootView;

	}

	private void getSnippetObjReady() {

		numOfFriends = m_sessionManager.getNumOfFriends();
		m_FriendNames = new ArrayList<String>(numOfFriends);
		m_FriendIds = new ArrayList<String>(numOfFriends);
		// Names and ids come from the same friend list in the same order, so index i in both lists
		// describes one friend.
		if (m_sessionManager.isLoggedIn()) {
			m_FriendNames = m_sessionManager.getFriendsNameAsArrayListOfStrings();
			m_FriendIds = m_sessionManager.getFriendsIDsAsArrayListOfStrings();
		}
		// Each snippet gets a 1-based id and the fixed label 0XP; three friends, for example,
		// become ids 1, 2 and 3.
		m_socialFriendSnip = new ArrayList<SocialSnippet>(numOfFriends);
		for (int i = 0; i < numOfFriends; i++) {
			String friendName = m_FriendNames.get(i);
			String friendExperience = "0XP";
			String friendId = m_FriendIds.get(i);
			SocialSnippet mSocialSnipObj = new SocialSnippet(i + 1, friendName,
					friendExperience, friendId);
			m_socialFriendSnip.add(mSocialSnipObj);
		}
	}

}
