package technologies.angular.bvms.chemistry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;
import contentserver.ContentServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared by the tests and the start command: the content server, background tasks, screens. */
public abstract class AppTestSupport {
	/**
	 * AsyncTasks queue here and run only when settle() runs them. A test can therefore act while a
	 * task is pending, for example while its dialog shows.
	 */
	private final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void startServer() throws Exception {
		ContentServer.start();
		// Reset for each test, so a test that sets down leaves later ones unaffected.
		ContentServer.down = false;
		ShadowPausedAsyncTask.overrideExecutor(background);
		// A device signs every installed package; LoginScreen logs the signature's hash.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] { new Signature("00") };
	}

	/** Runs background tasks and main-looper work until none is left. */
	protected void settle() {
		// A finished task may post looper work, and looper work may start tasks. The loop repeats
		// until a round runs no task, and the last idle runs what that round posted.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setClass lets callers pass a bare intent or one taken from getNextStartedActivity.
		T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
		settle();
		return activity;
	}

	/** Leaves (as on rotation) the screen while its dialog shows; the dialog must go with it. */
	protected void leave(ActivityController<?> screen) {
		Dialog working = ShadowDialog.getLatestDialog();
		assertTrue(working.isShowing());
		screen.pause().stop().destroy();
		assertFalse(screen.get().getClass().getSimpleName(), working.isShowing());
		settle();
	}

	/** Shows the host's tab i. */
	protected void tab(Activity host, int i) {
		((FragmentTabHost) host.findViewById(android.R.id.tabhost)).setCurrentTab(i);
		settle();
	}

	/** Taps the list's row; returns the screen it starts. */
	protected Intent click(Activity activity, ListView list, int position) {
		// Clearing first makes the returned intent the one this tap starts, or null when it starts
		// none.
		shadowOf(activity).clearNextStartedActivities();
		// This row view is newly made by the adapter. Only a listener on the row itself fires; a
		// ListView item-click listener is not called.
		list.getAdapter().getView(position, null, list).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The text of the view textId in each row of the list. */
	protected static List<String> listTexts(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** Signs in through LoginScreen's Facebook button as the stand-in's account; returns the screen it starts. */
	protected Intent signInWithFacebook() {
		// Logging out first makes the button run the whole sign-in.
		ParseUser.logOut();
		LoginScreen login = open(LoginScreen.class, new Intent());
		login.findViewById(R.id.facebook_login).performClick();
		settle();
		return shadowOf(login).getNextStartedActivity();
	}

	/** An app session for the user id, named "Test User". */
	protected static void signedInAs(int userId) {
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(userId, "", "Test User", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", false, false);
	}

	/** Marks the first visit done, so the home screen skips the set-up screen. */
	protected static void firstVisitDone() {
		// This is the same preference file and key that BaseActivityFragment checks.
		RuntimeEnvironment.getApplication().getSharedPreferences("FIRST_TIME_VISIT", 0).edit().putBoolean("hasVisited", true).commit();
	}

	/** Runs sql through the app's provider; action is SELECT (gives the cursor), INSERT or DELETE. */
	protected static Cursor query(String action, String sql) {
		return RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://technologies.angular.bvms.chemistry.provider/" + action), null, sql, null, null);
	}

	/** Each row of a query on the app's database, its columns joined by '|'. */
	protected static List<String> rows(String sql) {
		Cursor c = query("SELECT", sql);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			String row = c.getString(0);
			for (int i = 1; i < c.getColumnCount(); i++) {
				// A NULL column reads as "null" in the joined text.
				row += "|" + c.getString(i);
			}
			rows.add(row);
		}
		c.close();
		return rows;
	}

	/** Opens the screen and follows each screen it starts, as the app does, until one stays. */
	protected Activity follow(Intent intent) throws ClassNotFoundException {
		Activity shown = null;
		// At most 10 screens are opened, so a screen that keeps starting others still ends the
		// loop.
		for (int i = 0; intent != null && i < 10; i++) {
			// Each intent must name its component.
			shown = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			intent = shadowOf(shown).getNextStartedActivity();
		}
		return shown;
	}

	/** The texts a person sees on the screen, in layout order. */
	protected static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		// isShown also checks every ancestor's visibility. Empty texts are skipped.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
