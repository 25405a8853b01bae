/*
 * Same shape as FriendInfoData: a reply carrying one PageModel page.
 */
package com.melvetia.bean;

public class FriendRequestData extends BaseResponse {

	private PageModel result;

	public PageModel getResult() {
		return result;
	}
}
