/*
 * Reply bean whose result is a single string, like RspStringEntity.
 */
package com.melvetia.bean;

public class ResultEntity extends BaseResponse {

	private String result;

	public String getResult() {
		return result;
	}
}
