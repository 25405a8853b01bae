/*
 * On a connectivity broadcast for a logged-in user, uploads that user's stored, not-yet-uploaded
 * sport, sleep and diet items and then the user's settings. onReceive loads the three pending
 * lists and starts SportUploadThread; each upload thread stores its reply in a field here and
 * messages syncHandler, which marks rows uploaded and starts the next stage through
 * uploadSleepItems, uploadDietItems and uploadSettings. Settings then go one at a time through the
 * SettingFetcher callbacks: sport, diet, then sleep. The lists, reply strings, dataStore and
 * context are shared between this receiver, the threads and the handler.
 */
package com.melvetia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.melvetia.bean.DietItem;
import com.melvetia.bean.DietSetting;
import com.melvetia.bean.RspStringEntity;
import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SleepSetting;
import com.melvetia.bean.SportItem;
import com.melvetia.bean.SportSetting;
import com.melvetia.bean.User;
import com.melvetia.database.DatabaseManager;
import com.melvetia.datasync.upload.SettingFetcher;
import com.melvetia.listener.settings.DietSettingSavedListener;
import com.melvetia.listener.settings.SleepSettingSavedListener;
import com.melvetia.listener.settings.SportSettingSavedListener;
import com.melvetia.network.NetworkUtils;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;

import java.util.Date;
import java.util.List;

/**
 * 联网后，将本机数据上传到服务器
 */
