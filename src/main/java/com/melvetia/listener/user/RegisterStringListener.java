/*
 * Callback interface whose one method receives a registration result as RspStringEntity.
 */
package com.melvetia.listener.user;

import com.melvetia.bean.RspStringEntity;

public interface RegisterStringListener {
	public void onRegisterString(RspStringEntity data);
}
