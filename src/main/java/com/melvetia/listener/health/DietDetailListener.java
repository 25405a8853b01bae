/*
 * Callback interface whose one method receives RspDietDetailEntity diet detail data.
 */
package com.melvetia.listener.health;

import com.melvetia.bean.RspDietDetailEntity;

public interface DietDetailListener {
	public void onDietDetail(RspDietDetailEntity data);
}
