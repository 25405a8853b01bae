/*
 * Callback interface whose one method receives a login result as RspStringEntity.
 */
package com.melvetia.listener.user;

import com.melvetia.bean.RspStringEntity;

public interface LoginStringListener {
	public void onLoginString(RspStringEntity data);

}
