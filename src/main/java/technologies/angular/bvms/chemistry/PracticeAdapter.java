/*
 * Feeds a list of practice options to a ListView, inflating one row per PracticeSnippet with its
 * name and icon. A row click opens a screen chosen by the row position and passes the current
 * topic name in an intent extra under PRACTICE_ADAPTER_MESSAGE.
 */
package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class PracticeAdapter extends BaseAdapter {

	private Activity m_activity;
	private ArrayList<PracticeSnippet> m_practiceItems;
	private String m_topicName;
	/**
	 * Extra key under which the opened screens find the topic name.
	 */
	public static final String PRACTICE_ADAPTER_MESSAGE = "technologies.angular.bvms.chemistry.practice_adapter_message";

	public PracticeAdapter(Activity activity,
			ArrayList<PracticeSnippet> practiceItems, String topicName) {

		m_activity = activity;
		m_practiceItems = practiceItems;
		m_topicName = topicName;
	}

	@Override
	public int getCount() {
		// A null list yields 0 rows rather than an error.
		int count = 0;
		if (m_practiceItems != null) {
			count = m_practiceItems.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return m_practiceItems != null ? m_practiceItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the snippet's own id, which PracticeFragment sets equal to its position.
		return m_practiceItems != null ? m_practiceItems.get(position).practice_item_id
				: 0;
	}

	@Override
	public View getView(final int position, View currentView,
			ViewGroup parent) {

		// With a null list the passed view is returned untouched.
		if (m_practiceItems != null) {

			String practiceItemNameStr = ((PracticeSnippet) getItem(position)).practice_item_name;
			int imageId = ((PracticeSnippet) getItem(position)).imag_id;

			// Reuses the row view the list passes in, inflating a new one only when there is none.
			if (currentView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) m_activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				currentView = layoutInflater.inflate(
						R.layout.practice_display_items, null);
			}

			TextView practiceItemNameDisplay = (TextView) currentView
					.findViewById(R.id.practiceItemName);
			ImageView practiceItemIconImage = (ImageView) currentView
					.findViewById(R.id.practiceItemIcon);

			if (practiceItemNameStr != null) {
				practiceItemNameDisplay.setText(practiceItemNameStr);
				// An image id of 1 leaves whatever icon the row already shows, including one left
				// from a recycled row.
				if (imageId != 1) {
					practiceItemIconImage.setImageResource(imageId);
				}
			}
			// Set on every bind so a recycled row opens the screen for its new position.
			currentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					openClassSelected(position);
				}
			});
		}

		return currentView;
	}

	private void openClassSelected(int itemSelectedPosition) {

		// Only positions 0 and 1 open a screen; other rows do nothing on click.
		switch (itemSelectedPosition) {
		case 0:
			Intent nextIntent = new Intent(m_activity, LoadTopicQuestionFromServer.class);
			nextIntent.putExtra(PRACTICE_ADAPTER_MESSAGE, m_topicName);
			m_activity.startActivity(nextIntent);
			break;

		case 1:
			nextIntent = new Intent(m_activity, FavouriteTopicQuestion.class);
			nextIntent.putExtra(PRACTICE_ADAPTER_MESSAGE, m_topicName);
			m_activity.startActivity(nextIntent);
			break;
		}
	}

}
