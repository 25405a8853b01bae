/*
 * Edits the current user's sport reminder items and, on confirm, saves them and pushes them to the
 * connected band. initViews loads the items and makes the first one currentItem. Each edit path
 * writes into currentItem and refreshes the adapter: weekday toggles, the time dialog through
 * onTimeSelected, the spacing popup through onItemClick, and the on/off switch through
 * onOpenChanged. Weekday taps toggle entries in selectedDays, which onTimeSelected joins into the
 * comma-separated repeat string, so the days must be picked before the dialog reports its times.
 * With no stored items, the first onTimeSelected creates one with defaults, and nothing reaches
 * the database until the OK button is pressed.
 */
package com.melvetia.fiiapp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvetia.adapter.SportRemindAdapter;
import com.melvetia.adapter.SportRemindCallback;
import com.melvetia.adapter.SportRemindListener;
import com.melvetia.adapter.TextListAdapter;
import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;
import com.melvetia.bean.SportRemindItem;
import com.melvetia.database.DatabaseManager;
import com.melvetia.device.BleObandDevice;
import com.melvetia.device.GattDevice;
import com.melvetia.device.ObandGattDevice;
import com.melvetia.utils.AsyncUtils;
import com.melvetia.utils.PopupUtils;
import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.TimeSelectListener;
import com.melvetia.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SportRemindActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SportRemindCallback, SportRemindListener, ActivityCallback, TimeSelectListener {

	public static final String TAG = SportRemindActivity.class.getSimpleName();
	
	/**
	 * Spacing choices for the popup, filled once from the sportremindspacing string array when the
	 * popup is first built; a popup row position indexes this list, and onItemClick parses the
	 * chosen entry as an integer, so a non-numeric entry would make parseInt throw.
	 */
	private List<String> spacingOptions = new ArrayList<String>();;
	
	private ListView spacingListView;
	private TextListAdapter spacingAdapter;
	
	private Button okButton;
	/**
	 * The day buttons belong to whichever time dialog was opened last; both dialog-opening paths
	 * rebind them, so they are null until a dialog has been shown.
	 */
	private Button sundayButton;
	private Button mondayButton;
	private Button tuesdayButton;
	private Button wednesdayButton;
	private Button thursdayButton;
	private Button fridayButton;
	private Button saturdayButton;
	
	private ListView remindListView;
	private SportRemindAdapter remindAdapter;

	private List<SportRemindItem> items;
	/**
	 * The single reminder that all edits apply to: the first loaded item, or the one created by
	 * the first onTimeSelected; the item-click, spacing and on/off handlers do nothing while it is
	 * null.
	 */
	private SportRemindItem currentItem;
	
	private PopupWindow spacingPopup;
	private TextView rightTitleView;
	
	private boolean changed = false;
	
	// selected weekdays, 1 = Monday ... 7 = Sunday
	private HashMap<String, Integer> selectedDays = new HashMap<String, Integer>();

	@Override
	public void onClick(View v) {
		// One handler serves the OK button, the right title and the time dialog's day buttons;
		// each day case toggles its key in selectedDays and paints the button red when selected
		// and white when not.
		switch (v.getId()) {
		case R.id.btn_sunday:
			if (selectedDays.containsKey("7")) {
				selectedDays.remove("7");
				sundayButton.setTextColor(getResources().getColor(R.color.white));
			} else {
				selectedDays.put("7", 7);
				sundayButton.setTextColor(getResources().getColor(R.color.red));
			}
			break;

		case R.id.btn_monday:
			if (selectedDays.containsKey("1")) {
				selectedDays.remove("1");
				mondayButton.setTextColor(getResources().getColor(R.color.white));
			} else {
				selectedDays.put("1", 1);
				mondayButton.setTextColor(getResources().getColor(R.color.red));
			}
			break;

		case R.id.btn_tuesday:
			if (selectedDays.containsKey("2")) {
				selectedDays.remove("2");
				tuesdayButton.setTextColor(getResources().getColor(R.color.white));
			} else {
				selectedDays.put("2", 2);
				tuesdayButton.setTextColor(getResources().getColor(R.color.red));
			}
			break;

		case R.id.btn_wednesday:
			if (selectedDays.containsKey("3")) {
				selectedDays.remove("3");
				wednesdayButton.setTextColor(getResources().getColor(R.color.white));
			} else {
				selectedDays.put("3", 3);
				wednesdayButton.setTextColor(getResources().getColor(R.color.red));
			}
			break;

		case R.id.btn_thursday:
			if (selectedDays.containsKey("4")) {
				selectedDays.remove("4");
				thursdayButton.setTextColor(getResources().getColor(R.color.white));
			} else {
				selectedDays.put("4", 4);
				thursdayButton.setTextColor(getResources().getColor(R.color.red));
			}
			break;

		case R.id.btn_friday:
			if (selectedDays.containsKey("5")) {
				selectedDays.remove("5");
				fridayButton.setTextColor(getResources().getColor(R.color.white));
			} else {
				selectedDays.put("5", 5);
				fridayButton.setTextColor(getResources().getColor(R.color.red));
			}
			break;

		case R.id.btn_saturday:
			if (selectedDays.containsKey("6")) {
				selectedDays.remove("6");
				saturdayButton.setTextColor(getResources().getColor(R.color.white));
			} else {
				selectedDays.put("6", 6);
				saturdayButton.setTextColor(getResources().getColor(R.color.red));
			}
			break;

		case R.id.sportremind_okbtn:
			// Saving needs at least one item; with none, the tap does nothing and the screen stays
			// open.
			if (items != null && items.size() > 0) {
				for (int i = 0; i < items.size(); i++) {
					SportRemindItem item = items.get(i);
					// An item without an id has not been stored yet, such as one created by
					// onTimeSelected, so it is inserted; items that have an id are updated.
					if (TextUtils.isEmpty(item.getId())) {
						DatabaseManager.addSportRemindItem(item);
					} else {
						DatabaseManager.updateSportRemindItem(item);
					}
				}
				// With no connected device only the database is updated; otherwise the type or id
				// string picks the device class that sends the reminder (T2 matches on type or id,
				// M2 only on id), and any other device gets nothing sent.
				if (ObandApplication.connectedDevice != null) {
					if ("T2".equals(ObandApplication.connectedDevice.getDeviceType()) 
							|| "T2".equals(ObandApplication.connectedDevice.getDeviceId())
							|| "M2".equals(ObandApplication.connectedDevice.getDeviceId())) {
						BleObandDevice.getInstance(context).sendSportRemind();
					} else if ("Aurora O2".equals(ObandApplication.connectedDevice.getDeviceType()) 
							|| "Aurora O2".equals(ObandApplication.connectedDevice.getDeviceId())) {
						GattDevice.getInstance(context).writeSedentaryRemind();
					} else if ("T3".equals(ObandApplication.connectedDevice.getDeviceType()) 
							|| "T3".equals(ObandApplication.connectedDevice.getDeviceId())) {
						ObandGattDevice.getInstance(context).writeSedentaryReminder();
					}
				}
				// The success toast and finish follow whether or not a matching device was found.
				ToastUtils.showLong(R.string.targetresetsuccesstxt);
				finish();
			}
			break;

		case R.id.titleRightdiet:
			// Starts a time selection from scratch: clearing selectedDays leaves the new dialog
			// with no repeat days, and the day buttons are rebound to this dialog's views so their
			// taps reach the cases above.
			selectedDays.clear();
			Dialog dialog = AsyncUtils.showTimeDialog(this, this);
			sundayButton = (Button) dialog.findViewById(R.id.btn_sunday);
			mondayButton = (Button) dialog.findViewById(R.id.btn_monday);
			tuesdayButton = (Button) dialog.findViewById(R.id.btn_tuesday);
			wednesdayButton = (Button) dialog.findViewById(R.id.btn_wednesday);
			thursdayButton = (Button) dialog.findViewById(R.id.btn_thursday);
			fridayButton = (Button) dialog.findViewById(R.id.btn_friday);
			saturdayButton = (Button) dialog.findViewById(R.id.btn_saturday);
			sundayButton.setOnClickListener(this);
			mondayButton.setOnClickListener(this);
			tuesdayButton.setOnClickListener(this);
			wednesdayButton.setOnClickListener(this);
			thursdayButton.setOnClickListener(this);
			fridayButton.setOnClickListener(this);
			saturdayButton.setOnClickListener(this);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableRightTitle();
		setTitleText(R.string.sportremindtxt);	
		setEmptyViewVisibility(View.VISIBLE);
		setTitleClickListener(this);
		setContentLayout(R.layout.sportremind_layout, this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		// Spacing popup row: the row position picks the string in spacingOptions, which becomes
		// currentItem's spacing before the list refreshes and the popup closes.
		case R.id.agepopulistview:
			String spacingStr = null;
			changed = true;
			if (currentItem != null) {
				spacingStr = spacingOptions.get(position);
				currentItem.setSpacing(Integer.parseInt(spacingStr));
				if (remindAdapter != null) {
					remindAdapter.notifyDataSetChanged();
				}
				if (spacingPopup != null) {
					spacingPopup.dismiss();
				}
			}
			break;

		case R.id.sportremind_listview:
			// The dialog edits currentItem whichever row was tapped, opens only while the reminder
			// is on, and is preset with the item's start and end times.
			if (currentItem != null) {
				if (currentItem.getIsOpen() == 0) {
					Dialog dialog = AsyncUtils.showTimeDialog(this, this, currentItem.getStartHour(), currentItem.getStartMin(), 
							currentItem.getEndHour(), currentItem.getEndMin());
					sundayButton = (Button) dialog.findViewById(R.id.btn_sunday);
					mondayButton = (Button) dialog.findViewById(R.id.btn_monday);
					tuesdayButton = (Button) dialog.findViewById(R.id.btn_tuesday);
					wednesdayButton = (Button) dialog.findViewById(R.id.btn_wednesday);
					thursdayButton = (Button) dialog.findViewById(R.id.btn_thursday);
					fridayButton = (Button) dialog.findViewById(R.id.btn_friday);
					saturdayButton = (Button) dialog.findViewById(R.id.btn_saturday);
					okButton.setOnClickListener(this);
					sundayButton.setOnClickListener(this);
					mondayButton.setOnClickListener(this);
					tuesdayButton.setOnClickListener(this);
					wednesdayButton.setOnClickListener(this);
					thursdayButton.setOnClickListener(this);
					fridayButton.setOnClickListener(this);
					saturdayButton.setOnClickListener(this);
					String repeat = currentItem.getRepeat();
					// selectedDays is rebuilt from the stored repeat string, e.g. "1,5" marks
					// Monday and Friday red, so later toggles and onTimeSelected start from the
					// saved days rather than from an earlier dialog.
					selectedDays.clear();
					if (!TextUtils.isEmpty(repeat)) {
						String[] repeatDays = repeat.split(",");
						for (int i = 0; repeatDays != null && i < repeatDays.length; i++) {
							String repeatDay = repeatDays[i];
							if (!TextUtils.isEmpty(repeatDay)) {
								int day = Integer.parseInt(repeatDay);
								// String.valueOf re-keys the parsed number, so "05" is stored
								// under "5" and matches the keys onClick tests.
								selectedDays.put(String.valueOf(day), day);
								switch (day) {
								case 1:
									mondayButton.setTextColor(getResources().getColor(R.color.red));
									break;
								case 2:
									tuesdayButton.setTextColor(getResources().getColor(R.color.red));
									break;
								case 3:
									wednesdayButton.setTextColor(getResources().getColor(R.color.red));
									break;
								case 4:
									thursdayButton.setTextColor(getResources().getColor(R.color.red));
									break;
								case 5:
									fridayButton.setTextColor(getResources().getColor(R.color.red));
									break;
								case 6:
									saturdayButton.setTextColor(getResources().getColor(R.color.red));
									break;
								case 7:
									sundayButton.setTextColor(getResources().getColor(R.color.red));
									break;
								}
							}
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public void initViews() {
		remindListView = (ListView) findViewById(R.id.sportremind_listview);
		okButton = (Button) findViewById(R.id.sportremind_okbtn);
		rightTitleView = (TextView) findViewById(R.id.titleRightdiet);
		okButton.setOnClickListener(this);
		remindListView.setOnItemClickListener(this);
		
		// Loads the reminders saved for the user id kept under "currentuserid"; with none, the
		// empty view shown in onCreate stays visible and the right title keeps its default text.
		items = DatabaseManager.getSportRemindItems(
				PrefUtils.getString(context, "currentuserid"));
		if (items != null && items.size() > 0) {
			currentItem = items.get(0);
			remindAdapter = new SportRemindAdapter(context, items);
			remindListView.setAdapter(remindAdapter);
			rightTitleView.setText(getResources().getString(R.string.modifytxt));
			// The casts select the two setListener overloads, registering this activity as both
			// callback types the adapter reports through.
			remindAdapter.setListener((SportRemindCallback)this);
			remindAdapter.setListener((SportRemindListener)this);
			setEmptyViewVisibility(View.GONE);
		}
	}

	@Override
	public void onSpacingButtonClick(View view) {
		if (currentItem != null) {
			changed = true;
			// The popup appears only while the reminder is on (isOpen 0).
			if (currentItem.getIsOpen() == 0) {
				createSpacingMenuAndShow(view);
			}
		}
	}

	public void createSpacingMenuAndShow(View view) {
		// The popup and its list are built once and reused; later calls only show it again below
		// the tapped view.
		if (spacingPopup == null) {
			if (spacingOptions != null) {
				spacingOptions.clear();
			}

			String[] data = context.getResources().getStringArray(R.array.sportremindspacing);
			spacingOptions.addAll(Arrays.asList(data));

			spacingPopup = PopupUtils.createPopupWindow(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = inflater.inflate(R.layout.spacingpopuview, null);
			spacingListView = (ListView) contentView.findViewById(R.id.agepopulistview);
			spacingAdapter = new TextListAdapter(context, spacingOptions);
			spacingListView.setAdapter(spacingAdapter);
			spacingListView.setOnItemClickListener(this);
			spacingPopup.setContentView(contentView);
		}
		spacingPopup.showAsDropDown(view);
	}

	@Override
	public void onOpenChanged(boolean open) {
		if (currentItem != null) {
			changed = true;
			// 0 means the reminder is on
			if (open) {
				currentItem.setIsOpen(0);
			} else {
				currentItem.setIsOpen(1);
			}
			if (remindAdapter != null) {
				remindAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onTimeSelected(int startHour, int startMinute, int endHour, int endMinute) {
		// With existing items, only currentItem is updated, using the window times and the repeat
		// days collected from selectedDays.
		if (items != null && items.size() != 0) {
			changed = true;
			StringBuilder repeatBuilder = new StringBuilder("");
			// Joins the selected day numbers, each followed by a comma, in HashMap iteration order
			// rather than tap order; e.g. Monday and Friday give "1,5," and the cut at the last
			// comma leaves "1,5".
			Iterator<String> dayKeys = selectedDays.keySet().iterator();
			while (dayKeys.hasNext()) {
				repeatBuilder.append(String.valueOf(selectedDays.get(dayKeys.next())) + ",");
			}
			int i = repeatBuilder.lastIndexOf(",");
			String repeat = "";
			// With no days selected, lastIndexOf returns -1 and repeat stays empty; a single day
			// such as "3," has its comma at index 1, so the cut yields "3".
			if (i > 0) {
				repeat = repeatBuilder.substring(0, i);
			}
			currentItem.setRepeat(repeat);
			currentItem.setStartMin(startMinute);
			currentItem.setStartHour(startHour);
			currentItem.setEndMin(endMinute);
			currentItem.setEndHour(endHour);
			if (remindAdapter != null) {
				remindAdapter.notifyDataSetChanged();
			}
		} else {
			// First reminder for this user: it is created with spacing 15 and switched on (isOpen
			// 0) and has no id, so the OK button inserts it. It is shown in a new adapter wired to
			// the same listeners as in initViews.
			items = new ArrayList<SportRemindItem>();
			currentItem = new SportRemindItem(); 
			currentItem.setUserId(PrefUtils.getString(context, "currentuserid"));
			currentItem.setStartMin(startMinute);
			currentItem.setStartHour(startHour);
			currentItem.setSpacing(15);
			currentItem.setIsOpen(0);
			currentItem.setEndMin(endMinute);
			currentItem.setEndHour(endHour);
			StringBuilder repeatBuilder = new StringBuilder("");
			Iterator<String> dayKeys = selectedDays.keySet().iterator();
			while (dayKeys.hasNext()) {
				repeatBuilder.append(String.valueOf(selectedDays.get(dayKeys.next())) + ",");
			}
			int i = repeatBuilder.lastIndexOf(",");
			String repeat = "";
			if (i > 0) {
				repeat = repeatBuilder.substring(0, i);
			}
			currentItem.setRepeat(repeat);
			
      items.add(currentItem);
			remindAdapter = new SportRemindAdapter(context, items);
			
			remindAdapter.setListener((SportRemindCallback)this);
			remindAdapter.setListener((SportRemindListener)this);
			remindListView.setAdapter(remindAdapter);
			setEmptyViewVisibility(View.GONE);
    }
	}
}
