/*
 * Shows a topic's practice screen: the user's question counts and accuracy for the current topic,
 * and a two-row list that opens the question bank or favourites. onCreateView reads the topic name
 * from TopicsFragment, counts rows through the local content provider, writes the counts to the
 * text views, then builds the names, icons and snippets that PracticeAdapter displays.
 * getUIElements must run before setDataToUI, and both lists must be filled before getSnippObjReady
 * reads them by index.
 */
package technologies.angular.bvms.chemistry;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class PracticeFragment extends Fragment {

	private int m_numOfItems;
	private ArrayList<String> m_itemsList;
	private ArrayList<Integer> m_itemsIconList;
	private ArrayList<PracticeSnippet> m_pracSnip;
	private PracticeAdapter m_pracAdap;
	private ListView m_pracItemListView;
	/**
	 * Static and shared by every instance; onCreateView reassigns it before any query runs.
	 */
	private static ContentResolver m_conRes = null;
	private static Uri selectUri = Uri
			.parse("content://technologies.angular.bvms.chemistry.provider/SELECT");
	private static String[] dummy = { "a", "b" };
	private Cursor m_cursor;
	private int m_totalNumberOfQuestions;
	private int m_totalNumberOfCorrectlyOptedQuestions;
	private int m_totalNumberOfOptedQuestions;
	private TextView m_CorrectlyOptedQuestionsDisplay;
	private TextView m_totalQuestionsDisplay;
	private TextView m_accuracyDisplay;
	private String m_topicName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.practice_display, container,
				false);

		m_pracItemListView = (ListView) rootView
				.findViewById(R.id.practice_item_list_view);

		m_conRes = getActivity().getContentResolver();

		// Get Tracker.
		Tracker t = ((SessionManager) this.getActivity().getApplication())
				.getTracker(SessionManager.TrackerName.APP_TRACKER);

		// Enable Advertising Features.
		t.enableAdvertisingIdCollection(true);

		t.setScreenName("technologies.angular.bvms.chemistry.PracticeFragment");
		// Build and send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		// Read before the queries, which filter by this topic name.
		m_topicName = TopicsFragment.getM_topicName();

		getUIElements(rootView);

		getDataFromDatabase();

		setDataToUI();

		// Must match the number of entries added to both lists below, since getSnippObjReady reads
		// both by index up to this count.
		m_numOfItems = 2;

		m_itemsList = new ArrayList<String>(m_numOfItems);
		m_itemsList.add("Question Bank");
		m_itemsList.add("Favourites");
		Log.i("Step 2", "Item List Prepared");

		m_itemsIconList = new ArrayList<Integer>(m_numOfItems);
		m_itemsIconList.add(R.drawable.question_bank);
		m_itemsIconList.add(R.drawable.favourites);

		Log.i("Step 3", "Item Icon Prepared");

		getSnippObjReady();

		Log.i("Step 5", "Snippet Ready");

		m_pracAdap = new PracticeAdapter(getActivity(), m_pracSnip, m_topicName);

		Log.i("Step 10", "Adapter Ready");
		m_pracItemListView.setAdapter(m_pracAdap);
		Log.i("Step 11", "Adapter Attached");

		return rootView;
	}

	private void getUIElements(View rootView) {
		m_CorrectlyOptedQuestionsDisplay = (TextView) rootView
				.findViewById(R.id.questions_completed);
		m_totalQuestionsDisplay = (TextView) rootView
				.findViewById(R.id.total_questions);
		m_accuracyDisplay = (TextView) rootView.findViewById(R.id.accuracy_prec);
	}

	// Doubles single quotes so the value can sit inside an SQL string literal
	private static String escapeSql(String value) {
		// For example it's becomes it''s, so the quote does not end the literal early.
		return value == null ? null : value.replace("'", "''");
	}

	private void getDataFromDatabase() {

		Log.i("InFunction", "GetDataFromDatabase");

		// Each query selects matching rows and only their count is kept; the same field holds all
		// three cursors in turn.
		m_cursor = m_conRes.query(selectUri, dummy,
				"select * from user_specific_tw_questions_analysis_chemistry where topic='"
						+ escapeSql(m_topicName) + "'", dummy, null);

		if (m_cursor != null)
			m_cursor.moveToFirst();
		m_totalNumberOfQuestions = m_cursor.getCount();
		m_cursor.close();

		Log.i("Total Number of Questions",
				Integer.toString(m_totalNumberOfQuestions));

		// Flag 1 counts a question as correctly answered.
		m_cursor = m_conRes
				.query(selectUri,
						dummy,
						"select * from user_specific_tw_questions_analysis_chemistry where topic='"
								+ escapeSql(m_topicName)
								+ "' and correctly_opted_flag=1",
						dummy, null);

		if (m_cursor != null)
			m_cursor.moveToFirst();

		m_totalNumberOfCorrectlyOptedQuestions = m_cursor.getCount();
		m_cursor.close();

		Log.i("m_totalNumberOfCorrectlyOptedQuestions",
				Integer.toString(m_totalNumberOfCorrectlyOptedQuestions));

		// Flags 1 and 2 together count every attempted question, so flag 2 is an attempt not
		// counted as correct.
		m_cursor = m_conRes
				.query(selectUri,
						dummy,
						"select * from user_specific_tw_questions_analysis_chemistry where topic='"
								+ escapeSql(m_topicName)
								+ "' and (correctly_opted_flag=1 or correctly_opted_flag=2)",
						dummy, null);

		if (m_cursor != null)
			m_cursor.moveToFirst();

		m_totalNumberOfOptedQuestions = m_cursor.getCount();
		m_cursor.close();

		Log.i("totalNumberOfOptedQuestions",
				Integer.toString(m_totalNumberOfOptedQuestions));

	}

	private void setDataToUI() {

		// When nothing is correct the label shows 0%; if some questions were attempted, the block
		// below then overwrites it with 0.00 %.
		if (m_totalNumberOfCorrectlyOptedQuestions == 0) {
			m_accuracyDisplay.setText("0%");
		}

		if (m_totalNumberOfQuestions != 0) {

			m_totalQuestionsDisplay.setText(Integer
					.toString(m_totalNumberOfQuestions));

			m_CorrectlyOptedQuestionsDisplay.setText(Integer
					.toString(m_totalNumberOfCorrectlyOptedQuestions));

		}

		// With no questions both counts show 0.
		if (m_totalNumberOfQuestions == 0) {

			m_totalQuestionsDisplay.setText(Integer.toString(0));

			m_CorrectlyOptedQuestionsDisplay.setText(Integer.toString(0));

		}

		// Division runs only with a nonzero attempted count; with none attempted the label keeps
		// its earlier text.
		if (m_totalNumberOfOptedQuestions != 0) {
			Log.i("In Accuracy", Integer.toString(m_totalNumberOfOptedQuestions));
			Log.i("In Accuracy",
					Integer.toString(m_totalNumberOfCorrectlyOptedQuestions));

			// Converting to float before dividing keeps the fraction: 7 correct out of 9 attempted
			// gives 77.777…, shown as 77.78 %.
			float perc = (float) m_totalNumberOfCorrectlyOptedQuestions * 100
					/ m_totalNumberOfOptedQuestions;

			// Formatting follows the default locale, so the decimal separator may be a comma.
			String accuracy = String.format("%.02f", perc);

			m_accuracyDisplay.setText(accuracy.concat(" %"));

		}
	}

	private void getSnippObjReady() {

		m_pracSnip = new ArrayList<PracticeSnippet>(m_numOfItems);

		// Position i becomes the item id, so getItemId equals the row position that
		// PracticeAdapter switches on.
		for (int i = 0; i < m_numOfItems; i++) {

			Log.i("Step 7", Integer.toString(m_itemsIconList.get(i)));

			PracticeSnippet m_PracSnipObj = new PracticeSnippet(i,
					m_itemsIconList.get(i), m_itemsList.get(i));

			m_pracSnip.add(m_PracSnipObj);
		}
	}
}
