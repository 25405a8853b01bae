/*
 * Reply bean whose result is a list of DietSetting rows.
 */
package com.melvetia.bean;

import java.util.List;

public class RspDietSettingsEntity extends BaseResponse {

	private List<DietSetting> result;

	public List<DietSetting> getResult() {
		return result;
	}
}
