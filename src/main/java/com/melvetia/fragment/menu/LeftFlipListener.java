/*
 * Chains the two halves of the calendar and line chart flip: when the first rotation starts it
 * clears calendarExpanded, and when it ends it posts a LeftFlipRunnable with the same position to
 * calendarAndLineChartLayout.
 */
package com.melvetia.fragment.menu;

import android.view.animation.Animation;

final class LeftFlipListener implements Animation.AnimationListener {
	 
    private final int position;
	final MainFragment owner;
    LeftFlipListener(MainFragment mainFragment, int position) {
		owner = mainFragment;
        this.position = position;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
    	// Posting defers the layout swap until after this callback has returned.
    	owner.calendarAndLineChartLayout.post(new LeftFlipRunnable(owner,position));
    }
    
    @Override
    public final void onAnimationRepeat(final Animation animation) {
        
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        owner.calendarExpanded = false;
    }
}
