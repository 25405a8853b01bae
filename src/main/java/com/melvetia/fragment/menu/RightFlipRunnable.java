/*
 * Finishes the sleep card flip by swapping which of the two sleep layouts is visible and rotating
 * the card back in about its centre. It also sets sleepExpanded and sends a delayed animHandler
 * message that depends on the direction.
 */
package com.melvetia.fragment.menu;

import android.view.View;

import com.melvetia.animation.FlipAnimation;

final class RightFlipRunnable implements Runnable {

	private final int position;
	final MainFragment owner;
	public RightFlipRunnable(MainFragment mainFragment, int position) {
		owner = mainFragment;
        this.position = position;
    }

	@Override
    public final void run() {
        FlipAnimation rotation = null;
        final float centerX = owner.sleepViewLayout.getWidth() / 2.0f;
        final float centerY = owner.sleepViewLayout.getHeight() / 2.0f;
        // Zero or above shows the second layout turning in from -90 degrees, resets sleepAnimIndex
        // and sends what 4 after 160 ms. A negative position shows the first layout turning in
        // from 90 degrees and sends what 0.
        if (position >= 0) {
            owner.sleepFirstLayout.setVisibility(View.GONE);
            owner.sleepSecondLayout.setVisibility(View.VISIBLE);
            rotation = new FlipAnimation(-90.0f, 0, centerX, centerY, 100.0f, false);
            owner.sleepAnimIndex = 0;
            owner.animHandler.sendEmptyMessageDelayed(4, 160L);
        } else {
        	owner.sleepSecondLayout.setVisibility(View.GONE);
        	owner.sleepFirstLayout.setVisibility(View.VISIBLE);
        	rotation =new FlipAnimation(90.0f, 0, centerX, centerY, 100.0f, false);
        	owner.animHandler.sendEmptyMessageDelayed(0, 160L);
        }
        rotation.setDuration(owner.animDuration);
        // Fill-after holds the card at its final angle once the rotation ends.
        rotation.setFillAfter(true);
        owner.sleepExpanded = true;
        owner.sleepViewLayout.startAnimation(rotation);
    }
}
