/*
 * Client for a remote account and login service: each method packs device data, locale, app source
 * and the caller's arguments into a flat array of alternating parameter names and values, POSTs it
 * through HttpClient to one fixed server base, and turns the reply into a return value. Failures
 * come back as values, not exceptions. Methods returning int use negative codes (-201 when
 * DeviceInfo has no UUID, -202 when no ticket is cached, -203 when the request throws
 * ServerException); methods returning String or a result object use "USS-C..." codes or the
 * server's own error code. Methods that take no ticket argument read the ticket-granting ticket
 * cached in AccountDataStore under "TgtData" for the account, so a successful login must have
 * stored it before they can work.
 */
package com.lenovo.lsf.lenovoid.data2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.UserExtraInfo;
import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.utility.DeviceInfo;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.SignUtils;
import com.lenovo.lsf.lenovoid.utility.StringCipher;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods and no fields, so calls share no state here beyond what AccountDataStore
 * holds.
 */
public final class PassportApi {
	// Accounts containing '@' are e-mail addresses, everything else is treated as a phone number.
	private static String getLoginType(String account) {
		// The default covers a null account too, which therefore counts as "msisdn"; only a '@'
		// anywhere in the string switches to "email".
		String type = "msisdn";
		if (null != account && account.contains("@")) {
			type = "email";
		}
		return type;
	}

