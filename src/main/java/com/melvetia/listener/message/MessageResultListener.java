/*
 * Callback interface whose one method receives a message result as RspStringEntity.
 */
package com.melvetia.listener.message;

import com.melvetia.bean.RspStringEntity;

public interface MessageResultListener {
	public void onMessageResult(RspStringEntity data);

}
