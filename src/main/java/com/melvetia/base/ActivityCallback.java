package com.melvetia.base;

/** Run by setContentLayout once the content layout is inflated, to look up and bind its views. */
public interface ActivityCallback {

	void initViews();
}
