/*
 * Reply bean whose result is a list of SleepSetting rows.
 */
package com.melvetia.bean;

import java.util.List;

public class RspSleepSettingsEntity extends BaseResponse {

	private List<SleepSetting> result;

	public List<SleepSetting> getResult() {
		return result;
	}
}
