/*
 * Finishes the diet card flip by swapping which of the two diet layouts is visible and rotating
 * the card back in about its centre. It also sets dietExpanded and sends a delayed animHandler
 * message that depends on the direction.
 */
package com.melvetia.fragment.menu;

import android.view.View;

import com.melvetia.animation.FlipAnimation;

final class CenterFlipRunnable implements Runnable {

	private final int position;
	final MainFragment owner;
	public CenterFlipRunnable(MainFragment mainFragment, int position) {
		owner = mainFragment;
        this.position = position;
    }

	@Override
    public final void run() {
        FlipAnimation rotation = null;
        final float centerX = owner.dietViewLayout.getWidth() / 2.0f;
        final float centerY = owner.dietViewLayout.getHeight() / 2.0f;
        // Zero or above shows the second layout turning in from -90 degrees, resets dietAnimIndex
        // and sends what 5. A negative position shows the first layout turning in from 90 degrees,
        // clears the progress bar and sends what 2.
        if (position >= 0) {
        	owner.dietFirstLayout.setVisibility(View.GONE);
        	owner.dietSecondLayout.setVisibility(View.VISIBLE);
            rotation = new FlipAnimation(-90.0f, 0, centerX, centerY, 100.0f, false);
            owner.dietAnimIndex = 0;
            owner.animHandler.sendEmptyMessageDelayed(5, 160L);
        } else {
        	owner.dietSecondLayout.setVisibility(View.GONE);
        	owner.dietFirstLayout.setVisibility(View.VISIBLE);
            rotation =new FlipAnimation(90.0f, 0, centerX, centerY, 100.0f, false);
            owner.dietProgressBar.setProgress(0);
            owner.animHandler.sendEmptyMessageDelayed(2, 160L);
        }
        rotation.setDuration(owner.animDuration);
        rotation.setFillAfter(true);
        owner.dietExpanded = true;
        owner.dietViewLayout.startAnimation(rotation);
    }
}
