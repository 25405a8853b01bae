/*
 * Reply bean listing SportsByDate slices, which sort by end minute.
 */
package com.melvetia.bean;

import java.util.List;

public class RspGetSportsByDateEntity extends BaseResponse {

	private List<SportsByDate> result;

	public List<SportsByDate> getResult() {
		return result;
	}
}
