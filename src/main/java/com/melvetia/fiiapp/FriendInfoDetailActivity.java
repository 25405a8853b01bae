/*
 * Shows a friend's profile header and a line chart of that friend's sport counts, for the current
 * month, the last seven days or today by hour, picked from a drop-down menu. onCreate reads the
 * friend from the launching intent, then initViews fills the header, sets the date range and calls
 * loadData. With a network, StatisticsPresenter replies through onDataStatistics or
 * onSportsByDate. Without one, rows cached by DatabaseManager are used instead. Each path builds
 * dataSeries and labels, redraws the chart with drawChart, and writes the largest and total
 * distance, derived from counts and a step distance, into two text views.
 */
package com.melvetia.fiiapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvetia.adapter.TextListAdapter;
import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;
import com.melvetia.bean.DataStatistical;
import com.melvetia.bean.FriendInfo;
import com.melvetia.bean.RspDataStatistical;
import com.melvetia.bean.RspGetSportsByDateEntity;
import com.melvetia.bean.SportsByDate;
import com.melvetia.context.AppLog;
import com.melvetia.database.DatabaseManager;
import com.melvetia.remote.api.StatisticsPresenter;
import com.melvetia.device.ObandDevice;
import com.melvetia.listener.health.DataStatisticsListener;
import com.melvetia.listener.health.SportsByDateListener;
import com.melvetia.network.NetworkUtils;
import com.melvetia.utils.ActivityUtils;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.ImageLoaderUtils;
import com.melvetia.utils.ImageUrlUtils;
import com.melvetia.utils.PopupWindowUtils;
import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.UnitUtils;
import com.melvetia.widget.linechart.BlankChartView;
import com.melvetia.widget.linechart.LineChartView;
import com.melvetia.widget.xclcharts.AreaData;
import com.melvetia.widget.xclcharts.renderer.XEnum;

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
 * Serves as its own listener for the arrow click, the menu list and both presenter replies, and is
 * passed as the callback to setContentLayout, so every result lands on the methods below.
 */
