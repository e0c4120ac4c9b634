/*
 * Binds a list of VideosSnippet objects to rows of the videos list. Each row shows "Lecture "
 * followed by the video id, the summary text, and a start button. The button opens VideoDisplay
 * with the video address as an extra. The constructor keeps the caller's list reference rather
 * than a copy.
 */
package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class VideosAdapter extends BaseAdapter {
	
	/**
	 * Intent extra key under which the video address is passed; the receiving screen must read the
	 * same key.
	 */
	public final static String VIDEO_ADAPTER_MESSAGE = "technologies.angular.bvms.chemistry.video_adapter_message";

	private Activity m_activity;
	private ArrayList<VideosSnippet> m_videos_details;

	public VideosAdapter(Activity activity, ArrayList<VideosSnippet> videoDetails) {
		this.m_activity = activity;
		this.m_videos_details = videoDetails;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (m_videos_details != null) {
			count = m_videos_details.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return m_videos_details != null ? m_videos_details.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the video id widened to long, or 0 when there is no list.
		return m_videos_details != null ? m_videos_details.get(position).m_videos_id : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (m_videos_details != null) {
			int videoId = ((VideosSnippet)getItem(position)).m_videos_id;
			String videoName = "Lecture ";
			videoName = videoName.concat(Integer.toString(videoId));
			final String videoAddress = ((VideosSnippet)getItem(position)).m_video_address;
			String videoSummary = ((VideosSnippet)getItem(position)).m_video_text; 
			// A recycled row is reused as is; a new row is inflated only when none is supplied.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.videos_list_items, null);
			}
			// setting up variables which display content of the list
			Button videoStartButton = (Button) convertView.findViewById(R.id.video_start_button);
			TextView videoNameDisplay = (TextView) convertView.findViewById(R.id.video_name);
			TextView videoSummaryText = (TextView) convertView.findViewById(R.id.video_summary_text);
			if (videoName != null) {
				videoNameDisplay.setText(videoName);
				videoSummaryText.setText(videoSummary);
				// The listener is replaced on every bind, so a recycled row's button opens the
				// address of the item it currently shows, captured in the final variable.
				videoStartButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Call method which is going to open an appropriate videos
						// after appropriate videos is clicked
						openClassSelected(videoAddress);
					}
				});	
			}
		}
		return convertView;
	}

	private void openClassSelected(String videoAddress) {
		Intent intent = new Intent(m_activity, VideoDisplay.class);
		intent.putExtra(VIDEO_ADAPTER_MESSAGE, videoAddress);
		m_activity.startActivity(intent);
	}
}
