package com.melvetia.bean;

/** Reply to the app-version check: the newest version name, e.g. "1.2". */
public class RspGetAppVersion extends BaseResponse {

	private String result;

	public String getResult() {
		return result;
	}
}
