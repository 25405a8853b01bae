/*
 * Reply bean with one flat SleepItem list, unlike the per-day split reply.
 */
package com.melvetia.bean;

import java.util.List;

public class RspSleepDetailEntity extends BaseResponse {

	private List<SleepItem> result;

	public List<SleepItem> getResult() {
		return result;
	}
}
