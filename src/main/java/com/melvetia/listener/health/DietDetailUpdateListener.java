/*
 * Callback interface whose one method receives an updated RspDietDetailEntity result.
 */
package com.melvetia.listener.health;

import com.melvetia.bean.RspDietDetailEntity;

public interface DietDetailUpdateListener {
	public void onDietDetailUpdated(RspDietDetailEntity data);
}
