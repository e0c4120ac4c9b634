// Stand-in for the Google Analytics class com.google.android.gms.analytics.Tracker: keeps the screen names sent, sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final List<String> screenViews = new ArrayList<String>();
	private String screenName;

	Tracker() {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		// Records the screen name instead of sending, unlike the library.
		screenViews.add(screenName);
	}

	public List<String> getScreenViews() {
		return screenViews;
	}
}
