/*
 * Sends account requests to the server through the ApiClient base class and hands the parsed
 * replies to listeners. Each asynchronous method passes post an endpoint path, a numeric tag, the
 * listener and alternating parameter names and values; deliver later gets that tag with the reply
 * body, parses the body into the bean for that tag and calls the matching listener method. The
 * sport upload and the static register call postNow instead, returning the reply's JSON text or
 * throwing NetAccessException. Tags 1 and 2 are the WeChat calls, whose replies are checked for an
 * errcode field.
 */
package com.melvetia.datasync.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.melvetia.bean.RspStringEntity;
import com.melvetia.bean.RspWXBaseInfoEntity;
import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.bean.RspGetAppVersion;
import com.melvetia.bean.RspLoginUserEntity;
import com.melvetia.listener.appversion.AppVersionListener;
import com.melvetia.listener.user.LoginUserListener;
import com.melvetia.listener.user.RegisterStringListener;
import com.melvetia.listener.user.WXTokenListener;
import com.melvetia.listener.user.ProfileUpdateListener;
import com.melvetia.listener.user.UserUpdatedListener;
import com.melvetia.listener.user.WXBaseInfoListener;
import com.melvetia.network.ApiClient;
import com.melvetia.network.NetAccessException;
import com.melvetia.utils.JsonUtils;

/**
 * The account on the server: register, profile update, the day's step total, and WeChat's token
 * and user-info calls for the WeChat sign-in.
 */
public class ProfileUpdater extends ApiClient {

	public ProfileUpdater(Context context) {
		super(context);
	}

	/**
	 * Tag 0; the int stepDistance goes as its decimal text, e.g. 70 becomes "70".
	 */
	public void updateProfile(String account, String weight, String height, String ageRange,
			String logo, String name, int stepDistance, ProfileUpdateListener listener) {
		post("user/update", 0, listener, "account", account, "weight", weight, "height", height,
				"ageRange", ageRange, "logo", logo, "name", name, "stepDistance",
				String.valueOf(stepDistance));
	}

	/**
	 * Same request as the overload above plus sex as decimal text; both replies reach
	 * onProfileUpdated.
	 */
	public void updateProfile(String account, String weight, String height, String ageRange,
			String logo, String name, int stepDistance, int sex, ProfileUpdateListener listener) {
		post("user/update", 0, listener, "account", account, "weight", weight, "height", height,
				"ageRange", ageRange, "logo", logo, "name", name, "stepDistance",
				String.valueOf(stepDistance), "sex", String.valueOf(sex));
	}

	public void changePassword(String account, String oldPassword, String newPassword,
			UserUpdatedListener listener) {
		// Tag 6, whose reply deliver parses as RspStringEntity for onUserUpdated.
		post("user/password", 6, listener, "account", account, "oldPassword", oldPassword,
				"password", newPassword);
	}

	/** Sends the day's step total; returns the reply's JSON text. */
	public String updateProfile(String sport, String account) throws NetAccessException {
		return postNow(context, "user/sport", "sport", sport, "account", account);
	}

	/** Returns the reply's JSON text (code "F0009" when the name is taken). */
	public static String register(String username, String password, int sex, String nickname,
			String registerType, String remark) throws NetAccessException {
		// Static, so it has no instance context and passes the application instance to postNow.
		return postNow(ObandApplication.getInstance(), "user/register", "username", username,
				"password", password, "sex", String.valueOf(sex), "nickname", nickname,
				"registerType", registerType, "remark", remark);
	}

	public void login(String account, String password, LoginUserListener listener) {
		post("user/login", 3, listener, "account", account, "password", password);
	}

	public void register(String username, String password, int sex, String nickname,
			String registerType, String remark, RegisterStringListener listener) {
		post("user/register", 4, listener, "username", username, "password", password, "sex",
				String.valueOf(sex), "nickname", nickname, "registerType", registerType, "remark", remark);
	}

	/** The newest app version the server offers. */
	public void getAppVersion(AppVersionListener listener) {
		post("app/version", 5, listener);
	}

	/** WeChat: the sign-in code for an access token; answers (openid, access_token). */
	public void requestToken(String code, WXTokenListener listener) {
		// grant_type is fixed to authorization_code; only the code varies.
		post("sns/oauth2/access_token", 1, listener, "code", code, "grant_type",
				"authorization_code");
	}

	public void requestUserInfo(String token, String openId, WXBaseInfoListener listener) {
		// Tag 2 has no case of its own in deliver and is handled by the default branch.
		post("sns/userinfo", 2, listener, "access_token", token, "openid", openId);
	}

	@Override
	protected void deliver(int call, Object listener, String body) {
		// Only tags 1 and 2 are parsed into a generic JsonObject; every other tag leaves wx null.
		JsonObject wx = call == 0 || call > 2 ? null : JsonUtils.fromJson(body, JsonObject.class);
		// A reply counts as a WeChat error when it has an errcode field; for other tags this is
		// true because wx is null, but their branches never read it.
		boolean wxError = wx == null || wx.has("errcode");
		switch (call) {
		case 0:
			((ProfileUpdateListener) listener).onProfileUpdated(JsonUtils.fromJson(body, RspStringEntity.class));
			break;
		// On error both values are null, e.g. a body with an errcode field gives onWXToken(null,
		// null).
		case 1:
			((WXTokenListener) listener).onWXToken(wxError ? null : wx.get("openid").getAsString(),
					wxError ? null : wx.get("access_token").getAsString());
			break;
		case 3:
			((LoginUserListener) listener).onLoginUser(JsonUtils.fromJson(body, RspLoginUserEntity.class));
			break;
		case 4:
			((RegisterStringListener) listener).onRegisterString(JsonUtils.fromJson(body, RspStringEntity.class));
			break;
		case 5:
			((AppVersionListener) listener).onAppVersion(JsonUtils.fromJson(body, RspGetAppVersion.class));
			break;
		case 6:
			((UserUpdatedListener) listener).onUserUpdated(JsonUtils.fromJson(body, RspStringEntity.class));
			break;
		// Reached by tag 2 and by any tag without a case; such a tag leaves wx null, so its
		// listener would get null.
		default:
			((WXBaseInfoListener) listener).onWXBaseInfo(wxError ? null
					: JsonUtils.fromJson(body, RspWXBaseInfoEntity.class));
			break;
		}
	}
}
