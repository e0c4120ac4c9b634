/*
 * Robolectric tests of the first launch and its set-up, Facebook sign-in and sign-out, the home
 * tab, and SessionManager's stored session. post sends form fields straight to the content server
 * through HTTPConnectionHandler, so a test can seed server state (a test answer, a custom plan) or
 * read it (a user id) without going through any screen. ContentServer.down switches the server to
 * failing so the set-up and sign-up error paths can be checked. Screens are started with open or
 * follow and the next activity they start is read from their shadow.
 */
package technologies.angular.bvms.chemistry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import com.parse.ParseUser;
import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start, Facebook sign-in and sign-out, home; and SessionManager's session. */
@RunWith(RobolectricTestRunner.class)
public class SignInAndHomeTest extends AppTestSupport {
	/**
	 * post appends each endpoint's file name to this base.
	 */
	private static final String BASE = "http://www.studyportal.example/app/webroot/technologiesBvmsAndroidContentFinal/";

	private Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Takes the form as alternating names and values: post("x.php", "user_id", "7") sends one pair
	 * user_id=7. An odd count throws ArrayIndexOutOfBoundsException on the last name.
	 */
	private String post(String endpoint, String... form) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < form.length; i += 2) {
			pairs.add(new BasicNameValuePair(form[i], form[i + 1]));
		}
		return new HTTPConnectionHandler().postResponse(BASE + endpoint, pairs);
	}

	/** The five sections are tabs (Robolectric's TabHost keeps specs, not views) and Home shows. */
	private static void assertHomeSections(Activity activity) {
		FragmentTabHost host = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		for (String tab : new String[] { "Home", "Topics", "Analytics", "Social", "Forum" }) {
			assertNotNull(tab, shadowOf(host).getSpecByTag(tab));
		}
		assertEquals("Home", host.getCurrentTabTag());
		// The Logout text being visible shows the Home section's content was built, not only its
		// tab spec.
		assertTrue(visibleTexts(host).contains("Logout"));
	}

	@Test
	public void firstVisitSetsUpThenLaterVisitShowsTabs() throws Exception {
		// Signed in but without firstVisitDone, so the launcher must start the set-up screen
		// first.
		signedInAs(7);
		Intent launcher = new Intent(Intent.ACTION_MAIN).setClassName(app(), BaseActivityFragment.class.getName());
		BaseActivityFragment first = open(BaseActivityFragment.class, launcher);
		Intent setUp = shadowOf(first).getNextStartedActivity();
		assertEquals(SettingUpApplication.class.getName(), setUp.getComponent().getClassName());
		// Following the set-up intent ends on the home screen, so a set-up that succeeds hands
		// over to it.
		Activity shown = follow(setUp);
		assertEquals(BaseActivityFragment.class, shown.getClass());
		assertHomeSections(shown);
		// the catalogue's tests of a topic and its analysis row came down together
		List<String> tests = rows("select topic_test_id from topic_test_list_chemistry where topic = 'Atomic Structure'");
		assertFalse(tests.isEmpty());
		// The analysis row's number_of_tests equals the number of catalogue tests for the topic,
		// both as text.
		assertEquals(Arrays.asList("" + tests.size()),
				rows("select number_of_tests from user_specific_topic_test_list_analysis where topic = 'Atomic Structure'"));

		BaseActivityFragment later = open(BaseActivityFragment.class, launcher);
		// The second launch starts nothing: set-up runs only while the first visit is not done.
		assertNull(shadowOf(later).getNextStartedActivity());
		assertHomeSections(later);
	}

	@Test
	public void failedSetUpIsToldAndRunsAgainForTheStoredUser() throws Exception {
		signedInAs(4201);
		// A local user_details row for 4201, the stored user the set-up is expected to run for.
		query("INSERT", "insert into user_details (user_id) values (4201)");
		// One answered test on the server for that user, so a set-up that completes must report
		// one test opted.
		post("update_topictests_analysis_chemistry.php", "user_id", "4201", "topic_name", "Atomic Structure", "test_paper_id", "1",
				"question_id", "1", "opted_flag", "1");
		Intent launcher = new Intent(Intent.ACTION_MAIN).setClassName(app(), BaseActivityFragment.class.getName());
		ContentServer.down = true;
		Activity shown = follow(launcher);
		assertEquals(SettingUpApplication.class, shown.getClass());
		// A failed set-up finishes its screen and toasts rather than going on to home.
		assertTrue(shown.isFinishing());
		assertEquals("Could not set up the application. Please try again.", ShadowToast.getTextOfLatestToast());

		ContentServer.down = false;
		// With the server back, launching again reaches home, so the failed set-up did not mark
		// the first visit done.
		assertEquals(BaseActivityFragment.class, follow(launcher).getClass());
		assertEquals(Arrays.asList("1"),
				rows("select number_of_tests_opted from user_specific_topic_test_list_analysis where topic = 'Atomic Structure'"));
	}

	@Test
	public void signUpWhileServerIsDownIsToldAndKeepsTheSession() {
		ContentServer.down = true;
		// Sign-up still reaches home while the server is down; only the toast reports the failed
		// save, and the session stays logged in.
		Intent home = signInWithFacebook();
		assertEquals(BaseActivityFragment.class.getName(), home.getComponent().getClassName());
		assertEquals("Could not save your details on the server.", ShadowToast.getTextOfLatestToast());
		assertTrue(new SessionManager(app()).isLoggedIn());
	}

	@Test
	public void facebookSignInStoresUserLocallyAndOnServer() throws Exception {
		Intent home = signInWithFacebook();
		assertEquals(BaseActivityFragment.class.getName(), home.getComponent().getClassName());
		// The signed-in user's details travel to home as a serializable extra under
		// "USER_DETAILS".
		assertEquals("Asha Verma", ((UserDetails) home.getSerializableExtra("USER_DETAILS")).user_name);

		// Posting the same Facebook id again is expected to return the id the server gave at
		// sign-in, which is then compared with the session's id.
		String serverId = new JSONObject(post("insert_user_details_and_fetch_user_id.php", "userFbId", "1001"))
				.getJSONArray("user_id_from_server").getJSONObject(0).getString("user_id");
		SessionManager session = new SessionManager(app());
		assertTrue(session.isLoggedIn());
		SharedPreferences stored = session.getUserDetails();
		assertEquals(Integer.parseInt(serverId), stored.getInt(SessionManager.USER_ID, 0));
		assertEquals("Asha Verma", stored.getString(SessionManager.USER_NAME, null));
		// One local user_details row, its columns joined with "|", holding the server's id and the
		// account's details.
		assertEquals(Arrays.asList(serverId + "|Asha Verma|1001|asha.verma@mail.example|Pune, India"),
				rows("select user_id, user_name, user_fb_id, email_id, user_city from user_details"));
	}

	@Test
	public void homeShowsNamePictureAndPlanWhileFacebookSessionOpen() throws Exception {
		signInWithFacebook();
		firstVisitDone();
		int userId = new SessionManager(app()).getUserDetails().getInt(SessionManager.USER_ID, 0);
		// Plan seeded on the server for the signed-in user, so home must fetch it to show it.
		post("insert_users_custom_plan_chemistry.php", "user_id", "" + userId, "topic_name", "Thermodynamics", "date_planned", "2031-07-21");

		BaseActivityFragment home = open(BaseActivityFragment.class, new Intent());
		assertEquals("Asha Verma", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
		assertEquals("1001", ((ProfilePictureView) home.findViewById(R.id.userProfilePicture)).getProfileId());
		ListView plan = (ListView) home.findViewById(R.id.custom_planning_list_view);
		shadowOf(plan).populateItems();
		List<String> planTexts = visibleTexts(plan);
		int at = planTexts.indexOf("2031-07-21");
		// The plan row shows the date followed by its topic; the failure message prints every text
		// for diagnosis.
		assertTrue(planTexts.toString(), at >= 0 && "Thermodynamics".equals(planTexts.get(at + 1)));

		// Facebook session closed, app session kept: no name or picture, the plan still shows
		ParseUser.logOut();
		home = open(BaseActivityFragment.class, new Intent());
		// With the Facebook session closed the name is empty and the picture has no profile id.
		assertEquals("", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
		assertNull(((ProfilePictureView) home.findViewById(R.id.userProfilePicture)).getProfileId());
		plan = (ListView) home.findViewById(R.id.custom_planning_list_view);
		shadowOf(plan).populateItems();
		assertTrue(visibleTexts(plan).contains("2031-07-21"));
	}

	@Test
	public void signInScreenOpensWhenSignedOutAndIsSkippedWhenSignedIn() {
		// First visit done but nobody signed in: home must start LoginScreen and finish itself.
		firstVisitDone();
		BaseActivityFragment home = open(BaseActivityFragment.class, new Intent());
		assertEquals(LoginScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());

		signInWithFacebook();
		LoginScreen again = open(LoginScreen.class, new Intent());
		// Once signed in, LoginScreen forwards to home at once.
		assertEquals(BaseActivityFragment.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		home = open(BaseActivityFragment.class, new Intent());
		home.findViewById(R.id.logout_button).performClick();
		Intent signInScreen = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginScreen.class.getName(), signInScreen.getComponent().getClassName());
		LoginScreen login = open(LoginScreen.class, signInScreen);
		// After logout LoginScreen starts nothing and shows the Facebook button, so the session is
		// really gone.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(login.findViewById(R.id.facebook_login).isShown());
	}

	@Test
	public void sessionManagerKeepsSessionUntilLogout() {
		signedInAs(7);
		SessionManager session = new SessionManager(app());
		assertTrue(session.isLoggedIn());
		// updateIdDetails changes only the id; a new SessionManager reads 42 and the unchanged
		// name, so both are kept in shared preferences, not in the instance.
		session.updateIdDetails(42);
		SharedPreferences stored = new SessionManager(app()).getUserDetails();
		assertEquals(42, stored.getInt(SessionManager.USER_ID, 0));
		assertEquals("Test User", stored.getString(SessionManager.USER_NAME, null));
		session.logoutUser();
		assertFalse(new SessionManager(app()).isLoggedIn());
		// The preferences fetched before logoutUser read null afterwards, so logout clears the
		// same stored preferences.
		assertNull(stored.getString(SessionManager.USER_NAME, null));
	}
}
