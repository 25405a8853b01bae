package com.melvetia.bean;

import java.util.List;

/** One list of items per day, oldest day first. */
public class RspDietDetailSplitEntity extends BaseResponse {

	private List<List<DietItem>> result;

	public List<List<DietItem>> getResult() {
		return result;
	}
}
