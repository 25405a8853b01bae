/*
 * Turns registration results from WxRegisterTask into user feedback or a login event. Message what
 * 1 carries the server's JSON reply, parsed with Gson into BaseResponse. Codes "ok" and "F0009"
 * both post a type 2 SyncEvent with the credentials and open id read from the activity, and any
 * other code shows the server's message. Message what -1 shows a network failure toast. The
 * activity fields it reads are written by WxRegisterTask before that task sends the message.
 */
package com.melvetia.fiiapp.wxapi;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvetia.bean.BaseResponse;
import com.melvetia.context.AppLog;
import com.melvetia.event.SyncEvent;
import com.melvetia.fiiapp.R;
import com.melvetia.utils.ToastUtils;

import de.greenrobot.event.EventBus;

final class WxLoginHandler extends Handler {
    final WXEntryActivity activity;

    WxLoginHandler(final WXEntryActivity activity) {
        // The no-argument Handler binds to the looper of the thread that constructs it, which is
        // where handleMessage runs.
        super();
        this.activity = activity;
    }

    @Override
	public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 1: {
                // A null reply is dropped without any feedback.
                if (msg.obj != null) {
                    final String reply = (String)msg.obj;
                    final Gson gson = new Gson();
                    final BaseResponse baseResponse = gson.fromJson(reply, BaseResponse.class);
                    if (!TextUtils.isEmpty(baseResponse.getCode()) && baseResponse.getCode().equals("ok")) {
                        final SyncEvent syncEvent = new SyncEvent();
                        syncEvent.setType(2);
                        syncEvent.username = this.activity.username;
                        syncEvent.password = this.activity.password;
                        syncEvent.headImgUrl = this.activity.headImgUrl;
                        syncEvent.openId = this.activity.openId;
                        AppLog.debug("dev_log", " mxentry imgurl" + this.activity.headImgUrl + " openid " + this.activity.openId);
                        EventBus.getDefault().post(syncEvent);
                    }
                    else if (!TextUtils.isEmpty(baseResponse.getCode()) && baseResponse.getCode().equals("F0009")) {
                        final SyncEvent syncEvent = new SyncEvent();
                        syncEvent.setType(2);
                        syncEvent.username = this.activity.username;
                        syncEvent.password = this.activity.password;
                        syncEvent.headImgUrl = this.activity.headImgUrl;
                        syncEvent.openId = this.activity.openId;
                        EventBus.getDefault().post(syncEvent);
                    }
                    else {
                        ToastUtils.show(baseResponse.getMsg());
                    }
                }
            }
            break;
            case -1:
                ToastUtils.show(R.string.network_fail);
                break;
            default: {}
        }
    }
}
