/*
 * Keeps the signed-in user's profile in a private SharedPreferences file named User_Login_Details,
 * and reports whether a session is active through the isActive flag. createLoginSession writes
 * every profile key in one commit, updateDetails and updateIdDetails overwrite a few keys, and
 * logoutUser wipes the file; all of these share one editor that is created on first use. As the
 * Application subclass it also holds in-memory Facebook friend data, which SocialFragment fills
 * and reads, and caches Google Analytics trackers by TrackerName. getInstance hands out one shared
 * instance.
 */
package technologies.angular.bvms.chemistry;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.model.GraphUser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/*
 * Shared Preference usage
 * Helps store and retrieve login credentials locally
 */
public class SessionManager extends Application {
	private int PRIVATE_MODE = Context.MODE_PRIVATE;
	/**
	 * Created on the first write and then reused by every later write on this instance; each write
	 * path commits before returning, so no edits are left pending between calls.
	 */
	SharedPreferences.Editor m_editor = null;
	private SharedPreferences m_pref;
	private Context m_context;
	// User login identifier key
	public static final String USER_ID = "USER_ID", ACCESS_TOKEN = "ACCESS_TOKEN", USER_NAME = "USER_NAME",
			USER_PASSWORD = "USER_PASSWORD", USER_CREATED_DATE = "USER_CREATED_DATE",
			USER_RANK = "USER_RANK", USER_EXPERIENCE_POINTS = "USER_EXPERIENCE_POINTS",
			FIRST_NAME = "FIRST_NAME", LAST_NAME = "LAST_NAME", USER_CITY = "USER_CITY",
			USER_DOB = "USER_DOB", USER_GENDER = "USER_GENDER", USER_NUMBER = "USER_NUMBER",
			USER_CLASS = "USER_CLASS", USER_SCHOOL = "USER_SCHOOL", USER_FACEBOOK_ID = "USER_FACEBOOK_ID",
			USER_EMAIL_ID = "USER_EMAIL_ID", PAID_PLAN = "PAID_PLAN",
			IS_EMAIL_LOGIN = "IS_EMAIL_LOGIN";

	// screen identifier key if app is run first time
	public static boolean IS_FIRST_TIME_LOGIN = false;
	/**
	 * Preference key of the session flag: createLoginSession sets it true, isLoggedIn reads it,
	 * and it is the only key left after logoutUser.
	 */
	private static final String ISACTIVE = "isActive";

	// Constructor
	public SessionManager() {

	}

	/**
	 * Binds this instance to the private User_Login_Details file. The no-argument constructor sets
	 * neither field, so only instances built here can reach the preferences.
	 */
	public SessionManager(Context con_context) {
		this.m_context = con_context;
		m_pref = m_context.getSharedPreferences("User_Login_Details", PRIVATE_MODE);
	}

	/**
	 * Create login session
	 */
	public void createLoginSession(int m_userId, String m_accessToken, String m_userName,
			String m_firstName, String m_lastName, String m_userCity, String m_userDob,
			String m_userGender, String m_userPassword, String m_userPhoneNumber,
			String m_userCreatedDate, String m_userClass, String m_userSchool,
			String m_userFacebookId, String m_userEmailId, String m_userRank,
			String m_userExpPoints, boolean m_paidPlan, boolean isEmailLogin) {
		// Storing login value as TRUE
		if (m_editor == null)
			m_editor = m_pref.edit();
		// The flag is committed together with the profile, so isLoggedIn cannot report true before
		// the profile is stored.
		m_editor.putBoolean(ISACTIVE, true);
		// Storing name in preferences
		m_editor.putInt(USER_ID, m_userId);
		m_editor.putString(ACCESS_TOKEN, m_accessToken);
		m_editor.putString(USER_NAME, m_userName);
		m_editor.putString(FIRST_NAME, m_firstName);
		m_editor.putString(LAST_NAME, m_lastName);
		m_editor.putString(USER_CITY, m_userCity);
		m_editor.putString(USER_DOB, m_userDob);
		m_editor.putString(USER_GENDER, m_userGender);
		m_editor.putString(USER_PASSWORD, m_userPassword);
		m_editor.putString(USER_NUMBER, m_userPhoneNumber);
		m_editor.putString(USER_CREATED_DATE, m_userCreatedDate);
		m_editor.putString(USER_CLASS, m_userClass);
		m_editor.putString(USER_SCHOOL, m_userSchool);
		m_editor.putString(USER_FACEBOOK_ID, m_userFacebookId);
		m_editor.putString(USER_EMAIL_ID, m_userEmailId);
		m_editor.putString(USER_RANK, m_userRank);
		m_editor.putString(USER_EXPERIENCE_POINTS, m_userExpPoints);
		m_editor.putBoolean(PAID_PLAN, m_paidPlan);
		m_editor.putBoolean(IS_EMAIL_LOGIN, isEmailLogin);

		// commit changes
		m_editor.commit();
	}

