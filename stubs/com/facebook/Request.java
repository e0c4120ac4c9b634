// Stand-in for the Facebook SDK 3 class com.facebook.Request: the me and friends requests, answered from /account.properties.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final GraphUserCallback meCallback;
	private final GraphUserListCallback friendsCallback;
	private Bundle parameters;

	private Request(Session session, GraphUserCallback meCallback,
			GraphUserListCallback friendsCallback) {
		this.session = session;
		this.meCallback = meCallback;
		this.friendsCallback = friendsCallback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback, null);
	}

	public static Request newMyFriendsRequest(Session session,
			GraphUserListCallback callback) {
		return new Request(session, null, callback);
	}

	/**
	 * The parameters are kept but never read, so every me request answers with all six fields
	 * below; the SDK sends them with the Graph request, where a fields parameter chooses what
	 * comes back.
	 */
	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	void complete() {
		if (session == null || !session.isOpened()) {
			Response failed = new Response(new FacebookRequestError(
					"The session is not open"));
			if (meCallback != null) {
				meCallback.onCompleted(null, failed);
			} else {
				friendsCallback.onCompleted(null, failed);
			}
			return;
		}
		Properties account = readAccount();
		Response ok = new Response(null);
		try {
			if (meCallback != null) {
				JSONObject me = new JSONObject()
						.put("id", account.getProperty("id"))
						.put("name", account.getProperty("name"))
						.put("location", new JSONObject().put("name", account.getProperty("city")))
						.put("gender", account.getProperty("gender"))
						.put("birthday", account.getProperty("birthday"))
						.put("email", account.getProperty("email"));
				meCallback.onCompleted(new GraphUser(me), ok);
			} else {
				List<GraphUser> friends = new ArrayList<GraphUser>();
				for (String pair : account.getProperty("friends", "").split(",")) {
					String[] idName = pair.split(":", 2);
					if (idName.length == 2) {
						friends.add(new GraphUser(new JSONObject()
								.put("id", idName[0].trim())
								.put("name", idName[1].trim())));
					}
				}
				friendsCallback.onCompleted(friends, ok);
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static Properties readAccount() {
		Properties account = new Properties();
		try {
			InputStream in = Request.class.getResourceAsStream("/account.properties");
			if (in == null) {
				throw new IOException("account.properties is not on the classpath");
			}
			account.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return account;
	}
}
