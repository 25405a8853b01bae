package com.melvetia.bean;

/** Reply to the app-version check; its listener is the only user. */
public class RspGetAppVersion extends BaseResponse {

}
