/*
 * Forwards a reminder row's spacing click and switch change to whichever callback and listener the
 * SportRemindAdapter holds when the event arrives, and does nothing while either is null.
 */
package com.melvetia.adapter;

import android.view.View;
import android.widget.CompoundButton;

/** A reminder row's spacing button and switch, handed to the adapter's listeners. */
final class RemindRowListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	RemindRowListener(SportRemindAdapter adapter) {
		this.adapter = adapter;
	}

	final SportRemindAdapter adapter;

	@Override
	public void onClick(View view) {
		if (adapter.callback != null) {
			adapter.callback.onSpacingButtonClick(view);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (adapter.listener != null) {
			adapter.listener.onOpenChanged(checked);
		}
	}
}
