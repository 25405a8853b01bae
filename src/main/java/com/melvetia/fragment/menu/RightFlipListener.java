/*
 * Chains the two halves of the sleep card flip: when the first rotation starts it clears
 * sleepExpanded, and when it ends it posts a RightFlipRunnable with the same position to
 * sleepViewLayout.
 */
package com.melvetia.fragment.menu;

import android.view.animation.Animation;

final class RightFlipListener implements Animation.AnimationListener {
	 
    private final int position;
	final MainFragment owner;
    RightFlipListener(MainFragment mainFragment, int position) {
		owner = mainFragment;
        this.position = position;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
    	// Posting defers the layout swap until after this callback has returned.
    	owner.sleepViewLayout.post(new RightFlipRunnable(owner,position));
    }
    
    @Override
    public final void onAnimationRepeat(final Animation animation) {
        
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        owner.sleepExpanded = false;
    }
}
