/*
 * Robolectric tests of the study plan: a topic planned on a chosen date, a failed save, a refused
 * date, and the default plan's dates. loadTopics signs a user in, marks the first visit done and
 * switches the launcher to tab 1 so the topics table is filled. planScreen needs those topics for
 * its spinner; it opens MainCustomPlan, clicks its add button and opens the PlanCustomDate screen
 * that click starts. The tests check the toast, the next started activity and the rows of a
 * freshly opened plan list. Each test signs in its own user id, so the empty-list check in
 * todayIsRefusedAndNothingIsPosted relies on no other test planning for 4102.
 */
package technologies.angular.bvms.chemistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;

import contentserver.ContentServer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The user's plan, planning a topic on a date, the default plan and its date rules. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest extends AppTestSupport {

	/** Signs in user id, then fills topics_chemistry as the app does: the Topics tab of the launcher. */
	private void loadTopics(int userId) {
		signedInAs(userId);
		firstVisitDone();
		tab(open(BaseActivityFragment.class, new Intent()), 1);
	}

	/**
	 * populateItems makes Robolectric build the list's row views so visibleTexts has children to
	 * read; without it the list reads as empty.
	 */
	private static List<String> rows(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		shadowOf(list).populateItems();
		return visibleTexts(list);
	}

	/**
	 * Calls loadTopics first, so the date screen's topic spinner has entries to select.
	 */
	private PlanCustomDate planScreen(int userId) {
		loadTopics(userId);
		Activity plan = open(MainCustomPlan.class, new Intent());
		plan.findViewById(R.id.custom_planning_add_button_main_home_screen).performClick();
		return open(PlanCustomDate.class, shadowOf(plan).getNextStartedActivity());
	}

	@Test
	public void plannedTopicComesBackInThePlan() {
		PlanCustomDate screen = planScreen(4101);
		Spinner topics = (Spinner) screen.findViewById(R.id.select_topic_from_spinner);
		// Checks which topic is at position 1 before selecting it, so the later list assertion
		// names a known topic.
		assertEquals("Chemical Bonding", topics.getAdapter().getItem(1));
		topics.setSelection(1);
		// Five days ahead keeps the date after now, because a date of today is refused. Joda
		// months run 1 to 12 but DatePicker months run 0 to 11, hence the minus one.
		DateTime day = DateTime.now().plusDays(5);
		((DatePicker) screen.findViewById(R.id.calender_custom_planning)).updateDate(day.getYear(), day.getMonthOfYear() - 1,
				day.getDayOfMonth());
		screen.findViewById(R.id.set_plan).performClick();
		// The toast and the started activity are read only after settle().
		settle();
		assertEquals("Topic Planned", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(BaseActivityFragment.class.getName(), next.getComponent().getClassName());

		Activity plan = open(MainCustomPlan.class, new Intent());
		// The expected list is two texts, one row: the date formatted by the default DateFormat at
		// the start of that day, then the topic name.
		assertEquals(Arrays.asList(DateFormat.getDateInstance().format(day.withTimeAtStartOfDay().toDate()), "Chemical Bonding"),
				rows(plan, R.id.custom_planning_list_view_main_home_screen));
	}

	@Test
	public void planNotSavedStaysOnScreenAndSaysSo() {
		PlanCustomDate screen = planScreen(4104);
		DateTime day = DateTime.now().plusDays(5);
		((DatePicker) screen.findViewById(R.id.calender_custom_planning)).updateDate(day.getYear(), day.getMonthOfYear() - 1,
				day.getDayOfMonth());
		// With the content server failing, the save must fail and the screen must stay open with
		// nothing started.
		ContentServer.down = true;
		screen.findViewById(R.id.set_plan).performClick();
		settle();
		assertEquals("Could not save your plan. Please try again.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void todayIsRefusedAndNothingIsPosted() {
		PlanCustomDate screen = planScreen(4102);
		screen.findViewById(R.id.set_plan).performClick(); // the picker starts at today, which is before now
		settle();
		assertEquals("You Have Selected wrong Date", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		// An empty plan list on a fresh screen shows the refused date was never stored.
		assertEquals(0, rows(open(MainCustomPlan.class, new Intent()), R.id.custom_planning_list_view_main_home_screen).size());
	}

	@Test
	public void defaultPlanSplitsFortyDaysByRatio() {
		loadTopics(4103);
		Activity plan = open(PlanDefault.class, new Intent());
		// Ratios 3, 2, 4 of 40 days, rounded down: 13, 8, 17, laid end to end from today.
		DateTime today = DateTime.now();
		// Offsets are cumulative: 13, then 13 + 8 = 21, then 21 + 17 = 38 days from today.
		DateTime first = today.plusDays(13), second = today.plusDays(21), third = today.plusDays(38);
		List<String> texts = rows(plan, R.id.def_plan_list_view);
		// Each row reads day of month, short month, topic, then its span to the next row: 21 - 13
		// = 8 days, then 38 - 21 = 17 days.
		assertEquals(Arrays.asList(first.toString("d"), first.toString("MMM"), "Atomic Structure", "8 days",
				second.toString("d"), second.toString("MMM"), "Chemical Bonding", "17 days",
				third.toString("d"), third.toString("MMM"), "Thermodynamics"), texts.subList(0, 11));
		// The last row has no next topic: it shows its full date.
		assertEquals(third.toDate().toString().substring(0, 10), texts.get(11).substring(0, 10));
	}

	@Test
	public void oneDayGapIsSingular() {
		// Builds the adapter directly on a bare activity with two snippets one day apart, without
		// any server or database.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<DefaultPlanningSnippet> planned = new ArrayList<DefaultPlanningSnippet>();
		planned.add(new DefaultPlanningSnippet(1, "A", new Date()));
		planned.add(new DefaultPlanningSnippet(2, "B", DateTime.now().plusDays(1).toDate()));
		ListView list = new ListView(activity);
		activity.setContentView(list);
		list.setAdapter(new DefaultPlanningAdapter(activity, planned));
		shadowOf(list).populateItems();
		// Index 3 is the first row's span text (after day, month and topic); a span of 1 reads "1
		// day", not "1 days".
		assertEquals("1 day", visibleTexts(list).get(3));
	}
}
