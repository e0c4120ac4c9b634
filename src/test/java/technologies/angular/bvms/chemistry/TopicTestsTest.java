/*
 * Tests the topic-test flow under Robolectric: listing papers from the stored catalogue, loading a
 * paper, answering and moving between questions, uploading on the last Next, creating a paper, and
 * the failure toasts. Each test follows the intent a click starts, then checks the screen, the
 * stored chemistry rows and the latest toast.
 */
package technologies.angular.bvms.chemistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import contentserver.ContentServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Topic tests, from the Tests tab to answering and uploading a paper. */
@RunWith(RobolectricTestRunner.class)
public class TopicTestsTest extends AppTestSupport {
	@Test
	public void testsTabListsTheCataloguePapersAndOpensOneAtItsFirstQuestion() throws Exception {
		catalogue();
		int papers = rows("select * from topic_test_list_chemistry where topic='Thermodynamics'").size();
		// At least two papers are needed because the click below opens Paper 2.
		assertTrue(papers >= 2);
		TopicsFragment screen = open(TopicsFragment.class, new Intent().putExtra(TopicListAdapter.TOPIC_LIST_ADAPTER_MESSAGE, "Thermodynamics"));
		tab(screen, 2);
		List<String> expected = new ArrayList<String>(Arrays.asList("Create Test", "Challenge friends", "Weekly Test"));
		// Each paper adds two texts, its number and its name, after the three fixed rows.
		for (int i = 1; i <= papers; i++) {
			expected.addAll(Arrays.asList("" + i, "Paper " + i));
		}
		ListView list = (ListView) screen.findViewById(R.id.topic_tests_list_views);
		assertEquals(expected, listed(list));

		// Adapter positions 0 to 2 are the fixed rows and each paper takes one position, so
		// position 4 is Paper 2.
		list.getAdapter().getView(4, null, list).performClick(); // Paper 2
		Intent load = shadowOf(screen).getNextStartedActivity();
		// The load intent carries the topic and the paper number as a string list.
		assertEquals(Arrays.asList("Thermodynamics", "2"), load.getStringArrayListExtra(TopicTestsAdapter.TOPICTESTS_ADAPTER_MESSAGE));
		TopicTestQuestion question = (TopicTestQuestion) follow(load);
		assertEquals(2, rows("select * from user_tt_question_analysis_chemistry where topic_name='Thermodynamics' and topic_test_id=2").size());
		// question 1, level 2, not a favourite
		assertEquals("1 2 0", header(question));
		// The question text reaches the WebView HTML-escaped, so < and > appear as &lt; and &gt;.
		assertTrue(page(question).contains("If dH &lt; 0 and dS &gt; 0"));
	}

	@Test
	public void answersAreScoredStoredAndComeBackFromTheServerAfterTheLastNext() throws Exception {
		signedInAs(9105);
		Intent load = atomicStructurePaper1();
		TopicTestQuestion question = (TopicTestQuestion) follow(load);
		View previous = question.findViewById(R.id.topic_test_previous_questions), next = question.findViewById(R.id.topic_test_next_questions);
		// The four flags mark which options are ticked; ticking only the second option returns
		// [1], a correct answer.
		assertEquals("[1]", question.setDataTopicTest("0,1,0,0"));
		next.performClick();
		assertEquals("2 2 0", header(question));
		// From question 2 the Previous button is shown; on question 1 it is hidden, as checked
		// below.
		assertEquals(View.VISIBLE, previous.getVisibility());
		// the right option with a wrong one is wrong
		assertEquals("[0]", question.setDataTopicTest("0,1,1,0"));
		// Each row reads correct, options one to four, opted: question 1 is right with the second
		// option, question 2 wrong with the second and third.
		assertEquals(Arrays.asList("1|0|1|0|0|1", "0|0|1|1|0|1"), analysis());
		previous.performClick();
		assertEquals("1 1 0", header(question));
		assertEquals(View.INVISIBLE, previous.getVisibility());
		next.performClick();
		next.performClick(); // last: uploads
		// The upload has to have completed before the tables are cleared below, since the later
		// download is expected to return these answers.
		settle();

		// Without the local copy the paper is downloaded again with the user's answers.
		for (String table : new String[] { "topic_test_questions_chemistry", "user_tt_question_analysis_chemistry" }) {
			query("DELETE", "delete from " + table);
		}
		follow(load);
		assertEquals(Arrays.asList("1|0|1|0|0|1", "0|0|1|1|0|1"), analysis());
	}

