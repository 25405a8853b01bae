/*
 * Reply bean whose result is a single string, like ResultEntity.
 */
package com.melvetia.bean;

public class RspStringEntity extends BaseResponse {

	private String result;

	public String getResult() {
		return result;
	}
}
