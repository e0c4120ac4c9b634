// Stand-in for the Facebook SDK 3 class com.facebook.widget.ProfilePictureView: keeps the profile id and shows a plain grey square.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {

	private String profileId;

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		// Only stores the id; the SDK view would also load that profile's picture.
		this.profileId = profileId;
	}
}
