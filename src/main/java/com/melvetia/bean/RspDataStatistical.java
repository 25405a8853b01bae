/*
 * Reply bean whose result is a list of DataStatistical entries.
 */
package com.melvetia.bean;

import java.util.List;

public class RspDataStatistical extends BaseResponse {

	private List<DataStatistical> result;

	public List<DataStatistical> getResult() {
		return result;
	}
}
