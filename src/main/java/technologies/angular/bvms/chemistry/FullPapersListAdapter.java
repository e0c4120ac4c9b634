/*
 * Supplies the rows of a full papers list from FullPapersListSnippet objects, drawing each row as
 * either an icon or a paper number beside the paper's name. getView reads the snippet at the
 * position and uses its image flag to choose the row's look. A click on a row with a nonzero paper
 * number starts LoadFullPaperFromServer with that number as an extra. FullPapersList builds its
 * snippets with flag 0 and numbers counting up from 1, so its rows show numerals.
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

public class FullPapersListAdapter extends BaseAdapter{

	/**
	 * Extra key under which openClassSelected passes the paper number; the started activity must
	 * read the number with this same key.
	 */
	public static final String FULLPAPERS_ADAPTER_MESSAGE = "technologies.angular.bvms.chemistry.fullpapers_adapter_message";

	//Objects AND Variables of FullPapersListAdapter
	private Activity m_activity;
	//-List ITEMS
	private ArrayList<FullPapersListSnippet> m_fullPaperItems;
	private int m_numOfFullPapers;

	public FullPapersListAdapter(Activity activity, ArrayList<FullPapersListSnippet> fullPaperItems,
			int numOfFullPapers) {
		m_activity = activity;
		m_fullPaperItems = fullPaperItems;
		m_numOfFullPapers = numOfFullPapers;
	}
	@Override
	public int getCount() {
		int count = 0;
		// A null list counts as empty, so the list view asks for no rows.
		if(m_fullPaperItems != null){
			count = m_fullPaperItems.size();
		} else
			count = 0;
		return count;
	}
	@Override
	public Object getItem(int position) {
		return m_fullPaperItems != null ? m_fullPaperItems.get(position) : null;
	}
	@Override
	public long getItemId(int position) {
		// The row id is the snippet's own id rather than the position, though FullPapersList sets
		// the two equal.
		return m_fullPaperItems != null ? m_fullPaperItems.get(position).fullPaperItemId : 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(m_fullPaperItems != null){
			final int position_id = position;
			int imgFlag = ((FullPapersListSnippet) getItem(position)).imageflag;
			String paperName = ((FullPapersListSnippet) getItem(position)).paperName;
			final int paper_number = ((FullPapersListSnippet) getItem(position)).paperNumber;
			// Both flag branches below set the visibility of the icon and of the number, so a
			// recycled row drawn earlier with the other flag is switched over.
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.full_papers_list_items, null);
			}
			ImageView fullPapersIconImage = (ImageView) convertView.findViewById(R.id.full_papers_list_icon);
			TextView fullPapersNumber = (TextView) convertView.findViewById(R.id.full_paper_id);
			TextView paperNameDisplay = (TextView) convertView.findViewById(R.id.full_paper_name);
			if(paperName != null){
				paperNameDisplay.setText(paperName);
				if(imgFlag == 1){
					fullPapersNumber.setVisibility(View.GONE);
					int imgIconRes = ((FullPapersListSnippet) getItem(position)).imageRscId;
					fullPapersIconImage.setVisibility(View.VISIBLE);
						if(imgIconRes != 1){
							fullPapersIconImage.setImageResource(imgIconRes);
						}
				}
						else if(imgFlag == 0){
							fullPapersIconImage.setVisibility(View.GONE);
							int paperNumber = ((FullPapersListSnippet) getItem(position)).paperNumber;
							fullPapersNumber.setVisibility(View.VISIBLE);
							fullPapersNumber.setText(Integer.toString(paperNumber));
						}
			}
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Captured for each row: in FullPapersList, position 2 holds paper number 3,
					// so a click on that row starts the loader with 3.
					if(paper_number == 0){
						openTestListItem(position_id);
					}
					else
						openClassSelected(paper_number);
				}
			});
		}
		return convertView;
	}
	private void openClassSelected(int paper_number) {
		Intent intent = new Intent(m_activity, LoadFullPaperFromServer.class);
		intent.putExtra(FULLPAPERS_ADAPTER_MESSAGE, paper_number);
		m_activity.startActivity(intent);
	}
	private void openTestListItem(int position_id) {
	}
}
