package com.melvetia.bean;

/** Reply to a login: the account's user. */
public class RspLoginUserEntity extends BaseResponse {

	private User result;

	public User getResult() {
		return result;
	}
}
