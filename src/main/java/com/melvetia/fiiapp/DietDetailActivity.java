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
import com.melvetia.bean.DietItem;
import com.melvetia.bean.DietSetting;
import com.melvetia.bean.WeekDietItem;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.ToastUtils;
import com.melvetia.widget.DietWeekBarChartView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * One day's eaten calories ("currentdate", else today) against the target, and a bar per
 * hour. The date bar moves a day (not past today); the button syncs the band, the
 * title button opens the targets.
 */
public class DietDetailActivity extends BaseActivity implements View.OnClickListener,
		DaySwitchListener, ActivityCallback {
	private Date currentDate;
	private TextView dateText, targetText, calorieText;
	private DietWeekBarChartView barChart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.main_diettxt);
		setTitleBarColor(getResources().getColor(R.color.maindietbararccolor));
		currentDate = (Date) getIntent().getSerializableExtra("currentdate");
		if (currentDate == null)
			currentDate = new Date();
		setContentLayout(R.layout.dietdetail_layout, this);
		setDateBarVisible(true);
		setRightButtonVisibility(View.VISIBLE);
		setTitleClickListener(this);
		setDaySwitchListener(this);
	}

	@Override
	public void initViews() {
		dateText = (TextView) findViewById(R.id.dietdetail_datetxt);
		targetText = (TextView) findViewById(R.id.dietdetail_targettxt);
		calorieText = (TextView) findViewById(R.id.dietdetail_calorietxt);
		barChart = (DietWeekBarChartView) findViewById(R.id.dietdetail_bar);
		barChart.setScaleYOffset(30);
		barChart.setAxisColor(getResources().getColor(R.color.sleepaxiscolor));
		barChart.setScaleColor(getResources().getColor(R.color.black));
		barChart.setReachedColor(getResources().getColor(R.color.dietreachedcolor));
		barChart.setNotReachedColor(getResources().getColor(R.color.dietnotreachedcolor));
		barChart.setLeftOffset(getResources().getInteger(R.integer.sportbarleftoffset));
		barChart.setRightOffset(10);
		findViewById(R.id.dietdetail_btn).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadDietData();
	}

	private void loadDietData() {
		DietSetting setting = databaseManager.getLatestDietSetting(currentDate, userId);
		int target = setting == null || TextUtils.isEmpty(setting.getValue()) ? 0
				: Integer.parseInt(setting.getValue());
		dateText.setText(HexUtils.dateFormat.format(currentDate));
		targetText.setText(getString(R.string.targettxt) + target + getString(R.string.caloriestxt));
		calorieText.setText(databaseManager.getDietCalories(currentDate, userId) + getString(R.string.caloriestxt));
		// One bar per hour; an hour reaches its share of the day's target.
		List<WeekDietItem> bars = new ArrayList<WeekDietItem>();
		int max = 0;
		for (int hour = 0; hour < 24; hour++) {
			WeekDietItem item = new WeekDietItem();
			item.setDay(hour);
			bars.add(item);
		}
		List<DietItem> items = databaseManager.getDietItems(currentDate, userId);
		for (int i = 0; items != null && i < items.size(); i++) {
			WeekDietItem bar = bars.get(items.get(i).getHour() % 24);
			bar.setWeekDietCount(bar.getWeekDietCount() + items.get(i).getCaloriesCount());
			max = Math.max(max, bar.getWeekDietCount());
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
		loadDietData();
	}

	@Override
	public void goToNextDay() {
		if (!HexUtils.dateFormat.format(currentDate).equals(HexUtils.dateFormat.format(new Date()))) {
			currentDate = HexUtils.endOfDay(HexUtils.dateFormat.format(currentDate));
			loadDietData();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dietdetail_btn) {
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