	@Test
	public void aPaperThatFailsToDownloadIsToldAndNotOpened() throws Exception {
		// With ContentServer.down set the download fails, so the loader must finish without
		// starting the question screen.
		ContentServer.down = true;
		LoadTopicTestPaper loader = open(LoadTopicTestPaper.class, atomicStructurePaper1());
		assertNull(shadowOf(loader).getNextStartedActivity());
		assertTrue(loader.isFinishing());
		assertEquals("Could not load the questions. Please try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void answersThatFailToPostAreTold() throws Exception {
		TopicTestQuestion question = (TopicTestQuestion) follow(atomicStructurePaper1());
		ContentServer.down = true;
		// The first call moves to question 2; the second is on the last question and uploads.
		question.onNextClicked(null);
		question.onNextClicked(null); // last: uploads
		settle();
		assertEquals("Could not post your answers. Please try again.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds the intent that loads paper 1 of Atomic Structure, a two-question paper, through
	 * LoadTopicTestPaper.
	 */
	private static Intent atomicStructurePaper1() {
		return new Intent().setClass(RuntimeEnvironment.getApplication(), LoadTopicTestPaper.class)
				.putStringArrayListExtra(TopicTestsAdapter.TOPICTESTS_ADAPTER_MESSAGE, new ArrayList<String>(Arrays.asList("Atomic Structure", "1")));
	}

	@Test
	public void createTestStoresTheNewPaperAndShowsEachQuestionsLevelAndFavourite() throws Exception {
		catalogue();
		int papers = rows("select * from topic_test_list_chemistry where topic='Chemical Bonding'").size();
		TopicTestsList tests = open(TopicTestsList.class, new Intent().putExtra(TopicListAdapter.TOPIC_LIST_ADAPTER_MESSAGE, "Chemical Bonding"));
		ListView list = (ListView) tests.findViewById(R.id.topic_tests_list_views);
		// Unlike the Tests tab, only Create Test comes before the papers, so the list holds 1 + 2
		// × papers texts.
		assertEquals(Arrays.asList("Create Test", "1", "Paper 1"), listed(list).subList(0, 3));
		assertEquals(1 + 2 * papers, listed(list).size());

		list.getAdapter().getView(0, null, list).performClick();
		// Opening CreateTopicTest with the intent the Create Test click started makes it store and
		// load the new paper.
		CreateTopicTest create = open(CreateTopicTest.class, shadowOf(tests).getNextStartedActivity());
		Intent load = shadowOf(create).getNextStartedActivity();
		assertEquals(Arrays.asList("Chemical Bonding", "" + (papers + 1)), load.getStringArrayListExtra(TopicTestsAdapter.TOPICTESTS_ADAPTER_MESSAGE));
		assertEquals(Arrays.asList((papers + 1) + "|3"),
				rows("select topic_test_id, number_of_questions from topic_test_list_chemistry where topic='Chemical Bonding' and topic_test_id=" + (papers + 1)));
		assertTrue(create.isFinishing());

		// The new paper holds the topic's three bank questions (levels 2, 1, 1; one favourite) in some order.
		TopicTestQuestion question = (TopicTestQuestion) follow(load);
		List<String> levels = new ArrayList<String>(), favourites = new ArrayList<String>();
		// Reads each header as number, level and favourite, then moves on; the lists are sorted
		// because the question order is not fixed.
		for (int i = 0; i < 3; i++) {
			String[] shown = header(question).split(" ");
			levels.add(shown[1]);
			favourites.add(shown[2]);
			question.onNextClicked(null);
		}
		Collections.sort(levels);
		Collections.sort(favourites);
		assertEquals(Arrays.asList("1", "1", "2"), levels);
		assertEquals(Arrays.asList("0", "0", "1"), favourites);
	}

	@Test
	public void createTestForAnUnknownTopicStoresAndOpensNothing() {
		// The topic goes in as a plain string extra here; an unknown topic must start nothing,
		// store no catalogue row and still finish the screen.
		CreateTopicTest create = open(CreateTopicTest.class, new Intent().putExtra(TopicTestsAdapter.TOPICTESTS_ADAPTER_MESSAGE, "No Such Topic"));
		assertNull(shadowOf(create).getNextStartedActivity());
		assertEquals(0, rows("select * from topic_test_list_chemistry").size());
		assertTrue(create.isFinishing());
	}

	/** Stores the topic-test catalogue as on the first visit; drops the return to home it starts. */
	private void catalogue() {
		assertEquals(BaseActivityFragment.class.getName(),
				shadowOf(open(SettingUpApplication.class, new Intent())).getNextStartedActivity().getComponent().getClassName());
	}

	private static List<String> analysis() {
		// Returns one string per question, ordered by question id, with the six flags joined by |.
		return rows("select correctly_opted_flag, first_option_opted_flag, second_option_opted_flag, third_option_opted_flag, forth_option_opted_flag, "
				+ "opted_flag from user_tt_question_analysis_chemistry where topic_name='Atomic Structure' and topic_test_id=1 order by question_id");
	}

	private List<String> listed(ListView list) {
		// populateItems makes the ListView build its child rows from the adapter, so visibleTexts
		// finds them.
		shadowOf(list).populateItems();
		return visibleTexts(list);
	}

	/** Question number, level and favourite as shown. */
	private static String header(Activity question) {
		// The parent of the question-number view holds number, level and favourite, joined by
		// spaces, e.g. 1 2 0.
		return String.join(" ", visibleTexts((View) question.findViewById(R.id.topic_tests_question_id_display).getParent()));
	}

	private static String page(Activity question) {
		return shadowOf((WebView) question.findViewById(R.id.topic_tests_question_pattern)).getLastLoadDataWithBaseURL().data;
	}
}
