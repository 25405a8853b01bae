/*
 * Maps each minute of the night to an x position, 1440 minutes across the full width, after the
 * setters have filled the fields. Only reset redraws; the other setters take effect at the next
 * redraw. Items from other days, or on the wrong side of noon, are skipped.
 */
package com.melvetia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melvetia.bean.SleepItem;
import com.melvetia.utils.HexUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One night from noon of lastDate to noon of currentDate: lastDate's items from minute 720 and
 * currentDate's items before 720, deep sleep (value 0) as tall bars, light sleep (1) as short
 * ones, with lines at the set bedtime and wake time and the scale labels below.
 */
public class SleepBarChartView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int scaleYOffset, yOffset, scaleSize = 8;
	private int axisColor, scaleColor, lightSleepColor, depthSleepColor, lineColor;
	private List<String> scaleList = new ArrayList<String>();
	private List<SleepItem> barList = new ArrayList<SleepItem>();
	private String currentDate, lastDate;
	private int startTime, endTime;

	public SleepBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScaleYOffset(int offset) {
		scaleYOffset = offset;
	}

	/** Space above the bars. */
	public void setYOffset(int offset) {
		yOffset = offset;
	}

	public void setScaleSize(int size) {
		scaleSize = size;
	}

	public void setAxisColor(int color) {
		axisColor = color;
	}

	public void setScaleColor(int color) {
		scaleColor = color;
	}

	public void setLightSleepColor(int color) {
		lightSleepColor = color;
	}

	public void setDepthSleepColor(int color) {
		depthSleepColor = color;
	}

	public void setLineColor(int color) {
		lineColor = color;
	}

	public void setScaleList(List<String> list) {
		scaleList = list;
	}

	public void setBarList(List<SleepItem> list) {
		// Copied so later changes to the caller's list do not change the chart.
		barList = new ArrayList<SleepItem>(list);
	}

	public void setCurrentDate(String date) {
		currentDate = date;
	}

	public void setLastDate(String date) {
		lastDate = date;
	}

	public void setStartTime(int minutes) {
		startTime = minutes;
	}

	public void setEndTime(int minutes) {
		endTime = minutes;
	}

	/** Empties the chart until it is filled again. */
	public void reset() {
		barList = new ArrayList<SleepItem>();
		invalidate();
	}

	/** Minute of the night (0 = noon before) of a minute of the day. */
	private static int night(int minutes) {
		// Shifts by 12 hours: 1380 (23:00) becomes 660 and 420 (07:00) becomes 1140.
		return minutes >= 720 ? minutes - 720 : minutes + 720;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Text size is in scaled pixels so the labels follow the font scale setting.
		paint.setTextSize(scaleSize * getResources().getDisplayMetrics().scaledDensity);
		float width = getWidth(), bottom = getHeight() - scaleYOffset, top = yOffset;
		float perMinute = width / 1440f;
		paint.setColor(axisColor);
		canvas.drawLine(0, bottom, width, bottom, paint);
		paint.setColor(scaleColor);
		for (int i = 0; i < scaleList.size(); i++) {
			// Label i starts at width*i/count, so four labels on 400 pixels start at 0, 100, 200
			// and 300.
			canvas.drawText(scaleList.get(i), width * i / Math.max(1, scaleList.size()), getHeight() - 2, paint);
		}
		for (int i = 0; i < barList.size(); i++) {
			SleepItem item = barList.get(i);
			String day = HexUtils.dateFormat.format(item.getItemDate());
			int start = item.getStartMinutes(), end = item.getEndMinutes();
			// A lastDate item counts only if it ends after noon; its part before noon is cut, so
			// 600-900 becomes 0-180.
			if (day.equals(lastDate) && end > 720) {
				start = Math.max(start, 720) - 720;
				end -= 720;
			} else if (day.equals(currentDate) && start < 720) {
				// A currentDate item counts only if it starts before noon; its part after noon is
				// cut, so 600-800 becomes 1320-1440.
				start += 720;
				end = Math.min(end, 720) + 720;
			} else {
				continue;
			}
			boolean deep = item.getSleepValue() == 0;
			paint.setColor(deep ? depthSleepColor : lightSleepColor);
			// Deep bars reach the top offset; light ones rise only half way between it and the
			// axis.
			canvas.drawRect(start * perMinute, deep ? top : (top + bottom) / 2, end * perMinute, bottom, paint);
		}
		paint.setColor(lineColor);
		// Bedtime and wake lines use the same noon-based shift as the bars.
		canvas.drawLine(night(startTime) * perMinute, top, night(startTime) * perMinute, bottom, paint);
		canvas.drawLine(night(endTime) * perMinute, top, night(endTime) * perMinute, bottom, paint);
	}
}
