/*
 * Base of the list adapters here: it keeps the item list and layout id. getView inflates a row
 * only when no recycled view is given, then passes it to the subclass's bind with that position's
 * item.
 */
package com.melvetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** One row per item of a list, inflated from one layout and filled by bind. */
abstract class ItemListAdapter<T> extends BaseAdapter {
	final Context context;
	/**
	 * Held by reference, so changes made by subclasses or callers show up after a notify.
	 */
	final List<T> items;
	private final int layoutId;

	ItemListAdapter(Context context, List<T> items, int layoutId) {
		this.context = context;
		this.items = items;
		this.layoutId = layoutId;
	}

	abstract void bind(View view, T item);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		bind(view, items.get(position));
		return view;
	}
}