	/**
	 * Returns the int from HttpClient.getResultCode on a completed request, -201 before any
	 * request when there is no device UUID, and -203 when the request throws ServerException.
	 */
	public static int registerAccount(Context context, String account,
			String pwd, String encryptToken, String captcha, String regLocation) {
		String deviceId = DeviceInfo.getUuid(context);
		// The UUID is checked before anything is built, so without it no request is sent at all.
		if (deviceId == null) {
			return -201;
		}
		String loginTypeStr = getLoginType(account);

		// Entries must stay in name, value order: one missing value shifts every later pair onto
		// the wrong name. The encrypted token goes under "t" and the captcha under "c".
		String[] datas = { "lang",
				DeviceInfo.getLocale(context),
				"source",
				DeviceInfo.getAppInfo(context),
				"deviceidtype",
				DeviceInfo.getDeviceIdType(context),
				"deviceid",
				deviceId,
				"devicecategory",
				DeviceInfo.getDeviceCategory(),
				"devicevendor",
				DeviceInfo.getManufacturer(),
				"devicefamily",
				DeviceInfo.getDeviceFamily(),
				"devicemodel",
				DeviceInfo.getModel(),
				"osversion",
				DeviceInfo.getOsVersion(),
				"getcode", "n",
				"t", encryptToken,
				"c", captcha,
				"reglocation",
				regLocation, "password", pwd,
				"imsi",
				DeviceInfo.getSubscriberId(context) };
		// The login type and the account travel in the query string as one name/value pair, while
		// the password and device data go in the form body.
		String api = "accounts/1.2/user/newdevice"
				+ "?"
				+ HttpClient.buildQuery(new String[] { loginTypeStr, account });
		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-Type",
				"application/x-www-form-urlencoded");
		HttpResponse response = null;
		try {
			response = HttpClient.requestSecure(context, RequestType.POST,
					"https://passport.example/",
					api, datas, header);
		} catch (ServerException e) {
			Logger.error("LenovoIdServerApi", "registerAccount", e);
			return -203;
		}
		// Reached only when requestSecure returned, since the catch above returns early.
		return HttpClient.getResultCode(response);
	}

	/**
	 * The result is either a ticket or an error code in one String: "USS-C0201" means no UUID,
	 * "USS-C0250" or "USS-C0203" a failed request, "USS-C0200" a 200 reply whose ticket could not
	 * be parsed, and any other non-200 reply gives the code from HttpClient.getErrorCode.
	 */
	public static String getTgtData(Context context, String account, String pwd) {
		String deviceId = DeviceInfo.getUuid(context);
		if (deviceId == null) {
			return "USS-C0201";
		}
		String loginType = getLoginType(account);
		HttpResponse response = null;
		String[] parms = {
				"lang",
				DeviceInfo.getLocale(context),
				"source",
				DeviceInfo.getAppInfo(context),
				"deviceidtype",
				DeviceInfo.getDeviceIdType(context),
				"deviceid",
				deviceId,
				"devicecategory",
				DeviceInfo.getDeviceCategory(),
				"devicevendor",
				DeviceInfo.getManufacturer(),
				"devicefamily",
				DeviceInfo.getDeviceFamily(),
				"devicemodel",
				DeviceInfo.getModel(),
				"osversion",
				DeviceInfo.getOsVersion(),
				"osname",
				"Android",
				"password", pwd,
				"imsi",
				DeviceInfo.getSubscriberId(context) };
		String url = "authen/1.2/tgt/user/get"
				+ "?"
				+ HttpClient.buildQuery(new String[] { loginType, account });

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type",
				"application/x-www-form-urlencoded");
		try {
			response = HttpClient.requestSecure(context, RequestType.POST,
					"https://passport.example/",
					url, parms, headers);
		} catch (ServerException e) {
			Logger.error("LenovoIdServerApi", "getTgtData", e);
			Logger.debug("LenovoIdServerApi", "getTgtData error:"
					+ e.getType());
			// Only a ServerException of type 1 is reported as "USS-C0250"; every other type
			// becomes "USS-C0203".
			if (e.getType() == 1)
				return "USS-C0250";
			return "USS-C0203";
		}

		// response cannot be null here because the catch returns; a 200 reply is parsed for the
		// ticket, anything else for an error code.
		if (response.statusCode == 200) {
			String tgt = ResultParser.parseTgt(response);
			if (tgt == null) {
				return "USS-C0200";
			}
			return tgt;
		}

		return HttpClient.getErrorCode(response);
	}

	/**
	 * Binds a third-party identity to the account, authenticated with both the password and the
	 * ticket sent as "lpsutgt". verifyCode must not be null, since equals is called on it before
	 * anything is sent.
	 */
	public static String bindThirdPartyAccount(Context context, String account,
			String pwd, String appKey, String thirdPartyName, String tgt,
			String realm, String verifyCode) {
		String[] datas;
		String deviceId = DeviceInfo.getUuid(context);
		if (deviceId == null) {
			return "USS-C0201";
		}
		String loginType = getLoginType(account);

		String source = DeviceInfo.getAppInfo(context);
		String deviceIdTye = DeviceInfo.getDeviceIdType(context);
		String deviceCategory = DeviceInfo.getDeviceCategory();
		String deviceVendor = DeviceInfo.getManufacturer();
		String deviceFamily = DeviceInfo.getDeviceFamily();
		String deviceModel = DeviceInfo.getModel();

		// The literal "unknow" means no code was given, so the "verifyCode" pair is left out of
		// the body; any other value is sent under "verifyCode" with the other pairs unchanged.
		if (verifyCode.equals("unknow")) {
			datas = new String[] { "password", pwd,
					"thirdpartyname", thirdPartyName, "appkey",
					appKey, "deviceid", deviceId, "deviceidtype",
					deviceIdTye, "devicecategory", deviceCategory, "devicemodel",
					deviceModel, "devicevendor", deviceVendor,
					"devicefamily", deviceFamily,
					"source", source,
					"lpsutgt", tgt, "realm", realm };
		} else {
			datas = new String[] { "password", pwd,
					"thirdpartyname", thirdPartyName, "appkey",
					appKey, "deviceid", deviceId, "deviceidtype",
					deviceIdTye, "devicecategory", deviceCategory, "devicemodel",
					deviceModel, "devicevendor", deviceVendor,
					"devicefamily", deviceFamily,
					"source", source,
					"lpsutgt", tgt, "realm", realm, "verifyCode",
					verifyCode };
		}

		String api = "user/account/thirdParty/thirdLoginBind" + "?"
				+ HttpClient.buildQuery(new String[] { loginType, account });
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type",
				"application/x-www-form-urlencoded");

		HttpResponse response = null;
		try {
			response = HttpClient.requestSecure(context, RequestType.POST,
					"https://passport.example/",
					api, datas, headers);
		} catch (ServerException e) {
			Logger.error("LenovoIdServerApi", "bindingThirdPartyAccount",
					e);
			return "USS-C0203";
		}
		String result = null;

		// A 200 reply yields the parsed bind result, or "USS-C0200" when the parser returns null;
		// other statuses go through ResultParser.parseErrorCode, not HttpClient.getErrorCode as in
		// getTgtData.
		if (response.statusCode == 200) {
			result = ResultParser.parseBindResult(response);
			if (result == null)
				result = "USS-C0200";
		} else {
			result = ResultParser.parseErrorCode(response);
		}
		return result;
	}
	
	/**
	 * Same result handling as bindThirdPartyAccount, but the third-party side is proved by OAuth
	 * access and refresh tokens plus a version string, and the body also sets "regist" to "1". No
	 * "realm" or verify code is sent.
	 */
	public static String bindThirdPartyOAuthAccount(Context context, String account,
			String pwd, String appKey, String accessToken,String refreshToken,
			String oauthVersion,String thirdPartyName,String thirdDesc) {
		String deviceId = DeviceInfo.getUuid(context);
		if (deviceId == null) {
			return "USS-C0201";
		}
		String loginType = getLoginType(account);
		// A null thirdDesc is sent as an empty string, so the "thirddesc" pair is always present
		// in the body.
		String[] datas = { 
				"lang",
				DeviceInfo.getLocale(context),
				"source",
				DeviceInfo.getAppInfo(context),
				"deviceidtype",
				DeviceInfo.getDeviceIdType(context),
				"deviceid",
				deviceId,
				"devicecategory",
				DeviceInfo.getDeviceCategory(),
				"devicevendor",
				DeviceInfo.getManufacturer(),
				"devicefamily",
				DeviceInfo.getDeviceFamily(),
				"devicemodel",
				DeviceInfo.getModel(),
				"imsi",
				DeviceInfo.getSubscriberId(context),
				"password", pwd,
				"thirdpartyname", thirdPartyName,
				"appkey", appKey,
				"accesstoken", accessToken,
				"refreshtoken", refreshToken,
				"oauthversion", oauthVersion,
				"regist", "1",
				"thirddesc", thirdDesc == null ? "" : thirdDesc};
		String api = "authenthird/1.0/thirdLoginBind" + "?" 
				+ HttpClient.buildQuery(new String[]{loginType, account});
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type",
				"application/x-www-form-urlencoded");	
		HttpResponse response = null;
		try {
			response = HttpClient.requestSecure(context, RequestType.POST, "https://passport.example/",
					api, datas, headers);
		} catch (ServerException e) {
			Logger.error("LenovoIdServerApi", "bindingThirdPartyAccount", e);
			return "USS-C0203";
		}
		String result = null;
		if (response.statusCode == 200) {
			result = ResultParser.parseBindResult(response);
			if (null == result)
				result = "USS-C0200";
		} else {
			result = ResultParser.parseErrorCode(response);
		}
		return result;
	}

	/**
	 * The code is preset to "USS-C0201" so the early return for a missing UUID needs no extra
	 * step.
	 */
	public static LoginResultInfo getTgtByThirdParty(Context context,
			String accessToken, String appKey, String thirdPartyName) {
		LoginResultInfo result = new LoginResultInfo();
		result.setResultData("USS-C0201");
		String deviceId = DeviceInfo.getUuid(context);
		if (deviceId == null) {
			return result;
		}
		String lang = DeviceInfo.getLocale(context);
		String source = DeviceInfo.getAppInfo(context);
		String deviceIdTye = DeviceInfo.getDeviceIdType(context);
		String deviceCategory = DeviceInfo.getDeviceCategory();
		String deviceVendor = DeviceInfo.getManufacturer();
		String deviceFamily = DeviceInfo.getDeviceFamily();
		String deviceModel = DeviceInfo.getModel();
		String osVersion = DeviceInfo.getOsVersion();
		String sdkVersion = DeviceInfo.getVersionName(context);
		String imsi = DeviceInfo.getSubscriberId(context);

		String[] parms = {
				"thirdpartyname", thirdPartyName,
				"source", source,
				"deviceidtype",
				deviceIdTye,
				"deviceid",
				deviceId,
				"devicecategory",
				deviceCategory,
				"devicevendor",
				deviceVendor,
				"devicefamily",
				deviceFamily,
				"devicemodel",
				deviceModel,
				"lang", lang,
				"osversion",
				osVersion,
				"sdkversion",
				sdkVersion, "appkey", appKey, "accesstoken", accessToken, "imsi",
				imsi};
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type",
				"application/x-www-form-urlencoded");
		HttpResponse response = null;
		try {
			// Unlike the password-based logins above, this call goes through HttpClient.request
			// rather than requestSecure.
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					"authenthird/1.0/tgt/getTgtRegBind", parms, headers);
		} catch (ServerException e) {
			Logger.error("LenovoIdServerApi", "thirdSsoLoginAndBind", e);
			result.setResultData("USS-C0203");
			return result;
		}
		int statusCode = response.statusCode;
		if (statusCode == 200) {
			// The parser's return value replaces the preset object, so the "USS-C0201" preset does
			// not survive a 200 reply.
			result = ResultParser.parseLoginResult(response);

			// resultData becomes the ticket only when both the ticket and its TTL were parsed; if
			// either is missing the caller sees "USS-C0200", even though the other may already be
			// set on the object.
			if ((result.getTgtData() != null) && (result.getTtl() != null)) {
				result.setResultData(result.getTgtData());
			} else {
				result.setResultData("USS-C0200");
			}
		} else {
			result = ResultParser.parseLoginError(response);
			if (TextUtils.isEmpty(result.getResultData())) {
				// The server's error code is kept; only empty parsed data falls back to "USS-0"
				// plus the HTTP status. For example, a 401 then becomes "USS-0401".
				result.setResultData("USS-0" + statusCode);
			}
		}
		return result;
	}

	/**
	 * Parameter names here are camelCase ("accessToken", "deviceId", "openId"), unlike the
	 * lower-case names of getTgtByThirdParty; the server matches them by exact spelling.
	 */
	public static LoginResultInfo loginByThirdParty(Context context,
			String accessToken, String appKey, String thirdPartyName,
			String realm, String openId) {
		LoginResultInfo result = new LoginResultInfo();
		result.setResultData("USS-C0201");
		String deviceId = DeviceInfo.getUuid(context);
		if (deviceId == null) {
			return result;
		}
		DeviceInfo.getLocale(context);
		String source = DeviceInfo.getAppInfo(context);
		String deviceIdTye = DeviceInfo.getDeviceIdType(context);
		String deviceCategory = DeviceInfo.getDeviceCategory();
		String deviceVendor = DeviceInfo.getManufacturer();
		String deviceFamily = DeviceInfo.getDeviceFamily();
		String deviceModel = DeviceInfo.getModel();
		String osVersion = DeviceInfo.getOsVersion();

		String[] parms = {
				"accessToken", accessToken,
				"thirdPartyName", thirdPartyName,
				"realm", realm,
				"deviceId", deviceId,
				"deviceidType",
				deviceIdTye,
				"deviceCategory",
				deviceCategory,
				"deviceVendor",
				deviceVendor,
				"deviceFamily",
				deviceFamily,
				"deviceModel",
				deviceModel,
				"appKey", appKey,
				"source", source,
				"osversion",
				osVersion, "openId", openId
				};
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type",
				"application/x-www-form-urlencoded");
		HttpResponse response = null;
		try {
			response = HttpClient.request(context, RequestType.POST, "https://passport.example/",
					"user/account/thirdParty/loginByThirdParty", parms, headers);
		} catch (ServerException e) {
			Logger.error("LenovoIdServerApi", "thirdSsoLoginAndBind", e);
			result.setResultData("USS-C0203");
			return result;
		}
		int statusCode = response.statusCode;
		if (statusCode == 200) {
			Logger.debug("LenovoIdServerApi", "loginByThirdParty:"+response.getText());
			// The parser receives the preset object and may return null, which is replaced with a
			// fresh object carrying "USS-C0200".
			result = ResultParser.parseThirdPartyLogin(response.getText(), result);
			if (null == result || result.getTgtData() == null || result.getTtl() == null) {
				if (null == result)
					result = new LoginResultInfo();
				result.setResultData("USS-C0200");
			} else
				result.setResultData(result.getTgtData());
		} else {
			// An empty error code leaves resultData at the preset "USS-C0201"; only a non-empty
			// code overwrites it.
			String errorCode = ResultParser.parseErrorCode(response);
			Logger.debug("LenovoIdServerApi", "errorCode:"+errorCode);
			if (!TextUtils.isEmpty(errorCode))
				result.setResultData(errorCode);
		}

		return result;
	}

	/**
	 * Renews the cached ticket for the account and returns the renewed ticket, "USS-C0202" when
	 * none is cached, or an error code. The new ticket is not written back to AccountDataStore
	 * here, so the caller must store it.
	 */
	public static String renewTgt(Context context, String account) {
		String tgtData = AccountDataStore.getInstance().getCachedValue(context, "TgtData", account);

		if (tgtData == null) {
			return "USS-C0202";
		}

		String lang = DeviceInfo.getLocale(context);
		String source = DeviceInfo.getAppInfo(context);
		String[] datas = { "source",
				source, "lang", lang,
				"lpsutgt", tgtData };

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type",
				"application/x-www-form-urlencoded");
		HttpResponse response = null;
		try {
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					"authen/1.2/tgt/renew", datas, headers);
		} catch (ServerException e) {
			Logger.error("LenovoIdServerApi", "getNewTgtData", e);
			return "USS-C0203";
		}
		String result = null;
		// A 200 reply whose renewed ticket cannot be parsed is reported as "USS-C0200", the same
		// code the other parse failures use.
		if (response.statusCode == 200) {
			result = ResultParser.parseRenewedTgt(response);
			if (result == null) {
				result = "USS-C0200";
			}

		} else
			result = HttpClient.getErrorCode(response);
		return result;
	}

	/**
	 * Gets a service ticket for the realm, tying it to the calling package's name, signature and
	 * app name. Takes the ticket from the caller rather than from the cache; a null ticket returns
	 * "USS-C0202" without a request.
	 */
	public static String getStCredentialByServer(Context context, String realm,
			String tgt, String packageName, String packageSign, String appName) {
		if (tgt == null) {
			return "USS-C0202";
		}
		String source = DeviceInfo.getAppInfo(context);
		String lang = DeviceInfo.getLocale(context);
		String[] data = {
				"source", source,
				"lang", lang,
				"lpsutgt", tgt,
				"realm", realm,
				"packagename",
				packageName,
				"packagesign",
				packageSign,
				"appname", appName };
		HttpResponse response = null;
		try {
			// A null header map is passed here, so no Content-Type is added by this method, unlike
			// the calls that build one.
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					"authen/1.2/st/getbycredential",
					data, null);
		} catch (ServerException e1) {
			Logger.error("LenovoIdServerApi", "getStCredentialByServer",
					e1);
			return "USS-C0203";
		}
		String stData = null;
		if (response.statusCode == 200) {
			stData = ResultParser.parseSt(response);
			// isEmpty catches both a null and an empty parsed ticket, so either becomes
			// "USS-C0200".
			if (TextUtils.isEmpty(stData)) {
				stData = "USS-C0200";
			}
		} else {
			stData = HttpClient.getErrorCode(response);
		}
		return stData;
	}

	/**
	 * Same request and result handling as getStCredentialByServer without the package fields, but
	 * the ticket comes from the cache under "TgtData" for the account.
	 */
	public static String getStData(Context context, String realm, String account) {
		String tgtData = AccountDataStore.getInstance().getCachedValue(context,
				"TgtData", account);
		if (tgtData == null) {
			return "USS-C0202";
		}

		String source = DeviceInfo.getAppInfo(context);
		String lang = DeviceInfo.getLocale(context);
		String[] data = {
				"source", source,
				"lang", lang,
				"lpsutgt", tgtData,
				"realm", realm };

		HttpResponse response = null;
		try {
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					"authen/1.2/st/get", data, null);
		} catch (ServerException e1) {
			Logger.error("LenovoIdServerApi", "getStData", e1);
			return "USS-C0203";
		}
		String stData = null;
		if (response.statusCode == 200) {
			stData = ResultParser.parseSt(response);
			if (TextUtils.isEmpty(stData)) {
				stData = "USS-C0200";
			}
		} else {
			stData = HttpClient.getErrorCode(response);
		}
		return stData;
	}

	/**
	 * Changes the password by sending the current and new one; no device UUID is needed, so the
	 * only local failure code is -203.
	 */
	public static int changePassword(Context context, String pwd,
			String newPwd, String account) {
		String loginType = getLoginType(account);
		String source = DeviceInfo.getAppInfo(context);
		String lang = DeviceInfo.getLocale(context);
		String[] datas = { "source",
				source, "lang", lang,
				"password", pwd,
				"newpassword", newPwd };
		String api = "accounts/1.2/passwd/modify"
				+ "?"
				+ HttpClient.buildQuery(new String[] { loginType, account });
		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-Type",
				"application/x-www-form-urlencoded");
		HttpResponse response = null;
		try {
			response = HttpClient.requestSecure(context, RequestType.POST,
					"https://passport.example/",
					api, datas, header);
		} catch (ServerException e) {
			Logger.error("LenovoIdServerApi", "setPasswdInfo", e);
			return -203;
		}

		return HttpClient.getResultCode(response);
	}

	/**
	 * Errors are reported in the remark field of the returned object rather than by a null return.
	 * On 200 the parser fills the object passed to it, and its return value becomes the result.
	 */
	public static UserAccount getUserInfoByToken(Context context, String lpsust,
			String realm) {
		String lang = DeviceInfo.getLocale(context);

		String[] datas = {
				"lang",
				lang, "realm",
				realm,
				"lpsust",
				lpsust
				};

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type",
				"application/x-www-form-urlencoded");
		UserAccount userInfo = new UserAccount();
		HttpResponse response = null;
		try {
			// The header map built above is not passed; the request goes out with null headers.
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					"verifyst/1.2/getuserinfo", datas,
					null);
		} catch (ServerException e1) {
			Logger.error("LenovoIdServerApi", "getUserInfoByToken", e1);
			userInfo.setRemark("USS-C0203");
			return userInfo;
		}
		if (response.statusCode == 200) {
			userInfo = ResultParser.parseUserAccount(response, userInfo);
		} else {
			// An empty parsed error code becomes "USS-C0200"; otherwise the server's code is kept
			// as the remark.
			String reErrString = ResultParser.parseErrorCode(response);
			if (TextUtils.isEmpty(reErrString)) {
				userInfo.setRemark("USS-C0200");
			} else {
				userInfo.setRemark(reErrString);
			}
		}
		return userInfo;
	}

	/**
	 * A non-null tgt argument takes precedence; only a null one falls back to the cached ticket,
	 * and when both are null the remark is "USS-C0202" with no request made.
	 */
	public static UserAccount getUserInfoByTgt(Context context,
			String account, String tgt) {
		UserAccount userInfo = new UserAccount();

		if (tgt == null) {
			tgt = AccountDataStore.getInstance().getCachedValue(context, "TgtData", account);
		}
		if (tgt == null) {
			userInfo.setRemark("USS-C0202");
			return userInfo;
		}

		String source = DeviceInfo.getAppInfo(context);
		String lang = DeviceInfo.getLocale(context);
		String[] data = {
				"source", source,
				"lang", lang,
				"lpsutgt", tgt };

		HttpResponse response = null;
		try {
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					"autheninfo/1.2/getuserinfobytgt",
					data, null);
		} catch (ServerException e1) {
			Logger.error("LenovoIdServerApi", "getUserInfoByTgt", e1);
			userInfo.setRemark("USS-C0203");
			return userInfo;
		}
		if (response.statusCode == 200) {
			userInfo = ResultParser.parseUserAccount(response, userInfo);
		} else {
			String reErrString = ResultParser.parseErrorCode(response);
			Logger.debug("LenovoIdServerApi", "getUserInfoByTgt error = " + reErrString);
			if (TextUtils.isEmpty(reErrString)) {
				userInfo.setRemark("USS-C0200");
			} else {
				userInfo.setRemark(reErrString);
			}
		}
		return userInfo;
	}

	/**
	 * Ends the session for the given ticket and returns the result code, or -203 when the request
	 * throws. The ticket is passed through unchecked, so a null one is sent as is.
	 */
	public static int logout(Context context, String lpsutgt) {
		String source = DeviceInfo.getAppInfo(context);
		String lang = DeviceInfo.getLocale(context);
		String[] data = {
				"source", source,
				"lang", lang,
				"lpsutgt", lpsutgt };
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type",
				"application/x-www-form-urlencoded");
		HttpResponse res = null;
		try {
			res = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					"authen/1.2/clientlogout", data, headers);
		} catch (ServerException e) {
			Logger.error("LenovoIdServerApi", "logout", e);
			return -203;
		}
		return HttpClient.getResultCode(res);
	}

	/**
	 * Returns null for every failure: a thrown ServerException, a non-200 status or a null body.
	 * Otherwise the bytes are decoded with Drawable.createFromStream and its result is returned
	 * unchanged.
	 */
	public static Drawable getCaptchaImage(Context context, String t) {
		String source = DeviceInfo.getAppInfo(context);
		String lang = DeviceInfo.getLocale(context);
		String[] data = {
				"source", source,
				"lang", lang,
				"t", t };
		HttpResponse response = null;
		try {
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					"capt/1.2/getimage", data, null);

			if (response.statusCode == 200) {
				byte[] imgByte = response.getBytes();
				if (imgByte != null) {
					ByteArrayInputStream bais = new ByteArrayInputStream(
							imgByte);
					return Drawable.createFromStream(bais, "");
				}
			}
		} catch (ServerException e) {
			Logger.error("LenovoIdServerApi", "captGetImage", e);
		}
		return null;
	}

	/**
	 * Sets a new password using a verification code instead of the old password; "type" is fixed
	 * to "2" and the area code goes in the body while the account goes in the query string.
	 */
	public static int modifyPassword(Context context, String account,
			String verifyCode, String pwd, String areaCode) {
		String deviceId = DeviceInfo.getUuid(context);
		if (deviceId == null) {
			return -201;
		}
		String loginType = getLoginType(account);
		String locale = DeviceInfo.getLocale(context);
		String source = DeviceInfo.getAppInfo(context);

		String[] datas = { "type", "2",
				"verifycode", verifyCode,
				"password", pwd,
				"deviceidtype",
				DeviceInfo.getDeviceIdType(context),
				"deviceid",
				deviceId, "source", source,
				"areacode", areaCode,
				"osVersion",
				DeviceInfo.getOsVersion(),
				"lang", locale };

		String api = "accounts/1.4/mpwd"
				+ "?"
				+ HttpClient.buildQuery(new String[] { loginType, account });
		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-Type",
				"application/x-www-form-urlencoded");
		HttpResponse response = null;
		try {
			response = HttpClient.requestSecure(context, RequestType.POST,
					"https://passport.example/",
					api, datas, header);
		} catch (ServerException e) {
			Logger.error("LenovoIdServerApi", "modifyPassword", e);
			return -203;
		}
		return HttpClient.getResultCode(response);
	}

	/**
	 * account must not be null. When it starts with '+' it must have at least three characters:
	 * for "+44123456" the first three characters "+44" become the area code and "123456" is what
	 * gets classified and sent.
	 */
	public static SafeString getRegisterSmsCode(Context context, String account,String serialKey,String code) {
		String areaCode = "";
		
		// A leading '+' marks a three-character area code prefix.
		if (account.startsWith("+")){
			areaCode = account.substring(0, 3);
			account = account.substring(3, account.length());
		}
		String loginType = getLoginType(account);
		String locale = DeviceInfo.getLocale(context);
		String manufacturer = DeviceInfo.getManufacturer();

		// "type" is fixed to "1" here; getVerifyCode sends to the same endpoint with a
		// caller-chosen type.
		String[] datas = { "type", "1",
				"lang", locale, "areacode", areaCode,
				"devicevendor", manufacturer, "serialKey", serialKey,
				"code", code };

		String api = "accounts/1.4/sendSmsCode"+"?"
							+ HttpClient.buildQuery(new String[]{loginType, account});
		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-Type",
				"application/x-www-form-urlencoded");
		HttpResponse response = null;
		try {
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					api, datas, header);
		} catch (ServerException e) {

			// A failed request gives the empty constant of the return type instead of a numeric
			// code.
			Logger.info("LenovoIdServerApi", "getRegistByPhoneVC", e);
			return SafeString.EMPTY;
		}
		// When no message can be parsed, the HTTP status is returned as text, so a 500 reply gives
		// "500".
		String mess = ResultParser.parseMessage(response);
		int status = response.statusCode;
		if (TextUtils.isEmpty(mess)) {
			mess = Integer.toString(status);
		}
		return SafeString.of(mess);

	}
	
	/**
	 * Checks a received code against the account with "type" fixed to "4"; returns the result code
	 * or -203 when the request throws.
	 */
	public static int  validateVerifyCode(Context context, String account, String verifyCode, String areaCode) {
		
		String loginType = getLoginType(account);
		String[] datas = { "type", "4",
				"code", verifyCode, "areacode", areaCode
				};
		

		String api = "accounts/1.4/verifySendCode"+"?"
							+ HttpClient.buildQuery(new String[]{loginType, account});
		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-Type",
				"application/x-www-form-urlencoded");
		HttpResponse response = null;
		try {
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					api, datas, header);
		} catch (ServerException e) {

			Logger.info("LenovoIdServerApi", "ValidVerifyCode", e);
			return -203;
		}
		return HttpClient.getResultCode(response);
	}

	/**
	 * Both the old and new account go in the form body under "oaccount" and "naccount", so unlike
	 * most account calls the endpoint gets no query string.
	 */
	public static int changeAccount(Context context, String oldAccount, String password,
			String oldAreaCode, String newAccount, String newCode,
			String newAreaCode) {
		String deviceId = DeviceInfo.getUuid(context);
		if (deviceId == null) {
			return -201;
		}
		String locale = DeviceInfo.getLocale(context);
		String source = DeviceInfo.getAppInfo(context);
		// Swapping the two accounts would change the wrong account.
		String[] datas = { "oaccount",
				oldAccount,
				"naccount",
				newAccount,
				"password",
				password,
				"ncode",
				newCode,
				"oareacode",
				oldAreaCode,
				"nareacode",
				newAreaCode,
				"deviceidtype",
				DeviceInfo.getDeviceIdType(context),
				"deviceid",
				deviceId, "source", source,
				"lang", locale,
				"osversion",
				DeviceInfo.getOsVersion() };
		String api = "accounts/1.4/changeAccount";

		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-Type",
				"application/x-www-form-urlencoded");
		HttpResponse response = null;
		try {
			response = HttpClient.requestSecure(context, RequestType.POST,"https://passport.example/",
					api, datas, header);
		} catch (ServerException e) {
			Logger.info("LenovoIdServerApi", "changeAccount", e);
			return -203;
		}
		return HttpClient.getResultCode(response);

	}

	/**
	 * Adds a second account to the one identified by the ticket, proved by the code sent as
	 * "ascode"; returns -201, -203 or the server's result code.
	 */
	public static int bindAccount(Context context, String lpsutgt, String asaccount,
			String ascode, String asaccountAreaCode) {
		String deviceId = DeviceInfo.getUuid(context);
		if (deviceId == null) {
			return -201;
		}
		String locale = DeviceInfo.getLocale(context);
		String source = DeviceInfo.getAppInfo(context);
		String[] datas = { "lpsutgt",
				lpsutgt,
				"asaccount", asaccount,
				"ascode", ascode,
				"deviceidtype",
				DeviceInfo.getDeviceIdType(context),
				"deviceid",
				deviceId,
				"source",
				source,
				"areacode",
				asaccountAreaCode,
				"lang",
				locale,
				"osversion",
				DeviceInfo.getOsVersion()};
		String api = "accounts/1.4/bindAccount";

		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-Type",
				"application/x-www-form-urlencoded");
		HttpResponse response = null;
		try {
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					api, datas, header);
		} catch (ServerException e) {
			Logger.info("LenovoIdServerApi", "bindAccount", e);
			return -203;
		}
		return HttpClient.getResultCode(response);
	}

	/**
	 * Registers or logs in by phone and code and returns a ticket or an error code, handled as in
	 * getTgtData. A leading '+' drops the first three characters of phone, so "+44123456" is sent
	 * as "123456", while the area code is sent only from the areaCode argument.
	 */
	public static String regLogin(Context context,
			String phone, String code, String areaCode, String regLocation,
			String password) {
		if (phone.startsWith("+")){
			phone = phone.substring(3, phone.length());
		}
		String deviceId = DeviceInfo.getUuid(context);
		if (deviceId == null) {
			return "USS-C0201";
		}
		String loginType = getLoginType(phone);
		String locale = DeviceInfo.getLocale(context);
		String source = DeviceInfo.getAppInfo(context);
		String deviceIdType = DeviceInfo.getDeviceIdType(context);
		String deviceCategory = DeviceInfo.getDeviceCategory();
		String deviceVendor = DeviceInfo.getManufacturer();
		String deviceFamily = DeviceInfo.getDeviceFamily();
		String deviceModel = DeviceInfo.getModel();
		String osVersion = DeviceInfo.getOsVersion();
		String imsi = DeviceInfo.getSubscriberId(context);
		
		String[] datas = {"lang", locale, "code", code, 
				"source", source,
				"deviceidtype", deviceIdType,
				"deviceid", deviceId,
				"devicecategory", deviceCategory,
				"devicevendor", deviceVendor,
				"devicefamily", deviceFamily,
				"devicemodel", deviceModel,
				"osversion", osVersion,
				"imsi", imsi,
				"areacode", areaCode,
				"reglocation", regLocation,
				"password", password };
		String api = "accounts/1.4/regLogin"
				+ "?"
				+ HttpClient.buildQuery(new String[] { loginType, phone });
		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-Type",
				"application/x-www-form-urlencoded");
		HttpResponse response = null;
		try {
			response = HttpClient.requestSecure(context, RequestType.POST,
					"https://passport.example/",
					api, datas, header);
			Logger.info("LenovoIdServerApi", "regLogin:"+response.getText());
		} catch (ServerException e) {
			Logger.info("LenovoIdServerApi", "regLogin", e);
			return "USS-C0203";
		}
		String result = null;
		if (response.statusCode == 200) {
			result = ResultParser.parseTgt(response);
			if (null == result)
				result = "USS-C0200";
		} else {
			result = HttpClient.getErrorCode(response);
			Logger.info("LenovoIdServerApi", "regLogin failed: "+result);
		}
		return result;
	}
	
	/**
	 * Returns true only when the parsed status is 103; every other status and every
	 * ServerException give false. The sign hashes the account exactly as given, without the
	 * lower-casing isAccountExist applies.
	 */
	public static boolean isAccountCanUse(Context context, String account) {
		String loginType = getLoginType(account);
		boolean canUse = false;
		String api = "accounts/1.4/getIsExistBtName"
				+ "?"
				+ HttpClient.buildQuery(new String[]{loginType, account});
		
		// The signature covers the account followed by a fixed string, so it has to be computed
		// from the same account text that goes into the query.
		String[] datas = {"sign", 
				SignUtils.getInstance().hash(account+"SIGN_SALT_PLACEHOLDER")};
		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-Type",
				"application/x-www-form-urlencoded");
		HttpResponse response = null;
		try {
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/", api, datas, header);
			int result=ResultParser.parseStatus(response);
			Logger.debug("LenovoIdServerApi","isAccountCanUse==="+result);
			if (result==103) {
				Logger.info("LenovoIdServerApi", "isAccountCanUse:can use this account");
				canUse = true;
			}
		} catch (ServerException e) {
			Logger.info("LenovoIdServerApi", "isAccountUsed", e);
		}
		
		return canUse;
	}
	

	/**
	 * Returns the status parsed from the reply unchanged, or -203 when the request throws; callers
	 * interpret the number themselves.
	 */
	public static int isAccountExist(Context context, String account) {
		String api = "accounts/1.4/getIsExistBtName"
				+ "?"
				+ HttpClient.buildQuery(new String[] { getLoginType(account), account });

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type",
				"application/x-www-form-urlencoded");

		int result = -1;
		HttpResponse response = null;
		// The account is lower-cased only for the signature; the query string carries it in its
		// original case.
		String[] data = {
				"sign",
				SignUtils.getInstance().hash(
						account.toLowerCase()
								+ "SIGN_SALT_PLACEHOLDER") };

		try {
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					api, data, headers);
			result = ResultParser.parseStatus(response);
			Logger.info("LenovoIdServerApi", "isAccountExist exist = " + result);
		} catch (ServerException e) {
			result = -203;
			Logger.info("LenovoIdServerApi", "isAccountExist", e);
		}
		return result;
	}
	
	/**
	 * The header map is built before the UUID check, but a missing UUID still returns -201 before
	 * any request.
	 */
	public static int unbindAccount(Context context, String lpsutgt, String asaccount, String asaccountAreaCode) {
		String api = "accounts/1.4/unbindAccount";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type",
				"application/x-www-form-urlencoded");
		
		int result = -1;
		HttpResponse response = null;
		String deviceId = DeviceInfo.getUuid(context);
		if (deviceId == null) {
			return -201;
		}
		String[] data = { 
				"lpsutgt",lpsutgt,
				"asaccount",asaccount,
				"source", DeviceInfo.getAppInfo(context), 
				"deviceidtype", DeviceInfo.getDeviceIdType(context), 
				"deviceid",deviceId,
				"areacode", asaccountAreaCode
		};
		
		try {
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					api, data, headers);
			// A status of 0 returns at once; any other status is logged and then returned through
			// the same variable, so both paths give the parsed status.
			result = ResultParser.parseStatus(response);
			if (result==0) {
				return result;
			}else{
				Logger.info("LenovoIdServerApi", "unbindAccount failed = "+result);
			}
		} catch (ServerException e) {
			result = -203;
			Logger.info("LenovoIdServerApi", "unbindAccount", e);
		}
		return result;
	}
	
	/**
	 * Success is reported as null, not a code: a 200 reply returns null and any other status
	 * returns the server's error code, so callers must test for null first. The lpsutgt argument
	 * is sent under "lpsust".
	 */
	public static String checkLogState(Context context, String account, String password ,String realm,String lpsutgt) {
		String deviceId = DeviceInfo.getUuid(context);
		if (deviceId == null) {
			return "USS-C0201";
		}
		String locale = DeviceInfo.getLocale(context);
		String source = DeviceInfo.getAppInfo(context);
		String[] datas = { "deviceid", deviceId,
				"deviceidtype", DeviceInfo.getDeviceIdType(context), 
				"lpsust", lpsutgt,
				"password", password,
				"source", source, 
				"lang", locale,
				"realm", realm  };
		String api = "authen/1.2/user/checkLgState"
				+ "?"
				+ HttpClient.buildQuery(new String[] { getLoginType(account), account });

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type",
				"application/x-www-form-urlencoded");

		HttpResponse response = null;
		try {
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					api, datas, headers);
		} catch (ServerException e) {
			Logger.error("LenovoIdServerApi", "checkLogState", e);
			return "USS-C0203";
		}

		if (response.statusCode == 200) {
			return null;
		}
		return HttpClient.getErrorCode(response);
	}
	
	/**
	 * The userId is both the cache key for the ticket and the value of "verifyobject"; with no
	 * cached ticket it returns -202 without a request.
	 */
	public static int getVerifyCodeOrLink(Context context, String userId) {

		String tgtData = AccountDataStore.getInstance().getCachedValue(context, "TgtData",userId);
		if (tgtData == null) {
			return -202;
		}

		String source = DeviceInfo.getAppInfo(context);
		String lang = DeviceInfo.getLocale(context);
		String[] data = {
				"source", source,
				"lang", lang,
				"lpsutgt", tgtData,
				"verifyobject", userId,
				"devicevendor",
				DeviceInfo.getManufacturer() };

		HttpResponse response = null;
		try {
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					"accounts/1.2/v/gotoverify", data,
					null);
		} catch (ServerException e) {
			Logger.error("LenovoIdServerApi", "getVerifyCodeOrLink", e);
			return -203;
		}
		return HttpClient.getResultCode(response);
	}

	/**
	 * Sends the code c under "c" with the userId as "msisdn", authenticated by the ticket cached
	 * for that userId; -202 means no ticket was cached.
	 */
	public static int activePhone(Context context, String userId, String c) {
		String tgtData = AccountDataStore.getInstance().getCachedValue(context, "TgtData", userId);
		if (tgtData == null) {
			return -202;
		}

		String source = DeviceInfo.getAppInfo(context);
		String lang = DeviceInfo.getLocale(context);
		String[] data = {
				"source", source,
				"lang", lang,
				"lpsutgt", tgtData,
				"c", c,
				"msisdn", userId };

		HttpResponse response = null;
		try {
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					"accounts/1.2/v/verifymsisdn", data, null);
		} catch (ServerException e) {
			Logger.error("LenovoIdServerApi", "activePhone", e);
			return -203;
		}
		return HttpClient.getResultCode(response);
	}

	/**
	 * The key of the returned holder carries error codes: "USS-C0201", "USS-C0203", "USS-C0200" or
	 * the server's code. On 200 the holder is filled by ResultParser.parseImageInfo instead.
	 */
	public static KeyValueHolder getUkiImageInfo(Context context, String realm, String lpsust){
		KeyValueHolder imgUrmInfo = new KeyValueHolder();
		String deviceId = DeviceInfo.getUuid(context);
		if (deviceId == null) {
			imgUrmInfo.setKey("USS-C0201");
			return imgUrmInfo;
		}
		String deviceType = DeviceInfo.getDeviceIdType(context);

		Map<String, String> headers = new HashMap<String, String>();	
		headers.put("Content-Type",
				"application/x-www-form-urlencoded");
		HttpResponse response;
		String[] datas = {
				"deviceidtype", deviceType,
				"deviceid", deviceId,
				"lpsust", lpsust,
				"realm", realm
		};

		try {
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					"uki/1.0/getimageinfo", datas, headers);

			if (response.statusCode == 200) {
				ResultParser.parseImageInfo(response, imgUrmInfo);
			} else {
				String errorCode = ResultParser.parseErrorCode(response);
				if (TextUtils.isEmpty(errorCode))
					imgUrmInfo.setKey("USS-C0200");
				else
					imgUrmInfo.setKey(errorCode);
			}
		} catch (ServerException e) {
			imgUrmInfo.setKey("USS-C0203");		
		}

		return imgUrmInfo;
	}
	
	
	/**
	 * Same result handling as getUkiImageInfo, with the image data sent under "imagedata". An
	 * android.net.ParseException thrown anywhere in the try is reported as "USS-C0200" rather than
	 * escaping.
	 */
	public static KeyValueHolder uploadUkiImage(Context context, String realm, String lpsust, String imageData){
		KeyValueHolder imgUrmInfo = new KeyValueHolder();
		String deviceId = DeviceInfo.getUuid(context);
		if (deviceId == null) {
			imgUrmInfo.setKey("USS-C0201");
			return imgUrmInfo;
		}
		String deviceType = DeviceInfo.getDeviceIdType(context);
		
		
		try {
			Map<String, String> headers = new HashMap<String, String>();	
			headers.put("Content-Type",
					"application/x-www-form-urlencoded");
			HttpResponse response;
			String[] datas = {
					"deviceidtype", deviceType,
					"deviceid", deviceId,
					"lpsust", lpsust,
					"realm", realm,
					"imagedata", imageData
			};
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					"uki/1.0/uploadjhtml", datas, headers);

			if (response.statusCode == 200) {
				ResultParser.parseImageInfo(response, imgUrmInfo);
			} else {
				String errorCode = ResultParser.parseErrorCode(response);
				if (TextUtils.isEmpty(errorCode))
					imgUrmInfo.setKey("USS-C0200");
				else
					imgUrmInfo.setKey(errorCode);
			}
		} catch (ParseException e2) {
			imgUrmInfo.setKey("USS-C0200");
		} catch (ServerException e) {	
			imgUrmInfo.setKey("USS-C0203");		
		}

		return imgUrmInfo;
	}
	
	
	/**
	 * Errors are set through setError on the returned object; "USS-C0201" means no UUID and no
	 * request made.
	 */
	public static UkiResult getUkiUserInfo(Context context, String realm, String lpsust){
		
		UkiResult result = new UkiResult();
		String deviceId = DeviceInfo.getUuid(context);
		if (deviceId == null) {
			result.setError("USS-C0201");
			return result;
		}
		String deviceType = DeviceInfo.getDeviceIdType(context);
		
		HttpResponse response;
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type",
				"application/x-www-form-urlencoded");
		// "items" lists the requested fields separated by semicolons; the parsing below reads back
		// the same five names in upper case under an "INFO" object.
		String[] datas = { 
				"deviceidtype", deviceType,
				"deviceid", deviceId,
				"lpsust", lpsust,
				"realm", realm,
				"items", "username;sex;nickname;birthday;address"};
		try {
			response = HttpClient.request(context,
					RequestType.POST, "https://passport.example/",
					"uki/1.0/getukiuserinfohtml", datas, headers);

			if (response.statusCode == 200) {
				try {
					
					String responseData = response.getText();
					
					// USERNAME and SEX are read with getString, so a missing one throws
					// JSONException; the other three are read only when present.
					JSONObject json = new JSONObject(responseData).getJSONObject("INFO");

					result.setUsername(json.getString("USERNAME"));
				
					result.setGender(json.getString("SEX"));
					if(json.has("NICKNAME"))
					result.setNickname(json.getString("NICKNAME"));
					if(json.has("ADDRESS"))
					result.setAddress(json.getString("ADDRESS"));
					if(json.has("BIRTHDAY"))
					result.setBirthday(json.getString("BIRTHDAY"));				
					
				    	
				} catch (JSONException e) {
					// A JSON failure after USERNAME was read leaves that name set alongside the
					// "USS-C0200" error, so callers should check the error first.
					result.setError("USS-C0200");
					e.printStackTrace();
				}							
			}else{
					
					String errorCode = ResultParser.parseErrorCode(response);
					if (TextUtils.isEmpty(errorCode))
						result.setError("USS-C0200");
					else
						result.setError(errorCode);
			}
		} catch (ServerException e) {	
			result.setError("USS-C0203");		
		}
		
	return   result;	
		
	}
	
	
	/**
	 * On 200 the object returned by ResultParser.parseUserKeyInfo replaces the local one; other
	 * statuses and exceptions set an error code on the local object.
	 */
	public static UkiResult getUserKeyInfo(Context context, String realm, String lpsust){
		
		UkiResult result = new UkiResult(); 
		
		String lang = DeviceInfo.getLocale(context);
		String source = DeviceInfo.getAppInfo(context);
		
		HttpResponse response;
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type",
				"application/x-www-form-urlencoded");
		String[] datas = { 
				
				"lpsust", lpsust,
				"realm", realm,
				"source", source,
				"lang", lang 
				};
		try {
			response = HttpClient.request(context,
					RequestType.POST, "https://passport.example/",
					"userkeyinfo/1.0/get", datas, headers);

			if (response.statusCode == 200) {
				result = ResultParser.parseUserKeyInfo(response);								
			}else{
					
					// Unlike the Uki calls, this error path reads the code through
					// HttpClient.getErrorCode, not ResultParser.
					String errorCode = HttpClient.getErrorCode(response);
					if (TextUtils.isEmpty(errorCode))
						result.setError("USS-C0200");
					else
						result.setError(errorCode);
			}
		} catch (ServerException e) {	
			result.setError("USS-C0203");		
		}
		
	return   result;	
		
	}
	
    /**
     * On 200 the raw reply body is returned as is, so the caller receives either that body or an
     * error code in the same String. There is no UUID check: a null UUID goes into the array
     * unchanged.
     */
    public static String sendRegLoginClientCode(Context context,String mobile, String realm, String t, String code){     
    	HttpResponse response;
    	String[] datas = { 
				"mobile", mobile,
				"realm", realm,
				"deviceId", DeviceInfo.getUuid(context),
				"t", t,
				"code", code
				};
		try {
			response = HttpClient.request(context,
					RequestType.POST, "https://passport.example/",
					"accounts1.2/1.4/sendRegLoginClientCode", datas, null);

			if (response.statusCode == 200) {
				return response.getText();								
			}else{					
					return HttpClient.getErrorCode(response);
			}
		} catch (ServerException e) {	
			Logger.error("LenovoIdServerApi", "getStData", e);
			return "USS-C0203";	
		}
	} 
    
	/**
	 * errorFlag is set on every failure path, so callers can test it instead of reading the
	 * meaning of resultData.
	 */
	public static LoginResultInfo regLoginClientByCode(Context context,
			String msisdn, String realm, String code)
	{
		LoginResultInfo loginResultInfo = new LoginResultInfo();
		HttpResponse response;
		String[] datas = { 
				"mobile", msisdn,
				"realm", realm,
				"deviceId", DeviceInfo.getUuid(context),
				"code", code
				};
		try
		{
			response = HttpClient.request(context, RequestType.POST, "https://passport.example/", 
					"accounts1.2/1.4/regLoginClientByCode", datas, null);
			if (response.statusCode == 200)
			{
				String res = response.getText();
				// An empty 200 body is reported as "USS-C0203", the same code as a failed request,
				// not "USS-C0200".
				if (TextUtils.isEmpty(res))
				{
					loginResultInfo.errorFlag = true;
					loginResultInfo.setResultData("USS-C0203");
					return loginResultInfo;
				}
				JSONObject jObject = new JSONObject(res);
				
				// optInt gives 0 when "status" is missing, so only an explicit 1 counts as
				// success.
				int status = jObject.optInt("status");
				if (status == 1)
				{
					// getJSONObject throws when "data" is missing, which the JSONException handler
					// turns into "USS-C0203"; missing fields inside it become empty strings,
					// except the TTL, which defaults to "3456000".
					JSONObject dataobject= jObject.getJSONObject("data");
					String userid = dataobject.optString("accountId");
					String tgt = dataobject.optString("tgt");
					String tgttl = dataobject.optString("tgtTtl", "3456000");
					loginResultInfo.setResultData(tgt);
					loginResultInfo.setTgtData(tgt);
					loginResultInfo.setTtl(tgttl);
					loginResultInfo.setUserId(userid);
				}else
				{
					// The failure text joins status and message with an underscore: status 2 with
					// message "expired" gives "2_expired".
					String errorStr = jObject.optString("message");
					loginResultInfo.errorFlag = true;
					loginResultInfo.setResultData(status+"_"+errorStr);
				}
			}else
			{
				String errorCode = HttpClient.getErrorCode(response);
				loginResultInfo.errorFlag = true;
				loginResultInfo.setResultData(errorCode);				
			}
		} catch (ServerException e)
		{
			Logger.error("LenovoIdServerApi", "getStData", e);
			loginResultInfo.errorFlag = true;
			loginResultInfo.setResultData("USS-C0203");
		} catch (JSONException e)
		{
			loginResultInfo.errorFlag = true;
			loginResultInfo.setResultData("USS-C0203");
		}
		return loginResultInfo;
	}
	
    /**
     * Returns the "result" and "realMobile" fields joined by an underscore. optString turns
     * missing fields into empty strings, so result "1" with no realMobile gives "1_", and a body
     * with neither gives "_".
     */
    public static String ifUserAuthenticated(Context context,String realm, String lpsust){
    	HttpResponse response;
    	String[] datas = { 
    			"realm", realm,
				"deviceId", DeviceInfo.getUuid(context),
				"lpsust", lpsust
				};
		try {
			response = HttpClient.request(context,
					RequestType.POST, "https://passport.example/",
					"user/ifUserAuthenticated", datas, null);

			if (response.statusCode == 200) {
				String res = response.getText();
				if (TextUtils.isEmpty(res))
				{
					return "USS-C0203";
				}
				try
				{
					JSONObject jObject = new JSONObject(res);
					return jObject.optString("result")+"_"+jObject.optString("realMobile");	
				} catch (JSONException e) 
				{
					return "USS-C0203";	
				}
			}else{					
					return ResultParser.parseErrorCode(response);
			}
		} catch (ServerException e) {	
			return "USS-C0203";
		}
    	
    }
    
    /**
     * Returns the "result" field of a 200 reply, an empty string when that field is missing,
     * "USS-C0203" for an empty body, bad JSON or a failed request, and the parsed error code for
     * other statuses.
     */
    public static String userRealNameAuthenticate(Context context,String realm, String lpsust, String realMobile, String verifyCode, String areacode){
    	HttpResponse response;
    	String[] datas = { 
    			"realm", realm,
				"deviceId", DeviceInfo.getUuid(context),
				"lpsust", lpsust,
				"RealMobile", realMobile,
				"verifyCode", verifyCode,
				"areacode", areacode
				};
		try {
			response = HttpClient.request(context,
					RequestType.POST, "https://passport.example/",
					"user/userRealNameAuthenticate", datas, null);

			if (response.statusCode == 200) {
				String res = response.getText();
				if (TextUtils.isEmpty(res))
				{
					return "USS-C0203";
				}
				try
				{
					JSONObject jObject = new JSONObject(res);
					return jObject.optString("result");	
				} catch (JSONException e) 
				{
					return "USS-C0203";	
				}
			}else{					
					return ResultParser.parseErrorCode(response);
			}
		} catch (ServerException e) {	
			return "USS-C0203";
		}
    	
    }
    
	/**
	 * Requests an SMS code of the given type for the account, also sending the ticket as
	 * "lpsutgt"; returns the result code from HttpClient, or -203 when the request throws.
	 */
	public static int getVerifyCode(Context context,
			String account,
			int type,
			String areaCode,
			String tgtData,
			String serialKey,
			String code) {
		String loginType = getLoginType(account);		
		String locale = DeviceInfo.getLocale(context);
		String manufacturer = DeviceInfo.getManufacturer();
		String[] datas = { "type",
				String.valueOf(type), "lang",
				locale, "areacode", areaCode,
				"lpsutgt", tgtData,
				"devicevendor", manufacturer,
				"serialKey", serialKey, "code", code };
		String api = "accounts/1.4/sendSmsCode"
				+ "?"
				+ HttpClient.buildQuery(new String[] { loginType, account });
		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-Type",
				"application/x-www-form-urlencoded");
		HttpResponse response = null;
		try {
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					api, datas, header);
		} catch (ServerException e) {
			Logger.info("LenovoIdServerApi", "getVerifyCode", e);
			return -203;
		}
		return HttpClient.getResultCode(response);
	}

	public static int getVoiceCode(Context context, String mobile, String serialKey,
			String code, int type) {
		// The signature is the SHA-256 digest of the hash of a fixed string, the mobile number and
		// the realm, and the realm must match the one sent under "realm".
		String sign = SignUtils.digest(SignUtils.getInstance().hash("SIGN_KEY_PLACEHOLDER" + mobile + "sdk.passport.example"),
				"SHA-256");

		String[] datas = { "mobile",
				mobile, "realm",
				"sdk.passport.example", "sign",
				sign, "serialKey", serialKey, "code", code, 
				"type", String.valueOf(type)};

		HttpResponse response = null;

		try {
			response = HttpClient.request(context, RequestType.POST, "https://passport.example/",
					"accounts1.2/1.4/sendRegLoginVoiceCode", datas, null);
			Logger.debug("LenovoIdServerApi", response.getText());
			// On success the status code is replaced by the "status" field of the body.
			if (HttpClient.getResultCode(response) == 0) {
				JSONObject jObject = new JSONObject(response.getText());
				String status = jObject.optString("status");
				// A missing "status" makes optString return "", Integer.valueOf then throws
				// NumberFormatException, and the broad catch below turns it into -203, as it does
				// for bad JSON.
				response.statusCode = Integer.valueOf(status);
				
			}
		} catch (Exception e1) {
			Logger.info("LenovoIdServerApi", "getVoiceCode", e1);
			return -203;
		}

		return response.statusCode;
	}
	
	/**
	 * Returns the decrypted "data" field of the reply, or null when the request, the JSON parsing
	 * or the decryption throws. The HTTP status is not checked, so a non-200 reply is parsed the
	 * same way.
	 */
	public static String getSdkCode(Context context, String sessionId) {
		HttpResponse response = null;
		String[] datas = {
				"lpsust",
				sessionId,
				"realm",
				"sdk.passport.example"
		};

		String sdkCode = null;
		try {
			response = HttpClient.request(context, RequestType.POST, "https://passport.example/",
					"wauthen2/sdk/code", datas, null);
			Logger.debug("LenovoIdServerApi", response.getText());
			JSONObject json = new JSONObject(response.getText());
			sdkCode = StringCipher.decrypt(json.optString("data"));
		}
		catch (Exception e) {
			Logger.debug("LenovoIdServerApi", e.toString());
		}
		
		return sdkCode;
	}

	/**
	 * Returns the "status" field of a 200 reply as a String, which is empty when that field is
	 * missing. An empty body, bad JSON or a failed request give "USS-C0203"; other statuses give
	 * the parsed error code.
	 */
	public static String hasSafeQuestion(Context context, String realm,
			String lpsust) {
		HttpResponse response = null;
		String[] datas = {
				"lpsust",
				lpsust,
				"realm",
				realm
		};

		String status = null;
		try {
			response = HttpClient.request(context, RequestType.POST, "https://passport.example/",
					"user/authen/safe/hasSafeQuestion", datas, null);
			if (response.statusCode == 200) {
				String mess = response.getText();
				Logger.error("LenovoIdServerApi","rt = " + mess);
				if (TextUtils.isEmpty(mess)) {
					return "USS-C0203";
				}

				try {
					JSONObject jsonObject = new JSONObject(mess);
					status = jsonObject.optString("status");

				} catch (JSONException e) {
					return "USS-C0203";
				}

				return status;
			} else {
				return ResultParser.parseErrorCode(response);
			}
		} catch (ServerException e) {
			return "USS-C0203";
		}
	}

	/**
	 * Every field is read with optString, so missing ones become empty strings rather than errors;
	 * only an unparsable body, an empty body or a failed request set "USS-C0203".
	 */
	public static UserExtraInfo getUserExtraInfo(Context context, String realm, String lpsust) {
		UserExtraInfo userExtraInfo = new UserExtraInfo();
		HttpResponse response = null;
		
		String[] datas = {
				"realm",
				realm,
				"lpsust",
				lpsust
		};
		try {
			response = HttpClient.request(context, RequestType.POST,
					"https://passport.example/",
					"user/getUserExtraInfo",
					datas, null);
			if (response.statusCode == 200) {
				String userExtraInfoStr = response.getText();
				Logger.error("LenovoIdServerApi","getUserExtraInfo = " + userExtraInfoStr);
				// An empty body sets the error code but does not return here; the method still
				// reaches the final return with every field unset.
				if (TextUtils.isEmpty(userExtraInfoStr)) {
					userExtraInfo.setErrorCode("USS-C0203");
				}else{
					try {
						JSONObject jsonObject = new JSONObject(userExtraInfoStr);
						String uid = jsonObject.optString("uid");
						String thirdPartyName = jsonObject.optString("thirdPartyName");
						String isHalf = jsonObject.optString("isHalf");
						String userName = jsonObject.optString("userName");
						String aliasName = jsonObject.optString("aliasName");
						String enabled = jsonObject.optString("enabled");
						String verified = jsonObject.optString("verified");
						String hasSafeQuestions = jsonObject.optString("hasSafeQuestions");
						String realNameAuthenticated = jsonObject.optString("realNameAuthenticated");
						
						String appkey = jsonObject.optString("appkey");
						userExtraInfo.setUid(uid);
						userExtraInfo.setThirdPartyName(thirdPartyName);
						userExtraInfo.setIsHalf(isHalf);
						userExtraInfo.setUserName(userName);
						userExtraInfo.setAliasName(aliasName);
						userExtraInfo.setEnabled(enabled);
						userExtraInfo.setVerified(verified);
						userExtraInfo.setHasSafeQuestions(hasSafeQuestions);
						userExtraInfo.setRealNameAuthenticated(realNameAuthenticated);
						userExtraInfo.setAppkey(appkey);
					} catch (JSONException e) {
						userExtraInfo.setErrorCode("USS-C0203");
						return userExtraInfo;
					}
				}
			} else {
				// The parsed error code is stored as is, even when it is empty, so callers cannot
				// rely on a non-empty code for every non-200 reply.
				String errorStr = ResultParser.parseErrorCode(response);
				Logger.error("LenovoIdServerApi","ifUserAuthenticated error = " + errorStr);
				userExtraInfo.setErrorCode(errorStr);
				return userExtraInfo;
			}
		} catch (ServerException e) {
			userExtraInfo.setErrorCode("USS-C0203");
			return userExtraInfo;
		}
		return userExtraInfo;
	}
}
