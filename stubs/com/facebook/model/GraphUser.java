// Stand-in for the Facebook SDK 3 type com.facebook.model.GraphUser: a user's JSON (id, name, location, birthday, ...).
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}

	public String getName() {
		return getInnerJSONObject().optString("name", null);
	}

	public String getBirthday() {
		return getInnerJSONObject().optString("birthday", null);
	}

	/**
	 * This gives a plain GraphObject, where the SDK returns a GraphPlace.
	 */
	public GraphObject getLocation() {
		JSONObject location = getInnerJSONObject().optJSONObject("location");
		return location == null ? null : new GraphObject(location);
	}
}
