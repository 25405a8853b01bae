/*
 * Reply bean whose result is a list of SportSetting rows.
 */
package com.melvetia.bean;

import java.util.List;

public class RspSportSettingsEntity extends BaseResponse {

	private List<SportSetting> result;

	public List<SportSetting> getResult() {
		return result;
	}
}
