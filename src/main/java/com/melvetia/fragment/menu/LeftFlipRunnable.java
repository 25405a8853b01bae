package com.melvetia.fragment.menu;

import android.view.View;

import com.melvetia.animation.FlipAnimation;

final class LeftFlipRunnable implements Runnable {

	private final int position;
	final MainFragment owner;
	public LeftFlipRunnable(MainFragment mainFragment, int position) {
		owner = mainFragment;
        this.position = position;
    }

	@Override
    public final void run() {
        FlipAnimation rotation = null;
        // The centre is read when the runnable runs, so it uses the layout's current size.
        final float centerX = owner.calendarAndLineChartLayout.getWidth() / 2.0f;
        final float centerY = owner.calendarAndLineChartLayout.getHeight() / 2.0f;
        // Zero or above shows the line chart and turns in from -90 degrees; negative shows the
        // calendar and turns in from 90. calendarExpanded becomes true just before it starts.
        if (position >= 0) {
            owner.calendarLayout.setVisibility(View.GONE);
            owner.lineChartLayout.setVisibility(View.VISIBLE);
            rotation =
                    new FlipAnimation(-90.0f, 0, centerX, centerY, 100.0f, false);
        } else {
        	owner.calendarLayout.setVisibility(View.VISIBLE);
        	owner.lineChartLayout.setVisibility(View.GONE);
            rotation =new FlipAnimation(90.0f, 0, centerX, centerY, 100.0f, false);
        }
        rotation.setDuration(owner.animDuration);
        rotation.setFillAfter(true);
        owner.calendarExpanded = true;
        owner.calendarAndLineChartLayout.startAnimation(rotation);
    }
}
