package com.melvetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvetia.bean.SportRemindItem;
import com.melvetia.fiiapp.R;

import java.util.List;
import java.util.Locale;

/** Sedentary reminder rows: time window, repeat days, spacing button and on/off switch. */
public class SportRemindAdapter extends BaseAdapter {
	private final Context context;
	private final List<SportRemindItem> items;
	SportRemindCallback callback;
	SportRemindListener listener;

	public SportRemindAdapter(Context context, List<SportRemindItem> items) {
		this.context = context;
		this.items = items;
	}

	public void setListener(SportRemindCallback callback) {
		this.callback = callback;
	}

	public void setListener(SportRemindListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.sportremind_item, parent, false);
		}
		SportRemindItem item = items.get(position);
		((TextView) view.findViewById(R.id.sportremind_item_time)).setText(String.format(Locale.US,
				"%02d:%02d-%02d:%02d", item.getStartHour(), item.getStartMin(), item.getEndHour(),
				item.getEndMin()));
		((TextView) view.findViewById(R.id.sportremind_item_days)).setText(item.getRepeat());
		Button spacing = (Button) view.findViewById(R.id.sportremind_item_spacing);
		spacing.setText(context.getString(R.string.spacingtxt, item.getSpacing()));
		spacing.setOnClickListener(new RemindRowListener(this));
		CheckBox open = (CheckBox) view.findViewById(R.id.sportremind_item_open);
		open.setOnCheckedChangeListener(null);
		open.setChecked(item.getIsOpen() == 0);
		open.setOnCheckedChangeListener(new RemindRowListener(this));
		return view;
	}
}
