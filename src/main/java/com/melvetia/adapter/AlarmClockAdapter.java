/*
 * Fills each alarm row from an AlarmClockItem through ItemListAdapter's getView, which reuses row
 * views and calls bind for each position. The delete button and the switch are tagged with the
 * row's item, so the screen's shared listeners can tell which alarm was touched.
 */
package com.melvetia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melvetia.bean.AlarmClockItem;
import com.melvetia.fiiapp.R;

import java.util.List;
import java.util.Locale;

/**
 * Alarm clock rows: time, repeat days, delete button and on/off switch. The button and the switch
 * carry their row's item as tag and go to the screen's listeners.
 */
public class AlarmClockAdapter extends ItemListAdapter<AlarmClockItem> {
	private final View.OnClickListener deleteListener;
	private final CompoundButton.OnCheckedChangeListener openListener;

	public AlarmClockAdapter(Context context, List<AlarmClockItem> items, View.OnClickListener deleteListener,
			CompoundButton.OnCheckedChangeListener openListener) {
		super(context, items, R.layout.alarmclock_item);
		this.deleteListener = deleteListener;
		this.openListener = openListener;
	}

	@Override
	void bind(View view, AlarmClockItem item) {
		((TextView) view.findViewById(R.id.alarmclock_item_time)).setText(String.format(Locale.US,
				"%02d:%02d", item.getHour(), item.getMin()));
		((TextView) view.findViewById(R.id.alarmclock_item_days)).setText(item.getRepeat());
		View delete = view.findViewById(R.id.alarmclock_item_delete);
		delete.setTag(item);
		delete.setOnClickListener(deleteListener);
		CheckBox open = (CheckBox) view.findViewById(R.id.alarmclock_item_open);
		// The listener is cleared before setChecked so that restoring a recycled row's state does
		// not fire openListener.
		open.setOnCheckedChangeListener(null);
		// The switch shows checked when isOpen is 0, and unchecked for any other value.
		open.setChecked(item.getIsOpen() == 0);
		open.setTag(item);
		open.setOnCheckedChangeListener(openListener);
	}
}
