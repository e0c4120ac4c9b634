// Stand-in for the Parse SDK class com.parse.ParseFacebookUtils: signs in the account of /account.properties, nothing leaves the machine.
package com.parse;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;

import java.util.List;

public class ParseFacebookUtils {

	static Session session;
	private static boolean signedInBefore;

	public static Session getSession() {
		return session;
	}

	public static boolean isLinked(ParseUser user) {
		return user != null && user == ParseUser.current;
	}

	public static void finishAuthentication(int requestCode, int resultCode,
			Intent data) {
	}

	public static void logIn(List<String> permissions, Activity activity,
			LogInCallback callback) {
		session = new Session(permissions);
		ParseUser.current = new ParseUser(!signedInBefore);
		signedInBefore = true;
		// Calls back at once; the SDK first opens Facebook login.
		callback.done(ParseUser.current, null);
	}
}
