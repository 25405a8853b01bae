/*
 * Downloads the user's sport, sleep and diet target settings in that order, replacing the local
 * rows with the server's or, when the server has none, storing one default target setting. Each
 * handler fetches the next kind once its own is stored: startSync leads to onSportSettings, then
 * onSleepSettings, then onDietSettings, the only step that calls onResult. The callback, userId
 * and user set through startSync are shared by all three steps, and an error at any step calls
 * onError and stops the chain.
 */
package com.melvetia.sync;

import android.content.Context;

import com.melvetia.base.BaseSync;
import com.melvetia.base.FragmentCallback;
import com.melvetia.bean.DietSetting;
import com.melvetia.bean.RspDietSettingsEntity;
import com.melvetia.bean.RspSleepSettingsEntity;
import com.melvetia.bean.RspSportSettingsEntity;
import com.melvetia.bean.SleepSetting;
import com.melvetia.bean.SportSetting;
import com.melvetia.context.AppLog;
import com.melvetia.datasync.upload.SettingFetcher;
import com.melvetia.listener.settings.DietSettingsListener;
import com.melvetia.listener.settings.SleepSettingsListener;
import com.melvetia.listener.settings.SportSettingsListener;
import com.melvetia.utils.PrefUtils;

import java.util.Date;
import java.util.UUID;

/**
 * 服务器配置信息同步
 * 
 */
public final class SettingSync extends BaseSync implements
		DietSettingsListener, SleepSettingsListener, SportSettingsListener {

	private static SettingSync instance;
	private SettingFetcher settingFetcher;

	private SettingSync(Context context) {
		super(context);
	}

	public static synchronized SettingSync getInstance(
			Context context) {
		if (instance == null) {
			instance = new SettingSync(context);
		}
		return instance;
	}

	public void startSync(FragmentCallback callback) {
		this.callback = callback;
		readUser();
		if (settingFetcher == null)
			settingFetcher = new SettingFetcher(this.context);

		// The cast picks the fetch overload by passing this as a SportSettingsListener; the later
		// handlers use the same cast to go on to sleep and then diet.
		settingFetcher.fetch(
				PrefUtils.getString(this.context, "currentaccount"),
				(SportSettingsListener) this);
	}

	@Override
	public void onDietSettings(RspDietSettingsEntity result) {
		AppLog.debug("jason_log", "get all diet setting callback");
		if (isError(result)) {
			callback.onError();
		} else {
			// With server settings, the user's local diet settings are deleted and each server row
			// added; with none, nothing is deleted and one default row is added.
			if (result.getResult() != null && result.getResult().size() > 0) {
				databaseManager.deleteDietSettings(userId);
				for (int i = 0; i < result.getResult().size(); i++) {
					databaseManager.addDietSetting(result.getResult().get(i));
				}
			} else {
				DietSetting entity = new DietSetting();
				entity.setCreateTime(new Date());
				entity.setId(UUID.randomUUID().toString());
				entity.setSetupTime(new Date());
				entity.setType("target");
				entity.setUserId(userId);

				// The default target depends on sex: "1980" when sex is "1" or no user was loaded,
				// "1800" otherwise.
				if (user == null || "1".equals(user.getSex())) {
					entity.setValue("1980");
				} else {
					entity.setValue("1800");
				}
				databaseManager.addDietSetting(entity);
			}
			// End of the chain, reported under "rspsettingsentity" with only the diet reply passed
			// on.
			callback.onResult(result, "rspsettingsentity");
		}
	}

	@Override
	public void onSleepSettings(RspSleepSettingsEntity result) {
		AppLog.debug("jason_log", "get all sleep setting callback");
		if (isError(result)) {
			callback.onError();
		} else {
			if (result.getResult() != null && result.getResult().size() > 0) {
				databaseManager.deleteSleepSettings(userId);
				for (int i = 0; i < result.getResult().size(); i++) {
					databaseManager.addSleepSetting(result.getResult().get(i));
				}
			} else {
				// With no server sleep settings, one default target is stored: startTime 1290,
				// endTime 420, isOpen 0, a fresh random id and current times.
				SleepSetting sleepSetting = new SleepSetting();
				sleepSetting.setCreateTime(new Date());
				sleepSetting.setEndTime(420);
				sleepSetting.setId(UUID.randomUUID().toString());
				sleepSetting.setSetupTime(new Date());
				sleepSetting.setStartTime(1290);
				sleepSetting.setType("target");
				sleepSetting.setIsOpen(0);
				sleepSetting.setUserId(userId);
				databaseManager.addSleepSetting(sleepSetting);
			}
			if (settingFetcher == null)
				settingFetcher = new SettingFetcher(this.context);

			// Passing this as a DietSettingsListener moves the chain on to diet settings.
			settingFetcher.fetch(PrefUtils.getString(this.context,
					"currentaccount"), (DietSettingsListener) this);
		}

	}

	@Override
	public void onSportSettings(RspSportSettingsEntity result) {
		AppLog.debug("jason_log", "get all sports settting callback");
		if (isError(result)) {
			callback.onError();
		} else {
			if (result.getResult() != null && result.getResult().size() > 0) {
				databaseManager.deleteSportSettings(userId);
				for (int i = 0; i < result.getResult().size(); i++) {
					databaseManager.addSportSetting(result.getResult().get(i));
				}
			} else {
				// With no server sport settings, a single default target of "10000" is stored for
				// the user.
				SportSetting sportSetting = new SportSetting();
				sportSetting.setId(UUID.randomUUID().toString());
				sportSetting.setSetupTime(new Date());
				sportSetting.setCreateTime(new Date());
				sportSetting.setValue("10000");
				sportSetting.setType("target");
				sportSetting.setUserId(userId);
				databaseManager.addSportSetting(sportSetting);
			}
			if (settingFetcher == null)
				settingFetcher = new SettingFetcher(this.context);

			settingFetcher.fetch(PrefUtils.getString(this.context,
					"currentaccount"), (SleepSettingsListener) this);
		}
	}
}
