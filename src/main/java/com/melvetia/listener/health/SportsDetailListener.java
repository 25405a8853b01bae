/*
 * Callback interface whose one method receives RspSportsDetailEntity sports detail data.
 */
package com.melvetia.listener.health;

import com.melvetia.bean.RspSportsDetailEntity;

public interface SportsDetailListener {
	public void onSportsDetail(RspSportsDetailEntity data);
}
