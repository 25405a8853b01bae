/*
 * Callback interface whose one method receives RspGetSportsByDateEntity sports data by date.
 */
package com.melvetia.listener.health;

import com.melvetia.bean.RspGetSportsByDateEntity;

public interface SportsByDateListener {

	public void onSportsByDate(RspGetSportsByDateEntity data);
}
