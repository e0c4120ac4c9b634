// Stand-in for the Facebook SDK 3 class com.facebook.Response: carries only the error, null on success.
package com.facebook;

public class Response {

	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
