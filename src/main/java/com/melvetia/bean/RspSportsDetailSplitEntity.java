package com.melvetia.bean;

import java.util.List;

/** One list of items per day, oldest day first. */
public class RspSportsDetailSplitEntity extends BaseResponse {

	private List<List<SportItem>> result;

	public List<List<SportItem>> getResult() {
		return result;
	}
}
