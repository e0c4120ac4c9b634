// Stand-in for the Parse SDK class com.parse.ParseUser: the user signed in through ParseFacebookUtils.logIn.
package com.parse;

public class ParseUser {

	static ParseUser current;

	private final boolean isNew;

	ParseUser(boolean isNew) {
		this.isNew = isNew;
	}

	public static ParseUser getCurrentUser() {
		return current;
	}

	public static void logOut() {
		current = null;
		if (ParseFacebookUtils.session != null) {
			ParseFacebookUtils.session.close();
			ParseFacebookUtils.session = null;
		}
	}

	public boolean isNew() {
		return isNew;
	}
}
