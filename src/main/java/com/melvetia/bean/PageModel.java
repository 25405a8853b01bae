package com.melvetia.bean;

import java.util.List;

/** A page of a list query: sent with its defaults as the request, returned with queryList filled. */
public class PageModel {

	private int pageNo = 1;
	private int pageSize = 100;
	private List<FriendInfo> queryList;

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List<FriendInfo> getQueryList() {
		return queryList;
	}
}
