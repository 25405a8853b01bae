/*
 * Callback interface whose one method receives the RspStringEntity after a save.
 */
package com.melvetia.listener.user;

import com.melvetia.bean.RspStringEntity;

public interface UserSavedListener {
	public void onUserSaved(RspStringEntity data);
}
