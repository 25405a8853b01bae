package com.melvetia.network;

/**
 * 抛出与网络访问相关的异常
 * 
 */
public class NetAccessException extends Exception {
	private static final long serialVersionUID = 4408084842768498761L;

	/**
	 * 初始化一个新创建的 NetAccessException 对象，将指定的详细信息和原因进行初始化
	 * 
	 * @param message
	 * @param cause
	 */
	public NetAccessException(String message, Throwable cause) {
		// cause may be null, as when uploadFile turns a non-ok reply into this exception.
		super(message, cause);
	}

}
