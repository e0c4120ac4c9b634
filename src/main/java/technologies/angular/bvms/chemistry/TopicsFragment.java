package technologies.angular.bvms.chemistry;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * A topic's screen: Learn, Practice and Tests as tabs. The fragments read the topic through
 * getM_topicName().
 */
public class TopicsFragment extends ActionBarActivity {

	/**
	 * Static so the tab fragments can read it. Each TopicsFragment created overwrites it, so it
	 * holds the topic opened last.
	 */
	private static String m_topicName;

	public static String getM_topicName() {
		return m_topicName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_topicName = getIntent().getStringExtra(TopicListAdapter.TOPIC_LIST_ADAPTER_MESSAGE);
		getSupportActionBar().setTitle(m_topicName);
		BaseActivityFragment.setUpTabs(this, new String[] { "Learn", "Practice", "Tests" },
				new Class<?>[] { LearnItemsFragment.class, PracticeFragment.class, TopicTestsListFragment.class });
	}
}
