package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command (see README): launches the app at its launcher and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		// Opening through an ACTION_MAIN intent aimed at BaseActivityFragment stands in for a tap
		// on the launcher icon.
		Activity shown = follow(new Intent(Intent.ACTION_MAIN).setClassName("technologies.angular.bvms.chemistry",
				BaseActivityFragment.class.getName()));
		System.out.println("Screen: " + shown.getClass().getSimpleName());
		// The cast throws unless the screen follow reached is an ActionBarActivity.
		System.out.println("Title: " + ((ActionBarActivity) shown).getSupportActionBar().getTitle());
		for (String text : visibleTexts(shown.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}
