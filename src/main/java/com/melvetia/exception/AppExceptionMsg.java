package com.melvetia.exception;

/** Codes of the server's error replies. */
public class AppExceptionMsg {

    /** The account is unknown to the server. */
    public static final String ACCOUNT_NOT_EXIST = "F0002";
}
