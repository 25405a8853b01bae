/*
 * STAND-IN for RoboDemo (com.octo.android.robodemo; Maven Central has no jar of it): a guide shown
 * over a screen. It draws the points of the intent's BUNDLE_KEY_DEMO_ARRAY_LIST_POINTS one more
 * at each tap (layout activity_demo, onClick onTap), and finish(View) keeps the "never show again"
 * box under BUNDLE_KEY_DEMO_ACTIVITY_ID (see RoboDemo.isNeverShowAgain).
 */
package com.octo.android.robodemo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;

public abstract class DemoActivity extends Activity {

	private DrawView drawView;

	public abstract DrawViewAdapter getDrawViewAdapter();

	public ArrayList<LabeledPoint> getListPoints() {
		return getIntent().getParcelableArrayListExtra("BUNDLE_KEY_DEMO_ARRAY_LIST_POINTS");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("activity_demo", "layout", getPackageName()));
		drawView = new DrawView(this, getDrawViewAdapter());
		((ViewGroup) findViewById(id("drawView_move_content_demo"))).addView(drawView);
	}

	private int id(String name) {
		return getResources().getIdentifier(name, "id", getPackageName());
	}

	public void onTap(View v) {
		if (drawView.shown < drawView.adapter.getPointsCount()) {
			drawView.shown++;
			drawView.invalidate();
		}
	}

	public void finish(View v) {
		CheckBox box = (CheckBox) findViewById(id("checkbox_demo_never_again"));
		getSharedPreferences("default", MODE_PRIVATE).edit()
				.putBoolean(getIntent().getStringExtra("BUNDLE_KEY_DEMO_ACTIVITY_ID"), box.isChecked()).commit();
		finish();
	}

	static final class DrawView extends View {
		final DrawViewAdapter adapter;
		int shown = 1;

		DrawView(Context context, DrawViewAdapter adapter) {
			super(context);
			this.adapter = adapter;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (int i = 0; i < shown && i < adapter.getPointsCount(); i++) {
				adapter.drawPoint(canvas, i);
			}
		}
	}
}
