/*
 * Lets the user set a sleep start and end time with two 24-hour pickers and an on/off slider,
 * stored as a SleepSetting in minutes since midnight. initViews fills the pickers and slider from
 * the latest stored setting, and the OK button builds a new setting or updates that one. Online,
 * the setting is uploaded through SettingFetcher, and it is stored and written to the device only
 * in onSleepSettingSaved; offline, both happen at once. The device write result arrives as a
 * type-22 DeviceEvent over EventBus, which shows a toast and closes the screen; the registration
 * made in onCreate is undone in onDestroy.
 */
package com.melvetia.fiiapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;
import com.melvetia.bean.RspStringEntity;
import com.melvetia.bean.SleepSetting;
import com.melvetia.datasync.upload.SettingFetcher;
import com.melvetia.device.GattDevice;
import com.melvetia.event.DeviceEvent;
import com.melvetia.listener.settings.SleepSettingSavedListener;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.ToastUtils;
import com.melvetia.network.NetworkUtils;
import com.melvetia.context.AppLog;
import com.melvetia.widget.SlidingButton;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.UUID;

public class SleepTimeSettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, ActivityCallback,
		SleepSettingSavedListener {
	private TimePicker startPicker, endPicker;
	private Button okButton;
	/**
	 * Picked times in minutes since midnight; 22:30 gives 1350.
	 */
	private int startMinutes;
	private int endMinutes;
	private SettingFetcher settingFetcher;
	private SleepSetting sleepSetting;
	// 0：新增设置，1：更新已有设置
	private int saveAction = -1;
	private SlidingButton slidingButton;
	/**
	 * 0 while the slider is checked and 1 while it is unchecked, as set in initViews and
	 * onCheckedChanged.
	 */
	private int isOpen = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setLeftButtonVisibility(View.VISIBLE);
		setTitleText(R.string.sleeptimesettingtxt);
		setContentLayout(R.layout.sleeptimesetting_layout, this);
		
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ObandApplication.getRequestQueue().cancelAll(this);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread. Only type 22 is handled: the screen closes whether
	 * the device write succeeded or failed, and other types are ignored.
	 */
	public void onEventMainThread(DeviceEvent deviceEvent){
		switch(deviceEvent.getType()){
		case 22:
			if(deviceEvent.isSuccess()) {
				ToastUtils.show(R.string.write_sleep_success);
			}else {
				ToastUtils.show(R.string.write_sleep_failure);
			}
			finish();
			break;
		}
	}
	
	@Override
	public void initViews() {
		startPicker = (TimePicker) findViewById(R.id.sleeptime_startpicker);
		endPicker = (TimePicker) findViewById(R.id.sleeptime_endpicker);
		okButton = (Button) findViewById(R.id.sleeptime_okbtn);
		slidingButton = (SlidingButton) findViewById(R.id.sleeptimeslidingbtn);
		slidingButton.setImages(R.drawable.btn_bottom,
				R.drawable.btn_frame, R.drawable.btn_mask,
				R.drawable.btn_unpressed,
				R.drawable.btn_pressed);
		startPicker.setIs24HourView(true);
		endPicker.setIs24HourView(true);
		slidingButton.setOnCheckedChangeListener(this);
		okButton.setOnClickListener(this);
		// With no stored setting, the pickers keep their defaults and isOpen stays 0.
		SleepSetting setting = databaseManager.getLatestSleepSetting(new Date(), userId);
		if (setting != null) {
			startPicker.setCurrentHour(setting.getStartTime() / 60);
			startPicker.setCurrentMinute(setting.getStartTime() % 60);
			endPicker.setCurrentHour(setting.getEndTime() / 60);
			endPicker.setCurrentMinute(setting.getEndTime() % 60);
			isOpen = setting.getIsOpen();
			AppLog.debug("SleepTimeSettingActivity", "initTimePickerData====isopen===" + isOpen);
			// A stored isOpen of 0 checks the slider, and any other value unchecks it.
			if (isOpen == 0) {
				slidingButton.setChecked(true);
			} else {
				slidingButton.setChecked(false);
			}
		}
	}

	@Override
	public void onSleepSettingSaved(RspStringEntity response) {
		dismissProgressDialog();
		// On an error response only the dialog is dismissed; nothing is stored and the screen
		// stays open.
		if (!isResponseError(response)) {
			AppLog.debug("SleepTimeSettingActivity", "callbizsleep=====" + isOpen);
			// onClick sets saveAction just before the upload; 0 adds the setting, and any other
			// value updates it.
			if (saveAction == 0) {
				databaseManager.addSleepSetting(sleepSetting);
			} else {
				databaseManager.updateSleepSetting(sleepSetting);
			}
			GattDevice.getInstance(context).writeSleepSetting();
			// With no gatt, the screen finishes here instead of through the type-22 event.
			if(GattDevice.getInstance(context).gatt == null) {
				finish();
			}
			ToastUtils.showLong(R.string.targetresetsuccesstxt);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.sleeptimeslidingbtn:
			if (isChecked) {
				isOpen = 0;
			} else {
				isOpen = 1;
			}
			AppLog.debug("SleepTimeSettingActivity", "onChecked====" + isOpen);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sleeptime_okbtn:
			// Hours times 60 plus minutes; 23:05 gives 1385.
			startMinutes = startPicker.getCurrentHour() * 60 + startPicker.getCurrentMinute();
			endMinutes = endPicker.getCurrentHour() * 60 + endPicker.getCurrentMinute();
			// The latest setting is fetched again so that an update changes the stored row; a new
			// setting gets a random UUID id, type "target" and the current time as its setup,
			// create and update times.
			sleepSetting = databaseManager.getLatestSleepSetting(new Date(), userId);
			if (sleepSetting == null) {
				sleepSetting = new SleepSetting();
				sleepSetting.setId(UUID.randomUUID().toString());
				sleepSetting.setSetupTime(new Date());
				sleepSetting.setCreateTime(new Date());
				sleepSetting.setLastUpdateTime(new Date());
				sleepSetting.setType("target");
				sleepSetting.setUserId(userId);
				sleepSetting.setStartTime(startMinutes);
				sleepSetting.setEndTime(endMinutes);
				sleepSetting.setIsOpen(isOpen);
				sleepSetting.setIsUpload(0);
				saveAction = 0;
			} else {
				sleepSetting.setStartTime(startMinutes);
				sleepSetting.setEndTime(endMinutes);
				sleepSetting.setIsOpen(isOpen);
				sleepSetting.setLastUpdateTime(new Date());
				sleepSetting.setIsUpload(0);
				saveAction = 1;
			}
			// Online, the local save waits for onSleepSettingSaved. Offline, it is saved locally and
			// written to the device right away.
			if(NetworkUtils.isNetworkAvailable(context)) {
				if (settingFetcher == null)
					settingFetcher = new SettingFetcher(context);
				if (sleepSetting != null) {
					showProgressDialog();
					// Sends the times as decimal strings and the dates as yyyy-MM-dd, with the
					// account from the "currentaccount" preference; the reply comes back in
					// onSleepSettingSaved, because this activity is passed as the listener.
					settingFetcher.uploadSleepSetting(PrefUtils.getString(context,
							"currentaccount"), sleepSetting.getId(),
							sleepSetting.getStartTime() + "", sleepSetting.getEndTime() + "",
							sleepSetting.getType(),
							HexUtils.formatDate(sleepSetting.getSetupTime(), "yyyy-MM-dd"),
							HexUtils.formatDate(sleepSetting.getCreateTime(), "yyyy-MM-dd"),
							HexUtils.formatDate(sleepSetting.getLastUpdateTime(),
									"yyyy-MM-dd"), this);
				}
			}else {
				if (saveAction == 0) {
					databaseManager.addSleepSetting(sleepSetting);
				} else {
					databaseManager.updateSleepSetting(sleepSetting);
				}
				GattDevice.getInstance(context).writeSleepSetting();
				if(GattDevice.getInstance(context).gatt == null) {
					finish();
				}
				ToastUtils.showLong(R.string.targetresetsuccesstxt);
			}
			return;
		default:
			return;
		}
	}
}
