package com.melvetia.bean;

/** Envelope of every server reply: code "ok" on success, else an error code; msg the text. */
public class BaseResponse {

	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
