/*
 * Callback interface whose one method receives RspSportsDetailSplitEntity split sports data.
 */
package com.melvetia.listener.health;

import com.melvetia.bean.RspSportsDetailSplitEntity;

public interface SportsDetailSplitListener {

	public void onSportsDetailSplit(RspSportsDetailSplitEntity data);
}
