package com.melvetia.fragment.menu;

import android.os.Handler;
import android.os.Message;

import com.melvetia.widget.CircleProgressBarView;

/**
 * Animates the home panels. 0, 1, 2: the sleep, sport and diet rings step towards their angle,
 * at most 20 degrees every 20 ms; 3, 4, 5: the sport, sleep and diet week bars are redrawn.
 */
final class AnimHandler extends Handler {

	final MainFragment owner;

	AnimHandler(MainFragment owner) {
		this.owner = owner;
	}

	private void step(CircleProgressBarView ring, float angle, int what) {
		int difference = MainFragment.limitDifference((int) angle, ring.getProgress());
		if (difference > 0) {
			ring.setProgress(ring.getProgress() + difference);
			sendEmptyMessageDelayed(what, 20);
		} else {
			ring.setProgress((int) angle);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (owner.sportProgressBar == null) {
			return;
		}
		switch (msg.what) {
		case 0:
			step(owner.sleepProgressBar, owner.sleepAngle, 0);
			break;
		case 1:
			step(owner.sportProgressBar, owner.sportAngle, 1);
			break;
		case 2:
			step(owner.dietProgressBar, owner.dietAngle, 2);
			break;
		case 3:
			owner.sportAnimIndex++;
			owner.sportWeekBarChart.invalidate();
			break;
		case 4:
			owner.sleepAnimIndex++;
			owner.sleepWeekBarChart.invalidate();
			break;
		case 5:
			owner.dietAnimIndex++;
			owner.dietWeekBarChart.invalidate();
			break;
		default:
			break;
		}
	}
}