public class ConnectionReceiver extends BroadcastReceiver implements
		DietSettingSavedListener, SleepSettingSavedListener,
		SportSettingSavedListener {

	private static String logTag = "jason_log";
	/**
	 * Filled in onReceive and read by the upload threads and SyncHandler, which marks exactly
	 * these rows uploaded after an ok reply.
	 */
	List<SportItem> pendingSportItems = null;
	List<SleepItem> pendingSleepItems = null;

	/**
	 * Raw JSON replies written by the upload threads and parsed by SyncHandler; a reply stays
	 * unset when its list was empty.
	 */
	String sportUploadResponse = null;
	String sleepUploadResponse = null;
	String dietUploadResponse = null;
	DatabaseManager dataStore = null;
	Context context;
	/**
	 * Created with the receiver, so its messages are handled on the looper of the thread that
	 * constructed this object, not on the upload threads.
	 */
	Handler syncHandler = new SyncHandler(this);
	Date createdAt = new Date();
	private String currentUserId;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		boolean isConnection = PrefUtils.getBoolean(context, "isConnection");
		currentUserId = PrefUtils.getString(context, "currentuserid");
		if (!TextUtils.isEmpty(currentUserId)) {

			// A round starts only when the network is up and isConnection is false; every other
			// broadcast, including another one while still connected, clears the flag, so the next
			// broadcast that finds the network up starts a new round.
			if (NetworkUtils.isNetworkAvailable(context) && !isConnection) {
				// 网络未联通时被触发isConnection=false;联网时被触发 isConnection=true;
				PrefUtils.put(context, true, "isConnection");
				currentUserId = PrefUtils.getString(context, "currentuserid");
				if (dataStore == null) {
					dataStore = new DatabaseManager(context);
				}

				// All three lists are loaded before any upload begins, so items saved during the
				// round wait for the next one.
				pendingSportItems = dataStore.getUnuploadedSportItems(PrefUtils
						.getString(context, "currentuserid"));
				pendingSleepItems = dataStore.getUnuploadedSleepItems(PrefUtils
						.getString(context, "currentuserid"));
				pendingDietItems = dataStore.getUnuploadedDietItems(PrefUtils
						.getString(context, "currentuserid"));

				if (NetworkUtils.isNetworkAvailable(context)) {
					SportUploadThread sportUpload = new SportUploadThread(
							ConnectionReceiver.this);
					sportUpload.start();
				}

			} else {

				PrefUtils.put(context, false, "isConnection");

			}
		}

	}

	/**
	 * 上传睡眠数据
	 */
	public final void uploadSleepItems() {
		// Called by SyncHandler after the sport stage; with no network the round stops here and
		// sleep, diet and setting uploads wait for a later round.
		if (NetworkUtils.isNetworkAvailable(context)) {
			SleepUploadThread sleepUpload = new SleepUploadThread(this);
			sleepUpload.start();
		}

	}

	/**
	 * Diet Items 数据上传
	 */

	List<DietItem> pendingDietItems = null;

	/**
	 * Diet Items上传
	 */
	public final void uploadDietItems() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			DietUploadThread dietUpload = new DietUploadThread(this);
			dietUpload.start();
		}

	}

	/**
	 * 上传用户设置
	 */

	private SettingFetcher settingUploader;

	/**
	 * With no network the round ends after the diet items and no setting is sent.
	 */
	public final void uploadSettings() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			SettingsUploadThread settingUpload = new SettingsUploadThread(this);
			settingUpload.start();
		}

	}

	private SleepSetting sleepSetting = null;

	@Override
	public final void onSleepSettingSaved(RspStringEntity rspEntity) {
		// sleepSetting was set in onDietSettingSaved before this upload; only an "ok" reply marks it
		// uploaded.
		if (rspEntity != null && "ok".equals(rspEntity.getCode())) {
			sleepSetting.setIsUpload(1);
			dataStore.updateSleepSetting(sleepSetting);
		}
	}

	private DietSetting dietSetting = null;

	@Override
	public final void onDietSettingSaved(RspStringEntity rspEntity) {
		// dietSetting was set in onSportSettingSaved; the sleep setting upload below runs even when
		// this reply was not ok.
		if (rspEntity != null && "ok".equals(rspEntity.getCode())) {
			dietSetting.setIsUpload(1);
			dataStore.updateDietSetting(dietSetting);
		}
		if (NetworkUtils.isNetworkAvailable(context)) {
			if (settingUploader == null) {
				settingUploader = new SettingFetcher(context);
			}

			// A missing sleep setting ends the chain here with no further callback.
			sleepSetting = dataStore.getUnuploadedSleepSetting(currentUserId);
			if (sleepSetting != null) {
				settingUploader.uploadSleepSetting(
						PrefUtils.getString(context, "currentaccount"), 
						sleepSetting.getId(), 
						String.valueOf(sleepSetting.getStartTime()), 
						String.valueOf(sleepSetting.getEndTime()), 
						sleepSetting.getType(), 
						HexUtils.formatDate(sleepSetting.getSetupTime(), "yyyy-MM-dd"), 
						HexUtils.formatDate(sleepSetting.getCreateTime(), "yyyy-MM-dd"), 
						HexUtils.formatDate(sleepSetting.getLastUpdateTime(), "yyyy-MM-dd"), 
						this);
			}
		}
	}

	private SportSetting sportSetting = null;

	/**
	 * Setting uploads chain through callbacks: sport here, diet in onSportSettingSaved, sleep in
	 * onDietSettingSaved, marked in onSleepSettingSaved.
	 */
	public final void uploadSportSetting() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			if (settingUploader == null) {
				settingUploader = new SettingFetcher(context);
			}
			// Step distance is parsed as a float and sent truncated to an int, so "65.8" is sent
			// as "65"; a missing user or empty value sends "0", and a non-numeric value throws
			// NumberFormatException.
			User user = dataStore.getUser(currentUserId);
			double length = 0;
			if (user != null) {
				length = TextUtils.isEmpty(user.getStepDistance()) ? 0
						: Float.parseFloat(user.getStepDistance());
			}
			sportSetting = dataStore
					.getUnuploadedSportSetting(currentUserId);
			if (sportSetting != null) {
				settingUploader.uploadSportSetting(
						PrefUtils.getString(context, "currentaccount"), 
						sportSetting.getId(), 
						sportSetting.getValue(), 
						HexUtils.formatDate(sportSetting.getSetupTime(), "yyyy-MM-dd"), 
						String.valueOf((int) length), 
						sportSetting.getType(), 
						HexUtils.formatDate(sportSetting.getCreateTime(), "yyyy-MM-dd"), 
						HexUtils.formatDate(sportSetting.getLastUpdateTime(), "yyyy-MM-dd"), 
						this);
			} else {
				// Nothing pending: go straight on to the diet setting.
				onSportSettingSaved(null);
			}
		}
	}

	/**
	 * Marks the sport setting uploaded only on an ok reply; the null passed when nothing was
	 * pending skips that and just moves on to the diet setting.
	 */
	@Override
	public final void onSportSettingSaved(RspStringEntity rspEntity) {
		if (rspEntity != null && "ok".equals(rspEntity.getCode())) {
			sportSetting.setIsUpload(1);
			dataStore.updateSportSetting(sportSetting);
		}
		if (NetworkUtils.isNetworkAvailable(context)) {
			if (settingUploader == null) {
				settingUploader = new SettingFetcher(context);
			}

			dietSetting = dataStore.getUnuploadedDietSetting(currentUserId);
			if (dietSetting != null) {
				settingUploader.uploadDietSetting(
						PrefUtils.getString(context, "currentaccount"), 
						dietSetting.getId(), 
						dietSetting.getValue(), 
						dietSetting.getType(), 
						HexUtils.formatDate(dietSetting.getSetupTime(), "yyyy-MM-dd"), 
						HexUtils.formatDate(dietSetting.getCreateTime(), "yyyy-MM-dd"), 
						HexUtils.formatDate(dietSetting.getLastUpdateTime(), "yyyy-MM-dd"), 
						this);
			} else {
				// Nothing pending: go straight on to the sleep setting.
				onDietSettingSaved(null);
			}
		}
	}

}
