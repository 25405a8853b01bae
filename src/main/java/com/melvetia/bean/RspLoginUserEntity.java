package com.melvetia.bean;

/** Reply to a login; its listener is the only user. */
public class RspLoginUserEntity extends BaseResponse {

}
