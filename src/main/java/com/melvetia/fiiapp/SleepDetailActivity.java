/*
 * Shows one day's sleep as light and deep hours plus a bar chart, and lets the user page back or
 * forward a day. onResume reads the latest sleep setting for its start and end times.
 * loadSleepData then merges the stored items of the previous and current day into sleepItems,
 * calculateSleepHours totals them, and showFirstView or showSecondView fills whichever
 * ViewSwitcher child is on screen. Paging flips to the other child, moves currentDate to the
 * lastDate or nextDate from the last load, and reloads. A server response through onSleepDetail
 * can replace sleepItems, store each item and redraw the same way.
 */
package com.melvetia.fiiapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;
import com.melvetia.base.DaySwitchListener;
import com.melvetia.bean.RspSleepDetailEntity;
import com.melvetia.bean.SleepItem;
import com.melvetia.bean.SleepSetting;
import com.melvetia.context.AppLog;
import com.melvetia.listener.health.SleepDetailListener;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.ToastUtils;
import com.melvetia.widget.SleepBarChartView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SleepDetailActivity extends BaseActivity implements
		View.OnClickListener, DaySwitchListener, ActivityCallback, SleepDetailListener {
	private ViewSwitcher switcher;
	private Button syncButton;
	private View firstView;
	private View secondView;
	private TextView firstLightHoursText, firstDeepHoursText, firstStartTimeText, firstEndTimeText, firstRemarkText,
			secondLightHoursText, secondDeepHoursText, secondStartTimeText, secondEndTimeText, secondRemarkText;
	/**
	 * The two charts belong to the two ViewSwitcher children; each refresh fills the one whose
	 * view is on screen.
	 */
	SleepBarChartView firstBarChart, secondBarChart;
	private Date today = new Date();
	/**
	 * lastDate and nextDate are derived from currentDate on every loadSleepData, and the paging
	 * methods jump to them, so a load must happen before any day switch.
	 */
	private Date currentDate, lastDate, nextDate;
	private List<SleepItem> currentItems, lastItems;
	private List<SleepItem> sleepItems = new ArrayList<SleepItem>();
	private List<String> scaleList = new ArrayList<String>();
	/**
	 * These hold summed minutes while calculateSleepHours runs and hours once it ends.
	 */
	private float lightSleepHours = 0f, deepSleepHours = 0f;
	/**
	 * Minutes since midnight from the latest sleep setting; they stay 0, and the texts stay null,
	 * until a setting is found.
	 */
	private int startTime, endTime;
	private String startTimeText, endTimeText;
	private SleepSetting sleepSetting;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Each counter is reset to 0 on every refresh of its view, just before that view's handler
	 * message is posted.
	 */
	int firstChartStep = 0;
	int secondChartStep = 0;

	/**
	 * Receives message 0 posted by showFirstView and message 1 posted by showSecondView, each 50
	 * ms later.
	 */
	Handler handler = new SleepChartHandler(this);

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.sleepdetail_btn:
			// getAdapter can return null on hardware without Bluetooth, so the null test comes
			// before isEnabled; sync opens only with an enabled adapter, otherwise the
			// startbluetoothtxt message is shown.
			bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE))
					.getAdapter();
			if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
				intent = new Intent(this, DeviceSyncActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.show(getResources().getString(
						R.string.startbluetoothtxt));
			}
			break;
		// Coming back from the setting screen passes through onResume, which reloads the setting
		// and the data.
		case R.id.titleRightsleep:
			intent = new Intent(this, SleepTimeSettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Items are split by Date.getDay(), a weekday index from 0 to 6. Items on the weekday before
	 * currentDate keep only their part after minute 720 (noon), items on currentDate's weekday
	 * keep only their part before noon, and all others are skipped. Sleep value 0 adds to deep, 1
	 * to light, and other values add nothing. Example: a value-0 item from 1320 to 1410 on the
	 * previous day gives 90 minutes, and a value-1 item from 660 to 780 today is cut to 660–720,
	 * giving 60; the result is 1.5 deep and 1.0 light hours.
	 */
	@SuppressWarnings("deprecation")
	/**
	 * 计算前一天中午至当天中午的浅睡眠和深睡眠时长（小时）
	 */
	private void calculateSleepHours() {
		// Both totals are fields that still hold the previous day's values, so they are zeroed
		// first.
		deepSleepHours = 0;
		lightSleepHours = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		// Subtracting 24*60 minutes gives the previous day at the same clock time; its weekday
		// selects the evening items.
		calendar.add(Calendar.MINUTE, -24 * 60);
		Date lastday = calendar.getTime();
		for (int i = 0; i < sleepItems.size(); i++) {
			SleepItem item = sleepItems.get(i);
			int day = item.getItemDate().getDay();
			int startmins = item.getStartMinutes();
			int endmins = item.getEndMinutes();
			if (day == lastday.getDay()) {// 查询前一晚上的数据
				// An evening item that ended before noon is dropped, and one that spans noon is
				// cut to start at noon.
				if (endmins < 12 * 60)
					continue;
				if (startmins < 12 * 60)
					startmins = 12 * 60;
			} else {// 查询当天的数据
				if (day != currentDate.getDay())
					continue;
				// A morning item that starts after noon is dropped, and one that ends after noon
				// is cut to end at noon.
				if (startmins > 12 * 60)
					continue;
				if (endmins > 12 * 60)
					endmins = 12 * 60;
			}
			int costmin = endmins - startmins;
			switch (item.getSleepValue()) {
			case 0:
				if (costmin > 0) {
					deepSleepHours += costmin;
				}
				break;
			case 1:
				if (costmin > 0) {
					lightSleepHours += costmin;
				}
				break;
			default:
				break;
			}
		}
		// Turns summed minutes into hours; 90 minutes becomes 1.5, which the %.1f format shows as
		// "1.5".
		lightSleepHours = (float) (lightSleepHours / 60.0);
		deepSleepHours = (float) (deepSleepHours / 60.0);
	}

	/**
	 * Pushes the current totals, setting times and merged items into the first child's labels and
	 * chart, then posts message 0; showSecondView does the same for the second child with message
	 * 1.
	 */
	private void showFirstView() {
		loadScales();
		firstChartStep = 0;
		firstStartTimeText.setText(startTimeText);
		firstEndTimeText.setText(endTimeText);
		firstLightHoursText.setText(String.format("%.1f", lightSleepHours));
		firstDeepHoursText.setText(String.format("%.1f", deepSleepHours));
		firstBarChart.setScaleList(scaleList);
		firstBarChart.setBarList(sleepItems);
		firstBarChart.setCurrentDate(HexUtils.dateFormat.format(currentDate));
		firstBarChart.setLastDate(HexUtils.dateFormat.format(lastDate));
		firstBarChart.setStartTime(startTime);
		firstBarChart.setEndTime(endTime);
		handler.sendEmptyMessageDelayed(0, 50);
	}

	private void showSecondView() {
		loadScales();
		secondChartStep = 0;
		secondStartTimeText.setText(startTimeText);
		secondEndTimeText.setText(endTimeText);
		secondLightHoursText.setText(String.format("%.1f", lightSleepHours));
		secondDeepHoursText.setText(String.format("%.1f", deepSleepHours));
		secondBarChart.setScaleList(scaleList);
		secondBarChart.setBarList(sleepItems);
		secondBarChart.setCurrentDate(HexUtils.dateFormat.format(currentDate));
		secondBarChart.setLastDate(HexUtils.dateFormat.format(lastDate));
		secondBarChart.setStartTime(startTime);
		secondBarChart.setEndTime(endTime);
		handler.sendEmptyMessageDelayed(1, 50);
	}

	/**
	 * Clears the list before adding, so repeated calls do not duplicate the scale labels.
	 */
	private void loadScales() {
		if (scaleList != null)
			scaleList.clear();
		String[] parray = getResources().getStringArray(
				R.array.sleep_scales);
		scaleList.addAll(Arrays.asList(parray));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setTitleText(R.string.main_sleeptxt);
		setTitleBarColor(getResources().getColor(R.color.mainsleepbararccolor));

		// Callers may pass the day to show as the "currentdate" extra; without it the screen opens
		// on today.
		currentDate = (Date) getIntent().getSerializableExtra("currentdate");
		if (currentDate == null)
			currentDate = today;
		loadScales();
		// switcher and the child views are looked up in initViews, which must have run before
		// onResume reaches loadSleepData.
		setContentLayout(R.layout.sleepdetail_layout, this);
		setDateBarVisible(true);
		setRightButtonVisibility(View.VISIBLE);
		setTitleClickListener(this);
		setDaySwitchListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels queued network requests tagged with this activity, so none of them completes
		// after it is gone.
		ObandApplication.getRequestQueue().cancelAll(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The setting is read again on every resume, so a change saved in SleepTimeSettingActivity
		// shows on return; with no setting, the old times and texts stay.
		this.sleepSetting = this.databaseManager.getLatestSleepSetting(new Date(), this.userId);
		if (this.sleepSetting != null) {
			this.startTime = this.sleepSetting.getStartTime();
			this.endTime = this.sleepSetting.getEndTime();
			// Formats minutes as H:MM, padding the minutes but not the hour; 1385 gives "23:05"
			// and 420 gives "7:00".
			this.startTimeText = new StringBuilder(String.valueOf(this.startTime / 60)).append(":")
					.append(this.startTime % 60 < 10 ? "0" + this.startTime % 60 : this.startTime % 60)
					.toString();
			this.endTimeText = new StringBuilder(String.valueOf(this.endTime / 60)).append(":")
					.append(this.endTime % 60 < 10 ? "0" + this.endTime % 60 : this.endTime % 60)
					.toString();
		}
		loadSleepData();
	}

	@SuppressWarnings("unchecked")
	private void loadSleepData() {
		// The neighbouring days are computed from the formatted currentDate, and the paging
		// methods later jump to them.
		this.lastDate = HexUtils.getPreviousDay(HexUtils.dateFormat.format(currentDate));
		this.nextDate = HexUtils.getNextDay(HexUtils.dateFormat.format(currentDate));
		if (sleepItems != null)
			this.sleepItems.clear();
		// Each query spans minutes 0 to 1440, a whole day; the previous day's items are added
		// first, then the current day's.
		this.currentItems = this.databaseManager.getSleepItemsInRange(currentDate, 0, 1440, this.userId);
		this.lastItems = this.databaseManager.getSleepItemsInRange(lastDate, 0, 1440, this.userId);
		if (lastItems != null && lastItems.size() > 0) {
			this.sleepItems.addAll(lastItems);
		}
		if (currentItems != null && currentItems.size() > 0) {
			this.sleepItems.addAll(currentItems);
		}
		calculateSleepHours();
		// Fills whichever child is on screen, so the paging methods must flip the switcher before
		// calling here.
		if (this.switcher.getCurrentView() == this.firstView)
			showFirstView();
		else
			showSecondView();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void goToPreviousDay() {
		switcher.setInAnimation(this, R.anim.slide_in_left);
		switcher.setOutAnimation(this, R.anim.slide_out_right);
		// lastDate comes from the last loadSleepData; the date moves before the reload so that the
		// query uses the new day.
		currentDate = lastDate;
		dismissProgressDialog();
		// Drops requests still queued for the old day.
		ObandApplication.getRequestQueue().cancelAll(this);
		// Flips to the hidden child and clears its chart. Its labels show the old day's values
		// until loadSleepData refills the child that is now visible.
		if (switcher.getCurrentView() == firstView) {
			switcher.setDisplayedChild(1);
			secondBarChart.reset();
			secondStartTimeText.setText(startTimeText);
			secondEndTimeText.setText(endTimeText);
			secondLightHoursText.setText(String.format("%.1f", lightSleepHours));
			secondDeepHoursText.setText(String.format("%.1f", deepSleepHours));
		} else {
			switcher.setDisplayedChild(0);
			firstBarChart.reset();
			firstStartTimeText.setText(startTimeText);
			firstEndTimeText.setText(endTimeText);
			firstLightHoursText.setText(String.format("%.1f", lightSleepHours));
			firstDeepHoursText.setText(String.format("%.1f", deepSleepHours));
		}
		loadSleepData();
	}

	@Override
	public void goToNextDay() {
		// Going forward is refused, with only a log line, once currentDate falls on today's date.
		if (HexUtils.dateFormat.format(currentDate).equals(
				HexUtils.dateFormat.format(today))) {
			AppLog.debug("SleepDetailActivity", "current is before====");
		} else {
			// nextDate comes from the last loadSleepData, so a forward step goes exactly one day
			// past the shown date.
			currentDate = nextDate;
			dismissProgressDialog();
			ObandApplication.getRequestQueue().cancelAll(this);
			switcher.setInAnimation(this, R.anim.slide_in_right);
			switcher.setOutAnimation(this, R.anim.slide_out_left);
			if (switcher.getCurrentView() == firstView) {
				switcher.setDisplayedChild(1);
				secondBarChart.reset();
				secondStartTimeText.setText(startTimeText);
				secondEndTimeText.setText(endTimeText);
				secondLightHoursText.setText(String.format("%.1f", lightSleepHours));
				secondDeepHoursText.setText(String.format("%.1f", deepSleepHours));
			} else {
				switcher.setDisplayedChild(0);
				firstBarChart.reset();
				firstStartTimeText.setText(startTimeText);
				firstEndTimeText.setText(endTimeText);
				firstLightHoursText.setText(String.format("%.1f", lightSleepHours));
				firstDeepHoursText.setText(String.format("%.1f", deepSleepHours));
			}
			loadSleepData();
		}
	}

	@Override
	public void initViews() {
		// Both children are inflated and added in order, so child 0 is firstView and child 1 is
		// secondView, which every setDisplayedChild call relies on.
		switcher = (ViewSwitcher) findViewById(R.id.sleepdetail_switcher);
		syncButton = (Button) findViewById(R.id.sleepdetail_btn);
		firstView = LayoutInflater.from(context).inflate(R.layout.sleepfirst_view, null);
		secondView = LayoutInflater.from(context).inflate(R.layout.sleepsecond_view, null);
		firstBarChart = (SleepBarChartView) firstView.findViewById(R.id.sleepfirstbar);
		secondBarChart = (SleepBarChartView) secondView.findViewById(R.id.sleepsecondbar);
		firstLightHoursText = (TextView) firstView.findViewById(R.id.sleepfirstlighthourstxt);
		firstDeepHoursText = (TextView) firstView.findViewById(R.id.sleepfirstdelphhourstxt);
		firstStartTimeText = (TextView) firstView.findViewById(R.id.sleepfirststarttimetxt);
		firstEndTimeText = (TextView) firstView.findViewById(R.id.sleepfirstendtimetxt);
		firstRemarkText = (TextView) firstView.findViewById(R.id.sleepfirstremarktxt);
		secondLightHoursText = (TextView) secondView.findViewById(R.id.sleepsecondlighthourstxt);
		secondDeepHoursText = (TextView) secondView.findViewById(R.id.sleepseconddelphhourstxt);

		secondStartTimeText = (TextView) secondView.findViewById(R.id.sleepsecondstarttimetxt);
		secondEndTimeText = (TextView) secondView.findViewById(R.id.sleepsecondendtimetxt);
		secondRemarkText = (TextView) secondView.findViewById(R.id.sleepsecondremarktxt);

		switcher.addView(firstView);
		switcher.addView(secondView);
		switcher.setDisplayedChild(0);
		syncButton.setOnClickListener(this);
		// Both charts get identical styling, so the two views look the same when swapped.
		firstBarChart.setScaleYOffset(30);
		firstBarChart.setAxisColor(getResources().getColor(R.color.sleepaxiscolor));
		firstBarChart.setScaleColor(getResources().getColor(R.color.black));
		firstBarChart.setLightSleepColor(getResources().getColor(R.color.qianshuimian));
		firstBarChart.setDepthSleepColor(getResources().getColor(R.color.shenshuimian));
		firstBarChart.setScaleSize(8);
		firstBarChart.setYOffset(80);
		firstBarChart.setLineColor(getResources().getColor(R.color.black));
		secondBarChart.setScaleYOffset(30);
		secondBarChart.setAxisColor(getResources().getColor(R.color.sleepaxiscolor));
		secondBarChart.setScaleColor(getResources().getColor(R.color.black));
		secondBarChart.setLightSleepColor(getResources().getColor(R.color.qianshuimian));
		secondBarChart.setDepthSleepColor(getResources().getColor(R.color.shenshuimian));
		secondBarChart.setScaleSize(8);
		secondBarChart.setYOffset(80);
		secondBarChart.setLineColor(getResources().getColor(R.color.black));
	}

	@Override
	public void onSleepDetail(RspSleepDetailEntity response) {
		dismissProgressDialog();
		// On an error response, the items already held are totalled and drawn again.
		if (isResponseError(response)) {
			calculateSleepHours();
			if (switcher.getCurrentView() == firstView)
				showFirstView();
			else
				showSecondView();
			return;
		}
		// A non-empty server result replaces the merged items, and each item is stored through
		// saveServerSleepItem; an empty result keeps the local items.
		if (response.getResult() != null && response.getResult().size() > 0) {
			if (sleepItems != null)
				sleepItems.clear();
			sleepItems.addAll(response.getResult());
			for (int i = 0; i < sleepItems.size(); i++) {
				SleepItem item = sleepItems.get(i);
				this.databaseManager.saveServerSleepItem(item);
			}
		}
		calculateSleepHours();
		if (switcher.getCurrentView() == firstView)
			showFirstView();
		else
			showSecondView();
	}
}
