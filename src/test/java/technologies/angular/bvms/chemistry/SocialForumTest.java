/*
 * Robolectric tests of the Social tab's friends, the discussion forum's tabs, posting questions
 * and answers, votes, failure toasts, and HTTPConnectionHandler.postResponse. Rows are built by
 * calling the adapter's getView for each position instead of reading the ListView's children, so
 * every item is checked with the adapter's texts and click listeners whether or not it would fit
 * on screen. question finds a row by its posted text, and count reads a number from a row. Several
 * tests set ContentServer.down to check the failure toasts and that the screen stays put.
 */
package technologies.angular.bvms.chemistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Friends, the forum and HTTPConnectionHandler.postResponse. Seeded questions come from stubs/content.json. */
@RunWith(RobolectricTestRunner.class)
public class SocialForumTest extends AppTestSupport {
	/**
	 * One seeded question per forum subject: Chemistry, Maths, Physics and General.
	 */
	private static final String CHEMISTRY = "Why is the 4s orbital filled before 3d?", MATHS = "How do I integrate x times e to the x?",
			PHYSICS = "Does a heavier ball fall faster without air?", GENERAL = "How many hours a day do you revise before exams?";
	/**
	 * Toast expected when a question or answer is posted with empty text.
	 */
	private static final String EMPTY = "Please Enter your Question";

	/** Signs in through LoginScreen with the stand-in's account; returns the home screen it opens. */
	private BaseActivityFragment signIn() {
		// Marks the first visit done first, so the home screen opened after sign-in does not start
		// set-up instead.
		firstVisitDone();
		return open(BaseActivityFragment.class, signInWithFacebook());
	}

