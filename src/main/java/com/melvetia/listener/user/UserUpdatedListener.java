/*
 * Callback interface whose one method receives the RspStringEntity after a user update.
 */
package com.melvetia.listener.user;

import com.melvetia.bean.RspStringEntity;

public interface UserUpdatedListener {
	public void onUserUpdated(RspStringEntity data);
}
