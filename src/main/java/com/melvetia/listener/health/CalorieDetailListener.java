/*
 * Callback interface whose one method receives RspCalorieDetailEntity calorie detail data.
 */
package com.melvetia.listener.health;

import com.melvetia.bean.RspCalorieDetailEntity;

public interface CalorieDetailListener {
	public void onCalorieDetail(RspCalorieDetailEntity data);
}