	/** The rows of the list as the adapter makes them (click listeners included). */
	private static List<View> rows(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		List<View> rows = new ArrayList<View>();
		// An adapter that is still null yields an empty list instead of a NullPointerException, so
		// an unfilled list reads as having no rows.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row each time, so no row view is
			// reused between positions.
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static List<String> texts(Activity activity, int listId, int textId) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(activity, listId)) {
			texts.add(text(row, textId));
		}
		return texts;
	}

	private static View question(Activity forum, String question) {
		for (View row : rows(forum, R.id.discussion_forum_questions_list_view)) {
			if (text(row, R.id.question_posted).equals(question)) {
				return row;
			}
		}
		// Failing here names the missing question; callers get a row or the test stops.
		throw new AssertionError("not listed: " + question);
	}

	private static int count(View row, int id) {
		// Counts are shown as plain number text; anything else throws NumberFormatException.
		return Integer.parseInt(text(row, id));
	}

	@Test
	public void socialTabListsTheAccountsFriends() {
		BaseActivityFragment home = signIn();
		// Tab index 3 is Social in the order Home, Topics, Analytics, Social, Forum.
		tab(home, 3);
		List<String> friends = new ArrayList<String>();
		ListView list = (ListView) home.findViewById(R.id.friend_details_list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each friend is read as name, profile picture id and the item's experience text.
			friends.add(text(row, R.id.friend_name) + " " + ((ProfilePictureView) row.findViewById(R.id.friend_profile_pic)).getProfileId()
					+ " " + ((SocialSnippet) list.getAdapter().getItem(i)).friend_experience);
		}
		assertEquals(Arrays.asList("Ravi Kumar 1002 0XP", "Meera Iyer 1003 0XP"), friends);
	}

	@Test
	public void forumTabShowsTheUserAndEntersOnlyWhenOnline() {
		BaseActivityFragment home = signIn();
		tab(home, 4);
		assertEquals("Asha Verma", text(home.getWindow().getDecorView(), R.id.userName));
		assertEquals("1001", ((ProfilePictureView) home.findViewById(R.id.userProfilePicture)).getProfileId());
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored after the offline click.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the forum button must only toast and start nothing.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		home.findViewById(R.id.enter_discussion_forum).performClick();
		assertEquals("Please Check Your Network Connectivity", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		home.findViewById(R.id.enter_discussion_forum).performClick();
		assertEquals(DiscussionForumMain.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachForumTabListsItsQuestions() {
		DiscussionForumMain forum = open(DiscussionForumMain.class, new Intent());
		// tabs General, All, Featured, Chemistry, Physics, Maths: questions each must and must not show
		String[][] shown = { { GENERAL }, { GENERAL, CHEMISTRY, MATHS, PHYSICS }, { CHEMISTRY }, { CHEMISTRY }, { PHYSICS }, { MATHS } };
		String[] hidden = { CHEMISTRY, null, MATHS, PHYSICS, MATHS, GENERAL };
		for (int i = 0; i < shown.length; i++) {
			tab(forum, i);
			List<String> questions = texts(forum, R.id.discussion_forum_questions_list_view, R.id.question_posted);
			assertTrue(i + ": " + questions, questions.containsAll(Arrays.asList(shown[i])));
			assertFalse(i + ": " + questions, questions.contains(hidden[i]));
		}
	}

	@Test
	public void eachForumTabSaysWhenItsQuestionsCannotLoad() {
		ContentServer.down = true;
		DiscussionForumMain forum = open(DiscussionForumMain.class, new Intent());
		// Descends from 5 so every step selects a tab other than the one before it.
		for (int i = 5; i >= 0; i--) {
			// Resetting first makes sure the toast read belongs to this tab, not to the previous
			// one.
			ShadowToast.reset();
			tab(forum, i);
			assertEquals(i + "", "Could not load the questions. Please try again.", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void leavingAForumScreenWhileItWorksLeavesNoDialogShowing() {
		ContentServer.down = true;
		leave(Robolectric.buildActivity(DiscussionForumMain.class).setup());
		// The answers screen is given question id 1 so it starts loading against the failing
		// server.
		leave(Robolectric.buildActivity(DiscussionForumAnswers.class, new Intent().putExtra(DiscussionForumAdapter.DISCUSSION_FORUM_ADAPTER_MESSAGE, 1)).setup());
		ActivityController<DiscussionForumPostAnswer> post = Robolectric.buildActivity(DiscussionForumPostAnswer.class).setup();
		((EditText) post.get().findViewById(R.id.discussion_post_answer_text)).setText("Answer");
		// The post button is clicked before leaving, so the post screen is left while its request
		// is pending.
		post.get().findViewById(R.id.discussion_post_answer_button).performClick();
		leave(post);
	}

	@Test
	public void aPostThatFailsSaysSoAndStays() {
		ContentServer.down = true;
		DiscussionForumPostQuestion question = open(DiscussionForumPostQuestion.class, new Intent());
		((EditText) question.findViewById(R.id.discussion_post_question_text)).setText("Question");
		question.findViewById(R.id.discussion_post_button).performClick();
		settle();
		assertEquals("Could not post your question. Please try again.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(question).getNextStartedActivity());
		// 9999 is a question id the server does not hold, used for the "up" pass below.
		DiscussionForumPostAnswer answer = open(DiscussionForumPostAnswer.class, new Intent().putExtra(DiscussionForumAnswers.DISCUSSION_FORUM_ANSWER_MESSAGE, 9999));
		((EditText) answer.findViewById(R.id.discussion_post_answer_text)).setText("Answer");
		// down, then up for a question the server does not hold (success 0)
		for (boolean down : new boolean[] { true, false }) {
			ContentServer.down = down;
			ShadowToast.reset();
			answer.findViewById(R.id.discussion_post_answer_button).performClick();
			settle();
			// The message names the pass, true or false, that failed.
			assertEquals(down + "", "Could not post your answer. Please try again.", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(answer).getNextStartedActivity());
		}
	}

	@Test
	public void answeringShowsTheAnswerAndCountsIt() {
		signIn();
		DiscussionForumMain forum = open(DiscussionForumMain.class, new Intent());
		tab(forum, 3);
		View row = question(forum, CHEMISTRY);
		// The answer count shown on the row before posting, compared after the new answer.
		int answersBefore = count(row, R.id.number_of_answers);
		row.performClick();
		Intent toAnswers = shadowOf(forum).getNextStartedActivity();
		DiscussionForumAnswers answers = open(DiscussionForumAnswers.class, toAnswers);
		assertTrue(texts(answers, R.id.discussion_forum_answers_list_view, R.id.answer_posted)
				.contains("Once 3d holds electrons, 4s is higher in energy and loses its electrons first."));
		answers.findViewById(R.id.addanswer).performClick();
		DiscussionForumPostAnswer post = open(DiscussionForumPostAnswer.class, shadowOf(answers).getNextStartedActivity());
		post.findViewById(R.id.discussion_post_answer_button).performClick();
		settle();
		assertEquals(EMPTY, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(post).getNextStartedActivity());
		// nanoTime makes the text unique, so the answer found later is the one this run posted.
		String answer = "Answer " + System.nanoTime();
		((EditText) post.findViewById(R.id.discussion_post_answer_text)).setText(answer);
		post.findViewById(R.id.discussion_post_answer_button).performClick();
		settle();
		// A successful post starts the forum's main screen, opened here to read the updated count.
		forum = open(DiscussionForumMain.class, shadowOf(post).getNextStartedActivity());
		tab(forum, 3);
		assertEquals(answersBefore + 1, count(question(forum, CHEMISTRY), R.id.number_of_answers));
		answers = open(DiscussionForumAnswers.class, toAnswers);
		// The new answer follows the earlier ones: with 2 answers before, it is at index 2.
		View posted = rows(answers, R.id.discussion_forum_answers_list_view).get(answersBefore);
		assertEquals(answer + " Asha Verma", text(posted, R.id.answer_posted) + " " + text(posted, R.id.user_name_posted_by_answer));
	}

	@Test
	public void postedQuestionShowsInItsSubjectList() {
		signIn();
		DiscussionForumMain forum = open(DiscussionForumMain.class, new Intent());
		forum.findViewById(R.id.addquestion).performClick();
		DiscussionForumPostQuestion post = open(DiscussionForumPostQuestion.class, shadowOf(forum).getNextStartedActivity());
		post.findViewById(R.id.discussion_post_button).performClick();
		settle();
		assertEquals(EMPTY, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(post).getNextStartedActivity());
		String question = "Question " + System.nanoTime();
		((Spinner) post.findViewById(R.id.discussion_topics_spinner)).setSelection(1);
		((EditText) post.findViewById(R.id.discussion_post_question_text)).setText(question);
		post.findViewById(R.id.discussion_post_button).performClick();
		settle();
		forum = open(DiscussionForumMain.class, shadowOf(post).getNextStartedActivity());
		tab(forum, 4);
		assertEquals("Asha Verma", text(question(forum, question), R.id.user_name_posted_by));
		tab(forum, 5);
		assertFalse(texts(forum, R.id.discussion_forum_questions_list_view, R.id.question_posted).contains(question));
	}

	@Test
	public void votesReachTheServerAndTheNewCountsShow() {
		DiscussionForumMain forum = open(DiscussionForumMain.class, new Intent());
		tab(forum, 5);
		View row = question(forum, MATHS);
		// Vote counts are the texts of the vote buttons themselves.
		int up = count(row, R.id.upvote_button), down = count(row, R.id.downvote_button);
		row.findViewById(R.id.upvote_button).performClick();
		settle();
		row.findViewById(R.id.downvote_button).performClick();
		// Two downvote clicks must add 2, so each click is counted and does not toggle.
		row.findViewById(R.id.downvote_button).performClick();
		settle();
		// A freshly opened forum reads the counts back from the server rather than from the old
		// row.
		forum = open(DiscussionForumMain.class, new Intent());
		tab(forum, 5);
		row = question(forum, MATHS);
		assertEquals((up + 1) + " " + (down + 2), text(row, R.id.upvote_button) + " " + text(row, R.id.downvote_button));
	}

	@Test
	public void postResponseGivesTheBodyOn200AndThrowsOtherwise() throws Exception {
		String base = "http://www.forumhost.example/app/webroot/technologiesBvmsAndroidContentFinal/";
		// A one-field form with an empty user_id.
		List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("user_id", ""));
		// A 200 answer returns the body, here the Maths list text.
		assertTrue(new HTTPConnectionHandler().postResponse(base + "fetch_discussion_forum_question_list_maths.php", form).contains(MATHS));
		try {
			// A missing endpoint must throw ServerResponseException whose message names the
			// endpoint, not return the error body.
			new HTTPConnectionHandler().postResponse(base + "no_such_list.php", form);
			fail("404 gave a body");
		} catch (ServerResponseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("no_such_list.php"));
		}
	}
}
