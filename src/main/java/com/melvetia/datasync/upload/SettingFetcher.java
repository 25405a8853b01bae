/*
 * Reads and saves the account's sport, sleep and diet settings on the server. The three fetch
 * overloads differ only by listener type, which overload resolution uses to pick the endpoint and
 * tag 0, 1 or 2; the three save methods use tags 3, 4 and 5. deliver receives the tag with the
 * reply body, parses it into the bean for that kind and calls the listener, so each tag and the
 * listener cast in deliver must stay paired.
 */
package com.melvetia.datasync.upload;

import android.content.Context;

import com.melvetia.bean.RspDietSettingsEntity;
import com.melvetia.bean.RspSleepSettingsEntity;
import com.melvetia.bean.RspSportSettingsEntity;
import com.melvetia.bean.RspStringEntity;
import com.melvetia.listener.settings.DietSettingsListener;
import com.melvetia.listener.settings.SportSettingSavedListener;
import com.melvetia.listener.settings.SleepSettingSavedListener;
import com.melvetia.listener.settings.DietSettingSavedListener;
import com.melvetia.listener.settings.SleepSettingsListener;
import com.melvetia.listener.settings.SportSettingsListener;
import com.melvetia.network.ApiClient;
import com.melvetia.utils.JsonUtils;

/**
 * The account's sport, sleep and diet settings on the server: fetch all of one kind (the listener
 * type picks the kind), or save one.
 */
public class SettingFetcher extends ApiClient {

	public SettingFetcher(Context context) {
		super(context);
	}

	public void fetch(String account, SportSettingsListener listener) {
		post("setting/sport/list", 0, listener, "account", account);
	}

	public void fetch(String account, SleepSettingsListener listener) {
		post("setting/sleep/list", 1, listener, "account", account);
	}

	public void fetch(String account, DietSettingsListener listener) {
		post("setting/diet/list", 2, listener, "account", account);
	}

	public void uploadSportSetting(String account, String id, String value, String setupTime,
			String stepDistance, String type, String createTime, String lastUpdateTime,
			SportSettingSavedListener listener) {
		// Every field is passed to post as the caller gives it, so the caller formats the times
		// and the step distance.
		post("setting/sport/save", 3, listener, "account", account, "id", id, "value", value,
				"setupTime", setupTime, "stepDistance", stepDistance, "type", type,
				"createTime", createTime, "lastUpdateTime", lastUpdateTime);
	}

	public void uploadDietSetting(String account, String id, String value, String type,
			String setupTime, String createTime, String lastUpdateTime,
			DietSettingSavedListener listener) {
		// Tag 4 belongs to the diet save although it is declared between the sport and sleep
		// saves; deliver maps 4 to DietSettingSavedListener.
		post("setting/diet/save", 4, listener, "account", account, "id", id, "value", value,
				"type", type, "setupTime", setupTime, "createTime", createTime,
				"lastUpdateTime", lastUpdateTime);
	}

	public void uploadSleepSetting(String account, String id, String startTime, String endTime,
			String type, String setupTime, String createTime, String lastUpdateTime,
			SleepSettingSavedListener listener) {
		// Sleep settings carry a start and an end time in place of the single value of the sport
		// and diet saves.
		post("setting/sleep/save", 5, listener, "account", account, "id", id, "startTime",
				startTime, "endTime", endTime, "type", type, "setupTime", setupTime,
				"createTime", createTime, "lastUpdateTime", lastUpdateTime);
	}

	@Override
	protected void deliver(int call, Object listener, String body) {
		switch (call) {
		case 0:
			((SportSettingsListener) listener).onSportSettings(JsonUtils.fromJson(body, RspSportSettingsEntity.class));
			break;
		case 1:
			((SleepSettingsListener) listener).onSleepSettings(JsonUtils.fromJson(body, RspSleepSettingsEntity.class));
			break;
		case 2:
			((DietSettingsListener) listener).onDietSettings(JsonUtils.fromJson(body, RspDietSettingsEntity.class));
			break;
		case 3:
			((SportSettingSavedListener) listener).onSportSettingSaved(JsonUtils.fromJson(body, RspStringEntity.class));
			break;
		case 4:
			((DietSettingSavedListener) listener).onDietSettingSaved(JsonUtils.fromJson(body, RspStringEntity.class));
			break;
		// Tag 5 lands here as the default, as would any tag without its own case.
		default:
			((SleepSettingSavedListener) listener).onSleepSettingSaved(JsonUtils.fromJson(body, RspStringEntity.class));
			break;
		}
	}
}