	/**
	 * Check user session
	 */
	public boolean isLoggedIn() {
		// Check user login
		if (m_pref.getBoolean(ISACTIVE, false))
			return true;
		return false;
	}

	/**
	 * Logging out user
	 */
	public void logoutUser() {
		if (m_editor == null)
			m_editor = m_pref.edit();
		// On commit, SharedPreferences applies clear() before any put on the same editor, whatever
		// the call order. The file therefore ends up holding only isActive=false, and every
		// profile key reads back as its default.
		m_editor.putBoolean(ISACTIVE, false);
		m_editor.clear();
		m_editor.commit();
	}

	/**
	 * Get stored session data
	 */
	public SharedPreferences getUserDetails() {
		// Returns the live preference object, so callers read each key with the constants above
		// and see later commits without calling this again.
		return m_pref;
	}

	public boolean isEmailLogin() {
		return m_pref.getBoolean(IS_EMAIL_LOGIN, false);
	}
	
	/**
	 * Overwrites only the three contact fields and commits; the session flag and the other profile
	 * keys keep their values.
	 */
	public void updateDetails(String m_userName, String m_userEmailId, String m_userPhoneNumber)
	{
		if (m_editor == null)
			m_editor = m_pref.edit();
		m_editor.putString(USER_NAME, m_userName);
		m_editor.putString(USER_EMAIL_ID, m_userEmailId);
		m_editor.putString(USER_NUMBER, m_userPhoneNumber);
		m_editor.commit();
	}

	public void updateIdDetails(int m_userId)
	{
		if (m_editor == null)
			m_editor = m_pref.edit();
		m_editor.putInt(USER_ID, m_userId);
		m_editor.commit();
	}

	static private SessionManager m_sessMgr = null;

	/**
	 * Creates one shared instance from the first Context passed. Later calls ignore their argument
	 * and return that same instance.
	 */
	public static SessionManager getInstance(Context context) {
		if (m_sessMgr != null)
			return m_sessMgr;
		else {
			m_sessMgr = new SessionManager(context);
			return m_sessMgr;
		}
	}

	// Facebook related info

	private static final String CURRENT_FB_USER_KEY = "current_fb_user",
	FRIENDS_KEY = "friends";

	// the current FB user that is logged in
	private GraphUser currentFBUser;
	// an area to store FB friends
	private List<GraphUser> friends;
	// the list of FB friends who have not yet been invited
	private List<JSONObject> invitableFriends;

	/**
	 * @return the current logged in FB user
	 */
	public GraphUser getCurrentFBUser() {
		return currentFBUser;
	}

	/**
	 * Sets the FB user
	 *
	 * @param currentFBUser
	 */
	public void setCurrentFBUser(final GraphUser currentFBUser) {
		this.currentFBUser = currentFBUser;
	}

	/**
	 * @return all the FB friends of the current logged in user
	 */
	public List<GraphUser> getFriends() {
		return friends;
	}

