/*
 * Turns a passport HttpResponse into strings or filled result objects. Each parser goes through
 * json, so a body that isn't a JSON object reads as empty and yields nulls or defaults rather than
 * an exception. Errors follow one path: parseErrorCode takes the body's error field or builds a
 * code from the status, and parseStatus turns that code into a number.
 */
package com.lenovo.lsf.lenovoid.data2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the passport server's answers. Every body is a JSON object: a success carries the named
 * fields (for instance {"tgt":..,"ttl":..} or {"st":..}), a failure (any status but 200)
 * carries {"error":"USS-0nnn"}.
 */
public class ResultParser {

	private static JSONObject json(String text) {
		try {
			// Null text, or text that isn't a JSON object, yields an empty object, so every opt
			// lookup after it falls back to its default.
			return new JSONObject(text);
		} catch (JSONException | NullPointerException e) {
			return new JSONObject();
		}
	}

	private static String field(HttpResponse response, String name) {
		String value = json(response.getText()).optString(name);
		// optString gives "" for a missing field; that and an empty value both come back as null.
		return value.length() == 0 ? null : value;
	}

	public static String parseErrorCode(HttpResponse response) {
		String error = field(response, "error");
		// Without an error field the status is used: a 500 answer with no JSON gives "USS-0500".
		return error != null ? error : "USS-0" + response.statusCode;
	}

	/**
	 * 0 for HTTP 200, otherwise the number of the error code, or the HTTP status without one.
	 */
	public static int parseStatus(HttpResponse response) {
		if (response.statusCode == 200)
			return 0;
		try {
			// substring(4) drops "USS-", so "USS-0111" gives 111. A code with a letter, such as
			// "USS-C0200", fails to parse and the HTTP status is returned instead.
			return Integer.parseInt(parseErrorCode(response).substring(4));
		} catch (NumberFormatException e) {
			return response.statusCode;
		}
	}

	public static String parseTgt(HttpResponse response) {
		return field(response, "tgt");
	}

	public static String parseRenewedTgt(HttpResponse response) {
		return field(response, "tgt");
	}

	public static String parseBindResult(HttpResponse response) {
		return field(response, "tgt");
	}

	public static String parseSt(HttpResponse response) {
		return field(response, "st");
	}

	public static String parseMessage(HttpResponse response) {
		return field(response, "message");
	}

	public static LoginResultInfo parseLoginResult(HttpResponse response) {
		return parseThirdPartyLogin(response.getText(), new LoginResultInfo());
	}

	public static LoginResultInfo parseLoginError(HttpResponse response) {
		LoginResultInfo info = new LoginResultInfo();
		// errorFlag marks the info as failed, and the error code goes into its result data.
		info.errorFlag = true;
		info.setResultData(parseErrorCode(response));
		return info;
	}

	/**
	 * Fills tgt, ttl, userId, username, screenName and profileUrl; absent fields stay null.
	 */
	public static LoginResultInfo parseThirdPartyLogin(String body, LoginResultInfo info) {
		JSONObject json = json(body);
		info.setTgtData(json.optString("tgt", null));
		info.setTtl(json.optString("ttl", null));
		info.setUserId(json.optString("userId", null));
		info.setUsername(json.optString("username", null));
		info.setScreenName(json.optString("screenName", null));
		info.setProfileUrl(json.optString("profileUrl", null));
		return info;
	}

	public static UserAccount parseUserAccount(HttpResponse response, UserAccount account) {
		JSONObject json = json(response.getText());
		// A body without userId, including an unreadable one, marks the given account with
		// "USS-C0200" and leaves its other fields untouched.
		if (!json.has("userId")) {
			account.setRemark("USS-C0200");
			return account;
		}
		account.setUserId(json.optString("userId"));
		account.setUsername(json.optString("username", null));
		account.setVerified(json.optBoolean("verified"));
		account.setDeviceId(json.optString("deviceId", null));
		account.setLocation(json.optString("location", null));
		// Only a non-empty bindAccount creates a BindAccountInfo; AccountInfo reads its presence
		// as isBinded and its name as the phone number.
		if (json.optString("bindAccount").length() > 0) {
			BindAccountInfo bind = new BindAccountInfo();
			bind.setAccountName(json.optString("bindAccount"));
			account.setBindAccountInfo(bind);
		}
		return account;
	}

	public static UkiResult parseUserKeyInfo(HttpResponse response) {
		JSONObject json = json(response.getText());
		UkiResult result = new UkiResult();
		result.setUsername(json.optString("username", null));
		result.setGender(json.optString("gender", null));
		result.setNickname(json.optString("nickname", null));
		result.setFirstName(json.optString("firstName", null));
		result.setLastName(json.optString("lastName", null));
		result.setAddress(json.optString("address", null));
		result.setBirthday(json.optString("birthday", null));
		return result;
	}

	/**
	 * The avatar URL goes to the holder's value; its key stays free for an error code.
	 */
	public static void parseImageInfo(HttpResponse response, KeyValueHolder holder) {
		holder.setValue(field(response, "url"));
	}
}
