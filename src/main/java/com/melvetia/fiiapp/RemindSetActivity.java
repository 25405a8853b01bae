/*
 * The checkboxes take their state from the prefs in initViews and write it back on each change.
 * The one click listener opens SportRemindActivity.
 */
package com.melvetia.fiiapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.melvetia.base.ActivityCallback;
import com.melvetia.base.BaseActivity;
import com.melvetia.utils.PrefUtils;

/**
 * Reminder settings: the call and SMS alert switches (prefs incomingset / smsset, empty = alert
 * on) and the way to the sedentary reminders.
 */
public class RemindSetActivity extends BaseActivity implements ActivityCallback,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.remindsettxt);
		setContentLayout(R.layout.remindset_layout, this);
	}

	@Override
	public void initViews() {
		CheckBox incoming = (CheckBox) findViewById(R.id.remindset_incoming);
		CheckBox sms = (CheckBox) findViewById(R.id.remindset_sms);
		// An unset (null) pref shows as checked.
		incoming.setChecked(PrefUtils.getString(this, "incomingset") == null);
		sms.setChecked(PrefUtils.getString(this, "smsset") == null);
		// The listeners are attached after setChecked, so loading the saved state does not write
		// it back to the prefs.
		incoming.setOnCheckedChangeListener(this);
		sms.setOnCheckedChangeListener(this);
		findViewById(R.id.remindset_sportremind).setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean on) {
		// Checking stores null and unchecking stores "1". Any button other than the incoming box
		// maps to smsset.
		PrefUtils.putString(this, button.getId() == R.id.remindset_incoming ? "incomingset" : "smsset",
				on ? null : "1");
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, SportRemindActivity.class));
	}
}
