/*
 * Callback interface whose one method receives RspLoginUserEntity data for the user.
 */
package com.melvetia.listener.user;

import com.melvetia.bean.RspLoginUserEntity;

public interface LoginUserListener {
	public void onLoginUser(RspLoginUserEntity data);
}
