/*
 * Callback interface whose one method receives an RspGetAppVersion result.
 */
package com.melvetia.listener.appversion;

import com.melvetia.bean.RspGetAppVersion;

public interface AppVersionListener {
	public void onAppVersion(RspGetAppVersion data);
}
