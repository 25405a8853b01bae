/*
 * Posted by SportFlipListener once the first rotation ends, so the faces change while the panel is
 * edge-on and then turn back in.
 */
package com.melvetia.fragment.menu;

import android.view.View;

import com.melvetia.animation.FlipAnimation;

/** Second half of the sport flip: swaps the ring and the week bars and turns the panel back in. */
final class SportFlipRunnable implements Runnable {

	private final int position;
	final MainFragment owner;

	SportFlipRunnable(MainFragment mainFragment, int position) {
		owner = mainFragment;
		this.position = position;
	}

	@Override
	public final void run() {
		FlipAnimation rotation;
		// Float division keeps half pixels: a 301-pixel-wide panel turns about x = 150.5.
		final float centerX = owner.sportViewLayout.getWidth() / 2.0f;
		final float centerY = owner.sportViewLayout.getHeight() / 2.0f;
		// Zero counts with the positive side and shows the second face; its animation index
		// restarts at 0 before animHandler gets message 3 after 160 ms.
		if (position >= 0) {
			owner.sportFirstLayout.setVisibility(View.GONE);
			owner.sportSecondLayout.setVisibility(View.VISIBLE);
			rotation = new FlipAnimation(-90.0f, 0, centerX, centerY, 100.0f, false);
			owner.sportAnimIndex = 0;
			owner.animHandler.sendEmptyMessageDelayed(3, 160L);
		} else {
			owner.sportSecondLayout.setVisibility(View.GONE);
			owner.sportFirstLayout.setVisibility(View.VISIBLE);
			rotation = new FlipAnimation(90.0f, 0, centerX, centerY, 100.0f, false);
			// The first face's progress bar restarts from 0 before message 1 arrives 160 ms later.
			owner.sportProgressBar.setProgress(0);
			owner.animHandler.sendEmptyMessageDelayed(1, 160L);
		}
		rotation.setDuration(owner.animDuration);
		rotation.setFillAfter(true);
		// Set here after SportFlipListener cleared it when the first rotation started.
		owner.sportExpanded = true;
		owner.sportViewLayout.startAnimation(rotation);
	}
}
