package com.melvetia.bean;

/** Reply bean of a calorie detail; only the health listeners name it. */
public class RspCalorieDetailEntity extends BaseResponse {
}
