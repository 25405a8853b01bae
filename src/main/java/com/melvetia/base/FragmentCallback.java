package com.melvetia.base;

/** Answer of a sync: onResult with the reply and its flag, or onError. */
public interface FragmentCallback {

	void onResult(Object data, String flag);

	void onError();
}
