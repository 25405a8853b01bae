package com.melvetia.adapter;

/** The on/off switch of a reminder row changed. */
public interface SportRemindListener {
	void onOpenChanged(boolean open);
}
