/*
 * Drives the full-paper and analytics screens end to end under Robolectric, as signed-in user 906
 * with the first visit already done, so the home screen opens straight to its tabs. Each test
 * moves between screens by tapping list rows or buttons and opening the intent that was started,
 * settling the background executor and main looper between steps. Results are checked in three
 * places: texts on screen, rows in the provider's database, and the answers the content server
 * returns after a submit. The paper's countdown and its timeout submit are driven by advancing the
 * main looper's clock.
 */
package technologies.angular.bvms.chemistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import contentserver.ContentServer;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Full papers and analytics. */
@RunWith(RobolectricTestRunner.class)
public class FullPapersAndAnalyticsTest extends AppTestSupport {
	/**
	 * Columns in the order rows() joins them: correct flag, four option flags, time_taken,
	 * opted_flag. "1|0|1|0|0|6|1" reads as right, second option chosen, 6 s spent, answered.
	 */
	private static final String ANSWERS = "select correctly_opted_flag, first_option_opted_flag, second_option_opted_flag, "
			+ "third_option_opted_flag, forth_option_opted_flag, time_taken, opted_flag from user_fp_questions_specific_analysis_chemistry ";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Signed in before each test and sent to the server by posted(), so the server's answers are
	 * looked up for the same user.
	 */
	private final int user = 906;

	@Before
	public void signIn() {
		signedInAs(user);
		firstVisitDone();
	}

