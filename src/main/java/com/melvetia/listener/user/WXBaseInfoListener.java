/*
 * Callback interface whose one method receives RspWXBaseInfoEntity basic info data.
 */
package com.melvetia.listener.user;

import com.melvetia.bean.RspWXBaseInfoEntity;

public interface WXBaseInfoListener {
	public void onWXBaseInfo(RspWXBaseInfoEntity data);

}
