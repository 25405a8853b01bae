/*
 * Chains the two halves of the diet card flip: when the first rotation starts it clears
 * dietExpanded, and when it ends it posts a CenterFlipRunnable with the same position to
 * dietViewLayout.
 */
package com.melvetia.fragment.menu;

import android.view.animation.Animation;

final class CenterFlipListener implements Animation.AnimationListener {
	 
    private final int position;
	final MainFragment owner;
    CenterFlipListener(MainFragment mainFragment, int position) {
		owner = mainFragment;
        this.position = position;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
    	// Posting defers the layout swap until after this callback has returned.
    	owner.dietViewLayout.post(new CenterFlipRunnable(owner,position));
    }
    
    @Override
    public final void onAnimationRepeat(final Animation animation) {
        
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        owner.dietExpanded = false;
    }
}
