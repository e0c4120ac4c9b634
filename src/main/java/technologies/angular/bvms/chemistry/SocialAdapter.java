/*
 * Binds a list of SocialSnippet friend rows to list items that show each friend's name and
 * Facebook profile picture. A null list behaves as empty: zero count, null item and id 0.
 */
package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;

import java.util.ArrayList;

public class SocialAdapter extends BaseAdapter {

	private Activity m_activity;
	private ArrayList<SocialSnippet> m_friends_detail;

	public SocialAdapter(Activity activity, ArrayList<SocialSnippet> friendsDetail) {
		m_activity = activity;
		m_friends_detail = friendsDetail;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (m_friends_detail != null)
			count = m_friends_detail.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		return m_friends_detail != null ? m_friends_detail.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the snippet's social_friend_id, which SocialFragment numbers from 1, not the
		// list position.
		return m_friends_detail != null ? m_friends_detail.get(position).social_friend_id : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		String friendName;
		String friendFbId;
		if (m_friends_detail != null) {
			friendName = ((SocialSnippet) getItem(position)).friend_name;
			friendFbId = ((SocialSnippet) getItem(position)).friend_fb_id;
			// A recycled row is reused as it is; a new one is inflated from social_display_items
			// without a parent.
			if (vi == null) {
				LayoutInflater inflater = (LayoutInflater) m_activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.social_display_items, null);
			}

			TextView friendNameDisplay = (TextView) vi.findViewById(R.id.friend_name);
			ProfilePictureView friendProfilePic = (ProfilePictureView) vi.findViewById(R.id.friend_profile_pic);
			// Rows with a null or empty name are returned without text or picture being set. An
			// empty Facebook id hides the picture instead of loading one.
			if (friendName != null && !friendName.equals("")) {
				friendNameDisplay.setText(friendName);
				if(!"".equals(friendFbId)) {
				friendProfilePic.setProfileId(friendFbId);
				}
				else {
					friendProfilePic.setVisibility(View.GONE);
				}
			}
		}
		return vi;
	}

}