	@Test
	public void fullPaperFromTopicsTab() throws Exception {
		BaseActivityFragment home = open(BaseActivityFragment.class, new Intent());
		tab(home, 1);
		// Row 0 of the Topics list starts the full papers list.
		FullPapersList list = open(FullPapersList.class, click(home, (ListView) home.findViewById(R.id.topic_list_view), 0));
		assertEquals(Arrays.asList("1", "Paper 1"), rowTexts(list, R.id.full_papers_list_views, 0));
		FullPaperQuestion paper = startPaper(list, 0);
		assertEquals("Paper 1", paper.getSupportActionBar().getTitle());
		int left = seconds(paper); // 600 s, less the few ms the screens took
		assertTrue(left >= 599);
		assertTrue(question(paper).contains("How many neutrons"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The expected value is evaluated first, with the old left, and then left is updated for
		// the time checks below. Five seconds of looper clock take exactly five off the display.
		assertEquals(left - 5, left = seconds(paper));
		// setData takes the chosen options as four comma-separated flags; its reply [1] marks the
		// answer right and [0] wrong.
		assertEquals("[1]", paper.setData("0,1,0,0"));
		// The stored time is the seconds elapsed so far: with left at 594 it is 6.
		assertEquals("1|0|1|0|0|" + (600 - left) + "|1", rows(ANSWERS + "where paper_number_id=1 and question_id=1").get(0));
		paper.findViewById(R.id.next_questions).performClick();
		assertTrue(question(paper).contains("most polar"));
		// a right option plus a wrong one is wrong
		assertEquals("[0]", paper.setData("1,1,0,0"));
		// No clock time passed on this question, so its time is 0.
		assertEquals("0|1|1|0|0|0|1", rows(ANSWERS + "where paper_number_id=1 and question_id=2").get(0));
		paper.findViewById(R.id.previous_questions).performClick();
		assertTrue(question(paper).contains("How many neutrons"));
		// Previous is disabled on the first question.
		assertFalse(paper.findViewById(R.id.previous_questions).isEnabled());
		paper.findViewById(R.id.next_questions).performClick();
		paper.findViewById(R.id.next_questions).performClick();
		assertTrue(question(paper).contains("vacuum"));
		// Option text reaches the WebView HTML-escaped.
		assertTrue(question(paper).contains("B. w &lt; 0"));
		// Next on the last question submits; settle runs the submit, and the paper then finishes.
		paper.findViewById(R.id.next_questions).performClick();
		settle();
		assertTrue(paper.isFinishing());
		// Indexes 0 to 2 are the paper's three questions in order.
		JSONArray posted = posted(1);
		assertEquals(1, posted.getJSONObject(0).getInt("correctly_opted_flag"));
		// The server keeps the same seconds as the local time_taken.
		assertEquals(600 - left, posted.getJSONObject(0).getInt("time_spend"));
		assertEquals(1, posted.getJSONObject(1).getInt("first_option_opted_flag"));
		// The third question was shown but never answered.
		assertEquals(0, posted.getJSONObject(2).getInt("opted_flag"));

		Intent next = shadowOf(paper).getNextStartedActivity();
		// The analytics screen receives the paper number under FULL_PAPER_QUESTION_MESSAGE.
		assertEquals(1, next.getIntExtra(FullPaperQuestion.FULL_PAPER_QUESTION_MESSAGE, 0));
		AnalyticsForFullPapers analytics = open(AnalyticsForFullPapers.class, next);
		assertEquals("Analytics Paper 1", analytics.getSupportActionBar().getTitle());
		// Three questions, one right, two answered.
		assertEquals(Arrays.asList("3", "1", "2"), Arrays.asList(text(analytics, R.id.total_number_of_questions_full_paper_display),
				text(analytics, R.id.number_of_correctly_opted_questions_full_paper_display),
				text(analytics, R.id.number_of_opted_questions_full_paper_display)));
		// A review row shows the number, the question and the letters of its right options.
		assertEquals(Arrays.asList("1", "How many neutrons has an atom with A = 23 and Z = 11?", "B"),
				rowTexts(analytics, R.id.full_paper_review_items, 0));
		// the answers are reset once shown
		assertEquals("0", rows("select sum(opted_flag) + sum(correctly_opted_flag) from user_fp_questions_specific_analysis_chemistry").get(0));
	}

	@Test
	public void paperTimeoutSubmits() throws Exception {
		// Row 1 opens paper 2, as startPaper checks.
		FullPaperQuestion paper = startPaper(open(FullPapersList.class, new Intent()), 1);
		assertEquals("[1]", paper.setData("1,0,0,0"));
		// Running out the full 600 s triggers the automatic submit and its toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
		assertEquals("Submitting your Test", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(1, posted(2).getJSONObject(0).getInt("correctly_opted_flag"));
		Intent next = shadowOf(paper).getNextStartedActivity();
		assertEquals(AnalyticsForFullPapers.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra(FullPaperQuestion.FULL_PAPER_QUESTION_MESSAGE, 0));
		// the review gives every right option of a question
		assertEquals(Arrays.asList("2", "Which have hydrogen bonds between their molecules?", "AB"),
				rowTexts(open(AnalyticsForFullPapers.class, next), R.id.full_paper_review_items, 1));
	}

	@Test
	public void failedSubmitStaysOnPaperAndRecreatedPaperSubmitsOnce() throws Exception {
		FullPaperQuestion paper = startPaper(open(FullPapersList.class, new Intent()), 1);
		// With the server marked down, the submit at timeout fails.
		ContentServer.down = true;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
		settle();
		assertEquals("Could not submit your paper. Please try again.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(paper).getNextStartedActivity());
		// After a failed submit the paper stays open and starts nothing.
		assertFalse(paper.isFinishing());

		ContentServer.down = false;
		Intent intent = new Intent(app, FullPaperQuestion.class).putExtra(LoadFullPaperFromServer.LOADFULLPAP_SERVER_MESSAGE, 2);
		// A fresh paper 2, started with the loader's extra, then recreated as a rotation would
		// recreate it.
		ActivityController<FullPaperQuestion> rotated = Robolectric.buildActivity(FullPaperQuestion.class, intent).setup();
		rotated.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
		settle();
		assertEquals(AnalyticsForFullPapers.class.getName(), shadowOf(paper).getNextStartedActivity().getComponent().getClassName());
		// A second start would show here; null shows that the recreated paper submitted only once.
		assertNull(shadowOf(paper).getNextStartedActivity());
	}

	@Test
	public void paperWithoutTimeLimitOrQuestions() throws Exception {
		Intent load = new Intent().putExtra(FullPapersListAdapter.FULLPAPERS_ADAPTER_MESSAGE, 1);
		// The loader's started intent opens the paper directly, without the list.
		FullPaperQuestion paper = open(FullPaperQuestion.class, shadowOf(open(LoadFullPaperFromServer.class, load)).getNextStartedActivity());
		assertTrue(question(paper).contains("How many neutrons"));
		paper.findViewById(R.id.next_questions).performClick();
		assertTrue(question(paper).contains("most polar"));

		// Paper 9 was never loaded in this test; Next still ends it and passes 9 to the analytics
		// screen.
		paper = open(FullPaperQuestion.class, new Intent().putExtra(LoadFullPaperFromServer.LOADFULLPAP_SERVER_MESSAGE, 9));
		paper.findViewById(R.id.next_questions).performClick();
		settle();
		assertEquals(9, shadowOf(paper).getNextStartedActivity().getIntExtra(FullPaperQuestion.FULL_PAPER_QUESTION_MESSAGE, 0));
	}

	@Test
	public void loadPaperOfflineToastsOrUsesStoredQuestions() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		Intent load = new Intent().putExtra(FullPapersListAdapter.FULLPAPERS_ADAPTER_MESSAGE, 1);
		// With no active network, the loader shows a toast and starts nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoadFullPaperFromServer screen = open(LoadFullPaperFromServer.class, load);
		assertEquals("Please Check Your Network Connectivity", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(network);
		ContentServer.down = true;
		// With the server down, the list shows its own failure toast.
		open(FullPapersList.class, new Intent());
		assertEquals("Could not load the papers. Please try again.", ShadowToast.getTextOfLatestToast());
		screen = open(LoadFullPaperFromServer.class, load);
		assertEquals("Could not load the questions. Please try again.", ShadowToast.getTextOfLatestToast());
		// A failed load closes the loader without opening a paper.
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
		ContentServer.down = false;
		open(LoadFullPaperFromServer.class, load);
		// With the server back, the three questions of paper 1 are stored.
		assertEquals("3", rows("select count(*) from full_paper_questions_chemistry where paper_number_id=1").get(0));
		shadowOf(cm).setActiveNetworkInfo(null);
		// Clears earlier toasts so that the null check below sees only toasts from this opening.
		ShadowToast.reset();
		screen = open(LoadFullPaperFromServer.class, load);
		assertNull(ShadowToast.getLatestToast());
		// Offline but with stored questions, the loader goes straight to the paper.
		assertEquals(FullPaperQuestion.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void analyticsTabShowsTopicCountsAndBackGoesHome() throws Exception {
		BaseActivityFragment home = open(BaseActivityFragment.class, new Intent());
		tab(home, 1); // the Topics tab stores the topics
		tab(home, 2);
		// Row 0 is the full papers entry and row 2 a topic; each row shows a number before its
		// name.
		assertEquals(Arrays.asList("0", "Full Papers"), rowTexts(home, R.id.analytics_topic_list, 0));
		assertEquals(Arrays.asList("2", "Chemical Bonding"), rowTexts(home, R.id.analytics_topic_list, 2));
		// before the topics are stored, the tab shows a blank row that opens nothing
		BaseActivityFragment fresh = open(BaseActivityFragment.class, new Intent());
		query("DELETE", "delete from topics_chemistry");
		tab(fresh, 2);
		assertNull(click(fresh, (ListView) fresh.findViewById(R.id.analytics_topic_list), 1));
		// correctly_opted_flag: 1 right, 2 wrong, 0 not tried
		for (String values : new String[] { "91, 1, 'Chemical Bonding', 1, 1", "92, 2, 'Chemical Bonding', 1, 2",
				"93, 3, 'Chemical Bonding', 1, 0", "94, 1, 'Atomic Structure', 1, 1" }) {
			// Values follow the analysis table's column order: id, question_id, topic, level,
			// correct flag, four option flags, times opted 1, favorite 0, time 0.
			query("INSERT", "insert into user_specific_tw_questions_analysis_chemistry values(" + values + ", 0, 0, 0, 0, 1, 0, 0)");
		}
		// Tapped on the first home screen, whose list was filled while the topics were still
		// stored.
		Intent next = click(home, (ListView) home.findViewById(R.id.analytics_topic_list), 2);
		AnalyticsForTopics analytics = open(AnalyticsForTopics.class, next);
		assertEquals("Analytics Chemical Bonding", analytics.getSupportActionBar().getTitle());
		// Chemical Bonding has three rows: total 3, right 1 (id 91), answered 2 (flags 1 and 2);
		// row 94 belongs to another topic.
		assertEquals(Arrays.asList("3", "1", "2"), Arrays.asList(text(analytics, R.id.total_number_of_questions_display),
				text(analytics, R.id.number_of_correctly_opted_questions_display), text(analytics, R.id.number_of_opted_questions_display)));

		analytics.onBackPressed();
		// Back from the analytics starts the home screen, which opens on its Home tab.
		next = shadowOf(analytics).getNextStartedActivity();
		assertEquals(BaseActivityFragment.class.getName(), next.getComponent().getClassName());
		assertEquals("Home", ((FragmentTabHost) open(BaseActivityFragment.class, next).findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	/** Taps the paper's row in the list and follows the loading screen to the paper. */
	private FullPaperQuestion startPaper(FullPapersList list, int position) throws Exception {
		Intent next = click(list, (ListView) list.findViewById(R.id.full_papers_list_views), position);
		// The list passes position + 1 as the paper number, so row 0 gives paper 1.
		assertEquals(position + 1, next.getIntExtra(FullPapersListAdapter.FULLPAPERS_ADAPTER_MESSAGE, 0));
		LoadFullPaperFromServer load = open(LoadFullPaperFromServer.class, next);
		// The loader finishes itself once it has started the paper.
		assertTrue(load.isFinishing());
		return open(FullPaperQuestion.class, shadowOf(load).getNextStartedActivity());
	}

	private List<String> rowTexts(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// Lays out the rows so that getChildAt returns a real row view.
		shadowOf(list).populateItems();
		return visibleTexts(list.getChildAt(position));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The countdown shown, in seconds. */
	private static int seconds(Activity paper) {
		// Reads H:M:S; for example, 00:09:54 gives 0*3600 + 9*60 + 54 = 594.
		String[] hms = text(paper, R.id.countdown_timer_display).split(":");
		return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
	}

	private static String question(Activity paper) {
		// The question HTML is the last data loaded into the WebView.
		return shadowOf((WebView) paper.findViewById(R.id.question_pattern)).getLastLoadDataWithBaseURL().data;
	}

	/** The paper's questions as the server now gives them to this user, with the posted answers. */
	private JSONArray posted(int paper) throws Exception {
		// Asks the server for this user's copy of the paper, which after a submit carries the
		// answers.
		List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("user_id", Integer.toString(user)),
				new BasicNameValuePair("paper_number", Integer.toString(paper)));
		return new JSONObject(new HTTPConnectionHandler().postResponse(
				"http://www.quizapp.example/app/webroot/technologiesBvmsAndroidContentFinal/fetch_full_papers_questions_chemistry.php", form))
				.getJSONArray("full_paper_questions_chemistry");
	}
}
