/*
 * Adapts a list of DiscussionForumAnswersSnippet objects to ListView rows showing the answer text,
 * poster name, date and a Facebook profile picture. Each method guards against a null list;
 * getCount then returns 0, so the ListView asks for no rows. Row views are inflated once and then
 * reused through convertView.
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

public class DiscussionForumAnswersAdapter extends BaseAdapter {
	/**
	 * Held by reference and not copied; the owning activity builds a new adapter for each load.
	 */
	private ArrayList<DiscussionForumAnswersSnippet> m_discussion_answers_details;
	private Activity m_activity;
	
	/**
	 * DiscussionForumAnswers reads its question id extra under this same string.
	 */
	public static final String DISCUSSION_FORUM_ADAPTER_MESSAGE = "technologies.angular.bvms.chemistry.discussion_forum_adapter_message";
	
	public DiscussionForumAnswersAdapter( Activity activity, ArrayList<DiscussionForumAnswersSnippet> dicussionAnswersDetails)
	{
		m_activity = activity;
		m_discussion_answers_details = dicussionAnswersDetails;
	}

	@Override
	public int getCount() {
		int size=0;
		if(m_discussion_answers_details!=null)
		{
			size= m_discussion_answers_details.size();
		}
		
		return size;
		
	}

	@Override
	public Object getItem(int position) {
		Object obj;
		if(m_discussion_answers_details!=null)
		{
			// Positions come from the ListView and lie between 0 and getCount()-1.
			obj = m_discussion_answers_details.get(position);
		}
		else
		{
			obj=null;
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		long itemId;
		if(m_discussion_answers_details!=null)
		{
			// The row id is the server's forum answer id.
			itemId = m_discussion_answers_details.get(position).answser_posted_id;
		}
		else
		{
			itemId=0;
		}
		return itemId ;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(m_discussion_answers_details!=null)
		{
		// Each field is fetched through getItem and cast; the list holds only snippets, so the
		// cast cannot fail.
		final String answer_posted = ((DiscussionForumAnswersSnippet)(getItem(position))).answer_posted;
		final String answer_posted_by_name = ((DiscussionForumAnswersSnippet)(getItem(position))).answer_posted_by_name;
		final String answer_posted_date = ((DiscussionForumAnswersSnippet)(getItem(position))).answer_posted_date;
		int num_of_upvotes = ((DiscussionForumAnswersSnippet)(getItem(position))).num_of_upvotes;
		int num_of_downvotes = ((DiscussionForumAnswersSnippet)(getItem(position))).num_of_downvotes;
		final String facebookId = ((DiscussionForumAnswersSnippet)(getItem(position))).facebook_id;
		
		// Only the first use of a row inflates the layout; recycled rows are rebound below.
		if (convertView == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) m_activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mLayoutInflater.inflate(
					R.layout.discussion_forum_answers_list_items, null);
		}
		
		
		TextView txt_answer_posted = (TextView) convertView
				.findViewById(R.id.answer_posted);
		TextView txtView_user_name_posted_by = (TextView) convertView
				.findViewById(R.id.user_name_posted_by_answer);
		TextView txtView_answer_posted_date = (TextView) convertView
				.findViewById(R.id.answer_posted_date);
		final ProfilePictureView userProfilePictureView = (ProfilePictureView) convertView.findViewById(R.id.userProfilePicture_answer);

		// Rows are bound only when the answer text is non-null; the placeholder made for a null
		// server reply has empty strings, so it is bound as a blank row.
		if (answer_posted != null) {
			txt_answer_posted.setText(answer_posted);
			txtView_user_name_posted_by.setText(answer_posted_by_name);
			txtView_answer_posted_date.setText(answer_posted_date);
			// A non-null id is passed to ProfilePictureView to show that user's picture; a null id
			// hides the view.
			if(facebookId!=null)
			{
				userProfilePictureView.setProfileId(facebookId);
			}
			else
			{
			userProfilePictureView.setVisibility(View.GONE);
			}
			
		}
		}
		return convertView;
		
	}

}
