/*
 * Callback interface whose one method, OnUserString, receives an RspStringEntity result.
 */
package com.melvetia.listener.user;

import com.melvetia.bean.RspStringEntity;

public interface UserStringListener {

	public void OnUserString(RspStringEntity data);
}
