package com.melvetia.bean;

/** Reply bean of a diet detail; only the health listeners name it. */
public class RspDietDetailEntity extends BaseResponse {
}
