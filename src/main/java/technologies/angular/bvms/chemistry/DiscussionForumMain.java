/*
 * Builds the forum screen through BaseActivityFragment.setUpTabs, which pairs each tab name with
 * the fragment class at the same index, so both arrays must keep equal length and matching order.
 */
package technologies.angular.bvms.chemistry;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * The discussion forum: its question lists as tabs.
 */
public class DiscussionForumMain extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("Discussion Forum");
		BaseActivityFragment.setUpTabs(this,
				new String[] { "General", "All", "Featured", "Chemistry", "Physics", "Maths" },
				new Class<?>[] { DiscussionForumMainFragment.class, DiscussionForumAllQuestionsFragment.class,
						DiscussionForumFeaturedFragment.class, DiscussionForumChemistryFragment.class,
						DiscussionForumPhysicsFragment.class, DiscussionForumMathsFragment.class });
	}
}
