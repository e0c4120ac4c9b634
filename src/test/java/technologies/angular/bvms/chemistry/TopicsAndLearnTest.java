/*
 * Tests the topics tab, a topic's tabs and Learn rows, and the Formulas, Summary, Tips and Tricks
 * and Videos screens under Robolectric. Screens open with the topic as the learn extra; the tests
 * check list contents, stored chemistry rows, the intents clicks start, and the toasts when the
 * server or network is down.
 */
package technologies.angular.bvms.chemistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import contentserver.ContentServer;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The topics list, a topic's screen and the learn screens. */
@RunWith(RobolectricTestRunner.class)
public class TopicsAndLearnTest extends AppTestSupport {
	/**
	 * The topic most tests open; it is the third row of the topics list, after Full Papers and
	 * Atomic Structure.
	 */
	private static final String TOPIC = "Chemical Bonding";

	@Test
	public void topicsTabListsServerTopicsAndOpensTopicScreen() {
		firstVisitDone();
		Activity base = open(BaseActivityFragment.class, new Intent());
		tab(base, 1);
		ListView topics = (ListView) base.findViewById(R.id.topic_list_view);
		// Full Papers comes first, then the server topics in topic id order.
		assertEquals(Arrays.asList("Full Papers", "Atomic Structure", TOPIC, "Thermodynamics"), listTexts(topics, R.id.topic_name));
		assertEquals(Arrays.asList("01 Atomic Structure", "11 Chemical Bonding", "21 Thermodynamics"),
				rows("select topic_id || ' ' || topic_name from topics_chemistry order by topic_id"));

		// Row 0 is Full Papers and opens its own list; row 2 is Chemical Bonding and opens
		// TopicsFragment.
		row(topics, 0).performClick();
		assertEquals(FullPapersList.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
		row(topics, 2).performClick();
		Intent intent = shadowOf(base).getNextStartedActivity();
		assertEquals(TopicsFragment.class.getName(), intent.getComponent().getClassName());

		ActionBarActivity topic = open(TopicsFragment.class, intent);
		assertEquals(TOPIC, topic.getSupportActionBar().getTitle());
		// Robolectric keeps the tab labels in the specs, not in the TabWidget.
		FragmentTabHost tabs = (FragmentTabHost) topic.findViewById(android.R.id.tabhost);
		for (String tab : new String[] { "Learn", "Practice", "Tests" }) {
			assertEquals(tab, shadowOf(shadowOf(tabs).getSpecByTag(tab)).getIndicatorLabel());
		}
		// the Learn tab's rows open their screens with the topic
		ListView list = (ListView) topic.findViewById(R.id.learn_list_view);
		// Items and screens are parallel arrays: the row at position i must open screens[i].
		String[] items = { "Formulas", "Summary", "Tips and Tricks", "Videos" };
		Class<?>[] screens = { Formulas.class, Summary.class, TipsNTricks.class, Videos.class };
		assertEquals(items.length, list.getAdapter().getCount());
		for (int i = 0; i < items.length; i++) {
			View row = row(list, i);
			assertEquals(items[i], ((TextView) row.findViewById(R.id.learnItemName)).getText().toString());
			row.performClick();
			Intent next = shadowOf(topic).getNextStartedActivity();
			assertEquals(items[i], screens[i].getName(), next.getComponent().getClassName());
			assertEquals(TOPIC, next.getStringExtra(LearnItemsAdapter.LEARN_ADAPTER_MESSAGE));
		}
	}

	// Each list is downloaded once; the next visit shows the stored rows (one removed here) without fetching.
	@Test
	public void formulasTipsAndVideosDownloadOnceThenReuseStoredRows() {
		check(Formulas.class, R.id.formulas_list_view, "formulas_chemistry");
		check(TipsNTricks.class, R.id.tipsntricks_list_view, "tipstricks_chemistry");
		check(Videos.class, R.id.videos_list_view, "video_chemistry");
	}

	/**
	 * Opens the screen twice: the first visit must show and store two rows for the topic; after
	 * one row is deleted, the second must show and count one, which holds only if the screen reads
	 * the stored rows instead of downloading again. The table name is the assertion message, so a
	 * failure names the screen.
	 */
	private void check(Class<? extends Activity> screen, int listId, String table) {
		Activity shown = open(screen, learnIntent(TOPIC));
		assertEquals(table, 2, ((ListView) shown.findViewById(listId)).getAdapter().getCount());
		// Counts the stored rows for the topic; rows gives the count as a one-string list, e.g.
		// [2].
		String stored = "select count(*) from " + table + " where topic = '" + TOPIC + "'";
		assertEquals(table, Arrays.asList("2"), rows(stored));
		// Deletes the single row with the largest id in the table; the counts after it expect that
		// row to be one of this topic's.
		query("DELETE", "delete from " + table + " where id = (select max(id) from " + table + ")");
		shown = open(screen, learnIntent(TOPIC));
		assertEquals(table, 1, ((ListView) shown.findViewById(listId)).getAdapter().getCount());
		assertEquals(table, Arrays.asList("1"), rows(stored));
	}

	// A topic row without a name opens nothing.
	@Test
	public void namelessTopicRowOpensNothing() {
		// A bare Activity is enough as the adapter's context; the row's topic name is null.
		Activity base = open(Activity.class, new Intent());
		TopicListAdapter adapter = new TopicListAdapter(base, new ArrayList<TopicSnippet>(Arrays.asList(new TopicSnippet(1, null))));
		adapter.getView(0, null, null).performClick();
		assertNull(shadowOf(base).getNextStartedActivity());
	}

	// A formula's text shows as text in the page; a reused row shows the next row's text and image.
	@Test
	public void formulaAndTipRowsShowTheirTextAndImage() {
		Activity shown = open(Activity.class, new Intent());
		// The drawable id as a string is the image value the third snippet carries.
		String image = Integer.toString(R.drawable.formulas);
		FormulasAdapter formulas = new FormulasAdapter(shown, new ArrayList<FormulasSnippet>(Arrays.asList(
				new FormulasSnippet(1, "dG < 0 for a spontaneous change", 0, ""), new FormulasSnippet(2, null, 0, ""),
				new FormulasSnippet(3, "dU = q + w", 1, image))));
		View row = formulas.getView(0, null, null);
		String html = shadowOf((WebView) row.findViewById(R.id.formula_text)).getLastLoadDataWithBaseURL().data;
		// The < in the formula is escaped to &lt; in the page HTML.
		assertTrue(html, html.contains("dG &lt; 0 for a spontaneous change"));
		// Row 0's view is reused for the row with null text, then for the row with text and image;
		// both views must be visible again, so whatever the null-text row changed cannot stay on a
		// recycled view.
		row = formulas.getView(2, formulas.getView(1, row, null), null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.formula_text).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.formula_image).getVisibility());

