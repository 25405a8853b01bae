/*
 * Guide screen built on RoboDemo's DemoActivity: it draws with the pressed handle drawable and
 * white, black-shadowed, anti-aliased text. On finishing it posts SyncEvent 6, whose flag mirrors
 * the never-again checkbox, so MainActivity can show its guide and store the choice.
 */
package com.melvetia.fiiapp;

import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;

import com.octo.android.robodemo.DemoActivity;
import com.melvetia.event.SyncEvent;

import de.greenrobot.event.EventBus;

public class MainActivityDemoActivity extends DemoActivity {

	@Override
	public com.octo.android.robodemo.DrawViewAdapter getDrawViewAdapter() {
		Drawable handleDrawable = getResources().getDrawable(R.drawable.ic_lockscreen_handle_pressed);

		TextPaint paint = new TextPaint();
		paint.setColor(getResources().getColor(android.R.color.white));
		paint.setShadowLayer(2f, 0f, 2f, getResources().getColor(android.R.color.black));
		paint.setAntiAlias(true);
		// 16 dp converted to pixels for the current density, for example 32 px at a density of 2.
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics());
		paint.setTextSize(textSize);

		return new com.octo.android.robodemo.DefaultDrawViewAdapter(this, handleDrawable, paint, getListPoints());
	}

	@Override
	public void finish(View v) {
		CheckBox neverAgain = (CheckBox) findViewById(R.id.checkbox_demo_never_again);
		SyncEvent ev = new SyncEvent();
		ev.setType(6);
		if (neverAgain.isChecked()) {
			ev.setFlag(true);
		}else{
			ev.setFlag(false);
		}
		EventBus.getDefault().post(ev);
		finish();	
		finish();
	}
}
