/*
 * Robolectric tests of topic practice: the Practice tab's counts, the question screen answered by
 * checkboxes or by the page script, server failure toasts, favourites, a topic name with an
 * apostrophe, and loading while offline. Results are read back from the local table
 * user_specific_tw_questions_analysis_chemistry through rows(), where correctly_opted_flag is 0
 * for unanswered, 1 for right and 2 for wrong. practiceTab stores the screen it opens in
 * practiceActivity, and practiceRow and text read that field, so practiceTab must run before
 * either. Each test signs in a fresh user so answers posted by one test do not reach another's
 * counts.
 */
package technologies.angular.bvms.chemistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import contentserver.ContentServer;
import java.util.concurrent.Executors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest extends AppTestSupport {
	private static final String ATOMIC = "Atomic Structure", BONDING = "Chemical Bonding", THERMO = "Thermodynamics";
	/**
	 * Static because JUnit makes a new instance for each test; an instance field would restart at
	 * 4000 and every test would sign in as 4001.
	 */
	private static int lastUser = 4000;

	@Before
	public void signIn() {
		// a new user each test: the server keeps posted analysis per user
		signedInAs(++lastUser);
	}

	@Test
	public void practiceTabOpensQuestionBankAndCountsAnswers() throws Exception {
		// A fresh user has answered nothing: 0 done, 0 total, and accuracy shown as "0%".
		assertEquals("[0, 0, 0%]", practiceTab(ATOMIC));
		// the Question Bank row loads the topic's questions, then shows the first
		Intent questionBank = practiceRow(0);
		assertEquals(LoadTopicQuestionFromServer.class.getName(), questionBank.getComponent().getClassName());
		// Following the loading screen yields a TopicQuestion, so loading hands over to the
		// question screen.
		TopicQuestion question = (TopicQuestion) follow(questionBank);
		assertEquals("Question " + ATOMIC, question.getSupportActionBar().getTitle());
		assertTrue(page(question).contains("Which particle has no electric charge?"));
		// Option 3 is the right answer to question 1 (flag 1); option 1 is wrong for question 2
		// (flag 2).
		submit(question, 3);
		assertEquals(1, flag(ATOMIC, 1));
		question.onNextClicked(null);
		settle();
		submit(question, 1);
		assertEquals(2, flag(ATOMIC, 2));
		// the topic's three questions stored, one right of two answered
		assertEquals("[1, 3, 50.00 %]", practiceTab(ATOMIC));
	}

	@Test
	public void answerFlagsFromCheckBoxesAndScript() throws Exception {
		TopicQuestion question = open(TopicQuestion.class, topic(ATOMIC));
		// Submitting with no box ticked toasts and leaves the flag at 0.
		submit(question);
		assertEquals("Please Select An Option", ShadowToast.getTextOfLatestToast());
		assertEquals(0, flag(ATOMIC, 1));
		// Ticking the right option together with a wrong one still counts as wrong (flag 2).
		submit(question, 3, 4);
		assertEquals(2, flag(ATOMIC, 1));
		question.onNextClicked(null);
		settle();
		// the next question starts unticked
		submit(question);
		assertEquals(0, flag(ATOMIC, 2));
		question.onNextClicked(null);
		settle();
		// question 3 has two right options
		assertEquals("[2]", question.setData("1,0,0,0"));
		assertEquals(2, flag(ATOMIC, 3));
		// Both right options ticked give flag 1, replacing the earlier 2 for the same question.
		assertEquals("[1]", question.setData("1,1,0,0"));
		settle();
		assertEquals(1, flag(ATOMIC, 3));
		// Going back from question 3 shows question 2; two forward steps then pass question 3 and
		// leave the topic.
		question.onPreviousClicked(null);
		settle();
		assertTrue(page(question).contains("How many electrons can one orbital hold at most?"));
		question.onNextClicked(null);
		settle();
		question.onNextClicked(null);
		settle();
		// past the last question: the topic's analytics
		Intent analytics = shadowOf(question).getNextStartedActivity();
		assertEquals(AnalyticsForTopics.class.getName(), analytics.getComponent().getClassName());
		// The analytics screen receives the topic name under the adapter's message key.
		assertEquals(ATOMIC, analytics.getStringExtra(AnalyticsFragmentAdapter.ANALYTICS_FRAGEMENT_ADAPTER_MESSAGE));
	}

	@Test
	public void scriptAnswersOnTheBridgeThreadAndOptionsShowAsText() throws Exception {
		TopicQuestion question = open(TopicQuestion.class, topic(THERMO));
		question.onNextClicked(null);
		settle();
		// The option text is HTML-escaped into the page, so "<" shows as text instead of starting
		// a tag.
		assertTrue(page(question).contains("A. dG &lt; 0"));
		// the page's script calls setData on the WebView's bridge thread, not the UI thread
		assertEquals("[1]", Executors.newSingleThreadExecutor().submit(() -> question.setData("1,0,0,0")).get());
		settle();
		assertEquals(1, flag(THERMO, 2));
	}

	@Test
	public void serverFailuresToast() {
		TopicQuestion question = open(TopicQuestion.class, topic(ATOMIC));
		// From here every request fails: the answer post toasts, and moving next cannot load and
		// keeps the current question.
		ContentServer.down = true;
		submit(question, 3);
		assertEquals("Could not post your answer. Please try again.", ShadowToast.getTextOfLatestToast());
		question.onNextClicked(null);
		settle();
		assertEquals("Could not load the questions. Please try again.", ShadowToast.getTextOfLatestToast());
		assertTrue(page(question).contains("Which particle has no electric charge?"));
		assertFalse(question.isFinishing());
		// no first question: nothing to stay on
		assertTrue(open(TopicQuestion.class, topic(ATOMIC)).isFinishing());
	}

	@Test
	public void loadingCachesServerFlagsAndFavouritesRowListsThem() throws Exception {
		TopicQuestion question = open(TopicQuestion.class, topic(BONDING));
		submit(question, 1);
		// forget the local rows: only the server knows the answer now
		query("DELETE", "delete from user_specific_tw_questions_analysis_chemistry");
		practiceTab(BONDING);
		follow(practiceRow(0));
		assertEquals(2, flag(BONDING, 1));
		// One value per question in question_id order; only question 2 is a favourite.
		assertEquals("[0, 1, 0]", column("favorite", BONDING));
		// the Favourites row: only question 2 of the topic
		Activity favourites = follow(practiceRow(1));
		assertEquals("[2]", favourites(favourites));
		// questions 11 to 20: none
		((FavouriteTopicQuestion) favourites).onNextClicked(null);
		assertEquals("[]", favourites(favourites));
	}

	@Test
	public void topicWithApostropheOpensFormulasAndFavourites() {
		// The SQL literal doubles the apostrophe, as SQL string quoting requires; the screens get
		// the plain name.
		String name = "Le Chatelier's Principle", inSql = "'Le Chatelier''s Principle'";
		query("INSERT", "insert into formulas_chemistry values(90, 1, " + inSql + ", 'Kp = Kc(RT)^dn', 0, '')");
		query("INSERT", "insert into topic_wise_chemistry_questions values(90, 1, 'q', 'a', 'b', 'c', 'd', 1, 0, 0, 0, " + inSql + ", 1, 0, '', 1)");
		query("INSERT", "insert into user_specific_tw_questions_analysis_chemistry values(90, 1, " + inSql + ", 1, 0, 0, 0, 0, 0, 0, 1, 0)");
		Activity formulas = open(Formulas.class, new Intent().putExtra(LearnItemsAdapter.LEARN_ADAPTER_MESSAGE, name));
		assertEquals(1, ((ListView) formulas.findViewById(R.id.formulas_list_view)).getAdapter().getCount());
		assertEquals("[1]", favourites(open(FavouriteTopicQuestion.class, topic(name))));
	}

	@Test
	public void loadingOfflineToasts() {
		// With no active network the loading screen must toast and start nothing.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		LoadTopicQuestionFromServer loading = open(LoadTopicQuestionFromServer.class, topic(ATOMIC));
		assertEquals("Please Check Your Network Connectivity", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(loading).getNextStartedActivity());
	}

	/**
	 * Set by practiceTab and read by practiceRow and text; null until practiceTab runs.
	 */
	private Activity practiceActivity;

	/** The Practice tab of the topic's screen: done, total, accuracy. */
	private String practiceTab(String name) {
		Intent intent = new Intent().putExtra(TopicListAdapter.TOPIC_LIST_ADAPTER_MESSAGE, name);
		practiceActivity = open(TopicsFragment.class, intent);
		tab(practiceActivity, 1);
		// The three texts in the order done, total, accuracy, matching the strings the tests
		// compare against.
		return "[" + text(R.id.questions_completed) + ", " + text(R.id.total_questions) + ", " + text(R.id.accuracy_prec) + "]";
	}

	/** Taps the Practice tab's row; returns the screen it starts. */
	private Intent practiceRow(int position) {
		// Uses the list of the screen practiceTab last opened; position 0 is Question Bank, 1 is
		// Favourites.
		return click(practiceActivity, (ListView) practiceActivity.findViewById(R.id.practice_item_list_view), position);
	}

	/** The question numbers a favourites screen lists. */
	private static String favourites(Activity screen) {
		return listTexts((ListView) screen.findViewById(R.id.question_lists), R.id.question_id_display).toString();
	}

	private String text(int id) {
		return ((TextView) practiceActivity.findViewById(id)).getText().toString();
	}

	private static Intent topic(String name) {
		return new Intent().putExtra(PracticeAdapter.PRACTICE_ADAPTER_MESSAGE, name);
	}

	private void submit(TopicQuestion question, int... options) {
		// Options are numbered 1 to 4, so option n ticks ids[n - 1]; 0 or 5 would throw
		// ArrayIndexOutOfBoundsException.
		int[] ids = { R.id.first_option_checkbox, R.id.second_option_checkbox, R.id.third_option_checkbox, R.id.forth_option_checkbox };
		for (int option : options) {
			((CheckBox) question.findViewById(ids[option - 1])).setChecked(true);
		}
		// Ticks are set before the click so the submit handler reads them; settle() then lets the
		// post complete.
		question.findViewById(R.id.submit_answer).performClick();
		settle();
	}

	private static String page(TopicQuestion question) {
		// The question is rendered by loadDataWithBaseURL, so the last such call's data is the
		// HTML now shown.
		return shadowOf((WebView) question.findViewById(R.id.question_pattern)).getLastLoadDataWithBaseURL().data;
	}

	private static int flag(String topic, int questionId) {
		// The text "' and question_id='" spliced into the topic makes column's WHERE read
		// topic='X' and question_id='N', selecting one row. A result of "[2]" has its non-digits
		// stripped to "2", giving 2; with no row, "[]" becomes "" and parseInt throws
		// NumberFormatException.
		return Integer.parseInt(column("correctly_opted_flag", topic + "' and question_id='" + questionId).replaceAll("\\D", ""));
	}

	/** The column's values in the topic's cached analysis rows, by question. */
	private static String column(String name, String topic) {
		// Ordering by question_id puts the list in question order, so "[0, 1, 0]" means questions
		// 1, 2 and 3.
		return rows("select " + name + " from user_specific_tw_questions_analysis_chemistry where topic='" + topic + "' order by question_id").toString();
	}
}