	/**
	 * Serializes each friend's underlying JSON object to a string, keeping list order. With no
	 * stored list it returns an empty list rather than null.
	 */
	public ArrayList<String> getFriendsAsArrayListOfStrings() {
		ArrayList<String> obtainedJSONObjects = new ArrayList<String>();

		if (friends != null) {
			for (Iterator<GraphUser> friendsIterator = friends.iterator(); friendsIterator.hasNext();) {
				GraphUser currentFriend = friendsIterator.next();
				obtainedJSONObjects.add(currentFriend.getInnerJSONObject().toString());
			}

			return obtainedJSONObjects;
		} else {
			return obtainedJSONObjects;
		}
	}

	public ArrayList<String> getFriendsNameAsArrayListOfStrings() {
		ArrayList<String> friendNames = new ArrayList<String>();

		if (friends != null) {
			for (Iterator<GraphUser> friendsIterator = friends.iterator(); friendsIterator.hasNext();) {
				GraphUser currentFriend = friendsIterator.next();
				friendNames.add(currentFriend.getName());
			}

			return friendNames;
		} else {
			return friendNames;
		}
	}

	public ArrayList<String> getFriendsIDsAsArrayListOfStrings() {
		ArrayList<String> friendIds = new ArrayList<String>();

		if (friends != null) {
			for (Iterator<GraphUser> friendsIterator = friends.iterator(); friendsIterator.hasNext();) {
				GraphUser currentFriend = friendsIterator.next();
				friendIds.add(currentFriend.getId());
			}

			return friendIds;
		} else {
			return friendIds;
		}
	}

	/**
	 * Returns null when no list is stored or when index is at or past its size, e.g. index 3 with
	 * three friends.
	 */
	public GraphUser getFriend(int index) {
		return (friends != null && friends.size() > index ? friends.get(index)
				: null);
	}

	public int getNumOfFriends() {
		return (friends != null ? friends.size() : 0);
	}

	/**
	 * Stores all the FB friends of the current FB user.
	 *
	 * @param friends
	 */
	public void setFriends(List<GraphUser> friends) {
		// Stores the caller's list reference itself. getFriend, getNumOfFriends and the three
		// ...AsArrayListOfStrings methods all read from it.
		this.friends = friends;
	}

	public List<JSONObject> getInvitableFriends() {
		return invitableFriends;
	}

	public void setInvitableFriends(List<JSONObject> invitableFriends) {
		this.invitableFriends = invitableFriends;
		for (int i = 0; i < invitableFriends.size(); i++) {

		}
	}

	public static boolean isIS_FIRST_TIME_LOGIN() {
		return IS_FIRST_TIME_LOGIN;
	}

	/**
	 * The flag is static and not written to preferences, so it lasts only for the process and
	 * starts as false after a restart.
	 */
	public static void setIS_FIRST_TIME_LOGIN(boolean iS_FIRST_TIME_LOGIN) {
		IS_FIRST_TIME_LOGIN = iS_FIRST_TIME_LOGIN;
	}

	public static  String getCurrentFbUserKey() {
		return CURRENT_FB_USER_KEY;
	}

	public static  String getFriendsKey() {
		return FRIENDS_KEY;
	}

	private static String PROPERTRY_ANALYTICS_ID = "UA-XXXXXXXX-X";

	public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
		GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg:
		// roll-up tracking.
		ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a
		// company.
	}

	;

	/**
	 * Per-instance cache filled by getTracker, so each TrackerName builds its tracker at most
	 * once.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Builds a tracker on its first request: APP_TRACKER from the PROPERTRY_ANALYTICS_ID string,
	 * GLOBAL_TRACKER from the global_tracker XML resource. ECOMMERCE_TRACKER matches neither
	 * branch, so null is cached for it and returned on every later call. The method is
	 * synchronized so two callers cannot build the same tracker twice, and it passes this object
	 * as the Context.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			Log.i("Hello", getString(R.string.propertty_analytics_id));
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = null;
			if (trackerId == TrackerName.APP_TRACKER) {

				t = analytics.newTracker(PROPERTRY_ANALYTICS_ID);
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			}
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);

	}
}
