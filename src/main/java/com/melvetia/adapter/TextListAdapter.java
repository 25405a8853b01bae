/*
 * Shows each string in the platform's one-line list layout, whose root is the TextView that bind
 * casts and fills.
 */
package com.melvetia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/** One line of text per row. */
public class TextListAdapter extends ItemListAdapter<String> {

	public TextListAdapter(Context context, List<String> texts) {
		super(context, texts, android.R.layout.simple_list_item_1);
	}

	@Override
	void bind(View view, String text) {
		((TextView) view).setText(text);
	}
}
