package com.melvetia.fiiapp;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.melvetia.adapter.AlarmClockAdapter;
import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;
import com.melvetia.bean.AlarmClockItem;
import com.melvetia.database.DatabaseManager;
import com.melvetia.device.BleObandDevice;
import com.melvetia.device.GattDevice;
import com.melvetia.device.ObandBleDevice2;
import com.melvetia.device.ObandGattDevice;
import com.melvetia.utils.AsyncUtils;
import com.melvetia.utils.PrefUtils;
import com.melvetia.utils.TimeSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's alarm clocks, opened from Settings when a band is bound. "Add" and a row
 * tap open the time dialog (its start time and the day buttons); each row switches on or off
 * (isOpen 0 = on) and deletes. Every change is stored at once and, with a band connected, written
 * to it; otherwise the next sync takes them to the band. Deleting the last alarm writes nothing to
 * an O2 or T3, since their writers skip an empty list.
 */
public class AlarmClockActivity extends BaseActivity implements ActivityCallback, View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, TimeSelectListener {

	/** as many as GattDevice.writeAlarmClocks sends */
	private static final int MAX_ALARMS = 8;
	/** day 1 = Monday ... 7 = Sunday, as in the repeat text "1,5" */
	private static final int[] DAY_BUTTONS = { R.id.btn_monday, R.id.btn_tuesday, R.id.btn_wednesday,
			R.id.btn_thursday, R.id.btn_friday, R.id.btn_saturday, R.id.btn_sunday };

	private final List<AlarmClockItem> items = new ArrayList<AlarmClockItem>();
	private final boolean[] selectedDays = new boolean[7];
	private AlarmClockAdapter adapter;
	/** the alarm in the time dialog; null for a new one */
	private AlarmClockItem currentItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.alarmclocktxt);
		setTitleClickListener(this);
		setContentLayout(R.layout.alarmclock_layout, this);
	}

	@Override
	public void initViews() {
		ListView listView = (ListView) findViewById(R.id.alarmclock_listview);
		adapter = new AlarmClockAdapter(this, items, this, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		refresh();
	}

	/** Lists the stored alarms; "Add" shows while there is room for one more. */
	private void refresh() {
		items.clear();
		items.addAll(DatabaseManager.getAlarmClocks(userId));
		adapter.notifyDataSetChanged();
		setEmptyViewVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		findViewById(R.id.titleRightdiet).setVisibility(items.size() < MAX_ALARMS ? View.VISIBLE : View.GONE);
	}

	/**
	 * Writes the stored alarms to the connected band with its type's writer. isSettingAlarmClock
	 * keeps the T2 band's reply from going on to the sync chain's next setting (BleGattCallback).
	 */
	private void changed() {
		refresh();
		if (ObandApplication.connectedDevice == null) {
			return;
		}
		PrefUtils.put(this, true, "isSettingAlarmClock");
		String type = PrefUtils.getString(this, "current_divice_type");
		if ("Aurora O2".equals(type)) {
			GattDevice.getInstance(this).writeAlarmClocks();
		} else if ("T3".equals(type)) {
			ObandGattDevice.getInstance(this).writeAlarms();
		} else if ("Oband".equals(type)) {
			ObandBleDevice2.getDevice().setAlarmClocks(items);
			ObandBleDevice2.writeAlarms();
		} else if ("T2".equals(type)) {
			BleObandDevice.getInstance(this).getActiveDevice().setAlarmClocks(items);
			BleObandDevice.getInstance(this).sendAlarms();
		}
	}

	@Override
	protected void onDestroy() {
		PrefUtils.put(this, false, "isSettingAlarmClock");
		super.onDestroy();
	}

	/** The time dialog for an alarm (null: a new one at 07:00), with its days marked. */
	private void showTimeDialog(AlarmClockItem item) {
		currentItem = item;
		String repeat = item == null ? "" : "," + item.getRepeat() + ",";
		Dialog dialog = AsyncUtils.showTimeDialog(this, this, item == null ? 7 : item.getHour(),
				item == null ? 0 : item.getMin(), 0, 0);
		dialog.findViewById(R.id.time_dialog_end).setVisibility(View.GONE);
		for (int i = 0; i < DAY_BUTTONS.length; i++) {
			selectedDays[i] = repeat.contains("," + (i + 1) + ",");
			Button day = (Button) dialog.findViewById(DAY_BUTTONS[i]);
			day.setTextColor(getResources().getColor(selectedDays[i] ? R.color.red : R.color.white));
			day.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titleRightdiet) {
			showTimeDialog(null);
		} else if (v.getId() == R.id.alarmclock_item_delete) {
			DatabaseManager.deleteAlarmClock((AlarmClockItem) v.getTag());
			changed();
		} else {
			for (int i = 0; i < DAY_BUTTONS.length; i++) {
				if (v.getId() == DAY_BUTTONS[i]) {
					selectedDays[i] = !selectedDays[i];
					((Button) v).setTextColor(getResources().getColor(selectedDays[i] ? R.color.red : R.color.white));
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showTimeDialog(items.get(position));
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean on) {
		AlarmClockItem item = (AlarmClockItem) button.getTag();
		item.setIsOpen(on ? 0 : 1);
		DatabaseManager.updateAlarmClock(item);
		changed();
	}

	/** The start time is the alarm's; the selected days become its repeat text, such as "1,5". */
	@Override
	public void onTimeSelected(int startHour, int startMinute, int endHour, int endMinute) {
		StringBuilder repeat = new StringBuilder();
		for (int i = 0; i < selectedDays.length; i++) {
			if (selectedDays[i]) {
				repeat.append(repeat.length() > 0 ? "," : "").append(i + 1);
			}
		}
		AlarmClockItem item = currentItem == null ? new AlarmClockItem() : currentItem;
		item.setHour(startHour);
		item.setMin(startMinute);
		item.setRepeat(repeat.toString());
		if (currentItem == null) {
			item.setUserId(userId);
			DatabaseManager.addAlarmClock(item);
		} else {
			DatabaseManager.updateAlarmClock(item);
		}
		changed();
	}
}
