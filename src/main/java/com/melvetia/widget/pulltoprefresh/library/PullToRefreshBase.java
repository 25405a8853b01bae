package com.melvetia.widget.pulltoprefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melvetia.utils.DisplayUtils;

/**
 * Base of the pull-to-refresh views: holds the refreshable view. setRefreshing starts a refresh
 * (the loading header shows and the OnRefreshListener runs), onRefreshComplete ends it. A drag
 * that starts with the view at its top and goes down PULL_DISTANCE dp starts one too.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** The end the refresh is pulled from; only the start (the header row) is here. */
	public enum Mode {
		PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** How far (dp) a pull goes down before it starts a refresh. */
	private static final int PULL_DISTANCE = 60;

	final T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	/** Where the drag began; NaN when it began away from the top. */
	private float pullStartY = Float.NaN;
	private boolean refreshing;
	private OnRefreshListener<T> onRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	/** Shows or hides the loading header. */
	protected abstract void showHeader(boolean show);

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/** Starts a refresh unless one runs; doScroll (scrolling to the header) has no effect here. */
	public final void setRefreshing(boolean doScroll) {
		if (refreshing) {
			return;
		}
		refreshing = true;
		showHeader(true);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			pullStartY = refreshableView.canScrollVertically(-1) ? Float.NaN : event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
				&& event.getY() - pullStartY > DisplayUtils.dip2px(getContext(), PULL_DISTANCE)) {
			pullStartY = Float.NaN;
			setRefreshing(true);
		}
		return super.dispatchTouchEvent(event);
	}

	public final void onRefreshComplete() {
		refreshing = false;
		showHeader(false);
	}
}
