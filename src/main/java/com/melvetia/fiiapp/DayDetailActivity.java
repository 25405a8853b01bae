/*
 * Subclasses supply the target, the calories, the hourly totals and the chart items, and this
 * class lays them out. onCreate picks the date and sets the layout. The subclass's initViews must
 * call initViews(...) to bind the views. onResume and every day switch rerun loadData, which
 * rebuilds the texts and the 24 bars. The chart's y scale runs from 0 to the highest hourly total,
 * and the per-hour target is the day's target divided by 24.
 */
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
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.ToastUtils;
import com.melvetia.widget.WeekBarChartView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * What the sport and diet screens share: one day ("currentdate", else today), its total against
 * the target, the calories and a bar per hour. The date bar moves a day (not past today); the
 * button syncs the band, the title button opens the targets.
 */
abstract class DayDetailActivity<T> extends BaseActivity implements View.OnClickListener,
		DaySwitchListener, ActivityCallback {
	/**
	 * These are resource ids from the subclass: the title, the title bar colour, the content
	 * layout, and the unit appended to the target text.
	 */
	private final int titleId, colorId, layoutId, unitId;
	/**
	 * Set by initViews; onClick treats a click on any other view as the title click.
	 */
	private int buttonId;
	/**
	 * The day on show. Subclasses read it in their database queries, and the day switches replace
	 * it.
	 */
	Date currentDate;
	private TextView dateText, targetText, calorieText;
	WeekBarChartView<T> barChart;

	DayDetailActivity(int titleId, int colorId, int layoutId, int unitId) {
		this.titleId = titleId;
		this.colorId = colorId;
		this.layoutId = layoutId;
		this.unitId = unitId;
	}

	/** The day's target as set (null or empty for none). */
	abstract String targetValue();

	/**
	 * The day's calories, shown followed by the calories label.
	 */
	abstract int calories();

	/** Adds the day's items to their hours' totals; returns the highest total reached. */
	abstract int addHours(int[] totals);

	/**
	 * Builds the chart item for one hour from that hour's total.
	 */
	abstract T bar(int hour, int total);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(titleId);
		setTitleBarColor(getResources().getColor(colorId));
		currentDate = (Date) getIntent().getSerializableExtra("currentdate");
		if (currentDate == null)
			currentDate = new Date();
		setContentLayout(layoutId, this);
		setDateBarVisible(true);
		setRightButtonVisibility(View.VISIBLE);
		setTitleClickListener(this);
		setDaySwitchListener(this);
	}

	/**
	 * loadData uses every view bound here, so this must run before onResume. reachedId and
	 * notReachedId are colour resources, not view ids.
	 */
	void initViews(int dateId, int targetId, int calorieId, int barId, int buttonId, int reachedId,
			int notReachedId) {
		dateText = (TextView) findViewById(dateId);
		targetText = (TextView) findViewById(targetId);
		calorieText = (TextView) findViewById(calorieId);
		barChart = (WeekBarChartView<T>) findViewById(barId);
		barChart.setScaleYOffset(30);
		barChart.setAxisColor(getResources().getColor(R.color.sleepaxiscolor));
		barChart.setScaleColor(getResources().getColor(R.color.black));
		barChart.setReachedColor(getResources().getColor(reachedId));
		barChart.setNotReachedColor(getResources().getColor(notReachedId));
		barChart.setLeftOffset(getResources().getInteger(R.integer.sportbarleftoffset));
		barChart.setRightOffset(10);
		this.buttonId = buttonId;
		findViewById(buttonId).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	private void loadData() {
		String value = targetValue();
		// A null or empty target counts as 0; any other value must parse as an int.
		int target = TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
		dateText.setText(HexUtils.dateFormat.format(currentDate));
		targetText.setText(getString(R.string.targettxt) + target + getString(unitId));
		calorieText.setText(calories() + getString(R.string.caloriestxt));
		// One bar per hour; an hour reaches its share of the day's target.
		int[] totals = new int[24];
		// addHours fills totals in place. Its return value becomes both the top y label and the
		// chart max, and it is 0 on a day with no items.
		int max = addHours(totals);
		List<T> bars = new ArrayList<T>();
		for (int hour = 0; hour < 24; hour++)
			bars.add(bar(hour, totals[hour]));
		barChart.setYScaleList(Arrays.asList("0", String.valueOf(max)));
		// There are 24 labels, one per bar, with text only at every sixth hour.
		barChart.setXScaleList(Arrays.asList("0", "", "", "", "", "", "6", "", "", "", "", "",
				"12", "", "", "", "", "", "18", "", "", "", "", ""));
		barChart.setBarList(bars);
		// This is integer division: a target of 10000 gives 416 per hour, and any target under 24
		// gives 0.
		barChart.setTarget(target / 24);
		barChart.setMax(max);
	}

	@Override
	public void goToPreviousDay() {
		// Moving back has no lower limit.
		currentDate = HexUtils.getPreviousDay(HexUtils.dateFormat.format(currentDate));
		loadData();
	}

	@Override
	public void goToNextDay() {
		// The formatted day strings are compared, so the step is refused only while the shown day
		// is today, whatever the time of day.
		if (!HexUtils.dateFormat.format(currentDate).equals(HexUtils.dateFormat.format(new Date()))) {
			currentDate = HexUtils.getNextDay(HexUtils.dateFormat.format(currentDate));
			loadData();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == buttonId) {
			// A device without Bluetooth gives a null adapter, which gets the same toast as a
			// disabled one.
			BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
			if (adapter != null && adapter.isEnabled()) {
				startActivity(new Intent(this, DeviceSyncActivity.class));
			} else {
				ToastUtils.show(getResources().getString(R.string.startbluetoothtxt));
			}
		} else {
			// Any click other than the sync button, meaning the title click registered in
			// onCreate, opens the target settings.
			startActivity(new Intent(this, TargetSettingsActivity.class));
		}
	}
}
