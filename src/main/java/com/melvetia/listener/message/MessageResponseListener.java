/*
 * Callback interface whose one method receives a message response as RspStringEntity.
 */
package com.melvetia.listener.message;

import com.melvetia.bean.RspStringEntity;

public interface MessageResponseListener {
	public void onMessageResponse(RspStringEntity data);

}
