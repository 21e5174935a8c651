// Stand-in for the Sina Weibo SDK 3.x openapi (not served): a Weibo user profile read from JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String idstr;
	public String screen_name;
	public String location;
	/** "m", "f" or "n". */
	public String gender;
	public String profile_image_url;

	/** Null when the text is not a JSON object. */
	public static User parse(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			User user = new User();
			user.idstr = json.optString("idstr", "");
			user.screen_name = json.optString("screen_name", "");
			user.location = json.optString("location", "");
			user.gender = json.optString("gender", "");
			user.profile_image_url = json.optString("profile_image_url", "");
			return user;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
