/*
 * Runs the app's home screen: a ring and a seven-day bar chart each for steps, diet and sleep on
 * one selected day, a month calendar with per-day line charts, and a percentage of friends beaten.
 * Data comes from the local database through databaseManager. When the visible calendar range has
 * no rows, StatisticsPresenter fetches them, and onDataStatistics stores them and redraws. Redraws
 * follow one order: updateSportViews sets targets and ring angles, the update…Week methods build
 * seven-day items and maxima, and the update…Chart methods hand them to the bar charts. Then
 * showMonth, buildLineChartValues, buildBarValues and setupLineCharts rebuild the calendar and
 * line charts, all reading the shared selectedDate, currentMonth and currentYear. EventBus events
 * from sync and device code trigger reloads and battery, unit and connection updates.
 */
package com.melvetia.fragment.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.sharesdk.framework.ShareSDK;

import com.octo.android.robodemo.LabeledPoint;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.melvetia.adapter.CalendarAdapter;
import com.melvetia.adapter.MainDataCallback;
import com.melvetia.animation.FlipAnimation;
import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseFragment;
import com.melvetia.base.GestureListener;
import com.melvetia.base.SwipeUpListener;
import com.melvetia.bean.DataStatistical;
import com.melvetia.bean.DietSetting;
import com.melvetia.bean.FriendInfo;
import com.melvetia.bean.FriendInfoData;
import com.melvetia.bean.RspDataStatistical;
import com.melvetia.bean.RspStringEntity;
import com.melvetia.bean.SleepSetting;
import com.melvetia.bean.SportSetting;
import com.melvetia.bean.WeekDietItem;
import com.melvetia.bean.WeekSleepItem;
import com.melvetia.bean.WeekSportItem;
import com.melvetia.listener.health.DataStatisticsListener;
import com.melvetia.listener.friend.FriendInfoListener;
import com.melvetia.context.AppLog;
import com.melvetia.event.DeviceEvent;
import com.melvetia.event.T3DeviceEvent;
import com.melvetia.event.SyncEvent;
import com.melvetia.exception.AppExceptionMsg;
import com.melvetia.fiiapp.DietDetailActivity;
import com.melvetia.fiiapp.LoginActivity;
import com.melvetia.fiiapp.MainActivity;
import com.melvetia.fiiapp.MainActivityCallback;
import com.melvetia.fiiapp.MainActivityDemoActivity;
import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.fiiapp.R;
import com.melvetia.fiiapp.SleepDetailActivity;
import com.melvetia.fiiapp.SportDetailActivity;
import com.melvetia.datasync.remote.AccountApiClient;
import com.melvetia.remote.api.FriendRankPresenter;
import com.melvetia.remote.api.HealthCheckTask;
import com.melvetia.remote.api.StatisticsCallback;
import com.melvetia.remote.api.StatisticsPresenter;
import com.melvetia.utils.ActivityUtils;
import com.melvetia.utils.DisplayUtils;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.ImageLoaderUtils;
import com.melvetia.utils.ImageUrlUtils;
import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.ToastUtils;
import com.melvetia.utils.UnitUtils;
import com.melvetia.widget.BatteryView;
import com.melvetia.widget.CircleProgressBarView;
import com.melvetia.widget.DietWeekBarChartView;
import com.melvetia.widget.SleepWeekBarChartView;
import com.melvetia.widget.SportWeekBarChartView;
import com.melvetia.widget.SwipeContainer;
import com.melvetia.widget.linechart.BlankChartView;
import com.melvetia.widget.linechart.LineChartView;
import com.melvetia.widget.xclcharts.AreaData;
import com.melvetia.widget.xclcharts.renderer.XEnum;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Implements these listener interfaces so that the calendar adapter, the gesture listener, the
 * presenters and the health check task all call back into this one object, which owns every view
 * they update.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener,
		MainDataCallback, SwipeUpListener, ActivityCallback,
		StatisticsCallback, FriendInfoListener,
		DataStatisticsListener {
	/**
	 * Created on the first loadStatistics call and reused for each later request.
	 */
	private StatisticsPresenter statisticsPresenter;
	private BlankChartView dietBlankChartView;
	private RelativeLayout dietLineChartLayout;
	private LineChartView dietLineChart;
	/**
	 * Selected day's diet value divided by dietTarget, or 1 when the target is 0; formatPercent
	 * turns it into the ring's text.
	 */
	private float dietRatio;
	/**
	 * 360 times dietRatio, capped at 360, in the same degree units as the rings, whose max is 360.
	 */
	float dietAngle;
	DietWeekBarChartView dietWeekBarChart;
	private CircleProgressBarView beatProgressBar;
	private RatingBar beatMenRating;
	private TextView beatPercentText;
	private RatingBar beatWomenRating;
	ViewGroup calendarAndLineChartLayout;
	private TextView dateText;
	LinearLayout calendarLayout;
	private ImageView photoImage;
	TextView remarkText;
	CircleProgressBarView sleepProgressBar;
	TextView sleepPercentText;
	private TextView sleepRemarkText;
	private ImageView sleepTopArrow;
	CircleProgressBarView sportProgressBar;
	private TextView sportPercentText;
	private TextView sportRemarkText;
	ImageView sportTopArrow;
	private View topMenuView;
	/**
	 * Largest step count among the seven days on the sport bar chart, or sportTarget when every
	 * day is 0; updateSportChart splits it into the chart's four scale steps.
	 */
	private int maxWeekSport;
	/**
	 * Drives the header text; showMonth moves it to the displayed year and month while keeping its
	 * day of month.
	 */
	private Calendar calendar;
	GestureDetector gestureDetector;
	/**
	 * 1-based month of the calendar page on screen, 1 to 12; the previous and next month buttons
	 * wrap it and adjust currentYear.
	 */
	int currentMonth;
	int currentYear;
	private SwipeContainer swipeContainer;
	private LinearLayout mainContentLayout;
	private View dataContentView;
	private ViewSwitcher dataContentSwitcher;
	RelativeLayout dietFirstLayout;
	RelativeLayout dietSecondLayout;
	ViewGroup dietViewLayout;
	private View dataFirstView;
	private View dataSecondView;
	RelativeLayout sleepFirstLayout;
	RelativeLayout sleepSecondLayout;
	ViewGroup sleepViewLayout;
	RelativeLayout sportFirstLayout;
	RelativeLayout sportSecondLayout;
	ViewGroup sportViewLayout;
	CircleProgressBarView dietProgressBar;
	private TextView dietPercentText;
	private TextView dietRemarkText;
	private ImageView dietTopArrow;
	private TextView distanceText;
	private TextView distanceUnitText;
	private Button healthCheckButton;
	private TextView heatText;
	RelativeLayout lineChartLayout;
	private TextView nickText;
	private ImageView editPhotoImage;
	private ImageView genderImage;
	float sportAngle;
	/**
	 * Read from the latest setting on or before the selected day; when no setting row exists the
	 * previous value is kept, and the initial value is 0.
	 */
	private int dietTarget;
	private int sleepTarget;
	private int sportTarget;
	private ImageView calendarRightImage;
	private TextView yearText;
	/**
	 * Steps times step length, set by updateSportViews; the SyncEvent type 8 handler reformats
	 * this value without reading the database again.
	 */
	private double distanceMeters;
	Handler uiHandler;
	private Drawable genderIcon;
	/**
	 * Last calendar cell's date as year-month-day. buildMonthDays sets it, and with startDate it
	 * bounds every statistics query for the visible page.
	 */
	private String endDate;
	BatteryView batteryView;
	ImageView bleImage;
	/**
	 * Last value carried by a SyncEvent of type 13, read by BatteryUpdateTask on the UI thread.
	 */
	int batteryLevel;
	private IWXAPI wxApi;
	FriendRankPresenter friendRankPresenter;
	int flag;
	private ImageView nextMonthImage;
	private ImageView prevMonthImage;
	private BlankChartView sleepBlankChart;
	private RelativeLayout sleepLineChartLayout;
	private LineChartView sleepLineChart;
	private float sleepRatio;
	float sleepAngle;
	SleepWeekBarChartView sleepWeekBarChart;
	private BlankChartView sportBlankChart;
	private RelativeLayout sportLineChartLayout;
	private LineChartView sportLineChart;
	SportWeekBarChartView sportWeekBarChart;
	/**
	 * First calendar cell's date, which may fall in the previous month because the grid starts
	 * with leading days.
	 */
	private String startDate;
	private float sportRatio;
	float sportAngleUnused;
	MainActivityCallback mainActivityCallback;
	private float calories;
	private int calorieCount;
	private int dietCount;
	private int sleepCount;
	private int sportCount;
	private int sportCountExtra;
	/**
	 * Rebuilt by each showMonth call around the current calendarDays and statisticsList; it calls
	 * back onCalendarItemClick.
	 */
	private CalendarAdapter calendarAdapter;
	private GridView calendarGrid;
	/**
	 * Today's day of month, refreshed by buildMonthDays and buildLineChartValues. Month navigation
	 * reuses it as the day of the new selectedDate.
	 */
	private int currentDay;
	private TextView monthText;
	private int currentWeekday;
	/**
	 * Statistics rows for startDate through endDate. It is null until the first database read, and
	 * the month buttons clear it before the reload arrives.
	 */
	private List<DataStatistical> statisticsList;
	private int daysInMonth;
	/**
	 * Duration in milliseconds of each flip started by flipView.
	 */
	int animDuration = 400;
	/**
	 * Day shown by the rings and the last day of each seven-day chart; it starts at the current
	 * time.
	 */
	private Date selectedDate = new Date();
	/**
	 * One value per day of the displayed month, in day order, with negative values raised to 0;
	 * buildBarValues wraps these lists into the line chart series.
	 */
	private List<Double> dietChartDatas = new LinkedList<Double>();
	private List<Double> sleepChartDatas = new LinkedList<Double>();
	private List<Double> sportChartDatas = new LinkedList<Double>();
	/**
	 * Day counts per month from resources, index 0 for January, loaded in initViews before the
	 * first buildMonthDays. The leap-day correction is added in code, not stored here.
	 */
	private int[] daysOfMonth = null;
	private List<WeekDietItem> weekDietList = new ArrayList<WeekDietItem>();
	private List<Integer> weekDietValues = new ArrayList<Integer>();
	private List<String> dietYScaleList = new ArrayList<String>();
	/**
	 * Raw per-row values, sorted in place only to read the largest as the line chart axis maximum.
	 */
	private List<Integer> dietValues = new ArrayList<Integer>();
	private List<Integer> sleepValues = new ArrayList<Integer>();
	private List<Integer> sportValues = new ArrayList<Integer>();
	/**
	 * onClick starts a flip of the matching section only while its flag is true.
	 */
	boolean calendarExpanded = true;
	boolean dietExpanded = true;
	boolean sleepExpanded = true;
	boolean sportExpanded = true;
	private List<WeekSportItem> weekSportList = new ArrayList<WeekSportItem>();
	/**
	 * Calendar cells as "day-COLOR-monthName-year", so splitting on "-" gives day, color tag,
	 * month name and year at indexes 0 to 3.
	 */
	private List<String> calendarDays = new ArrayList<String>();
	/**
	 * Top of the diet bar chart's scale; it falls back to dietTarget when the week has no diet
	 * values.
	 */
	private int maxWeekDiet = 0;
	private int maxDiet = 0;
	private int maxWeekSleep = 0;
	private int maxSleep = 0;
	private int maxSport = 0;
	private AccountApiClient dayLoader = null;
	private LinkedList<AreaData> dietLineSeries = new LinkedList<AreaData>();
	private LinkedList<String> dietLabels = new LinkedList<String>();
	/**
	 * Month names from resources, indexed by 0-based month, written into each calendar cell and
	 * into startDate and endDate.
	 */
	private String[] monthNames = null;
	private LinkedList<AreaData> sleepLineSeries = new LinkedList<AreaData>();
	private LinkedList<String> sleepLabels = new LinkedList<String>();
	private LinkedList<AreaData> sportLineSeries = new LinkedList<AreaData>();
	private LinkedList<String> sportLabels = new LinkedList<String>();
	/**
	 * Total sleep minutes per night for the seven nights, used only to find the week's maximum.
	 */
	private List<Integer> sleepMinuteValues = new ArrayList<Integer>();
	private List<String> sleepPercentLabels = new ArrayList<String>();
	private List<String> weekDayList = new ArrayList<String>();
	private List<Integer> weekSportValues = new ArrayList<Integer>();
	/**
	 * Two-digit day numbers of the seven days ending at selectedDate, used as x labels by the diet
	 * and sport bar charts.
	 */
	private List<String> weekDateLabels = new ArrayList<String>();
	private List<String> sportScaleLabels = new ArrayList<String>();
	private List<WeekDietItem> weekDietItems = new ArrayList<WeekDietItem>();
	/**
	 * Reset to 0 by updateDietChart just before message 5 is queued on animHandler.
	 */
	int dietAnimIndex = 0;
	private List<WeekSleepItem> weekSleepItems = new ArrayList<WeekSleepItem>();
	int sleepAnimIndex = 0;
	private List<WeekSportItem> weekSportItems = new ArrayList<WeekSportItem>();
	int sportAnimIndex = 0;
	/**
	 * Cleared by showDemo after the guide is started, so one fragment instance starts it at most
	 * once.
	 */
	boolean demoShown = true;
	/**
	 * Handler bound to this fragment. resetProgress sends it messages 0 to 2, and the three chart
	 * updates send messages 3 to 5 after 50 ms.
	 */
	Handler animHandler = new AnimHandler(this);

	// Shows the guide overlay for the main screen once
	static void showDemo(MainFragment fragment) {
		// The guide starts only if RoboDemo has not stored never-show-again for the
		// "demo-main-activity" key and this instance has not started it yet.
		if (!com.octo.android.robodemo.RoboDemo.isNeverShowAgain(fragment.getActivity(), "demo-main-activity")
				&& fragment.demoShown) {
			fragment.demoShown = false;
			// Each LabeledPoint pairs a view with its tip text; the guide activity receives them
			// as a parcelable list under the key it reads.
			ArrayList<LabeledPoint> list = new ArrayList<LabeledPoint>();
			list.add(new LabeledPoint(fragment.sportTopArrow, fragment.getResources()
					.getString(R.string.tips_show_sport_detail)));
			list.add(new LabeledPoint(fragment.sleepPercentText, fragment.getResources()
					.getString(R.string.tips_show_sleep_detail)));
			Intent intent = new Intent(fragment.getActivity(), MainActivityDemoActivity.class);
			intent.putExtra("BUNDLE_KEY_DEMO_ACTIVITY_ID", "demo-main-activity");
			intent.putParcelableArrayListExtra("BUNDLE_KEY_DEMO_ARRAY_LIST_POINTS", list);
			fragment.startActivity(intent);
		}
	}

	/**
	 * Returns target minus current, capped at 20; e.g. 100 and 90 give 10, 100 and 50 give 20, and
	 * a current above target gives a negative number.
	 */
	public static int limitDifference(int target, int current) {
		return target - current < 20 ? target - current : 20;
	}

	/**
	 * Picks decimals by size: below 1% two decimals, below 100% one, otherwise none. E.g. 0.005
	 * gives "0.50%", 0.75 gives "75.0%" and 1.2 gives "120%".
	 */
	private static String formatPercent(float ratio) {
		return ratio * 100.0F < 1.0F ? "" + String.format("%.2f", 100.0F * ratio)
				+ "%" : ratio * 100.0F < 100.0F ? ""
				+ String.format("%.1f", 100.0F * ratio) + "%" : ""
				+ String.format("%.0f", 100.0F * ratio) + "%";
	}

	// the flip always turns to 90 degrees, the end angle is not used
	private void flipView(int position, float start, float end, ViewGroup layout) {
		// The flip turns about the layout's centre, so it needs a laid-out view: before layout the
		// width and height are 0 and the pivot sits at the corner.
		float centerX = layout.getWidth() / 2.0F;
		float centerY = layout.getHeight() / 2.0F;
		FlipAnimation flipAnimation = new FlipAnimation(start, 90.0F,
				centerX, centerY, 100.0F, true);
		// setFillAfter keeps the view at 90 degrees, edge-on, after the animation ends, until the
		// per-layout listener acts on it.
		flipAnimation.setDuration(this.animDuration);
		flipAnimation.setFillAfter(true);
		// Each layout gets its own listener type carrying position, 0 when flipping from the front
		// face and -1 from the back, as passed by onClick.
		switch (layout.getId()) {
		case R.id.maincalendarandlinechartviewlay:
			flipAnimation.setAnimationListener(new LeftFlipListener(this, position));
			this.calendarAndLineChartLayout.startAnimation(flipAnimation);
			break;
		case R.id.maindatadietviewlay:
			flipAnimation.setAnimationListener(new CenterFlipListener(this, position));
			this.dietViewLayout.startAnimation(flipAnimation);
			break;
		case R.id.maindatasleepviewlay:
			flipAnimation.setAnimationListener(new RightFlipListener(this, position));
			this.sleepViewLayout.startAnimation(flipAnimation);
			break;
		case R.id.maindatasportviewlay:
			flipAnimation.setAnimationListener(new SportFlipListener(this, position));
			this.sportViewLayout.startAnimation(flipAnimation);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills calendarDays with whole weeks for the given 1-based month: trailing days of the
	 * previous month, every day of this month, then leading days of the next. It also sets
	 * startDate and endDate from the first and last cells, and refreshes currentDay and
	 * currentWeekday from today's date.
	 */
	private void buildMonthDays(int month, int year) {
		Calendar calendar = Calendar.getInstance();
		this.currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		this.currentWeekday = calendar.get(Calendar.DAY_OF_WEEK);
		if (calendarDays != null) {
			calendarDays.clear();
		}
		// From here month is 0-based, which is how daysOfMonth, monthNames and GregorianCalendar
		// index months.
		month = month - 1;
		int prevDays;
		this.daysInMonth = daysOfMonth[month];
		GregorianCalendar firstOfMonth = new GregorianCalendar(year, month, 1);
		int prevMonth;
		int prevYear;
		int nextMonth;
		int nextYear;
		// December takes November as previous and January of the next year as next. January takes
		// December of the previous year as previous. Any other month takes its neighbours in the
		// same year.
		if (month == 11) {
			prevMonth = month - 1;
			prevDays = daysOfMonth[prevMonth];
			nextMonth = 0;
			nextYear = year + 1;
			prevYear = year;
		} else if (month == 0) {
			prevDays = daysOfMonth[11];
			prevMonth = 11;
			prevYear = year - 1;
			nextMonth = 1;
			nextYear = year;
		} else {
			prevMonth = month - 1;
			prevDays = daysOfMonth[prevMonth];
			prevYear = year;
			nextMonth = month + 1;
			nextYear = year;
		}

		String colorStr = "";
		String dateStr = "";
		// DAY_OF_WEEK is 1 for Sunday, so startDay is the number of leading cells in a
		// Sunday-first week. E.g. a month starting on Wednesday, value 4, gets 3 cells from the
		// previous month.
		int startDay = firstOfMonth.get(Calendar.DAY_OF_WEEK) - 1;
		// In a leap year the stored count gets one extra day: February's own count when February
		// is shown, and the previous month's count when March is shown.
		boolean leap = firstOfMonth.isLeapYear(firstOfMonth.get(Calendar.YEAR));
		if (leap) {
			if (month + 1 == 2) {
				++daysInMonth;
			} else if (month + 1 == 3) {
				++prevDays;
			}
		}

		// Leading cells count up to the last day of the previous month. E.g. prevDays 30 and
		// startDay 3 give 28, 29 and 30, tagged GREY with that month's name and year.
		for (int i = 0; i < startDay; ++i) {
			if ((prevDays - startDay + 1 + i) < 10) {
				dateStr = "0" + (prevDays - startDay + 1 + i);
			} else {
				dateStr = prevDays - startDay + 1 + i + "-GREY-"
						+ monthNames[prevMonth] + "-" + prevYear;
			}
			calendarDays.add(dateStr);
		}
		for (int i = 1; i <= daysInMonth; ++i) {
			if (i < 10) {
				dateStr = "0" + i;
			} else {
				dateStr = i + "";
			}

			// The cell whose number equals today's day of month is tagged BLUE; every other day of
			// this month is tagged WHITE.
			if (i == currentDay) {
				colorStr = "-BLUE-" + monthNames[month] + "-" + year;
			} else {
				colorStr = "-WHITE-" + monthNames[month] + "-" + year;
			}

			calendarDays.add(dateStr + colorStr);
		}

		// The bound uses calendarDays.size() % 7, read again on each pass as cells are added.
		// Added cells are numbered from 01 and tagged GREY with the next month and its year.
		for (int i = 0; i < ((calendarDays.size() % 7)); ++i) {
			if ((i + 1) < 10) {
				dateStr = "0" + (i + 1);
			} else {
				dateStr = (i + 1) + "";
			}
			colorStr = "-GREY-" + monthNames[nextMonth] + "-" + nextYear;
			calendarDays.add(dateStr + colorStr);
		}
		// Reorders the first cell's parts from day, color, month, year into year-month-day, the
		// string form later parsed with "yyyy-MM-dd"; endDate does the same with the last cell.
		startDate = calendarDays.get(0).split("-")[3] + "-"
				+ calendarDays.get(0).split("-")[2] + "-"
				+ calendarDays.get(0).split("-")[0];
		endDate = calendarDays.get(calendarDays.size() - 1).split("-")[3]
				+ "-"
				+ calendarDays.get(calendarDays.size() - 1).split("-")[2]
				+ "-" + calendarDays.get(calendarDays.size() - 1).split("-")[0];
	}

	/**
	 * Shows the calendar page for a 1-based month and year. buildMonthDays must run first because
	 * the new adapter reads calendarDays, and showMonth then points the header texts at the same
	 * month.
	 */
	final void showMonth(int month, int year) {
		buildMonthDays(month, year);
		calendarAdapter = new CalendarAdapter(getActivity(), calendarDays, statisticsList);
		// Calendar months are 0-based, hence month - 1; the day of month is kept so DateFormat
		// below formats the right month and year.
		calendar.set(year, month - 1, calendar.get(Calendar.DAY_OF_MONTH));
		// The numeric month plus suffix is only the fallback. Months 1 to 12 replace it with the
		// localized name from the switch.
		String content = DateFormat.format("MM", this.calendar.getTime())
				+ getResources().getString(R.string.monthtxt);
		switch (month) {
		case 1:
			content = this.context.getResources().getString(R.string.january);
			break;
		case 2:
			content = this.context.getResources().getString(R.string.Febuary);
			break;
		case 3:
			content = this.context.getResources().getString(R.string.March);
			break;
		case 4:
			content = this.context.getResources().getString(R.string.April);
			break;
		case 5:
			content = this.context.getResources().getString(R.string.May);
			break;
		case 6:
			content = this.context.getResources().getString(R.string.June);
			break;
		case 7:
			content = this.context.getResources().getString(R.string.July);
			break;
		case 8:
			content = this.context.getResources().getString(R.string.August);
			break;
		case 9:
			content = this.context.getResources().getString(R.string.September);
			break;
		case 10:
			content = this.context.getResources().getString(R.string.October);
			break;
		case 11:
			content = this.context.getResources().getString(R.string.November);
			break;
		case 12:
			content = this.context.getResources().getString(R.string.December);
			break;
		default:
			break;
		}

		this.monthText.setText(content);
		this.yearText.setText(DateFormat
				.format("yyyy", this.calendar.getTime()));
		// A fresh adapter is attached to the grid on every call, so the grid shows the new
		// calendarDays and statisticsList.
		calendarAdapter.notifyDataSetChanged();
		calendarAdapter.setOnDateClickListener(this);
		calendarGrid.setAdapter(calendarAdapter);
	}

	/**
	 * Creates the fragment with a "position" argument in its arguments bundle.
	 */
	public static MainFragment newInstance(int position) {
		MainFragment fragment = new MainFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", 1);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Requests statistics for the current account over the visible calendar range, startDate to
	 * endDate, passing this fragment as the callback. It needs buildMonthDays to have set both
	 * dates first.
	 */
	private void loadStatistics() {
		if (this.statisticsPresenter == null) {
			this.statisticsPresenter = new StatisticsPresenter(getActivity());
		}
		this.statisticsPresenter.load(
				PrefUtils.getString(getActivity(), "currentaccount"),
				this.startDate, this.endDate, this);
	}

	private void fillWeekDates() {
		// Both label lists are refilled from scratch, so repeated calls by the three chart updates
		// leave seven entries each, not duplicates.
		if (weekDateLabels != null) {
			weekDateLabels.clear();
		}
		weekDayList.clear();
		// Walks forward one day at a time from seven days before selectedDate, oldest first, so
		// weekDateLabels ends at selectedDate. weekDayList, the sleep chart's labels, gets the same
		// days: each night is named by the morning it ends on, as the sleep ring names it.
		Date now = HexUtils.getDateDaysBefore(HexUtils.formatDate(selectedDate,
				"yyyy-MM-dd"), 7);
		Date previousDate = null;
		for (int i = 0; i < 7; i++) {
			if (i == 0) {
				previousDate = HexUtils.getNextDay(HexUtils.formatDate(now,
						"yyyy-MM-dd"));
			} else {
				previousDate = HexUtils.getNextDay(HexUtils.formatDate(
						previousDate, "yyyy-MM-dd"));
			}
			weekDayList.add(HexUtils.formatDate(previousDate, "dd"));
			weekDateLabels.add(HexUtils.formatDate(previousDate, "dd"));
			now = previousDate;
		}
	}

	/**
	 * Each line chart layout keeps its first two children; any child at index 2 is the
	 * LineChartView added by setupLineCharts. Removing it lets the next setupLineCharts call
	 * attach a chart built for the new month.
	 */
	private void removeExtraChartViews() {
		if (dietLineChartLayout.getChildCount() > 2) {
			dietLineChartLayout.removeViewAt(2);
		}
		if (sportLineChartLayout.getChildCount() > 2) {
			sportLineChartLayout.removeViewAt(2);
		}
		if (sleepLineChartLayout.getChildCount() > 2) {
			sleepLineChartLayout.removeViewAt(2);
		}
	}

	/**
	 * Reloads the current user from the database, shows the nickname and a gender icon ("0" gives
	 * the girl icon, anything else the boy icon), then loads the avatar. It does nothing when no
	 * user row exists.
	 */
	private void refreshUserInfo() {
		initUserId();
		this.user = this.databaseManager.getUser(userId);
		if (this.user != null) {
			nickText.setText(this.user.getUserName());

			if ("0".equals(this.user.getSex()))
				genderIcon = getResources().getDrawable(
						R.drawable.maingirlicon);
			else
				genderIcon = getResources().getDrawable(R.drawable.mainboyicon);

			genderImage.setImageDrawable(genderIcon);
			// loadAvatar reads the user again itself and needs userId, which initUserId above has
			// just set.
			loadAvatar();
		}
	}

	/**
	 * Shows the user's logo in photoImage through the image loader. The trimmed logo is turned
	 * into a URL by ImageUrlUtils, and onDestroy evicts the same URL from the cache.
	 */
	private void loadAvatar() {
		this.user = this.databaseManager.getUser(userId);
		if ((this.user != null) && (this.user.getLogo() != null)) {
			AppLog.info("main_log", "logo=====" + this.user.getLogo());
			ImageLoaderUtils.displayImage(ImageUrlUtils
					.getImageUrl(getActivity(), this.userId,
							this.user.getLogo().trim(), 4), this.photoImage,
							ImageLoaderUtils.getDefaultOptions());
		}
	}

	/**
	 * Swiping up while the container direction is 1 and the daily view is showing slides the
	 * beat-percentage view in from the bottom. Otherwise, once the container's scroller has
	 * finished moving, it posts a SyncEvent of type 7, which this fragment's own onEvent ignores,
	 * and auto-scrolls the container when its direction is -1.
	 */
	@Override
	public final void onSwipeUp() {
		if ((this.swipeContainer.getDirection() == 1)
				&& (this.dataContentSwitcher.getCurrentView() == this.dataFirstView)) {
			this.dataContentSwitcher.setInAnimation(ObandApplication
					.getInstance(), R.anim.slide_in_from_bottom);
			this.dataContentSwitcher.setOutAnimation(ObandApplication
					.getInstance(), R.anim.slide_out_to_top);
			this.dataContentSwitcher.setDisplayedChild(1);
		} else {
			if (!swipeContainer.getScroller().computeScrollOffset()) {
				SyncEvent syncEvent = new SyncEvent();
				syncEvent.setType(7);
				EventBus.getDefault().post(syncEvent);
				if (this.swipeContainer.getDirection() == -1) {
					this.swipeContainer.autoScroll(300);
				}
			}
		}
	}

	/**
	 * The cell tag holds the date as "yyyy-MM-dd". Only days with a positive sport, sleep or diet
	 * value become selectedDate; clicks on empty days change nothing.
	 */
	@Override
	public final void onCalendarItemClick(View view, DataStatistical statistical) {
		String tag = (String) view.getTag();
		AppLog.info("main_log", "ymd======" + tag);
		if (statistical != null) {
			AppLog.info("main_log", "hasData=====" + statistical.getSport());
			if (statistical.getSport() > 0 || statistical.getSleep() > 0
					|| statistical.getDiet() > 0) {
				selectedDate = HexUtils.parseDate(tag, "yyyy-MM-dd");
				String currentDate = HexUtils.formatDate(selectedDate, "yyyy-MM-dd");
				dateText.setText(currentDate);
				// updateSportViews runs first because it sets the three targets. updateSportWeek
				// and updateDietWeek fall back to those targets for their scale maximum, and
				// updateSleepChart uses sleepTarget as its maximum. Each week method runs before
				// its chart method, which reads the items and maximum it builds.
				updateSportViews();
				resetProgress();
				updateSportWeek();
				updateSportChart();
				updateSleepWeek();
				updateSleepChart();
				updateDietWeek();
				updateDietChart();
				// After a date is picked the container scrolls back to the data, but only when its
				// scroller is idle and its direction is -1.
				if (!swipeContainer.getScroller().computeScrollOffset()
						&& swipeContainer.getDirection() == -1) {
					swipeContainer.autoScroll(300);
				}
			}
		}
	}

	/**
	 * Computes the share of friends the user outranks from the server's ordered list. The user's
	 * rank is their 1-based index, or 1 when absent. E.g. 5 entries with the user second give
	 * (5-2)/(5-1)*100 = 75%, a rating of 3.75 of 5 and progress 270 of 360. A single entry keeps
	 * 0%.
	 */
	@Override
	public final void onFriendInfo(FriendInfoData data) {
		dismissLoading();
		// getActivity() is checked because the response can arrive after the fragment is detached,
		// and PrefUtils below needs an activity.
		if (getActivity() != null && !isResponseError(data)
				&& data.getResult().getQueryList() != null
				&& data.getResult().getQueryList().size() > 0) {
			float size = data.getResult().getQueryList().size();
			List<FriendInfo> queryList = data.getResult().getQueryList();
			String currentUserId = PrefUtils.getString(getActivity(), "currentuserid");
			float personRank = 1.0F;
			for (int i = 0; i < queryList.size(); i++) {
				FriendInfo info = queryList.get(i);
				if (!TextUtils.isEmpty(currentUserId) && info.getUserId().equals(currentUserId)) {
					personRank = i + 1;
					break;
				}
			}
			float beatPercentFloat = 0.0F;
			if (size != 1.0F) {
				beatPercentFloat = (size - personRank) / (size - 1.0F) * 100.0F;
			}
			float rate = 5.0F * beatPercentFloat / 100.0F;
			beatPercentText.setText(String.format("%.1f", beatPercentFloat) + "%");
			beatMenRating.setRating(rate);
			beatWomenRating.setRating(rate);
			beatProgressBar.setProgress((int) (beatPercentFloat * 360.0F / 100.0F));
		}
	}

	/**
	 * Stores the fetched range and redraws everything. On an error response it reads the same
	 * range from the local database instead; it returns early when there is no activity or no
	 * current user id.
	 */
	@Override
	public final void onDataStatistics(RspDataStatistical dataStatistical) {
		dismissLoading();
		if (getActivity() == null) {
			return;
		}
		String currentUserId = PrefUtils.getString(getActivity(), "currentuserid");
		if (TextUtils.isEmpty(currentUserId)) {
			return;
		}

		if (isResponseError(dataStatistical)) {
			this.statisticsList = this.databaseManager.getDataStatistics(
					HexUtils.parseDate(this.startDate, "yyyy-MM-dd"),
					HexUtils.parseDate(this.endDate, "yyyy-MM-dd"),
					PrefUtils.getString(getActivity(), "currentuserid"));
		} else {
			this.statisticsList = dataStatistical.getResult();
			if ((this.statisticsList != null) && (this.statisticsList.size() > 0)) {
				// Each row is stamped with the current user id before the upsert, so later queries
				// filtered by that id return these rows.
				for (int i = 0; i < this.statisticsList.size(); i++) {
					this.statisticsList.get(i)
							.setUserId(PrefUtils.getString(getActivity(), "currentuserid"));
				}
				this.databaseManager.upsertDataStatistics(this.statisticsList);
			}
		}
		if ((this.statisticsList != null) && (this.statisticsList.size() > 0))
			for (int i = 0; i < this.statisticsList.size(); i++) {
				DataStatistical item = this.statisticsList.get(i);
				// Logs each row whose formatted date contains the literal month string; this
				// changes no state.
				if (HexUtils.formatDate(item.getItemDate(), "yyyy-MM-dd").contains("2014-08")) {
					AppLog.info("main_log", "item_date====" + HexUtils.formatDate(item.getItemDate(), "yyyy-MM-dd"));
					AppLog.info("main_log", "sport=====" + item.getSport());
					AppLog.info("main_log", "sleep=====" + item.getSleep());
					AppLog.info("main_log", "diet=====" + item.getDiet());
					AppLog.info("main_log", "===========================================================================");
				}
			}
		updateSportViews();
		resetProgress();
		updateSportWeek();
		updateSportChart();
		updateSleepWeek();
		updateSleepChart();
		updateDietWeek();
		updateDietChart();
		// showMonth recreates the calendar adapter, so the newly loaded statisticsList reaches the
		// calendar cells.
		showMonth(currentMonth, currentYear);

		// buildLineChartValues must run before buildBarValues, which sizes its per-day lists by
		// the number of labels built here; setupLineCharts then reads both.
		buildLineChartValues(currentMonth, currentYear);
		buildBarValues(currentMonth, currentYear);
		setupLineCharts();
		updateFriendRank();
	}

	/**
	 * Handles the health check reply. Only code "ok" updates the beat views; null, F0019,
	 * account-not-exist and other codes show a message, and the two account codes also open
	 * LoginActivity. The beatPercentText null check skips everything when the views were never
	 * created.
	 */
	@Override
	public final void onHealthCheck(RspStringEntity entity) {
		dismissLoading();
		if (beatPercentText != null) {
			int status;
			if (entity == null) {
				ToastUtils.show(R.string.get_friend_beat_data_error);
				status = 1;
			} else if ("F0019".equals(entity.getCode())) {
				ToastUtils.show(getResources().getString(R.string.loginaginpleasetxt));
				ActivityUtils.startActivity(getActivity(), LoginActivity.class);
				status = 1;
			} else if ("ok".equals(entity.getCode())) {
				status = 0;
			} else if (AppExceptionMsg.ACCOUNT_NOT_EXIST.equals(entity.getCode())) {
				ToastUtils.show(getResources().getString(R.string.accountdoesnotexisttxt));
				ActivityUtils.startActivity(getActivity(), LoginActivity.class);
				status = 1;
			} else {
				ToastUtils.show(HexUtils.getErrorMessage(getActivity(), entity.getCode()));
				status = 1;
			}
			if (status == 0) {
				float beatPercentFloat;
				// The result is read as a percentage; empty gives 0. E.g. "60" gives a rating of 3
				// of 5 and progress 216 of 360.
				if (TextUtils.isEmpty(entity.getResult())) {
					beatPercentFloat = 0.0F;
				} else {
					beatPercentFloat = Float.parseFloat(entity.getResult());
				}
				float rate = 5.0F * beatPercentFloat / 100.0F;
				beatPercentText.setText(String.format("%.1f", beatPercentFloat) + "%");
				beatMenRating.setRating(rate);
				beatWomenRating.setRating(rate);
				beatProgressBar.setProgress((int) (beatPercentFloat * 360.0F / 100.0F));
			}
		}
	}

	/**
	 * The text may arrive on another thread, so ShowTextTask is posted to the UI thread.
	 */
	@Override
	public final void onTextReceived(String text) {
		getActivity().runOnUiThread(new ShowTextTask(this, text));
	}

	/**
	 * Builds the view tree and first state. A SwipeContainer created in code holds the top menu
	 * (calendar and line charts) above the content view, whose ViewSwitcher holds the daily data
	 * view as child 0 and the beat view as child 1. It then wires listeners, styles the rings and
	 * bar charts, and shows data from the database or requests it.
	 */
	@Override
	public final void initViews() {
		calendar = Calendar.getInstance(Locale.getDefault());
		// Calendar.MONTH is 0-based; the fragment keeps 1-based months everywhere.
		this.currentMonth = (1 + this.calendar.get(Calendar.MONTH));
		this.currentYear = this.calendar.get(Calendar.YEAR);

		this.mainContentLayout = ((LinearLayout) findView(
				R.id.maincontentlay));

		// The container fills maincontentlay; its content is dataContentView and its top view is
		// topMenuView, set below.
		this.swipeContainer = new SwipeContainer(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.swipeContainer.setLayoutParams(layoutParams);
		this.swipeContainer.setBackgroundColor(getActivity().getResources()
				.getColor(R.color.indexbgcolor));
		this.mainContentLayout.addView(this.swipeContainer);
		this.dataContentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.maincontentview, null);
		this.topMenuView = LayoutInflater.from(getActivity()).inflate(
				R.layout.maintopmenuview, null);

		this.dataContentSwitcher = ((ViewSwitcher) dataContentView
				.findViewById(R.id.maindatacontentswitcher));

		this.dataFirstView = LayoutInflater.from(getActivity()).inflate(
				R.layout.maindatacontentfirstview, null);
		this.dataSecondView = LayoutInflater.from(getActivity()).inflate(
				R.layout.maindatacontentsecondview, null);

		this.dataContentSwitcher.addView(this.dataFirstView);
		this.dataContentSwitcher.addView(this.dataSecondView);
		// Child 0 is the daily data view; onSwipeUp and onSwipeDown switch between 0 and 1 and
		// compare getCurrentView against these two views.
		this.dataContentSwitcher.setDisplayedChild(0);

		this.swipeContainer.addView(this.dataContentView);
		this.swipeContainer.setTopView(this.topMenuView);

		this.dateText = ((TextView) this.dataFirstView
				.findViewById(R.id.main_tv_date));
		this.batteryView = ((BatteryView) findView(R.id.batteryView));
		this.bleImage = ((ImageView) findView(R.id.main_ble_img));

		String currentDate = HexUtils.formatDate(this.selectedDate, "yyyy-MM-dd");
		this.dateText.setText(currentDate);

		this.beatProgressBar = ((CircleProgressBarView) this.dataSecondView
				.findViewById(R.id.main_beatbar));
		this.beatPercentText = ((TextView) this.dataSecondView
				.findViewById(R.id.main_beatpercenttxt));
		this.beatMenRating = ((RatingBar) this.dataSecondView
				.findViewById(R.id.main_beatmenrate));
		this.beatWomenRating = ((RatingBar) this.dataSecondView
				.findViewById(R.id.main_beatwomenrate));

		this.sportTopArrow = ((ImageView) this.dataFirstView
				.findViewById(R.id.mainsporttoparraw));
		this.sleepTopArrow = ((ImageView) this.dataFirstView
				.findViewById(R.id.mainsleeptoparraw));
		this.dietTopArrow = ((ImageView) this.dataFirstView
				.findViewById(R.id.maindiettoparraw));
		this.sportBlankChart = ((BlankChartView) this.topMenuView
				.findViewById(R.id.main_sportblankchartview));

		this.sleepBlankChart = ((BlankChartView) this.topMenuView
				.findViewById(R.id.main_sleepblankchartview));

		this.dietBlankChartView = ((BlankChartView) this.topMenuView
				.findViewById(R.id.main_dietblankchartview));
		this.sportLineChartLayout = ((RelativeLayout) this.topMenuView
				.findViewById(R.id.main_sportlinechartlay));
		this.sleepLineChartLayout = ((RelativeLayout) this.topMenuView
				.findViewById(R.id.main_sleeplinechartlay));

		this.dietLineChartLayout = ((RelativeLayout) this.topMenuView
				.findViewById(R.id.main_dietlinechartlay));

		this.sportViewLayout = ((ViewGroup) this.dataFirstView
				.findViewById(R.id.maindatasportviewlay));

		// Keeps the drawing cache during animations, which the flip animation on this
		// layout uses.
		this.sportViewLayout.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		this.sportFirstLayout = ((RelativeLayout) this.dataFirstView
				.findViewById(R.id.maindatasportfirstviewlay));
		this.sportSecondLayout = ((RelativeLayout) this.dataFirstView
				.findViewById(R.id.maindatasportsecondviewlay));
		this.sportWeekBarChart = ((SportWeekBarChartView) this.dataFirstView
				.findViewById(R.id.main_sportsecondbar));

		this.sleepViewLayout = ((ViewGroup) this.dataFirstView
				.findViewById(R.id.maindatasleepviewlay));
		this.sleepViewLayout.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		this.sleepFirstLayout = ((RelativeLayout) this.dataFirstView
				.findViewById(R.id.maindatasleepfirstviewlay));
		this.sleepSecondLayout = ((RelativeLayout) this.dataFirstView
				.findViewById(R.id.maindatasleepsecondviewlay));
		this.sleepWeekBarChart = ((SleepWeekBarChartView) this.dataFirstView
				.findViewById(R.id.main_sleepsecondbar));

		this.dietViewLayout = ((ViewGroup) this.dataFirstView
				.findViewById(R.id.maindatadietviewlay));

		this.dietViewLayout.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		this.dietFirstLayout = ((RelativeLayout) this.dataFirstView
				.findViewById(R.id.maindatadietfirstviewlay));
		this.dietSecondLayout = ((RelativeLayout) this.dataFirstView
				.findViewById(R.id.maindatadietsecondviewlay));
		this.dietWeekBarChart = ((DietWeekBarChartView) this.dataFirstView
				.findViewById(R.id.main_dietsecondbar));

		this.sportProgressBar = ((CircleProgressBarView) this.dataFirstView
				.findViewById(R.id.main_sportbar));
		this.sleepProgressBar = ((CircleProgressBarView) this.dataFirstView
				.findViewById(R.id.main_sleepbar));
		this.dietProgressBar = ((CircleProgressBarView) this.dataFirstView
				.findViewById(R.id.main_dietbar));

		this.photoImage = ((ImageView) this.dataContentView
				.findViewById(R.id.main_photoimg));
		this.editPhotoImage = ((ImageView) this.dataContentView
				.findViewById(R.id.main_editphotoimg));
		this.genderImage = ((ImageView) this.dataContentView
				.findViewById(R.id.main_gender_image));

		this.nickText = ((TextView) this.dataContentView
				.findViewById(R.id.main_nicktxt));
		this.remarkText = ((TextView) this.dataContentView
				.findViewById(R.id.main_remarktxt));

		this.healthCheckButton = ((Button) this.dataContentView
				.findViewById(R.id.main_healthcheckbtn));

		this.sportRemarkText = ((TextView) this.dataFirstView
				.findViewById(R.id.main_sportremarktxt));
		this.sportPercentText = ((TextView) this.dataFirstView
				.findViewById(R.id.main_sportpercenttxt));
		this.distanceText = ((TextView) this.dataFirstView
				.findViewById(R.id.main_distancetxt));
		this.distanceUnitText = ((TextView) this.dataFirstView
				.findViewById(R.id.main_tv_distance));

		this.heatText = ((TextView) this.dataFirstView
				.findViewById(R.id.main_heattxt));
		this.sleepRemarkText = ((TextView) this.dataFirstView
				.findViewById(R.id.main_sleepremarktxt));

		this.sleepPercentText = ((TextView) this.dataFirstView
				.findViewById(R.id.main_sleeppercenttxt));
		this.dietRemarkText = ((TextView) this.dataFirstView
				.findViewById(R.id.main_dietremarktxt));
		this.dietPercentText = ((TextView) this.dataFirstView
				.findViewById(R.id.main_dietpercenttxt));
		this.yearText = ((TextView) this.topMenuView
				.findViewById(R.id.calendar_toplayyeartxt));
		this.yearText.setText(DateFormat
				.format("yyyy", this.calendar.getTime()));
		this.calendarRightImage = ((ImageView) this.topMenuView
				.findViewById(R.id.calendar_toprightimg));
		this.prevMonthImage = ((ImageView) this.topMenuView
				.findViewById(R.id.prevmonthimg));
		this.monthText = ((TextView) this.topMenuView
				.findViewById(R.id.currentmonthtxt));
		this.monthText.setText(DateFormat.format("MM", this.calendar.getTime())
				+ getResources().getString(R.string.monthtxt));

		this.nextMonthImage = ((ImageView) this.topMenuView
				.findViewById(R.id.nextmonthimg));

		this.calendarGrid = ((GridView) this.topMenuView.findViewById(R.id.calendargridview));

		this.calendarAndLineChartLayout = ((ViewGroup) this.topMenuView.findViewById(R.id.maincalendarandlinechartviewlay));
		this.calendarLayout = ((LinearLayout) this.topMenuView.findViewById(R.id.maincalendarviewlay));
		this.lineChartLayout = ((RelativeLayout) this.topMenuView.findViewById(R.id.mainlinechartviewlay));

		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		// The sport section is given a fixed height of the screen height divided by 3.3. E.g. 1920
		// px gives 581 px, with 3 dp side margins converted to pixels.
		int height = (int) (displayMetrics.heightPixels / 3.3D);
		LinearLayout.LayoutParams sportLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		int margin = DisplayUtils.dip2px(this.context, 3.0F);
		sportLayoutParams.setMargins(margin, 0, margin,
				0);
		this.sportViewLayout.setLayoutParams(sportLayoutParams);

		// Both arrays must be loaded before buildMonthDays, which indexes them by month.
		monthNames = getResources().getStringArray(R.array.months);
		daysOfMonth = getResources().getIntArray(R.array.daysOfMonth);
		buildMonthDays(currentMonth, currentYear);
		// statisticsList is still null here; the adapter is rebuilt with data once showMonth runs.
		calendarAdapter = new CalendarAdapter(getActivity(), calendarDays, statisticsList);

		calendarAdapter.setOnDateClickListener(this);
		calendarAdapter.notifyDataSetChanged();
		calendarGrid.setAdapter(calendarAdapter);
		this.sportBlankChart.setAxisColor(getResources().getColor(
				R.color.lightgray));
		this.sportBlankChart.refresh();
		this.sleepBlankChart.setAxisColor(getResources().getColor(
				R.color.lightgray));
		this.sleepBlankChart.refresh();
		this.dietBlankChartView.setAxisColor(getResources().getColor(
				R.color.lightgray));
		// setDiff(30) is applied only to the diet blank chart; the sport and sleep blank charts
		// keep their own value.
		this.dietBlankChartView.setDiff(30);
		this.dietBlankChartView.refresh();

		// Draws the line charts from whatever the database holds before any remote load, in the
		// order buildBarValues needs.
		buildLineChartValues(currentMonth, currentYear);
		buildBarValues(currentMonth, currentYear);
		setupLineCharts();

		this.healthCheckButton.setOnClickListener(this);
		this.calendarRightImage.setOnClickListener(this);
		this.prevMonthImage.setOnClickListener(this);
		this.nextMonthImage.setOnClickListener(this);
		this.sleepProgressBar.setOnClickListener(this);
		this.sportProgressBar.setOnClickListener(this);
		this.dietProgressBar.setOnClickListener(this);
		this.sportTopArrow.setOnClickListener(this);
		this.sleepTopArrow.setOnClickListener(this);
		this.dietTopArrow.setOnClickListener(this);

		refreshUserInfo();
		// Each ring's max is 360, so progress is given in degrees, matching the sportAngle,
		// dietAngle and sleepAngle values.
		this.sportProgressBar.setMax(360);

		this.sportProgressBar.setOutSideCircleOneColor(getResources().getColor(
				R.color.mainbaroutsideonecolor));
		this.sportProgressBar.setOutSideCircleStrokeWidth(3);
		this.sportProgressBar.setOutSideCircleTwoColor(getResources().getColor(
				R.color.mainbaroutsidetwocolor));
		this.sportProgressBar.setInSideCircleColor(getResources().getColor(
				R.color.mainsportbarinsidecirclecolor));
		this.sportProgressBar.setInSideCircleStrokeWidth(10);
		this.sportProgressBar.setArcColor(getResources().getColor(
				R.color.mainsportbararccolor));
		// The sport ring uses type 0 and the other three rings type 1; CircleProgressBarView
		// decides what the type changes.
		this.sportProgressBar.setType(0);

		this.sleepProgressBar.setMax(360);
		this.sleepProgressBar.setOutSideCircleOneColor(getResources().getColor(
				R.color.mainbaroutsideonecolor));
		this.sleepProgressBar.setOutSideCircleStrokeWidth(3);
		this.sleepProgressBar.setOutSideCircleTwoColor(getResources().getColor(
				R.color.mainbaroutsidetwocolor));
		this.sleepProgressBar.setInSideCircleColor(getResources().getColor(
				R.color.mainsleepbarinsidecirclecolor));
		this.sleepProgressBar.setInSideCircleStrokeWidth(10);
		this.sleepProgressBar.setArcColor(getResources().getColor(
				R.color.mainsleepbararccolor));
		this.sleepProgressBar.setType(1);

		this.dietProgressBar.setMax(360);
		this.dietProgressBar.setOutSideCircleOneColor(getResources().getColor(
				R.color.mainbaroutsideonecolor));
		this.dietProgressBar.setOutSideCircleStrokeWidth(3);
		this.dietProgressBar.setOutSideCircleTwoColor(getResources().getColor(
				R.color.mainbaroutsidetwocolor));
		this.dietProgressBar.setInSideCircleColor(getResources().getColor(
				R.color.maindietbarinsidecirclecolor));
		this.dietProgressBar.setInSideCircleStrokeWidth(10);
		this.dietProgressBar.setArcColor(getResources().getColor(
				R.color.maindietbararccolor));
		this.dietProgressBar.setType(1);

		this.beatProgressBar.setMax(360);
		this.beatProgressBar.setOutSideCircleOneColor(getResources().getColor(
				R.color.mainbaroutsideonecolor));
		this.beatProgressBar.setOutSideCircleStrokeWidth(3);
		this.beatProgressBar.setOutSideCircleTwoColor(getResources().getColor(
				R.color.mainbaroutsidetwocolor));
		this.beatProgressBar.setInSideCircleColor(getResources().getColor(
				R.color.main_beatbarinsidecirclecolor));
		this.beatProgressBar.setInSideCircleStrokeWidth(10);
		this.beatProgressBar.setArcColor(getResources().getColor(
				R.color.main_beatbarinsidearccolor));
		this.beatProgressBar.setType(1);

		this.sportWeekBarChart.setScaleYOffset(30);
		this.sportWeekBarChart.setScaleXOffset(10);
		this.sportWeekBarChart.setAxisColor(getResources().getColor(
				R.color.sleepaxiscolor));
		this.sportWeekBarChart.setScaleColor(getResources().getColor(
				R.color.sportdetailtxtcolor));
		this.sportWeekBarChart.setReachedColor(getResources().getColor(
				R.color.sportreachedcolor));
		this.sportWeekBarChart.setNotReachedColor(getResources().getColor(
				R.color.sportnotreachedcolor));
		this.sportWeekBarChart.setLeftOffset(getResources().getInteger(
				R.integer.sportbarleftoffset));
		this.sportWeekBarChart.setRightOffset(50);
		this.sportWeekBarChart.setScaleSize(8);

		this.sleepWeekBarChart.setScaleYOffset(30);
		this.sleepWeekBarChart.setScaleXOffset(10);
		this.sleepWeekBarChart.setAxisColor(getResources().getColor(
				R.color.sleepaxiscolor));
		this.sleepWeekBarChart.setScaleColor(getResources().getColor(
				R.color.sportdetailtxtcolor));
		this.sleepWeekBarChart.setReachedColor(getResources().getColor(
				R.color.shenshuimian));
		this.sleepWeekBarChart.setNotReachedColor(getResources().getColor(
				R.color.qianshuimian));
		this.sleepWeekBarChart.setLeftOffset(getResources().getInteger(
				R.integer.sportbarleftoffset));
		this.sleepWeekBarChart.setRightOffset(50);
		this.sleepWeekBarChart.setScaleSize(8);

		this.dietWeekBarChart.setScaleYOffset(30);
		this.dietWeekBarChart.setScaleXOffset(10);
		this.dietWeekBarChart.setAxisColor(getResources().getColor(
				R.color.sleepaxiscolor));
		this.dietWeekBarChart.setScaleColor(getResources().getColor(
				R.color.sportdetailtxtcolor));
		this.dietWeekBarChart.setReachedColor(getResources().getColor(
				R.color.dietreachedcolor));
		this.dietWeekBarChart.setNotReachedColor(getResources().getColor(
				R.color.dietnotreachedcolor));
		this.dietWeekBarChart.setLeftOffset(getResources().getInteger(
				R.integer.sportbarleftoffset));
		this.dietWeekBarChart.setRightOffset(50);
		this.dietWeekBarChart.setScaleSize(8);
		// startDate and endDate were set by the buildMonthDays call above, so this reads the
		// visible calendar range from the local database.
		this.statisticsList = this.databaseManager.getDataStatistics(HexUtils
				.parseDate(this.startDate, "yyyy-MM-dd"), HexUtils.parseDate(
				this.endDate, "yyyy-MM-dd"), PrefUtils.getString(
				getActivity(), "currentuserid"));
		// With no local rows a remote load is started, and onDataStatistics does the redraw;
		// otherwise the same redraw sequence runs directly on the local rows.
		if ((this.statisticsList == null) || (this.statisticsList.isEmpty()))
			loadStatistics();
		else {
			updateSportViews();
			resetProgress();
			updateSportWeek();
			updateSportChart();
			updateSleepWeek();
			updateSleepChart();
			updateDietWeek();
			updateDietChart();
			showMonth(this.currentMonth, this.currentYear);

			buildLineChartValues(currentMonth, currentYear);
			buildBarValues(currentMonth, currentYear);
			setupLineCharts();
			updateFriendRank();
		}
	}

	/**
	 * Mirrors onSwipeUp: while the beat view shows, it slides the daily view back in from the top.
	 * Otherwise, with an idle scroller, it posts a SyncEvent of type 7 and auto-scrolls when the
	 * direction is 1.
	 */
	@Override
	public final void onSwipeDown() {
		if (this.dataContentSwitcher.getCurrentView() == this.dataSecondView) {
			this.dataContentSwitcher.setInAnimation(ObandApplication
					.getInstance(), R.anim.slide_in_from_top);
			this.dataContentSwitcher.setOutAnimation(ObandApplication
					.getInstance(), R.anim.slide_out_to_bottom);
			this.dataContentSwitcher.setDisplayedChild(0);
		} else {
			if (!swipeContainer.getScroller().computeScrollOffset()) {
				SyncEvent syncEvent = new SyncEvent();
				syncEvent.setType(7);
				EventBus.getDefault().post(syncEvent);
				if (this.swipeContainer.getDirection() == 1) {
					this.swipeContainer.autoScroll(300);
				}
			}
		}
	}

	/**
	 * Builds one x-axis label per day of the 1-based month, shared by the three line charts. Day
	 * 1, every multiple of 5 and the last day get two-digit numbers, and other days get "'". E.g.
	 * a 30-day month gives 01 ' ' ' 05 … 25 ' ' ' ' 30. Only February gains a day in leap years.
	 */
	public final void buildLineChartValues(int month, int year) {
		if (sportLabels != null) {
			sportLabels.clear();
		}
		if (sleepLabels != null) {
			sleepLabels.clear();
		}
		if (dietLabels != null) {
			dietLabels.clear();
		}
		Calendar calendar = Calendar.getInstance();
		this.currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		this.currentWeekday = calendar.get(Calendar.DAY_OF_WEEK);
		int monthIndex = month - 1;
		this.daysInMonth = daysOfMonth[monthIndex];
		int prevDays;
		GregorianCalendar firstOfMonth = new GregorianCalendar(year, monthIndex, 1);
		if (monthIndex == 11) {
			prevDays = daysOfMonth[monthIndex - 1];
		} else if (monthIndex == 0) {
			prevDays = daysOfMonth[11];
		} else {
			prevDays = daysOfMonth[monthIndex - 1];
		}
		firstOfMonth.get(Calendar.DAY_OF_WEEK);
		if (firstOfMonth.isLeapYear(firstOfMonth.get(Calendar.YEAR)) && month == 2) {
			++daysInMonth;
		}
		String label;
		for (int d = 1; d <= daysInMonth; d++) {
			if (d % 5 == 0 || d == 1 || d == daysInMonth) {
				if (d < 10) {
					label = "0" + d;
				} else {
					label = String.valueOf(d);
				}
			} else {
				label = "'";
			}
			sportLabels.add(label);
			sleepLabels.add(label);
			dietLabels.add(label);
		}
	}

	/**
	 * Sets the content layout and gestures before initViews. The GestureListener reports swipes to
	 * this fragment through SwipeUpListener, and the callback created here is the same object
	 * onDestroy removes from the static list.
	 */
	@Override
	public final void initLayout() {
		setTitleBarVisibility(View.GONE);
		setContentLayout(R.layout.activity_main, this);

		GestureListener gestureListener = new GestureListener(getActivity());
		gestureListener.setSwipeListener(this);
		this.gestureDetector = new GestureDetector(getActivity(),
				gestureListener);
		this.mainActivityCallback = new MainActivityCallbackImpl(
				MainFragment.this);
		loadAvatar();
		// Adds this fragment's callback to the static list on MainActivity; onDestroy removes it.
		MainActivity.touchListeners.add(this.mainActivityCallback);
	}

	/**
	 * Builds the three line chart series for a 1-based month from the database. It needs the
	 * labels from buildLineChartValues for the same month, because it creates one zero point per
	 * label and then indexes days into those lists. It also sets maxSport, maxSleep and maxDiet.
	 */
	public final void buildBarValues(int month, int year) {
		if (sportLineSeries != null) {
			sportLineSeries.clear();
		}
		if (sleepLineSeries != null) {
			sleepLineSeries.clear();
		}
		if (dietLineSeries != null) {
			dietLineSeries.clear();
		}
		if (sportValues != null) {
			sportValues.clear();
		}
		if (sportChartDatas != null) {
			sportChartDatas.clear();
		}
		if (sleepValues != null) {
			sleepValues.clear();
		}
		if (sleepChartDatas != null) {
			sleepChartDatas.clear();
		}
		if (dietValues != null) {
			dietValues.clear();
		}
		if (dietChartDatas != null) {
			dietChartDatas.clear();
		}
		maxDiet = 0;
		maxSport = 0;
		maxSleep = 0;
		// Converts to the 0-based month that getMonthFirstDay and getMonthLastDay receive; 0 would
		// stay 0.
		if (month > 0) {
			month = month - 1;
		}

		Date start = HexUtils.parseDate(HexUtils.getMonthFirstDay(
				year, month), "yyyy-MM-dd");
		Date end = HexUtils.parseDate(HexUtils.getMonthLastDay(
				year, month), "yyyy-MM-dd");
		String currentUserId = PrefUtils.getString(getActivity(), "currentuserid");
		List<DataStatistical> dataStatistics = databaseManager.getDataStatistics(start, end, currentUserId);
		// One point per day of the month, 0 for days without a row.
		for (int d = 0; d < sportLabels.size(); d++) {
			sportChartDatas.add(0.0D);
			sleepChartDatas.add(0.0D);
			dietChartDatas.add(0.0D);
		}
		if ((dataStatistics != null) && (dataStatistics.size() > 0)) {
			for (int i = 0; i < dataStatistics.size(); i++) {
				// The date's "d" format minus 1 gives the list index. E.g. the 15th goes to index
				// 14, and a row dated outside the month's label count would fall outside the list.
				int day = Integer.parseInt(HexUtils.formatDate(dataStatistics.get(i).getItemDate(), "d")) - 1;
				sportValues.add(dataStatistics.get(i).getSport());
				// Chart points are clamped at 0, while sportValues keeps the raw value, so a
				// negative row can still affect the sorted list.
				sportChartDatas.set(day, (double) (dataStatistics.get(i).getSport() <= 0 ? 0 : dataStatistics.get(i).getSport()));

				sleepValues.add(dataStatistics.get(i).getSleep());
				sleepChartDatas.set(day, (double) (dataStatistics.get(i).getSleep() <= 0 ? 0 : dataStatistics.get(i).getSleep()));

				dietValues.add(dataStatistics.get(i).getDiet());
				dietChartDatas.set(day, (double) (dataStatistics.get(i).getDiet() <= 0 ? 0 : dataStatistics.get(i).getDiet()));
			}
		}

		// Sorting ascending and taking the last element gives the largest value. With no rows
		// maxSport and maxSleep stay 0.
		if ((sportValues != null) && (sportValues.size() > 0)) {
			Collections.sort(sportValues);
			maxSport = sportValues.get(sportValues.size() - 1);
		}

		if ((sleepValues != null) && (sleepValues.size() > 0)) {
			Collections.sort(sleepValues);
			maxSleep = sleepValues.get(sleepValues.size() - 1);
		}

		if ((dietValues != null) && (dietValues.size() > 0)) {
			Collections.sort(dietValues);
			maxDiet = dietValues.get(dietValues.size() - 1);
		}

		AreaData sportSeries = new AreaData("", sportChartDatas,
				getResources().getColor(R.color.sportlinechartlinecolor),
				getResources().getColor(R.color.sportlinechartbgcolor));
		sportSeries.setDotStyle(XEnum.DotStyle.HIDE);
		sportLineSeries.add(sportSeries);

		AreaData sleepSeries = new AreaData("", sleepChartDatas,
				getResources().getColor(R.color.sleeplinechartlinecolor),
				getResources().getColor(R.color.sleeplinechartbgcolor));
		sleepSeries.setDotStyle(XEnum.DotStyle.HIDE);
		sleepLineSeries.add(sleepSeries);

		AreaData dietSeries;
		// With no diet values the axis maximum becomes 100 and the series is drawn with the alpha
		// color resource for both line and fill.
		if (maxDiet == 0) {
			maxDiet = 100;
			dietSeries = new AreaData("", dietChartDatas,
					getResources().getColor(R.color.alpha),
					getResources().getColor(R.color.alpha));
		} else {
			dietSeries = new AreaData("", dietChartDatas,
					getResources().getColor(R.color.dietlinechartlinecolor),
					getResources().getColor(R.color.dietlinechartbgcolor));
		}
		dietSeries.setDotStyle(XEnum.DotStyle.HIDE);
		dietLineSeries.add(dietSeries);
	}

	/**
	 * Computes the selected day's rings and texts: steps, distance and calories, diet against its
	 * target, and the sleep ratio of value-0 to all sleep minutes for the night ending that
	 * morning. It also stores sportTarget, dietTarget and sleepTarget, which the week and chart
	 * updates read afterwards.
	 */
	public final void updateSportViews() {
		sportCount = 0;
		sportCountExtra = 0;
		dietCount = 0;
		sleepCount = 0;
		calorieCount = 0;
		calories = 0.0F;
		this.user = this.databaseManager.getUser(this.userId);
		DataStatistical dataStatistical = this.databaseManager
				.getDataStatistic(this.selectedDate,
						PrefUtils.getString(getActivity(), "currentuserid"));
		SportSetting sportSetting = this.databaseManager
				.getLatestSportSetting(this.selectedDate,
						PrefUtils.getString(getActivity(), "currentuserid"));
		// An empty setting value counts as target 0, and a missing setting keeps the previous
		// target.
		if (sportSetting != null)
			this.sportTarget = (TextUtils.isEmpty(sportSetting.getValue()) ? 0
					: Integer.parseInt(sportSetting.getValue()));
		double stepLength;
		this.sportRemarkText.setText(getResources().getString(
				R.string.targettxt)
				+ this.sportTarget
				+ getResources().getString(R.string.steptxt));
		if (dataStatistical != null) {
			sportCount = dataStatistical.getSport();
			AppLog.debug("main_log", "actualstep:" + sportCount);
			calories = dataStatistical.getCalorie();
		}
		// A zero target counts as fully reached. Otherwise, e.g. 6000 steps against 8000 gives
		// 0.75, 270 degrees and "75.0%"; 12000 gives 1.5, capped at 360 degrees but shown as
		// "150%".
		if (sportTarget == 0)
			this.sportRatio = 1.0F;
		else
			this.sportRatio = ((float) sportCount / sportTarget);
		if (360.0F * sportRatio >= 360.0F) {
			this.sportAngle = 360.0F;
		} else {
			this.sportAngle = (360.0F * sportRatio);
		}
		this.sportPercentText.setText(formatPercent(sportRatio));
		if (user != null) {
			// Step length defaults to 0.5 m. A stored step distance is divided by 100, e.g. 70
			// gives 0.7 m, and 10000 steps then give 7000 m.
			stepLength = 0.5D;
			if (!TextUtils.isEmpty(user.getStepDistance()))
				stepLength = Float.parseFloat(user.getStepDistance()) / 100.0D;
			this.distanceMeters = (stepLength * this.sportCount);
		}
		// Metres become kilometres, or miles via 0.6213712. E.g. 7000 m gives "7.000" km or
		// "4.350" miles.
		if (UnitUtils.isImperial()) {
			double miles = this.distanceMeters / 1000.0D * 0.6213712D;
			this.distanceText.setText(String.format("%.3f",
					new Object[] { Double.valueOf(miles) }));
			this.distanceUnitText.setText(R.string.miles);
		} else {
			this.distanceText.setText(String.format("%.3f",
					new Object[] { Double.valueOf(this.distanceMeters / 1000.0D) }));
			this.distanceUnitText.setText(R.string.kmtxt);
		}
		// This check on the "unit" preference sets the same two views after the UnitUtils check
		// above, so its choice is what stays on screen: a non-empty preference gives kilometres,
		// an empty one miles.
		if (!TextUtils.isEmpty(PrefUtils.getString(getActivity(), "unit"))) {
			this.distanceText.setText(String.format("%.3f",
					new Object[] { Double.valueOf(this.distanceMeters / 1000.0D) }));
			this.distanceUnitText.setText(R.string.kmtxt);
		} else {
			double miles = this.distanceMeters / 1000.0D * 0.6213712D;
			this.distanceText.setText(String.format("%.3f",
					new Object[] { Double.valueOf(miles) }));
			this.distanceUnitText.setText(R.string.miles);
		}
		this.heatText.setText(String.format("%.2f",
				new Object[] { Float.valueOf(this.calories) }));

		DietSetting dietSetting = this.databaseManager
				.getLatestDietSetting(this.selectedDate,
						PrefUtils.getString(getActivity(), "currentuserid"));
		if (dietSetting != null)
			this.dietTarget = (TextUtils.isEmpty(dietSetting.getValue()) ? 0
					: Integer.parseInt(dietSetting.getValue()));
		if (dataStatistical != null)
			dietCount = dataStatistical.getDiet();
		// Same rule as the sport ring: a zero target gives a ratio of 1, and the angle is capped
		// at 360 degrees.
		if (dietTarget == 0)
			this.dietRatio = 1.0F;
		else
			this.dietRatio = ((float) dietCount / dietTarget);
		if (360.0F * dietRatio >= 360.0F) {
			this.dietAngle = 360.0F;
		} else {
			this.dietAngle = (360.0F * dietRatio);
		}
		this.dietPercentText.setText(formatPercent(dietRatio));
		this.dietRemarkText.setText(getResources().getString(
				R.string.targettxt)
				+ this.dietTarget
				+ getResources().getString(R.string.caloriestxt));

		// the night before the selected day
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(this.selectedDate);
		calendar.add(Calendar.MINUTE, -1440);
		Date dayBefore = calendar.getTime();

		// A night is minutes 0 to 720 of the selected day plus minutes 720 to 1440 of the day
		// before, counted separately for value 0 and value 1.
		int firstSleepMinutes = this.databaseManager.getSleepMinutesByValueInRange(this.selectedDate, this.userId, 0, 0, 720)
				+ this.databaseManager.getSleepMinutesByValueInRange(dayBefore, this.userId, 0, 720, 1440);
		int secondSleepMinutes = this.databaseManager.getSleepMinutesByValueInRange(this.selectedDate, this.userId, 1, 0, 720)
				+ this.databaseManager.getSleepMinutesByValueInRange(dayBefore, this.userId, 1, 720, 1440);

		this.sleepRatio = ((float) firstSleepMinutes / (firstSleepMinutes + secondSleepMinutes));
		// With no value-0 minutes the ratio is 0, which also covers a night with no minutes at
		// all. E.g. 180 and 300 minutes give 0.375, 135 degrees and "37.5%".
		if (firstSleepMinutes == 0)
			this.sleepRatio = 0.0F;
		else
			this.sleepRatio = ((float) firstSleepMinutes / (firstSleepMinutes + secondSleepMinutes));
		if (360.0F * sleepRatio >= 360.0F) {
			this.sleepAngle = 360.0F;
		} else {
			this.sleepAngle = (360.0F * sleepRatio);
		}
		// The sleep ring's progress is set directly here; resetProgress only zeroes the sport and
		// diet rings.
		this.sleepProgressBar.setProgress((int) sleepAngle);
		this.sleepRemarkText.setText(getResources().getString(R.string.sleepqualitytxt) + formatPercent(sleepRatio)
				+ getResources().getString(R.string.overtxt));
		this.sleepPercentText.setText(formatPercent(sleepRatio));
		SleepSetting sleepSetting = this.databaseManager
				.getLatestSleepSetting(this.selectedDate,
						PrefUtils.getString(getActivity(), "currentuserid"));

		// Treats start and end as minutes in a 1440-minute day. When the end is not after the
		// start, the window crosses midnight: start 1380 and end 420 give 1440 - 960 = 480
		// minutes.
		if (sleepSetting != null)
			if (sleepSetting.getEndTime() <= sleepSetting
					.getStartTime())
				this.sleepTarget = (1440 - Math.abs(sleepSetting
						.getEndTime() - sleepSetting.getStartTime()));
			else
				this.sleepTarget = (sleepSetting.getEndTime() - sleepSetting
						.getStartTime());
	}

	/**
	 * Builds seven WeekDietItem entries, numbered 1 to 7, for the days from six days before
	 * selectedDate through selectedDate. Days without a row count 0. It also sets maxWeekDiet,
	 * which updateDietChart uses as its scale top.
	 */
	public final void updateDietWeek() {
		if (weekDietItems != null) {
			weekDietItems.clear();
		}
		if (weekDietValues != null) {
			weekDietValues.clear();
		}
		// The walk starts seven days back and steps one day forward before each read, so the first
		// day read is six days before selectedDate and the last is selectedDate itself.
		Date now = HexUtils.getDateDaysBefore(
				HexUtils.formatDate(selectedDate, "yyyy-MM-dd"), 7);
		Date previousDate = null;
		for (int i = 0; i < 7; i++) {
			if (i == 0) {
				previousDate = HexUtils.getNextDay(HexUtils.formatDate(
						now, "yyyy-MM-dd"));
			} else {
				previousDate = HexUtils.getNextDay(HexUtils.formatDate(
						previousDate, "yyyy-MM-dd"));
			}
			DataStatistical statistical = databaseManager.getDataStatistic(previousDate, PrefUtils.getString(getActivity(), "currentuserid"));
			WeekDietItem item = new WeekDietItem();
			int weekCalorieDiet;
			if (statistical != null) {
				weekCalorieDiet = statistical.getDiet();
				item.setDay(i + 1);
				item.setWeekDietCount(weekCalorieDiet);
			} else {
				item.setDay(i + 1);
				item.setWeekDietCount(0);
				weekCalorieDiet = 0;
			}
			weekDietValues.add(weekCalorieDiet);
			weekDietItems.add(item);
		}
		// Sorting only finds the maximum; the items keep day order. When every day is 0,
		// dietTarget becomes the maximum, so call updateSportViews first.
		Collections.sort(weekDietValues);
		if ((weekDietValues.size() > 0)
				&& (weekDietValues.get(weekDietValues.size() - 1) > 0)) {
			maxWeekDiet = weekDietValues.get(weekDietValues.size() - 1);
		} else {
			maxWeekDiet = dietTarget;
		}
	}

	/**
	 * Builds seven WeekSleepItem entries, one per night ending on each of the same seven days as
	 * the other week charts. Each holds the night's total minutes and its value-0 minutes as
	 * depth. It also sets maxWeekSleep.
	 */
	public final void updateSleepWeek() {
		if (weekSleepItems != null) {
			weekSleepItems.clear();
		}
		if (sleepMinuteValues != null) {
			sleepMinuteValues.clear();
		}
		Date now = HexUtils.getDateDaysBefore(
				HexUtils.formatDate(selectedDate, "yyyy-MM-dd"), 7);
		Date nextDate = null;
		for (int i = 0; i < 7; i++) {
			Date previousDate;
			if (i == 0) {
				previousDate = HexUtils.getNextDay(HexUtils.formatDate(
						now, "yyyy-MM-dd"));
				nextDate = now;
			} else {
				previousDate = HexUtils.getNextDay(HexUtils.formatDate(
						nextDate, "yyyy-MM-dd"));
			}
			// Each night adds minutes 0-720 of previousDate to minutes 720-1440 of nextDate, the day
			// before it. nextDate then steps forward for the next night.
			int firstSleepMinutes = databaseManager.getSleepMinutesByValueInRange(
					previousDate, userId, 0, 0, 720)
					+ databaseManager.getSleepMinutesByValueInRange(
							nextDate, userId, 0, 720, 1440);
			int secondSleepMinutes = databaseManager.getSleepMinutesByValueInRange(
					previousDate, userId, 1, 0, 720)
					+ databaseManager.getSleepMinutesByValueInRange(
							nextDate, userId, 1, 720, 1440);
			int sleepMins = firstSleepMinutes + secondSleepMinutes;
			WeekSleepItem item = new WeekSleepItem();
			item.setDay(i + 1);
			item.setWeekSleepMins(sleepMins);
			item.setDepth(firstSleepMinutes);
			sleepMinuteValues.add(sleepMins);
			weekSleepItems.add(item);
			nextDate = previousDate;
		}
		// The 480 fallback is chosen from the unsorted list's last entry, the selected day's
		// night. Only when that entry is positive is the list sorted and its largest value taken.
		AppLog.info("main_log",
				"sleepitems.size=======" + weekSleepItems.size());
		if ((sleepMinuteValues == null) || (sleepMinuteValues.size() <= 0)
				|| (sleepMinuteValues.get(sleepMinuteValues.size() - 1) <= 0))
			maxWeekSleep = 480;
		else {
			Collections.sort(sleepMinuteValues);
			maxWeekSleep = sleepMinuteValues.get(sleepMinuteValues.size() - 1);
		}
	}

	/**
	 * Builds seven WeekSportItem entries with steps and calories for the same seven days, and sets
	 * maxWeekSport, falling back to sportTarget when every day is 0. It also empties weekDayList,
	 * which fillWeekDates refills when a chart update runs next.
	 */
	public final void updateSportWeek() {
		if (weekSportItems != null) {
			weekSportItems.clear();
		}
		if (weekSportValues != null) {
			weekSportValues.clear();
		}
		if (weekDayList != null) {
			weekDayList.clear();
		}
		Date now = HexUtils.getDateDaysBefore(
				HexUtils.formatDate(selectedDate, "yyyy-MM-dd"), 7);
		Date previousDate = null;
		for (int i = 0; i < 7; i++) {
			if (i == 0) {
				previousDate = HexUtils.getNextDay(HexUtils.formatDate(
						now, "yyyy-MM-dd"));
			} else {
				previousDate = HexUtils.getNextDay(HexUtils.formatDate(
						previousDate, "yyyy-MM-dd"));
			}
			DataStatistical statistical = databaseManager.getDataStatistic(
					previousDate,
					PrefUtils.getString(getActivity(), "currentuserid"));
			WeekSportItem item = new WeekSportItem();
			int weekSportCount;
			int weekConsumeCalories;
			if (statistical != null) {
				weekConsumeCalories = statistical.getCalorie();
				weekSportCount = statistical.getSport();
				item.setDay(i + 1);
				item.setWeekConsumeCalories(weekConsumeCalories);
				item.setWeekSportCount(weekSportCount);
			} else {
				item.setDay(i + 1);
				item.setWeekConsumeCalories(0);
				item.setWeekSportCount(0);
				weekSportCount = 0;
			}
			weekSportValues.add(weekSportCount);
			weekSportItems.add(item);
		}
		Collections.sort(weekSportValues);
		if ((weekSportValues.size() > 0)
				&& (weekSportValues.get(weekSportValues.size() - 1) > 0)) {
			maxWeekSport = weekSportValues.get(weekSportValues.size() - 1);
		} else {
			maxWeekSport = sportTarget;
		}
	}

	/**
	 * Creates three new LineChartView objects for currentYear and currentMonth, replacing any
	 * chart left at child index 2 of each layout. It feeds them the labels, series and maxima from
	 * buildLineChartValues and buildBarValues. Each chart's setup has its own try block, so a
	 * failure in one still lets the others be configured.
	 */
	public final void setupLineCharts() {
		sportLineChart = new LineChartView(getActivity(), currentYear, currentMonth);
		RelativeLayout.LayoutParams sportChartParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				ActivityUtils.dpToPx(getActivity(), getResources().getInteger(
						R.integer.main_linechartview_height)));
		sportLineChart.setLayoutParams(sportChartParams);
		if (sportLineChartLayout.getChildCount() > 2) {
			sportLineChartLayout.removeViewAt(2);
		}
		sportLineChartLayout.addView(sportLineChart);
		try {
			int[] ltrb = sportLineChart.getBarLnDefaultSpadding();
			sportLineChart.getChart().setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
			sportLineChart.getChart().setCategories(sportLabels);
			sportLineChart.getChart().setSeries(sportLineSeries);
			sportLineChart.getChart().getDataAxis().setAxisMax(maxSport);
			AppLog.warn("main_log", ">>>>>>>>>>" + maxSport);
			// Integer division gives ten axis steps; e.g. maxSport 8543 gives a step of 854. A
			// maximum below 10, including 0 with no data, gives a step of 0.
			sportLineChart.getChart().getDataAxis().setAxisSteps((double) (maxSport / 10));
			sportLineChart.getChart().getDataAxis().setAxisLineVisible(false);
			sportLineChart.getChart().getCategoryAxis().setAxisLineVisible(false);
			// Only the sport chart shows its day labels and horizontal grid lines; sleep hides its
			// labels, and sleep and diet show vertical lines.
			sportLineChart.getChart().getCategoryAxis().setLabelsVisible(true);
			sportLineChart.getChart().getPlotLegend().hide();
			sportLineChart.getChart().getPlotLegend().hideBox();

			sportLineChart.getChart().setAreaVisible(true);
			sportLineChart.getChart().setLineVisible(true);

			sportLineChart.getChart().getDataAxis().setTicksVisible(false);
			sportLineChart.getChart().getDataAxis().setLabelsVisible(false);
			sportLineChart.getChart().getCategoryAxis().setTicksVisible(false);
			sportLineChart.getChart().getCategoryAxis().setTickMarksVisible(false);
			sportLineChart.getChart().setAreaAlpha(30);

			sportLineChart.getChart().getPlotGrid().showHorizontalLines();
			sportLineChart.getChart().getDataAxis()
					.setLabelFormatter(new AxisLabelListener());
			sportLineChart.getChart().setPointLabelFormatter(
					new PointLabelListener());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("main_log", e.toString());
		}

		sleepLineChart = new LineChartView(getActivity(), currentYear, currentMonth);
		RelativeLayout.LayoutParams sleepChartParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				ActivityUtils.dpToPx(getActivity(), getResources().getInteger(
						R.integer.main_linechartview_height)));
		sleepLineChart.setLayoutParams(sleepChartParams);
		if (sleepLineChartLayout.getChildCount() > 2) {
			sleepLineChartLayout.removeViewAt(2);
		}
		sleepLineChartLayout.addView(sleepLineChart);
		try {
			int[] ltrb = sleepLineChart.getBarLnDefaultSpadding();
			sleepLineChart.getChart().setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
			sleepLineChart.getChart().setCategories(sleepLabels);
			sleepLineChart.getChart().setSeries(sleepLineSeries);
			sleepLineChart.getChart().getDataAxis().setAxisMax(maxSleep);
			sleepLineChart.getChart().getDataAxis().setAxisSteps((double) (maxSleep / 10));
			sleepLineChart.getChart().getDataAxis().setAxisLineVisible(false);
			sleepLineChart.getChart().getDataAxis().setAxisLineVisible(false);
			sleepLineChart.getChart().getCategoryAxis().setAxisLineVisible(false);
			sleepLineChart.getChart().getCategoryAxis().setLabelsVisible(false);
			sleepLineChart.getChart().getPlotLegend().hide();
			sleepLineChart.getChart().getPlotLegend().hideBox();

			sleepLineChart.getChart().setAreaVisible(true);
			sleepLineChart.getChart().setLineVisible(true);

			sleepLineChart.getChart().getDataAxis().setTicksVisible(false);
			sleepLineChart.getChart().getDataAxis().setLabelsVisible(false);
			sleepLineChart.getChart().getCategoryAxis().setTicksVisible(false);
			sleepLineChart.getChart().getCategoryAxis().setTickMarksVisible(false);
			sleepLineChart.getChart().setAreaAlpha(30);

			sleepLineChart.getChart().getPlotGrid().showVerticalLines();
			sleepLineChart.getChart().getDataAxis()
					.setLabelFormatter(new AxisLabelListener());
			sleepLineChart.getChart().setPointLabelFormatter(
					new PointLabelListener());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("main_log", e.toString());
		}

		dietLineChart = new LineChartView(getActivity(), currentYear, currentMonth);
		RelativeLayout.LayoutParams dietChartParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				ActivityUtils.dpToPx(getActivity(), getResources().getInteger(
						R.integer.main_linechartview_height)));
		dietLineChart.setLayoutParams(dietChartParams);
		if (dietLineChartLayout.getChildCount() > 2) {
			dietLineChartLayout.removeViewAt(2);
		}
		dietLineChartLayout.addView(dietLineChart);
		try {
			int[] ltrb = dietLineChart.getBarLnDefaultSpadding();
			dietLineChart.getChart().setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
			dietLineChart.getChart().setCategories(dietLabels);
			dietLineChart.getChart().setSeries(dietLineSeries);
			dietLineChart.getChart().getDataAxis().setAxisMax(maxDiet);
			dietLineChart.getChart().getDataAxis().setAxisSteps((double) (maxDiet / 10));
			dietLineChart.getChart().getDataAxis().setAxisLineVisible(false);
			// The diet chart's label margin and label text size come from integer resources.
			dietLineChart.getChart().getCategoryAxis().setLabelMargin(
					getResources().getInteger(
							R.integer.main_linechartaxislablemagin));
			dietLineChart.getChart().getCategoryAxis().getLabelPaint()
					.setTextSize(
							getResources().getInteger(
									R.integer.ticklabeltextsize));
			dietLineChart.getChart().getPlotLegend().hide();
			dietLineChart.getChart().getPlotLegend().hideBox();

			dietLineChart.getChart().setAreaVisible(true);
			dietLineChart.getChart().setLineVisible(true);

			dietLineChart.getChart().getDataAxis().setTicksVisible(false);
			dietLineChart.getChart().getDataAxis().setLabelsVisible(false);
			dietLineChart.getChart().getCategoryAxis().setTicksVisible(false);
			dietLineChart.getChart().getCategoryAxis().setTickMarksVisible(false);
			dietLineChart.getChart().setAreaAlpha(30);

			dietLineChart.getChart().getPlotGrid().showVerticalLines();

			dietLineChart.getChart().getDataAxis()
					.setLabelFormatter(new AxisLabelListener());
			dietLineChart.getChart().setPointLabelFormatter(
					new PointLabelListener());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("main_log", e.toString());
		}
	}

	/**
	 * Zeroes the sport and diet rings, then queues messages 1, 0 and 2 on animHandler in that
	 * order. The sport and diet angles must already be computed by updateSportViews.
	 */
	public final void resetProgress() {
		this.sportProgressBar.setProgress(0);
		this.dietProgressBar.setProgress(0);
		this.animHandler.sendEmptyMessage(1);
		this.animHandler.sendEmptyMessage(0);
		this.animHandler.sendEmptyMessage(2);
	}

	/**
	 * Fills the diet bar chart and queues message 5 after 50 ms. The y scale is five labels at
	 * quarters of maxWeekDiet, e.g. 2000 gives 0, 500, 1000, 1500, 2000. updateDietWeek must run
	 * first for the items and maximum.
	 */
	public final void updateDietChart() {
		fillWeekDates();
		if (dietYScaleList != null) {
			dietYScaleList.clear();
		}
		dietYScaleList.add("0");
		for (int i = 1; i <= 4; i++) {
			dietYScaleList.add(String.valueOf((int) ((i / 4.0f) * maxWeekDiet)));
		}
		dietAnimIndex = 0;
		dietWeekBarChart.setYScaleList(dietYScaleList);
		dietWeekBarChart.setXScaleList(weekDateLabels);
		dietWeekBarChart.setBarList(weekDietItems);
		dietWeekBarChart.setTarget(dietTarget);
		dietWeekBarChart.setMax(maxWeekDiet);
		animHandler.sendEmptyMessageDelayed(5, 50L);
	}

	/**
	 * Fills the sleep bar chart with y labels from the sleep_percent array and uses sleepTarget as
	 * both the target and the maximum, then queues message 4 after 50 ms.
	 */
	public final void updateSleepChart() {
		fillWeekDates();
		if (sleepPercentLabels != null) {
			sleepPercentLabels.clear();
		}
		String[] sleepScale = getResources().getStringArray(
				R.array.sleep_percent);
		sleepPercentLabels.addAll(Arrays.asList(sleepScale));

		sleepAnimIndex = 0;
		sleepWeekBarChart.setYScaleList(sleepPercentLabels);
		sleepWeekBarChart.setXScaleList(weekDayList);
		sleepWeekBarChart.setBarList(weekSleepItems);
		sleepWeekBarChart.setTarget(sleepTarget);
		sleepWeekBarChart.setMax(sleepTarget);
		animHandler.sendEmptyMessageDelayed(4, 50L);
	}

	/**
	 * Same as the diet chart for steps: quarter labels of maxWeekSport, e.g. 10000 gives 0, 2500,
	 * 5000, 7500, 10000, then message 3 after 50 ms.
	 */
	public final void updateSportChart() {
		fillWeekDates();
		if (sportScaleLabels != null) {
			sportScaleLabels.clear();
		}
		sportScaleLabels.add("0");
		for (int i = 1; i <= 4; i++) {
			sportScaleLabels.add(String.valueOf((int) ((i / 4.0f) * maxWeekSport)));
		}

		sportAnimIndex = 0;
		sportWeekBarChart.setYScaleList(sportScaleLabels);
		sportWeekBarChart.setXScaleList(weekDateLabels);
		sportWeekBarChart.setBarList(weekSportItems);
		sportWeekBarChart.setTarget(sportTarget);
		sportWeekBarChart.setMax(maxWeekSport);
		animHandler.sendEmptyMessageDelayed(3, 50L);
	}

	/**
	 * Local counterpart of onFriendInfo. It ranks the user within the friend list stored for this
	 * userId and shows the same beat percentage, rating and ring, e.g. 4 entries with the user
	 * third give 33.3%.
	 */
	public final void updateFriendRank() {
		List<FriendInfo> list = this.databaseManager
				.getFriendsByMyUserId(this.userId);

		int size = 0;
		if (list != null) {
			size = list.size();
		}
		float personRank = 1;
		String currentUserId = PrefUtils.getString(getActivity(),
				"currentuserid");
		FriendInfo myFriendInfo;
		// The user's 1-based position in the stored order is the rank; when the id is missing or
		// not found the rank stays 1.
		for (int i = 0; i < size; i++) {
			myFriendInfo = list.get(i);
			if (!TextUtils.isEmpty(currentUserId)
					&& myFriendInfo.getUserId().equals(currentUserId)) {
				personRank = (i + 1);
				break;
			}
		}
		float beatPercentFloat = 0;
		// No entry or one entry yields 0% and avoids dividing by zero.
		if (size > 1) {
			beatPercentFloat = (float) ((size - personRank) / (size - 1f)) * 100;
		}
		float rate = 5 * beatPercentFloat / 100;
		beatPercentText.setText(String.format("%.1f", beatPercentFloat) + "%");
		beatMenRating.setRating(rate);
		beatWomenRating.setRating(rate);
		beatProgressBar.setProgress((int) (beatPercentFloat * 360.0f / 100));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.main_healthcheckbtn:
			// HealthCheckTask reports back through onHealthCheck, which updates the beat views.
			new HealthCheckTask(getActivity(), this).request();
			break;
		case R.id.maindiettoparraw:
			// A flip starts only while the section is flagged expanded. It starts from 0 degrees
			// when the front layout is visible and from 180 otherwise. Both flips
			// stop at 90 degrees.
			if (dietExpanded) {
				if (dietFirstLayout.getVisibility() == View.VISIBLE)
					flipView(0, 0, 90, dietViewLayout);
				else
					flipView(-1, 180, 90, dietViewLayout);
			}
			break;
		case R.id.mainsleeptoparraw:
			if (sleepExpanded) {
				if (sleepFirstLayout.getVisibility() == View.VISIBLE)
					flipView(0, 0, 90, sleepViewLayout);
				else
					flipView(-1, 180, 90, sleepViewLayout);
			}
			break;
		case R.id.mainsporttoparraw:
			if (sportExpanded) {
				if (sportFirstLayout.getVisibility() == View.VISIBLE)
					flipView(0, 0, 90, sportViewLayout);
				else
					flipView(-1, 180, 90, sportViewLayout);
			}
			break;

		case R.id.main_dietbar:
			// Each detail screen receives selectedDate as a Serializable extra under
			// "currentdate".
			final Intent _diet = new Intent(getActivity(), DietDetailActivity.class);
			_diet.putExtra("currentdate", selectedDate);
			startActivity(_diet);
			break;
		case R.id.main_sleepbar:
			Intent _sleep = new Intent(getActivity(), SleepDetailActivity.class);
			_sleep.putExtra("currentdate", selectedDate);
			startActivity(_sleep);
			break;
		case R.id.main_sportbar:
			Intent _sport = new Intent(getActivity(), SportDetailActivity.class);
			_sport.putExtra("currentdate", selectedDate);
			startActivity(_sport);
			break;
		// Same flip rule as the three sections, for the calendar and line chart layout, with the
		// calendar as the front face.
		case R.id.calendar_toprightimg:
			if (this.calendarExpanded) {
				if (this.calendarLayout.getVisibility() == View.VISIBLE)
					flipView(0, 0, 90, this.calendarAndLineChartLayout);
				else
					flipView(-1, 180, 90, this.calendarAndLineChartLayout);
			}
			break;
		case R.id.prevmonthimg:
			// From month 1 it wraps to December of the previous year. The new selectedDate keeps
			// today's day number in the new month.
			if (currentMonth <= 1) {
				currentMonth = 12;
				currentYear = currentYear - 1;
			} else {
				currentMonth = currentMonth - 1;
			}
			AppLog.info("main_log", "myear====" + currentYear + "=====mMonth="
					+ currentMonth);

			// buildMonthDays sets startDate and endDate for the new page before loadStatistics
			// sends them.
			buildMonthDays(currentMonth, currentYear);
			String currentDate = currentYear
					+ "-"
					+ (currentMonth < 10 ? ("0" + currentMonth)
							: currentMonth + "")
					+ "-"
					+ (currentDay < 10 ? "0" + currentDay : currentDay + "");
			AppLog.info("main_log", "getcurrentDayOfMonth=======" + currentDay);
			selectedDate = HexUtils.parseDate(currentDate, "yyyy-MM-dd");
			AppLog.info("main_log", "currentDate===" + selectedDate);
			// The request is started first; then the old rows are cleared and the old line charts
			// removed, so the calendar shown by showMonth holds no stale data from the previous
			// month.
			loadStatistics();
			if (statisticsList != null) {
				statisticsList.clear();
			}
			removeExtraChartViews();
			showMonth(currentMonth, currentYear);
			break;
		case R.id.nextmonthimg:
			// From month 12 it wraps to January of the next year; the remaining steps match the
			// previous-month case.
			if (currentMonth > 11) {
				currentMonth = 1;
				currentYear = currentYear + 1;
			} else {
				currentMonth = currentMonth + 1;
			}
			AppLog.info("main_log", "myear====" + currentYear + "=====mMonth="
					+ currentMonth);
			buildMonthDays(currentMonth, currentYear);
			currentDate = currentYear
					+ "-"
					+ (currentMonth < 10 ? ("0" + currentMonth) : currentMonth
							+ "")
					+ "-"
					+ (currentDay < 10 ? "0" + currentDay : currentDay + "");
			AppLog.info("main_log", "getcurrentDayOfMonth=======" + currentDay);
			selectedDate = HexUtils.parseDate(currentDate, "yyyy-MM-dd");
			AppLog.info("main_log", "currentDate===" + selectedDate);
			loadStatistics();
			if (statisticsList != null) {
				statisticsList.clear();
			}
			removeExtraChartViews();
			showMonth(currentMonth, currentYear);
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the friend rank presenter, registers this fragment with EventBus, which calls its
	 * onEvent methods, and initialises ShareSDK and the WeChat API with the given app id.
	 * onDestroy undoes the registration and the SDK start.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.friendRankPresenter = new FriendRankPresenter(getActivity());
		EventBus.getDefault().register(this);
		ShareSDK.initSDK(getActivity());
		this.wxApi = WXAPIFactory.createWXAPI(getActivity(),
				"YOUR_WECHAT_APP_ID");
		this.wxApi.registerApp("YOUR_WECHAT_APP_ID");

		this.uiHandler = new Handler();
	}

	/**
	 * Undoes onCreate and initLayout. It unregisters from EventBus, cancels queued requests tagged
	 * with this fragment, removes the callback from MainActivity's static list and evicts the
	 * avatar URL built as in loadAvatar from the image cache.
	 */
	@Override
	public void onDestroy() {
		ShareSDK.stopSDK(getActivity());
		EventBus.getDefault().unregister(this);
		ObandApplication.getRequestQueue().cancelAll(this);

		AppLog.warn("main_log", "mainfragment>>ondestory");
		MainActivity.touchListeners.remove(this.mainActivityCallback);
		if ((this.user != null) && (this.user.getLogo() != null))
			ImageLoaderUtils.removeFromCache(ImageUrlUtils
					.getImageUrl(getActivity(), this.userId,
							this.user.getLogo().trim(), 4));
		super.onDestroy();
	}

	/**
	 * Type 26 runs BleDisconnectedTask and type 27 BleConnectedTask; other types are ignored. The
	 * plain onEvent name makes EventBus call it on the posting thread, so view work is posted to
	 * the UI thread.
	 */
	public void onEvent(DeviceEvent event) {
		switch (event.getType()) {
		case 26:
			getActivity().runOnUiThread(new BleDisconnectedTask(this));
			break;
		case 27:
			getActivity().runOnUiThread(new BleConnectedTask(this));
			break;
		default:
			break;
		}
	}

	/**
	 * Handles T3DeviceEvent with the same two types and tasks as DeviceEvent.
	 */
	public void onEvent(T3DeviceEvent event) {
		switch (event.getType()) {
		case 26:
			getActivity().runOnUiThread(new BleDisconnectedTask(this));
			break;
		case 27:
			getActivity().runOnUiThread(new BleConnectedTask(this));
			break;
		default:
			break;
		}
	}

	/**
	 * Types 1 and 3 re-read the visible range from the database, then redraw through
	 * DataReloadTask. Type 13 stores the battery level for BatteryUpdateTask, type 5 reloads the
	 * user info, type 14 runs SyncUiTask, type 8 redisplays the distance in the preferred unit,
	 * and type 15 runs DelayedTask after 500 ms.
	 */
	public void onEvent(SyncEvent event) {
		if ((event.getType() == 1) || (event.getType() == 3)) {
			AppLog.warn("main_log", "mainactivity onEvent sync then update");
			this.statisticsList = this.databaseManager.getDataStatistics(
					HexUtils.parseDate(this.startDate, "yyyy-MM-dd"),
					HexUtils.parseDate(this.endDate, "yyyy-MM-dd"),
					PrefUtils.getString(getActivity(), "currentuserid"));
			getActivity().runOnUiThread(new DataReloadTask(this));
		}
		if (event.getType() == 13) {
			this.batteryLevel = event.getValue();
			getActivity().runOnUiThread(new BatteryUpdateTask(this));
		}
		if (event.getType() == 5)
			refreshUserInfo();
		if (event.getType() == 14)
			getActivity().runOnUiThread(new SyncUiTask(this));
		// Uses the same "unit" preference rule as updateSportViews but with two decimals; e.g.
		// 7000 m shows "7.00" km or "4.35" miles.
		if (event.getType() == 8)
			if (!TextUtils.isEmpty(PrefUtils.getString(getActivity(), "unit"))) {
				this.distanceText.setText(String.format("%.2f",
						new Object[] { Double.valueOf(this.distanceMeters
								/ 1000.0D) }));
				this.distanceUnitText.setText(R.string.kmtxt);
			} else {
				double miles = this.distanceMeters / 1000.0D * 0.6213712D;
				this.distanceText.setText(String.format("%.2f",
						new Object[] { Double.valueOf(miles) }));
				this.distanceUnitText.setText(R.string.miles);
			}
		if (event.getType() == 15)
			new Handler().postDelayed(new DelayedTask(this), 500L);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Besides the menu flag, hides the whole fragment view with GONE whenever it is not
	 * menu-visible, and shows it otherwise.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (getView() != null) {
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * When the page becomes visible and initViews has already run (photoImage is set), it loads
	 * statistics if none are held.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if ((this.photoImage != null)) {
				if ((this.statisticsList == null)
						|| (this.statisticsList.isEmpty()))
					loadStatistics();
			}
		}
	}
}
