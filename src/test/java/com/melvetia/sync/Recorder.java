package com.melvetia.sync;

import com.melvetia.base.FragmentCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test helper: a sync callback that records the flags it gets ("error" for onError). */
public final class Recorder implements FragmentCallback {

	public final List<String> flags = new ArrayList<String>();
	public final List<Object> results = new ArrayList<Object>();

	@Override
	public void onResult(Object data, String flag) {
		flags.add(flag);
		results.add(data);
	}

	@Override
	public void onError() {
		flags.add("error");
	}

	public Callable<Boolean> got(final String flag) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return flags.contains(flag);
			}
		};
	}
}
