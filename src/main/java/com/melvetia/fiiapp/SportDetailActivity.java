package com.melvetia.fiiapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;
import com.melvetia.base.DaySwitchListener;
import com.melvetia.bean.SportItem;
import com.melvetia.bean.SportSetting;
import com.melvetia.bean.WeekSportItem;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.ToastUtils;
import com.melvetia.widget.SportWeekBarChartView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * One day's steps ("currentdate", else today): the total against the target, the calories and
 * a bar per hour. The date bar moves a day (not past today); the button syncs the band, the
 * title button opens the targets.
 */
public class SportDetailActivity extends BaseActivity implements View.OnClickListener,
		DaySwitchListener, ActivityCallback {
	private Date currentDate;
	private TextView dateText, stepText, targetText, calorieText;
	private SportWeekBarChartView barChart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.main_sporttxt);
		setTitleBarColor(getResources().getColor(R.color.mainsportbararccolor));
		currentDate = (Date) getIntent().getSerializableExtra("currentdate");
		if (currentDate == null)
			currentDate = new Date();
		setContentLayout(R.layout.sportdetail_layout, this);
		setDateBarVisible(true);
		setRightButtonVisibility(View.VISIBLE);
		setTitleClickListener(this);
		setDaySwitchListener(this);
	}

	@Override
	public void initViews() {
		dateText = (TextView) findViewById(R.id.sportdetail_datetxt);
		stepText = (TextView) findViewById(R.id.sportdetail_steptxt);
		targetText = (TextView) findViewById(R.id.sportdetail_targettxt);
		calorieText = (TextView) findViewById(R.id.sportdetail_calorietxt);
		barChart = (SportWeekBarChartView) findViewById(R.id.sportdetail_bar);
		barChart.setScaleYOffset(30);
		barChart.setAxisColor(getResources().getColor(R.color.sleepaxiscolor));
		barChart.setScaleColor(getResources().getColor(R.color.black));
		barChart.setReachedColor(getResources().getColor(R.color.sportreachedcolor));
		barChart.setNotReachedColor(getResources().getColor(R.color.sportnotreachedcolor));
		barChart.setLeftOffset(getResources().getInteger(R.integer.sportbarleftoffset));
		barChart.setRightOffset(10);
		findViewById(R.id.sportdetail_btn).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadSportData();
	}

	private void loadSportData() {
		int steps = databaseManager.getTotalStepCount(currentDate, userId);
		SportSetting setting = databaseManager.getLatestSportSetting(currentDate, userId);
		int target = setting == null || TextUtils.isEmpty(setting.getValue()) ? 0
				: Integer.parseInt(setting.getValue());
		dateText.setText(HexUtils.dateFormat.format(currentDate));
		stepText.setText(steps + getString(R.string.steptxt));
		targetText.setText(getString(R.string.targettxt) + target + getString(R.string.steptxt));
		calorieText.setText(databaseManager.getTotalCalorie(currentDate, userId) + getString(R.string.caloriestxt));
		// One bar per hour; an hour reaches its share of the day's target.
		List<WeekSportItem> bars = new ArrayList<WeekSportItem>();
		int max = 0;
		for (int hour = 0; hour < 24; hour++) {
			WeekSportItem item = new WeekSportItem();
			item.setDay(hour);
			bars.add(item);
		}
		List<SportItem> items = databaseManager.getSportItems(currentDate, userId);
		for (int i = 0; items != null && i < items.size(); i++) {
			WeekSportItem bar = bars.get(items.get(i).getHour() % 24);
			bar.setWeekSportCount(bar.getWeekSportCount() + items.get(i).getStepCount());
			max = Math.max(max, bar.getWeekSportCount());
		}
		barChart.setYScaleList(Arrays.asList("0", String.valueOf(max)));
		barChart.setXScaleList(Arrays.asList("0", "", "", "", "", "", "6", "", "", "", "", "",
				"12", "", "", "", "", "", "18", "", "", "", "", ""));
		barChart.setBarList(bars);
		barChart.setTarget(target / 24);
		barChart.setMax(max);
	}

	@Override
	public void goToPreviousDay() {
		currentDate = HexUtils.startOfDay(HexUtils.dateFormat.format(currentDate));
		loadSportData();
	}

	@Override
	public void goToNextDay() {
		if (!HexUtils.dateFormat.format(currentDate).equals(HexUtils.dateFormat.format(new Date()))) {
			currentDate = HexUtils.endOfDay(HexUtils.dateFormat.format(currentDate));
			loadSportData();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sportdetail_btn) {
			BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
			if (adapter != null && adapter.isEnabled()) {
				startActivity(new Intent(this, DeviceSyncActivity.class));
			} else {
				ToastUtils.show(getResources().getString(R.string.startbluetoothtxt));
			}
		} else {
			startActivity(new Intent(this, TargetSettingsActivity.class));
		}
	}
}
