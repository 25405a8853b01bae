/*
 * Callback interface whose one method receives RspDietDetailSplitEntity split diet data.
 */
package com.melvetia.listener.health;

import com.melvetia.bean.RspDietDetailSplitEntity;

public interface DietDetailSplitListener {
	public void onDietDetailSplit(RspDietDetailSplitEntity data);

}
