/*
 * Forwards the left title button's click to the fragment's onTitleLeftClick, so subclasses can
 * override what it does.
 */
package com.melvetia.base;

import android.view.View;

/** Click of BaseFragment's left title button. */
class TitleLeftClickListener implements View.OnClickListener {

	final BaseFragment fragment;

	TitleLeftClickListener(BaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.onTitleLeftClick();
	}
}
