package com.melvetia.bean;

/** A band bound to an account on the server. */
public class BindedDevice {

	private String userId;

	public String getUserId() {
		return userId;
	}
}
