/*
 * Reply bean carrying one PageModel page whose queryList holds friends.
 */
package com.melvetia.bean;

public class FriendInfoData extends BaseResponse {

	private PageModel result;

	public PageModel getResult() {
		return result;
	}
}
