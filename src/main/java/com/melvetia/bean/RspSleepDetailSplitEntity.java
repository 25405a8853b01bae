package com.melvetia.bean;

import java.util.List;

/** One list of items per day, oldest day first. */
public class RspSleepDetailSplitEntity extends BaseResponse {

	private List<List<SleepItem>> result;

	public List<List<SleepItem>> getResult() {
		return result;
	}
}
