// Stand-in for the Facebook SDK 3 class com.facebook.FacebookRequestError: a message only.
package com.facebook;

public class FacebookRequestError {

	private final String message;

	FacebookRequestError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
