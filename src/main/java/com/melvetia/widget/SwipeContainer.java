package com.melvetia.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Holds a top view above the content. Direction 1: the top view is scrolled out of sight and the
 * content fills the container; -1: the top view is shown and pushes the content down.
 * autoScroll turns from one to the other.
 */
public class SwipeContainer extends ViewGroup {

	private final Scroller scroller;
	private View topView;
	private int direction = 1;

	public SwipeContainer(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	public void setTopView(View view) {
		topView = view;
		addView(view);
	}

	public int getDirection() {
		return direction;
	}

	public Scroller getScroller() {
		return scroller;
	}

	/** Scrolls to the other side within the given time. */
	public void autoScroll(int duration) {
		direction = -direction;
		int target = direction == 1 ? topHeight() : 0;
		scroller.startScroll(0, getScrollY(), 0, target - getScrollY(), duration);
		invalidate();
	}

	private int topHeight() {
		return topView == null ? 0 : topView.getMeasuredHeight();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, child == topView
					? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
					: MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = topHeight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == topView) {
				child.layout(0, 0, r - l, top);
			} else {
				child.layout(0, top, r - l, top + child.getMeasuredHeight());
			}
		}
		if (!scroller.computeScrollOffset()) {
			scrollTo(0, direction == 1 ? top : 0);
		}
	}
}
