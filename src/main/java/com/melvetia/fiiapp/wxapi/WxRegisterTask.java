/*
 * Registers a WeChat user on a worker thread and reports back to the activity's handler. It
 * derives the account name from the open id, records the head image url and calls
 * ProfileUpdater.register. It then sends what 1 with the reply, or what -1 on NetAccessException.
 */
package com.melvetia.fiiapp.wxapi;

import android.os.Message;

import com.melvetia.bean.RspWXBaseInfoEntity;
import com.melvetia.context.AppContext;
import com.melvetia.context.AppLog;
import com.melvetia.datasync.api.ProfileUpdater;
import com.melvetia.network.NetAccessException;

final class WxRegisterTask implements Runnable {
    final WXEntryActivity activity;
    private final RspWXBaseInfoEntity entity;

    WxRegisterTask(final WXEntryActivity activity, final RspWXBaseInfoEntity entity) {
        this.activity = activity;
        this.entity = entity;
    }

    @Override
	public final void run() {
        // openId must already be set by onWXToken; for "ab-cd" the name becomes "ab_cd@" plus the
        // WX type value plus ".com".
        this.activity.username = this.activity.openId.replace("-", "_") + "@" + AppContext.thirdRegisterType.WX.getValue() + ".com";
        this.activity.password = "123456";
        int sex = 0;
        // Only a reported sex of 1 is passed as 1; every other value, such as 2, becomes 0.
        if (this.entity.getSex() == 1) {
            sex = 1;
        }
        this.activity.headImgUrl = this.entity.getHeadimgurl();
        AppLog.debug("dev_log", "imgurl:" + this.activity.headImgUrl);
        final String nickname = this.entity.getNickname();
        final String registerType = AppContext.thirdRegisterType.WX.getValue();
        String resStr = "";
        try {
            resStr = ProfileUpdater.register(this.activity.username, this.activity.password, sex, nickname, registerType, "");
            final Message msg = this.activity.handler.obtainMessage();
            msg.what = 1;
            msg.obj = resStr;
            this.activity.handler.sendMessage(msg);
        }
        catch (NetAccessException ex) {
            ex.printStackTrace();
            final Message msg = this.activity.handler.obtainMessage();
            msg.what = -1;
            // resStr is still the empty string here, since register threw before it could be
            // assigned.
            msg.obj = resStr;
            this.activity.handler.sendMessage(msg);
        }
    }
}
