/*
 * Feeds a ListView one row per question of a reviewed paper, using the
 * AnalysisFullPaperReviewSnippet list passed to the constructor. getView inflates
 * test_review_items only when no recycled view is offered. It fills in the question number, text
 * and correct answer letters, then picks the row background from color_opted. A null list makes
 * the adapter report zero rows.
 */
package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AnalysisFullPaperReviewAdapter extends BaseAdapter {

	/**
	 * Kept exactly as handed over by the caller and may be null; every accessor checks for null
	 * first.
	 */
	private ArrayList<AnalysisFullPaperReviewSnippet> m_fullPap;
	private Activity m_activity;
	
	public AnalysisFullPaperReviewAdapter(Activity activity, ArrayList<AnalysisFullPaperReviewSnippet> fullPaperReview)
	{
		m_activity = activity;
		m_fullPap = fullPaperReview;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (m_fullPap != null)
			count =  m_fullPap.size();
		return count;
	}

	@Override
	public Object getItem(int i) {
		return (m_fullPap != null) ? m_fullPap.get(i): null;
	
	}

	@Override
	public long getItemId(int position) {
		// The row id is the question_id the caller assigned, and 0 when there is no list.
		return (m_fullPap != null) ? m_fullPap.get(position).question_id : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(m_fullPap != null){
			final int questionId = ((AnalysisFullPaperReviewSnippet) getItem(position)).question_id;
			final String questionText = ((AnalysisFullPaperReviewSnippet) getItem(position)).question_text;
			final String correctOption = ((AnalysisFullPaperReviewSnippet) getItem(position)).correct_option;
			final int colorOpted = ((AnalysisFullPaperReviewSnippet) getItem(position)).color_opted;
			
			// A recycled row already holds the inflated layout, so only a fresh row needs
			// inflating.
			if(convertView == null)
			{
				LayoutInflater mInflater = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.test_review_items, null);
			}
			
			TextView questionTextDisplay =(TextView)convertView.findViewById(R.id.question);
			TextView correctOptionDisplay = (TextView)convertView.findViewById(R.id.correct_answer);
			TextView questionNumber = (TextView)convertView.findViewById(R.id.question_number);
			
			LinearLayout paperReviewItemLayout = (LinearLayout)convertView.findViewById(R.id.questionReview);
			
			questionTextDisplay.setText(questionText);
			correctOptionDisplay.setText(correctOption);
			// The number is shown as plain decimal text, so question_id 3 shows "3".
			questionNumber.setText(Integer.toString(questionId));
			
			// color_opted 1 gives the green card and 0 the cream card; any other value, such as 2,
			// gives the red card.
			if(colorOpted == 1)
				paperReviewItemLayout.setBackgroundDrawable(m_activity.getResources().getDrawable(R.drawable.bg_card_green));
			else if(colorOpted == 0)
				paperReviewItemLayout.setBackgroundDrawable(m_activity.getResources().getDrawable(R.drawable.bg_card_cream));
			else
				paperReviewItemLayout.setBackgroundDrawable(m_activity.getResources().getDrawable(R.drawable.bg_card_red));
		}
		
		// With a null list the incoming view is returned untouched.
		return convertView;
	}

}
