/*
 * Carries one phone event, a call, SMS, QQ or WX message, for forwarding to the connected band.
 * dispatch picks the device API by message type and by whether the connected device's type or id
 * is "T2" or "Oband". Nothing is sent when no device is connected. For calls and SMS, nothing is
 * sent either when the matching preference is set.
 */
package com.melvetia.device;

import android.content.Context;
import android.text.TextUtils;

import com.melvetia.context.AppLog;
import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.fiiapp.R;
import com.melvetia.utils.PrefUtils;

public final class ObandRequest {
	public static enum MessageType {
		QQ, WX, SMS, CALL
	}

	private String sender;
	private String content;
	private MessageType messageType;

	public ObandRequest(String id, MessageType type) {
		this.sender = id;
		this.messageType = type;

	}

	public ObandRequest(String id, String message, MessageType type) {
		this.sender = id;
		this.content = message;
		this.messageType = type;
	}

	private void sendAppNotification(Context ctx, String appName) {
		// Runs only for a T2 device, matched by type or id; the sender goes into hardwareVersion
		// and the action becomes QQMSG before the app name is sent as short text.
		if (ObandApplication.connectedDevice != null
				&& (ObandApplication.connectedDevice.getDeviceType().equals(
						"T2") || "T2"
						.equals(ObandApplication.connectedDevice.getDeviceId()))) {
			ObandApplication.connectedDevice.setAction(ObandDevice.Action.QQMSG);
			ObandApplication.connectedDevice.setHardwareVersion(sender);
			AppLog.debug("json_log", "T2appName:" + appName);
			BleObandDevice.getInstance(ctx).sendShortText(appName);
		}
	}

	public final String getContent() {
		return this.content;
	}

	public final void dispatch() {

		switch (messageType) {
		case CALL: {
			ObandApplication application = ObandApplication.getInstance();
			String deviceId = PrefUtils.getString(application,
					"current_device_ID");
			String deviceType = PrefUtils.getString(application,
					"current_divice_type");
			// Calls go out only when the incomingset preference is empty, both stored device
			// preferences exist and a device is connected.
			if (TextUtils.isEmpty(PrefUtils.getString(application,
					"incomingset"))
					&& deviceId != null
					&& deviceType != null
					&& ObandApplication.connectedDevice != null) {
				// A T2 device takes the BleObandDevice path below; an Oband device gets the
				// ObandBleDevice2 reminder; any other type sends nothing.
				if (!ObandApplication.connectedDevice.getDeviceType().equals(
						"T2")
						&& !"T2".equals(ObandApplication.connectedDevice
								.getDeviceId())) {
					if (!ObandApplication.connectedDevice.getDeviceType()
							.equals("Oband")
							&& !"Oband".equals(ObandApplication.connectedDevice
									.getDeviceId())) {
						break;
					}
					ObandBleDevice2.getInstance(application).setAction(
							ObandDevice.Action.Incall);
					ObandBleDevice2.getInstance(application);
					ObandBleDevice2.writeIncallReminder();
					break;
				}
				BleObandDevice.getInstance(application).setAction(
						ObandDevice.Action.Incall);
				BleObandDevice.getInstance(application).sendIncomingCall(
						sender);
			}
			break;
		}
		case QQ:
			this.sendAppNotification(ObandApplication.getInstance(),
					ObandApplication.getInstance().getResources()
							.getString(R.string.qq));
			break;
		case SMS: {
			ObandApplication application = ObandApplication.getInstance();
			String deviceId = PrefUtils.getString(application,
					"current_device_ID");
			String deviceType = PrefUtils.getString(application,
					"current_divice_type");
			// SMS is forwarded only to a T2 device, and only when the smsset preference is empty.
			if (TextUtils.isEmpty(PrefUtils.getString(application, "smsset"))
					&& deviceId != null
					&& deviceType != null
					&& ObandApplication.connectedDevice != null
					&& (ObandApplication.connectedDevice.getDeviceType()
							.equals("T2") || "T2"
							.equals(ObandApplication.connectedDevice
									.getDeviceId()))) {
				ObandApplication.connectedDevice
						.setAction(ObandDevice.Action.SmsIn);
				// The message body goes into hardwareVersion, while the sender is passed to
				// sendSmsIn.
				ObandApplication.connectedDevice.setHardwareVersion(content);
				BleObandDevice.getInstance(application).sendSmsIn(sender);
			}
			break;
		}
		case WX:
			this.sendAppNotification(ObandApplication.getInstance(),
					ObandApplication.getInstance().getResources()
							.getString(R.string.wechat));
			break;
		default:
			break;
		}
	}
}
