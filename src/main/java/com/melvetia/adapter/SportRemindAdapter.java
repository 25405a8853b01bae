/*
 * Fills each sedentary reminder row from a SportRemindItem, formatting start and end as
 * zero-padded hh:mm-hh:mm. The spacing button and the switch get RemindRowListener instances that
 * read callback and listener from this adapter at event time, so the setters work whether called
 * before or after rows are bound.
 */
package com.melvetia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvetia.bean.SportRemindItem;
import com.melvetia.fiiapp.R;

import java.util.List;
import java.util.Locale;

/** Sedentary reminder rows: time window, repeat days, spacing button and on/off switch. */
public class SportRemindAdapter extends ItemListAdapter<SportRemindItem> {
	SportRemindCallback callback;
	SportRemindListener listener;

	public SportRemindAdapter(Context context, List<SportRemindItem> items) {
		super(context, items, R.layout.sportremind_item);
	}

	public void setListener(SportRemindCallback callback) {
		this.callback = callback;
	}

	/**
	 * Overload picked by argument type; a bare null argument does not compile, as it is ambiguous.
	 */
	public void setListener(SportRemindListener listener) {
		this.listener = listener;
	}

	@Override
	void bind(View view, SportRemindItem item) {
		((TextView) view.findViewById(R.id.sportremind_item_time)).setText(String.format(Locale.US,
				"%02d:%02d-%02d:%02d", item.getStartHour(), item.getStartMin(), item.getEndHour(),
				item.getEndMin()));
		((TextView) view.findViewById(R.id.sportremind_item_days)).setText(item.getRepeat());
		Button spacing = (Button) view.findViewById(R.id.sportremind_item_spacing);
		spacing.setText(context.getString(R.string.spacingtxt, item.getSpacing()));
		spacing.setOnClickListener(new RemindRowListener(this));
		CheckBox open = (CheckBox) view.findViewById(R.id.sportremind_item_open);
		// Cleared before setChecked so restoring a recycled row does not report a change; checked
		// means isOpen is 0.
		open.setOnCheckedChangeListener(null);
		open.setChecked(item.getIsOpen() == 0);
		open.setOnCheckedChangeListener(new RemindRowListener(this));
	}
}