public class FriendInfoDetailActivity  extends BaseActivity implements  View.OnClickListener, AdapterView.OnItemClickListener,
												ActivityCallback, DataStatisticsListener, SportsByDateListener {
	
	public static final String TAG = FriendInfoDetailActivity.class.getSimpleName();
	private ImageView photoImage;
	private TextView nickText;
	private LinearLayout arrowLayout;
	private TextView arrowText;
	private TextView maxSportCountText;
	private TextView sumSportCountText;
	private BlankChartView sportBlankChartView;
	private LineChartView lineChartView;
	private RelativeLayout sportLineChartLayout;
	private ImageView genderImage;
	private Calendar calendar;
	
	/**
	 * X-axis category labels, rebuilt by fillLabels on each load: one per day in month mode, 7 in
	 * week mode and 24 in today mode.
	 */
	private LinkedList<String> labels = new LinkedList<String>();
	/**
	 * Holds the one AreaData series given to the chart; both build methods clear it and add
	 * exactly one item.
	 */
	private LinkedList<AreaData> dataSeries = new LinkedList<AreaData>();
	/**
	 * Top of the data axis: the largest count once counts of zero or less are raised to 10, or 5
	 * when there are no rows at all.
	 */
	private int maxValue = 0;
	private int month;
	private int year;
	private int daysInMonth;
	private int dayOfMonth;
	private int dayOfWeek;
	private String[] monthNames = null;
	private int[] daysOfMonthArray = null;
	/**
	 * Sorted copy of the counts, used only to find maxValue; counts of zero or less are stored as
	 * 10.
	 */
	private List<Integer> sportValues = new ArrayList<Integer>();
	/**
	 * The values actually plotted, in row order, with counts of zero or less stored as 0.
	 */
	private List<Double> sportDoubleValues = new LinkedList<Double>();

	/**
	 * popupwindow
	 */
	private PopupWindow menuPopupWindow;
	private ListView menuListView;
	private TextListAdapter menuAdapter;
	private FriendInfo friendInfo;
	/**
	 * Starts in month mode to match selectedMenuIndex 0, the first menu entry.
	 */
	private ObandDevice.LoadType loadType = ObandDevice.LoadType.LoadMonthData;
	private int selectedMenuIndex = 0;
	private List<String> menuItems = new ArrayList<String>();
	/**
	 * Range sent to the server or used in the cache query. updateDateRange sets it for month and
	 * week mode; today mode leaves it unchanged.
	 */
	private Date startDate = null;
	private Date endDate = null;
	private String accountName = null;
	private String friendAccount = null;
	/**
	 * Step distance from the latest statistics row that carried one. It stays 0 until such a row
	 * arrives.
	 */
	private double stepLength = 0;

	/**
	 * 初始化
	 */
	@Override
	public final void initViews() {
		// daysOfMonthArray comes from resources and is indexed 0 to 11 by fillLabels.
		monthNames = getResources().getStringArray(R.array.months);
		daysOfMonthArray = getResources().getIntArray(R.array.daysOfMonth);
		calendar = Calendar.getInstance(Locale.getDefault());
		// Kept 1-based for fillLabels, while updateDateRange reads the 0-based Calendar.MONTH from
		// calendar again.
		month = calendar.get(Calendar.MONTH) + 1;
		year = calendar.get(Calendar.YEAR);
		
		photoImage = (ImageView)findViewById(R.id.friendinfodetail_photoimg);
		nickText = (TextView)findViewById(R.id.friendinfodetail_nicktxt);
		arrowLayout = (LinearLayout)findViewById(R.id.friendinfodetail_arrawlay);
		arrowText = (TextView)findViewById(R.id.friendinfodetail_arrawtxt);
		maxSportCountText = (TextView)findViewById(R.id.friendinfodetail_maxsportcounttxt);
		sumSportCountText = (TextView)findViewById(R.id.friendinfodetail_sumsportcounttxt);
		sportBlankChartView = (BlankChartView)findViewById(R.id.friendinfodetail_sportblankchartview);
		sportLineChartLayout = (RelativeLayout)findViewById(R.id.friendinfodetail_sportlinechartlay);
		genderImage = (ImageView) findViewById(R.id.friendinfodetail_genderimg);
		arrowLayout.setOnClickListener(this);
		
		if(friendInfo != null){
			if(!TextUtils.isEmpty(friendInfo.getFriendLogo())){
				ImageLoaderUtils.displayImage(ImageUrlUtils.getImageUrl(this,
					friendInfo.getUserId(),
					friendInfo.getFriendLogo().trim(), 0), photoImage, ImageLoaderUtils.getDefaultOptions());
			}
			nickText.setText(friendInfo.getFriendName());
			// A sex value of "1" picks the men's icon; any other value, null included, picks the
			// women's icon.
			if("1".equals(friendInfo.getFriendSex())){//男
				genderImage.setImageResource(R.drawable.mensmallicon);
			}else{
				genderImage.setImageResource(R.drawable.womensmallicon);
			}
		}
		sportBlankChartView.setAxisColor(getResources().getColor(R.color.lightgray));
		sportBlankChartView.setStokeWidth(2);
		sportBlankChartView.setDiff(30);
		sportBlankChartView.refresh();
		// The range must be set before the first load, because loadData passes startDate and
		// endDate straight to the query or request.
		updateDateRange();
		loadData(this.accountName, this.friendAccount, startDate, endDate);
	}

	/**
	 * 显示菜单
	 * @param parent
	 */
	public void createMenuAndShow(View parent){
		// The popup and its list are built only once. The null check also stops menuItems from
		// being filled twice, since addAll appends on every call.
		if(menuPopupWindow == null){
			String[] menuArray = getResources().getStringArray(R.array.loadtypestring);
			menuItems.addAll(Arrays.asList(menuArray));

			menuPopupWindow = PopupWindowUtils.createPopupWindow(this);
			LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View menuPopupView =  layoutInflater.inflate(R.layout.agepopuview, null);
			menuListView = (ListView) menuPopupView.findViewById(R.id.agepopulistview);
			menuAdapter = new TextListAdapter(this, menuItems);
			menuListView.setAdapter(menuAdapter);
			menuListView.setOnItemClickListener(this);
			menuPopupWindow.setContentView(menuPopupView);
		}
		menuPopupWindow.showAsDropDown(parent);
	}

	/**
	 * Only the arrow layout gets this listener in initViews; a click there drops the load-type
	 * menu below it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.friendinfodetail_arrawlay:
				createMenuAndShow(v);
				break;
			default:
				break;
		}
	}

	/**
	 * The friend and account values are filled here, before setContentLayout, because initViews
	 * and loadData read them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		friendInfo = (FriendInfo)intent.getSerializableExtra("friendinfo");
		if(friendInfo != null){
			// The friend's email is preferred as the account. If it is empty the mobile number is
			// used, and if both are empty friendAccount stays null.
			friendAccount = TextUtils.isEmpty(friendInfo.getFriendEmail()) ? null : friendInfo.getFriendEmail();
			if(TextUtils.isEmpty(friendAccount)){
				friendAccount = TextUtils.isEmpty(friendInfo.getFriendMobile()) ? null : friendInfo.getFriendMobile();
			}
		}
		// The current user's account from preferences, sent as the main account in every request.
		accountName = PrefUtils.getString(this, "currentaccount");
		setTitleBarVisibility(View.VISIBLE);
		setTitleText(R.string.friendinfodetail_txt);
		setContentLayout(R.layout.friendinfodetail_layout, this);
	}

	
	/**
	 * 填充X轴的坐标
	 * @param month
	 * @param year
	 */
	private void fillLabels(int month,int year) {
		// Labels depend on loadType: one per day in month mode, the day of month for the last
		// seven days in week mode, and hours 0 to 23 in any other mode.
		if (labels != null) {
			labels.clear();
		}
		if(ObandDevice.LoadType.LoadMonthData.equals(loadType)){
			Calendar now = Calendar.getInstance();
			dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
			dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
			
			int current = month - 1;
			// month must be 1-based here so that month - 1 indexes the 0-based array.
			daysInMonth = daysOfMonthArray[current];
			GregorianCalendar gc = new GregorianCalendar(year, month - 1, 1);

			int prev;
			int daysInPrevMonth;
			if (current == 11) {
				prev = 10;
				daysInPrevMonth = daysOfMonthArray[prev];
			} else if (current == 0) {
				prev = 11;
				daysInPrevMonth = daysOfMonthArray[prev];
			} else {
				prev = current - 1;
				daysInPrevMonth = daysOfMonthArray[prev];
			}

			int currentMonthFirstDay = gc.get(Calendar.DAY_OF_WEEK);
			// isLeapYear checks the year of gc, the first day of the given month, so February gets
			// 29 labels in a leap year.
			if (gc.isLeapYear(gc.get(Calendar.YEAR)) && month == 2) {
				++daysInMonth;
			}
			String step = null;
			for (int i = 1; i <= daysInMonth; i++) {
				// Only day 1, every fifth day and the last day get a number, zero-padded below 10;
				// other days get a tick mark. A 31-day month gives 01, three ticks, 05, four
				// ticks, 10 and so on, up to 30 followed directly by 31.
				if ((i % 5) == 0 || i == 1 || i == daysInMonth) {
					if (i < 10) {	
						step =  "0" + i;
					} else {
						step = String.valueOf(i);
					}
				}else{
					step = "\'";
				}
				labels.add(step);
			}
		}else if(ObandDevice.LoadType.LoadWeekData.equals(loadType)){
			Date currentDate = new Date();
			String startWeekDate = HexUtils.formatDate(currentDate, "yyyy-MM-dd");
			// Starts seven days back and moves forward one day before each label, so the seven
			// labels run from six days ago to today.
			Date weekStartDate = HexUtils.getDateDaysBefore(startWeekDate, 7);
			
			Date startDt = null;
			
			for(int i = 0; i < 7; i ++){
				if(i == 0){
					startDt = HexUtils.getNextDay(HexUtils.formatDate(weekStartDate, "yyyy-MM-dd"));
				}else{
					startDt = HexUtils.getNextDay(HexUtils.formatDate(startDt, "yyyy-MM-dd"));
				}
				// Only the two-digit day is shown, so a week that crosses a month boundary reads
				// something like 29, 30, 01.
				String lb = HexUtils.formatDate(startDt, "dd");
				labels.add(lb);
			}
		}else{
			// One label per hour, matching the hours 0 to 23 that onSportsByDate fills in.
			for(int i = 0; i < 24; i ++){
				labels.add(i + "");
			}
		}
		
	}
	
	/**
	 * 请求图表所需的数据，无网络时从本地数据获取
	 */
	private void loadData(String mainAccount,String friendAccount,Date startDate,Date endDate){
		// Offline, the chart and totals come from rows cached under the friend's user id. Online,
		// a request is sent and the reply arrives in onDataStatistics.
		if(!NetworkUtils.isNetworkAvailable(context)){//没网络，从本地数据获取
			List<DataStatistical> dataStatisticals = null;
			if(friendInfo.getUserId() != null){
				dataStatisticals = DatabaseManager.getDataStatistics(startDate, endDate, friendInfo.getUserId());
				if(dataStatisticals != null && dataStatisticals.size() > 0){
					// The chart is redrawn only when cached rows exist; otherwise the previous
					// chart stays on screen.
					buildStatisticSeries(dataStatisticals);
					fillLabels(month, year);
					drawChart();
				}
			}
			double maxSportCount = 0;
			double sumSportCount = 0;
			// The same query runs again for the totals, so they cover the whole cached range.
			dataStatisticals = DatabaseManager.getDataStatistics(startDate, endDate, friendInfo.getUserId());
			for(int i = 0;i < dataStatisticals.size();i ++){
				DataStatistical ds = dataStatisticals.get(i);
				// The cached rows keep the step distance of the response they came in.
				if(!TextUtils.isEmpty(ds.getStepDistance())) stepLength = Double.parseDouble(ds.getStepDistance());
				if(ds.getSport() >= maxSportCount){
					maxSportCount = ds.getSport();
				}
				sumSportCount += ds.getSport();
			}
			// Counts become a distance through stepLength / 100, which is then divided by 1000 for
			// display. Example: a largest count of 12000 with stepLength 70 gives 8400, shown as
			// 8.40 km, or 8.4 * 0.6213712 = 5.22 miles.
			maxSportCount = maxSportCount * (stepLength / 100);
			sumSportCount = sumSportCount * (stepLength	/ 100);
			// The imperial branch converts kilometres to miles with the factor 0.6213712 and
			// formats both values to two decimals.
			if(UnitUtils.isImperial()){
				double maxSportMiles = maxSportCount / 1000 * 0.6213712;
				double sumSportMiles = sumSportCount / 1000 * 0.6213712;
				maxSportCountText.setText((TextUtils.isEmpty(String.format("%.2f", maxSportMiles)) ? "0" : String.format("%.2f", maxSportMiles)) + getResources().getString(R.string.miles));
				sumSportCountText.setText(TextUtils.isEmpty(String.format("%.2f", sumSportMiles)) ? "0" : (String.format("%.2f", sumSportMiles) + getResources().getString(R.string.miles)));
			}else{
				maxSportCountText.setText((TextUtils.isEmpty(String.format("%.2f", maxSportCount / 1000)) ? "0" : String.format("%.2f", maxSportCount / 1000)) + getResources().getString(R.string.kmtxt));
				sumSportCountText.setText(TextUtils.isEmpty(String.format("%.2f", sumSportCount / 1000)) ? "0" : (String.format("%.2f", sumSportCount / 1000) + getResources().getString(R.string.kmtxt)));
			}
			//配置文件单位优先
			if(!TextUtils.isEmpty(PrefUtils.getString(this, "unit"))){
				// Reached when a "unit" preference is stored. This block runs after the one above
				// and overwrites both texts, so here kilometres stay on screen, and miles in the
				// else branch.
				maxSportCountText.setText((TextUtils.isEmpty(String.format("%.2f", maxSportCount / 1000)) ? "0" : String.format("%.2f", maxSportCount / 1000)) + getResources().getString(R.string.kmtxt));
				sumSportCountText.setText(TextUtils.isEmpty(String.format("%.2f", sumSportCount / 1000)) ? "0" : (String.format("%.2f", sumSportCount / 1000) + getResources().getString(R.string.kmtxt)));
			}else{
				double maxSportMiles = maxSportCount / 1000 * 0.6213712;
				double sumSportMiles = sumSportCount / 1000 * 0.6213712;
				maxSportCountText.setText((TextUtils.isEmpty(String.format("%.2f", maxSportMiles)) ? "0" : String.format("%.2f", maxSportMiles)) + getResources().getString(R.string.miles));
				sumSportCountText.setText(TextUtils.isEmpty(String.format("%.2f", sumSportMiles)) ? "0" : (String.format("%.2f", sumSportMiles) + getResources().getString(R.string.miles)));
			}
		}else{
			// The dialog is dismissed in onDataStatistics once the reply arrives.
			showProgressDialog();
			StatisticsPresenter presenter = new StatisticsPresenter(this);
			// Dates are sent as yyyy-MM-dd strings, and this activity receives the reply.
			presenter.requestDataStatistics(mainAccount, friendAccount, 
					HexUtils.formatDate(startDate, "yyyy-MM-dd"), HexUtils.formatDate(endDate, "yyyy-MM-dd"), this);
		}
	}
	
	
	/**
	 * 构建曲线图所需的数据集
	 * @param dataStatistics
	 */
	private void buildStatisticSeries(List<DataStatistical> dataStatistics){
		// Rebuilds the plotted series from statistics rows. buildSportsSeries repeats the same
		// steps for hourly rows.
		if(dataSeries != null){
			dataSeries.clear();
		}
		maxValue = 0;
		sportValues.clear();
		sportDoubleValues.clear();
		
		if(dataStatistics != null && dataStatistics.size() > 0){
			for(int i = 0;i < dataStatistics.size();i ++){
				int sportValue = dataStatistics.get(i).getSport();
				// A count of zero or less goes into sportValues as 10, so any non-empty input
				// gives a maxValue of at least 10. For example, counts 0 and 0 give maxValue 10,
				// with both points plotted at 0.
				sportValue = sportValue <= 0 ? 10 : dataStatistics.get(i).getSport();
				sportValues.add(sportValue);
				
				double sportDoubleValue = dataStatistics.get(i).getSport();
				sportDoubleValue = sportDoubleValue <= 0 ? 0 : dataStatistics.get(i).getSport();
				sportDoubleValues.add(sportDoubleValue);
			}
		}
		
		// An ascending sort puts the largest count last.
		if(sportValues != null && sportValues.size() > 0){
			Collections.sort(sportValues);
			maxValue = sportValues.get(sportValues.size() - 1);
		}
		
		AreaData dataSeriesItem = null;
		//如果当前没有数据，则显示一条透明线跟X轴重合
		if(maxValue == 0){
			// maxValue stays 0 only when the row list is empty, since every row adds at least 10;
			// the axis top then becomes 5.
			maxValue = 5;
			dataSeriesItem = new AreaData("", sportDoubleValues, 
					getResources().getColor(R.color.alpha), getResources().getColor(R.color.alpha));
		}else{
			dataSeriesItem = new AreaData("", sportDoubleValues, 
					getResources().getColor(R.color.sportlinechartlinecolor), getResources().getColor(R.color.sportlinechartbgcolor));
		}
		
		// Point dots are hidden, so only the line and the filled area show.
		dataSeriesItem.setDotStyle(XEnum.DotStyle.HIDE);
		dataSeries.add(dataSeriesItem);
	}

	/**
	 * Same steps as buildStatisticSeries, reading getData from the hourly rows that onSportsByDate
	 * has padded and sorted.
	 */
	private void buildSportsSeries(List<SportsByDate> sportsByDates){
		if(dataSeries != null){
			dataSeries.clear();
		}
		sportValues.clear();
		sportDoubleValues.clear();
		maxValue = 0;

		if(sportsByDates != null && sportsByDates.size() > 0){
			for(int i = 0;i < sportsByDates.size();i ++){
				int sportValue = sportsByDates.get(i).getData();
				// Counts of zero or less become 10 in sportValues but 0 in sportDoubleValues, so
				// the plotted curve never drops below the axis.
				sportValue = sportValue <= 0 ? 10 : sportsByDates.get(i).getData();
				sportValues.add(sportValue);

				double sportDoubleValue = sportsByDates.get(i).getData();
				sportDoubleValue = sportDoubleValue <= 0 ? 0 : sportsByDates.get(i).getData();
				sportDoubleValues.add(sportDoubleValue);
			}
		}

		if(sportValues != null && sportValues.size() > 0){
			Collections.sort(sportValues);
			maxValue = sportValues.get(sportValues.size() - 1);
		}

		AreaData dataSeriesItem = null;
		//如果当前没有数据，则显示一条透明线跟X轴重合
		if(maxValue == 0){
			maxValue = 5;
			dataSeriesItem = new AreaData("", sportDoubleValues,
					getResources().getColor(R.color.alpha), getResources().getColor(R.color.alpha));
		}else{
			dataSeriesItem = new AreaData("", sportDoubleValues,
					getResources().getColor(R.color.sportlinechartlinecolor), getResources().getColor(R.color.sportlinechartbgcolor));
		}

		dataSeriesItem.setDotStyle(XEnum.DotStyle.HIDE);
		dataSeries.add(dataSeriesItem);
	}

	/**
	 * Creates a new LineChartView on every call, so labels, dataSeries and maxValue must be filled
	 * before it runs.
	 */
	private void drawChart(){
		lineChartView = new LineChartView(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ActivityUtils.dpToPx(this, this.getResources().getInteger(R.integer.main_linechartview_height)));
		lineChartView.setLayoutParams(layoutParams);
		// The layout's first two children are kept and the chart sits at index 2. Any earlier
		// chart there is removed before the new one is added, so repeated loads never stack
		// charts.
		if(sportLineChartLayout.getChildCount() > 2){
			sportLineChartLayout.removeViewAt(2);
		}
		
		sportLineChartLayout.addView(lineChartView);
		try{
			// An exception while configuring the chart is only logged, and the view stays added.
			int[] ltrb = lineChartView.getBarLnDefaultSpadding();
			lineChartView.getChart().setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
			lineChartView.getChart().setCategories(this.labels);
			lineChartView.getChart().setSeries(this.dataSeries);
			lineChartView.getChart().getDataAxis().setAxisMax(this.maxValue);
			// Ten steps up to maxValue, using integer division: a maxValue of 1234 gives a step of
			// 123, and the empty case of 5 gives 0.
			lineChartView.getChart().getDataAxis().setAxisSteps((double) (this.maxValue / 10));
			lineChartView.getChart().getDataAxis().setAxisLineVisible(false);
			lineChartView.getChart().getCategoryAxis().setLabelMargin(this.getResources().getInteger(R.integer.main_linechartaxislablemagin));
			lineChartView.getChart().getCategoryAxis().getLabelPaint().setTextSize(this.getResources().getInteger(R.integer.ticklabeltextsize));
			lineChartView.getChart().getPlotLegend().hide();
			lineChartView.getChart().getPlotLegend().hideBox();
			lineChartView.getChart().setAreaVisible(true);
			lineChartView.getChart().setLineVisible(true);
			lineChartView.getChart().getDataAxis().setTicksVisible(false);
			lineChartView.getChart().getDataAxis().setLabelsVisible(false);
			lineChartView.getChart().getCategoryAxis().setTicksVisible(false);
			lineChartView.getChart().getCategoryAxis().setTickMarksVisible(false);
			lineChartView.getChart().setAreaAlpha(30);
			lineChartView.getChart().getPlotGrid().showVerticalLines();
			// Axis labels and point labels are formatted by FriendInfoAxisCallback and
			// FriendInfoChartCallback, each given this activity.
			lineChartView.getChart().getDataAxis().setLabelFormatter(new FriendInfoAxisCallback(this));
			lineChartView.getChart().setPointLabelFormatter(new FriendInfoChartCallback(this));
		}catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Menu position 0 picks month mode, 1 picks week mode and any other position picks today by
	 * hour. Choosing the entry that is already selected only closes the popup.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()){
			case R.id.agepopulistview:
				if(menuPopupWindow != null){
					menuPopupWindow.dismiss();
				}
				if(selectedMenuIndex != position){
					arrowText.setText(menuItems.get(position));
					if(position == 0){
						loadType = ObandDevice.LoadType.LoadMonthData;
						selectedMenuIndex = position;
						updateDateRange();
						loadData(accountName, friendAccount, startDate, endDate);
					}else if(position == 1){
						loadType = ObandDevice.LoadType.LoadWeekData;
						selectedMenuIndex = position;
						updateDateRange();
						loadData(accountName, friendAccount, startDate, endDate);
					}else{
						// Today mode skips updateDateRange and requests the current date directly;
						// onSportsByDate handles the reply.
						loadType = ObandDevice.LoadType.LoadTodayData;
						selectedMenuIndex = position;
						showProgressDialog();
						StatisticsPresenter presenter = new StatisticsPresenter(this);
						presenter.requestSportsByDate(accountName, friendAccount, new Date(), this);

					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Only month and week modes set the range; in today mode startDate and endDate keep their
	 * earlier values.
	 */
	private void updateDateRange(){
		if(ObandDevice.LoadType.LoadMonthData.equals(loadType)){
			// getMonthFirstDay and getMonthLastDay receive the 0-based Calendar.MONTH, and their
			// yyyy-MM-dd results are parsed back into dates.
			startDate = HexUtils.parseDate(HexUtils.getMonthFirstDay(year, calendar.get(Calendar.MONTH)), "yyyy-MM-dd");
			endDate = HexUtils.parseDate(HexUtils.getMonthLastDay(year, calendar.get(Calendar.MONTH)), "yyyy-MM-dd");
		}else if(loadType.equals(ObandDevice.LoadType.LoadWeekData)){
			Date toDayDate = new Date();
			String currentDate = HexUtils.formatDate(toDayDate, "yyyy-MM-dd");
			// Week mode covers today and the six days before it, the seven days that fillLabels labels.
			startDate = HexUtils.getDateDaysBefore(currentDate, 6);
			endDate = new Date();
		}
	}

	/**
	 * Handles the reply to requestDataStatistics, sent by loadData in month and week mode.
	 */
	@Override
	public final void onDataStatistics(RspDataStatistical rspDataStatistical) {
		dismissProgressDialog();
		// When isResponseError reports an error, the chart and totals stay as they were once the
		// dialog is dismissed.
		if(!isResponseError(rspDataStatistical)){
			if(rspDataStatistical.getResult() != null && rspDataStatistical.getResult().size() > 0){
				buildStatisticSeries(rspDataStatistical.getResult());
				fillLabels(month, year);
				drawChart();
			}
			double maxSportCount = 0;
			double sumSportCount = 0;
			List<DataStatistical> result = rspDataStatistical.getResult();
			// The friend's cached rows are deleted, and each row of this reply is then stored
			// under the friend's user id, so a later offline loadData reads this latest reply.
			if(friendInfo != null){
				DatabaseManager.deleteDataStatistics(friendInfo.getUserId());
			}
			for(int i = 0; i < result.size(); i ++){
				DataStatistical ds = result.get(i);
				// Each row with a step distance overwrites stepLength, so the last one wins.
				if(!TextUtils.isEmpty(ds.getStepDistance())) stepLength = Double.parseDouble(ds.getStepDistance());
				if(ds.getSport() >= maxSportCount){
					maxSportCount = ds.getSport();
				}
				sumSportCount += ds.getSport();
				if(friendInfo != null){
					ds.setUserId(friendInfo.getUserId());
					DatabaseManager.addDataStatistical(ds);
				}
			}
			// Same conversion as the offline path. The later block again overwrites the texts
			// according to the "unit" preference.
			maxSportCount = maxSportCount * (stepLength / 100);
			sumSportCount = sumSportCount * (stepLength	/ 100);
			if(UnitUtils.isImperial()){
				double maxSportMiles = maxSportCount / 1000 * 0.6213712;
				double sumSportMiles = sumSportCount / 1000 * 0.6213712;
				maxSportCountText.setText((TextUtils.isEmpty(String.format("%.2f", maxSportMiles)) ? "0" : String.format("%.2f", maxSportMiles)) + getResources().getString(R.string.miles));
				sumSportCountText.setText(TextUtils.isEmpty(String.format("%.2f", sumSportMiles)) ? "0" : (String.format("%.2f", sumSportMiles) + getResources().getString(R.string.miles)));
			}else{
				maxSportCountText.setText((TextUtils.isEmpty(String.format("%.2f", maxSportCount / 1000)) ? "0" : String.format("%.2f", maxSportCount / 1000)) + getResources().getString(R.string.kmtxt));
				sumSportCountText.setText(TextUtils.isEmpty(String.format("%.2f", sumSportCount / 1000)) ? "0" : (String.format("%.2f", sumSportCount / 1000) + getResources().getString(R.string.kmtxt)));
			}
			//配置文件单位优先
			if(!TextUtils.isEmpty(PrefUtils.getString(this, "unit"))){
				maxSportCountText.setText((TextUtils.isEmpty(String.format("%.2f", maxSportCount / 1000)) ? "0" : String.format("%.2f", maxSportCount / 1000)) + getResources().getString(R.string.kmtxt));
				sumSportCountText.setText(TextUtils.isEmpty(String.format("%.2f", sumSportCount / 1000)) ? "0" : (String.format("%.2f", sumSportCount / 1000) + getResources().getString(R.string.kmtxt)));
			}else{
				double maxSportMiles = maxSportCount / 1000 * 0.6213712;
				double sumSportMiles = sumSportCount / 1000 * 0.6213712;
				maxSportCountText.setText((TextUtils.isEmpty(String.format("%.2f", maxSportMiles)) ? "0" : String.format("%.2f", maxSportMiles)) + getResources().getString(R.string.miles));
				sumSportCountText.setText(TextUtils.isEmpty(String.format("%.2f", sumSportMiles)) ? "0" : (String.format("%.2f", sumSportMiles) + getResources().getString(R.string.miles)));
			}
		}
	}

	/**
	 * Handles the reply to requestSportsByDate in today mode, giving one chart point per hour.
	 */
	@Override
	public final void onSportsByDate(RspGetSportsByDateEntity rspGetSportsByDateEntity) {
		dismissProgressDialog();
		if(!isResponseError(rspGetSportsByDateEntity)){
			if(rspGetSportsByDateEntity.getResult() != null && rspGetSportsByDateEntity.getResult().size() > 0){
				List<SportsByDate> result = rspGetSportsByDateEntity.getResult();
				// Collects each distinct hour in which a row ends, as getEndMinute divided by 60;
				// a row ending at minute 615 counts for hour 10.
				List<Integer> s_endtime = new ArrayList<Integer>();
				for(int i= 0;i < result.size(); i ++){
					int hour = result.get(i).getEndMinute() / 60;
					AppLog.debug("dev_log", "h:" + hour);
					if(!s_endtime.contains(hour)){
						s_endtime.add(hour);
					}
				}
				// For each hour 0 to 23 that has no row, an empty SportsByDate ending at that hour
				// is appended; hour 0 gets a start of -60 minutes.
				for(int i = 0;i < 24; i ++){
					SportsByDate sportsByDate = new SportsByDate();
					if(!s_endtime.contains(i)){
						sportsByDate.setStartMinute(i * 60 - 60);
						sportsByDate.setEndMinute(i * 60);
						result.add(sportsByDate);
					}
				}
				// The sort uses SportsByDate's own ordering, so the padded rows take their place
				// among the real ones before the series is built.
				Collections.sort(result);
				buildSportsSeries(result);
				fillLabels(month, year);
				drawChart();
			}
			// The totals are computed whether or not a chart was drawn above.
			double maxSportCount = 0;
			double sumSportCount = 0;
			List<SportsByDate> result = rspGetSportsByDateEntity.getResult();
			for(int i = 0; i < result.size(); i ++){
				SportsByDate ds = result.get(i);
				if(ds.getData() >= maxSportCount){
					maxSportCount = ds.getData();
				}
				sumSportCount += ds.getData();
			}
			// stepLength is not read from these rows. It keeps the value from an earlier
			// statistics load, and if there was none it is 0, which makes both totals 0.
			maxSportCount = maxSportCount * (stepLength / 100);
			sumSportCount = sumSportCount * (stepLength	/ 100);
			if(UnitUtils.isImperial()){
				double maxSportMiles = maxSportCount / 1000 * 0.6213712;
				double sumSportMiles = sumSportCount / 1000 * 0.6213712;
				maxSportCountText.setText((TextUtils.isEmpty(String.format("%.2f", maxSportMiles)) ? "0" : String.format("%.2f", maxSportMiles)) + getResources().getString(R.string.miles));
				sumSportCountText.setText(TextUtils.isEmpty(String.format("%.2f", sumSportMiles)) ? "0" : (String.format("%.2f", sumSportMiles) + getResources().getString(R.string.miles)));
			}else{
				maxSportCountText.setText((TextUtils.isEmpty(String.format("%.2f", maxSportCount / 1000)) ? "0" : String.format("%.2f", maxSportCount / 1000)) + getResources().getString(R.string.kmtxt));
				sumSportCountText.setText(TextUtils.isEmpty(String.format("%.2f", sumSportCount / 1000)) ? "0" : (String.format("%.2f", sumSportCount / 1000) + getResources().getString(R.string.kmtxt)));
			}
			//配置文件单位优先
			if(!TextUtils.isEmpty(PrefUtils.getString(this, "unit"))){
				maxSportCountText.setText((TextUtils.isEmpty(String.format("%.2f", maxSportCount / 1000)) ? "0" : String.format("%.2f", maxSportCount / 1000)) + getResources().getString(R.string.kmtxt));
				sumSportCountText.setText(TextUtils.isEmpty(String.format("%.2f", sumSportCount / 1000)) ? "0" : (String.format("%.2f", sumSportCount / 1000) + getResources().getString(R.string.kmtxt)));
			}else{
				double maxSportMiles = maxSportCount / 1000 * 0.6213712;
				double sumSportMiles = sumSportCount / 1000 * 0.6213712;
				maxSportCountText.setText((TextUtils.isEmpty(String.format("%.2f", maxSportMiles)) ? "0" : String.format("%.2f", maxSportMiles)) + getResources().getString(R.string.miles));
				sumSportCountText.setText(TextUtils.isEmpty(String.format("%.2f", sumSportMiles)) ? "0" : (String.format("%.2f", sumSportMiles) + getResources().getString(R.string.miles)));
			}
		}
	}
}
