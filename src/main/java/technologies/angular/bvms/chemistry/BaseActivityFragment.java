package technologies.angular.bvms.chemistry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBarActivity;

/**
 * The launcher. On the first visit it hands over to SettingUpApplication, which comes back here;
 * afterwards it shows the home sections as tabs.
 */
public class BaseActivityFragment extends ActionBarActivity {

	/**
	 * Static so the tab fragments can read it through getM_userDetails(). Each onCreate replaces
	 * it with this intent's USER_DETAILS extra, which is null when the extra is absent.
	 */
	private static UserDetails m_userDetails;

	public static UserDetails getM_userDetails() {
		return m_userDetails;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_userDetails = (UserDetails) getIntent().getSerializableExtra("USER_DETAILS");
		// The same flag SettingUpApplication sets once its set-up has succeeded
		SharedPreferences sp = getSharedPreferences("FIRST_TIME_VISIT", MODE_PRIVATE);
		if (!sp.getBoolean("hasVisited", false)) {
			Intent intent = new Intent(this, SettingUpApplication.class);
			// SettingUpApplication gets every extra this screen got, such as USER_DETAILS.
			intent.putExtras(getIntent());
			startActivity(intent);
			// Finishing keeps this tab-less screen off the back stack. The return skips the tab
			// set-up.
			finish();
			return;
		}
		getSupportActionBar().setTitle("JEE Chemistry");
		setUpTabs(this, new String[] { "Home", "Topics", "Analytics", "Social", "Forum" },
				new Class<?>[] { HomeFragment.class, TopicsListFragment.class, AnalyticsFragment.class,
						SocialFragment.class, DiscussionForumFragment.class });
	}

	/**
	 * The tab form shared by the activities that host fragments: one tab per fragment class.
	 */
	static void setUpTabs(ActionBarActivity activity, String[] tabNames, Class<?>[] fragments) {
		// This sets the content view itself, so callers must not set one. Tab i shows fragments[i]
		// under tabNames[i], and tabNames must be at least as long as fragments.
		activity.setContentView(R.layout.tabs);
		FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		// FragmentTabHost needs setup before any addTab.
		tabHost.setup(activity, activity.getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < fragments.length; i++) {
			tabHost.addTab(tabHost.newTabSpec(tabNames[i]).setIndicator(tabNames[i]), fragments[i], null);
		}
	}
}
