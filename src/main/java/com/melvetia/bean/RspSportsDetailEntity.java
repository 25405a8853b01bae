package com.melvetia.bean;

/** Reply bean of a sports detail; only the health listeners name it. */
public class RspSportsDetailEntity extends BaseResponse {
}
