/*
 * Reply bean whose result is a list of BindedDevice entries.
 */
package com.melvetia.bean;

import java.util.List;

public class RspBindedDevice extends BaseResponse {

	private List<BindedDevice> result;

	public List<BindedDevice> getResult() {
		return result;
	}
}
