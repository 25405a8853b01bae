/*
 * Renders each encoded cell string as a day-number TextView, coloured by the cell's colour field
 * and marked when a statistics row for that date has sport, sleep or diet above zero. getView and
 * onClick both find that row by matching the cell's rebuilt yyyy-MM-dd date against each row's
 * formatted itemDate. A tap hands the row, or null, to the MainDataCallback set through
 * setOnDateClickListener.
 */
package com.melvetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvetia.bean.DataStatistical;
import com.melvetia.fiiapp.R;
import com.melvetia.utils.HexUtils;

import java.util.List;

/**
 * The month grid. Cells are "dd-COLOR-MM-yyyy": GREY for days of the next or previous month,
 * BLUE for today's day number, WHITE for the others. Days with sport, sleep or diet are marked.
 */
public class CalendarAdapter extends BaseAdapter implements View.OnClickListener {

	private final Context context;
	private final List<String> cells;
	private final List<DataStatistical> statistics;
	private MainDataCallback listener;

	public CalendarAdapter(Context context, List<String> cells, List<DataStatistical> statistics) {
		this.context = context;
		this.cells = cells;
		this.statistics = statistics;
	}

	public void setOnDateClickListener(MainDataCallback listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return cells.size();
	}

	@Override
	public Object getItem(int position) {
		return cells.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Linear search that returns the first row whose date matches, or null when statistics is null
	 * or nothing matches.
	 */
	private DataStatistical find(String day) {
		if (statistics != null) {
			for (int i = 0; i < statistics.size(); i++) {
				if (day.equals(HexUtils.formatDate(statistics.get(i).getItemDate(), "yyyy-MM-dd"))) {
					return statistics.get(i);
				}
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false));
		// parts is [dd, COLOR, MM, yyyy], so day is rebuilt as yyyy-MM-dd; a cell with fewer than
		// four parts throws here.
		String[] parts = cells.get(position).split("-");
		String day = parts[3] + "-" + parts[2] + "-" + parts[0];
		view.setText(parts[0]);
		view.setTag(day);
		view.setTextColor(context.getResources().getColor("GREY".equals(parts[1]) ? R.color.lightgray
				: "BLUE".equals(parts[1]) ? R.color.calendartodaycolor : R.color.white));
		DataStatistical row = find(day);
		boolean marked = row != null && (row.getSport() > 0 || row.getSleep() > 0 || row.getDiet() > 0);
		// Resource 0 clears the background, which is needed because a recycled cell may still
		// carry the mark of an earlier day.
		view.setBackgroundResource(marked ? R.drawable.calendar_data_mark : 0);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onCalendarItemClick(v, find((String) v.getTag()));
		}
	}
}
