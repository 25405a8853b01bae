/*
 * Callback interface whose one method receives a message status as RspStringEntity.
 */
package com.melvetia.listener.message;

import com.melvetia.bean.RspStringEntity;

public interface MessageStatusListener {
	public void onMessageStatus(RspStringEntity data);

}
