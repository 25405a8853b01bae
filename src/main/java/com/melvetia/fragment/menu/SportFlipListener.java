package com.melvetia.fragment.menu;

import android.view.animation.Animation;

/**
 * sportExpanded is cleared while the first rotation runs. When it ends, SportFlipRunnable is
 * posted to swap the sport faces.
 */
final class SportFlipListener implements Animation.AnimationListener {
	 
    private final int position;
	final MainFragment owner;
    SportFlipListener(MainFragment mainFragment, int position) {
		owner = mainFragment;
        this.position = position;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
    	owner.sportViewLayout.post(new SportFlipRunnable(owner,position));
    }
    
    @Override
    public final void onAnimationRepeat(final Animation animation) {
        
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        owner.sportExpanded = false;
    }
}