		TipsNTricksAdapter tips = new TipsNTricksAdapter(shown, new ArrayList<TipsNTricksSnippet>(Arrays.asList(
				new TipsNTricksSnippet(1, null, 0, ""), new TipsNTricksSnippet(2, "Melting raises entropy.", 1, image))));
		// Same recycling check for tips: the null-text row's view is reused for a row with text
		// and image.
		row = tips.getView(1, tips.getView(0, null, null), null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tipsntricks_text).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tipsntricks_image).getVisibility());
	}

	// Leaving a screen while its list downloads takes its loading dialog away.
	@Test
	public void leavingDuringDownloadDismissesTheDialog() {
		for (Class<? extends Activity> screen : Arrays.asList(Formulas.class, TipsNTricks.class, Videos.class)) {
			// learnIntent names no class, so setClass points it at each screen; setup() takes the
			// screen through create to resume before it is left.
			leave(Robolectric.buildActivity(screen, learnIntent(TOPIC).setClass(RuntimeEnvironment.getApplication(), screen)).setup());
		}
	}

	@Test
	public void serverDownToastsOnFormulasAndVideos() {
		ContentServer.down = true;
		// With ContentServer.down set, each screen is expected to show its own failure toast.
		open(Formulas.class, learnIntent(TOPIC));
		assertEquals("Could not load the formulas. Please try again.", ShadowToast.getTextOfLatestToast());
		open(Videos.class, learnIntent(TOPIC));
		assertEquals("Could not load the videos. Please try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoStartButtonPlaysTheVideoUrl() {
		Activity videos = open(Videos.class, learnIntent(TOPIC));
		View second = row((ListView) videos.findViewById(R.id.videos_list_view), 1);
		assertEquals("Lecture 2", ((TextView) second.findViewById(R.id.video_name)).getText().toString());
		assertEquals("Shapes of molecules", ((TextView) second.findViewById(R.id.video_summary_text)).getText().toString());
		// The start button starts VideoDisplay, and the VideoView there must hold the video's full
		// address.
		second.findViewById(R.id.video_start_button).performClick();
		Activity display = open(VideoDisplay.class, shadowOf(videos).getNextStartedActivity());
		assertEquals("http://content.example/app/webroot/videos/shapes.mp4",
				shadowOf((VideoView) display.findViewById(R.id.video_address)).getVideoURIString());
	}

	@Test
	public void summaryShowsTheTopicSummary() {
		ActionBarActivity summary = open(Summary.class, learnIntent("Thermodynamics"));
		assertEquals("Summary Thermodynamics", summary.getSupportActionBar().getTitle());
		assertTrue(((TextView) summary.findViewById(R.id.summary_text)).getText().toString()
				.startsWith("Thermodynamics follows energy in chemical change."));
	}

	@Test
	public void networkDownToastsOnFormulasAndSummary() {
		// With no active network, Formulas must toast, set no adapter and store nothing.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Activity formulas = open(Formulas.class, learnIntent(TOPIC));
		assertEquals("Please Check Your Network Connectivity", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) formulas.findViewById(R.id.formulas_list_view)).getAdapter());
		assertEquals(Arrays.asList("0"), rows("select count(*) from formulas_chemistry"));
		// Clearing the toasts makes the next check see only the toast Summary shows.
		ShadowToast.reset();
		Activity summary = open(Summary.class, learnIntent(TOPIC));
		assertEquals("Please Check Your Network Connectivity", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) summary.findViewById(R.id.summary_text)).getText().toString());
	}

	/**
	 * Carries only the topic under the learn extra; the intent names no screen class.
	 */
	private static Intent learnIntent(String topic) {
		return new Intent().putExtra(LearnItemsAdapter.LEARN_ADAPTER_MESSAGE, topic);
	}

	private static View row(ListView list, int i) {
		// Builds a fresh view for position i from the adapter, with the list as parent, instead of
		// reading a laid-out child.
		return list.getAdapter().getView(i, null, list);
	}
}
