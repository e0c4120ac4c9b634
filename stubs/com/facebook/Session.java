// Stand-in for the Facebook SDK 3 class com.facebook.Session: an open session holding the permissions asked for at sign-in.
package com.facebook;

import java.util.List;

public class Session {

	private final List<String> permissions;
	/**
	 * A session here starts open, where an SDK session is created closed and opened by a login.
	 */
	private boolean opened = true;

	public Session(List<String> permissions) {
		this.permissions = permissions;
	}

	public boolean isOpened() {
		return opened;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void close() {
		opened = false;
	}
}
