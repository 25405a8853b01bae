package com.melvetia.services;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.melvetia.device.CommandQueue;
import com.melvetia.device.ObandGattDevice;
import com.melvetia.device.ObandRequest;
import com.melvetia.fiiapp.ObandApplication;

/**
 * Forwards QQ and WeChat notifications to the connected band (once the user grants notification
 * access): a T3 gets "title:text" as a notification (QQ) or message (WeChat) frame, other bands a
 * queued QQ/WX request.
 */
public class ObandNotificationListenerService extends NotificationListenerService {

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		boolean wx = "com.tencent.mm".equals(sbn.getPackageName());
		if (ObandApplication.connectedDevice == null || !wx && !"com.tencent.mobileqq".equals(sbn.getPackageName())) {
			return;
		}
		Bundle extras = sbn.getNotification().extras;
		String title = String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE));
		String text = String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT));
		if ("T3".equals(ObandApplication.connectedDevice.getDeviceType())) {
			if (wx) {
				ObandGattDevice.getInstance(this).sendMessage(title + ":" + text);
			} else {
				ObandGattDevice.getInstance(this).sendNotification(title + ":" + text);
			}
		} else {
			CommandQueue.getInstance().addRequest(new ObandRequest(title, text,
					wx ? ObandRequest.MessageType.WX : ObandRequest.MessageType.QQ));
		}
	}
}
