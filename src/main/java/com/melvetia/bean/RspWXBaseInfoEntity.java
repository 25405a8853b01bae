package com.melvetia.bean;

/** WeChat user info: nickname, sex (1 = male), head image URL. */
public class RspWXBaseInfoEntity extends BaseResponse {

	private String nickname;
	private int sex;
	private String headimgurl;

	public String getNickname() {
		return nickname;
	}

	public int getSex() {
		return sex;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}
}
