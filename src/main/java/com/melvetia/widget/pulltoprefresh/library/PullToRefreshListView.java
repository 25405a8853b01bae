/*
 * Adds a list to the pull-to-refresh base: the list is built with a header row holding a centred
 * progress bar. The base calls showHeader to show it while refreshing and hide it when refreshing
 * ends. Adapter and item clicks pass straight to the inner list.
 */
package com.melvetia.widget.pulltoprefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView with a loading header as its first row (row 0), shown while refreshing; item
 * positions count that row.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	/**
	 * Has no initializer because createRefreshableView runs inside the superclass constructor; an
	 * initializer would run afterwards and overwrite the value set there.
	 */
	private ProgressBar loadingView;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		FrameLayout header = new FrameLayout(context);
		loadingView = new ProgressBar(context);
		// Starts gone, so the header row takes no height until a refresh begins.
		loadingView.setVisibility(View.GONE);
		header.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
		// Added before any adapter and not selectable, so row 0 ignores clicks and every click
		// position is one past its adapter index.
		listView.addHeaderView(header, null, false);
		return listView;
	}

	@Override
	protected void showHeader(boolean show) {
		loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}
}
