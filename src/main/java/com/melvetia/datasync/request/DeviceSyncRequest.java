/*
 * Sends band binding requests to the server by serial number and account; each method passes post
 * a path, a tag and parameter pairs, and deliver parses the reply for that tag into a bean and
 * calls the matching listener.
 */
package com.melvetia.datasync.request;

import android.content.Context;

import com.melvetia.bean.RspBindedDevice;
import com.melvetia.bean.RspStringEntity;
import com.melvetia.listener.health.BindedDeviceListener;
import com.melvetia.listener.health.BindedDeviceListListener;
import com.melvetia.listener.health.DeviceBindListener;
import com.melvetia.listener.health.DeviceUnbindListener;
import com.melvetia.network.ApiClient;
import com.melvetia.utils.JsonUtils;
import com.melvetia.utils.PrefUtils;

/** Bands bound to accounts on the server: list, query by serial, bind and unbind. */
public class DeviceSyncRequest extends ApiClient {

	public DeviceSyncRequest(Context context) {
		super(context);
	}

	/** The account's bound devices. */
	public void getBindedDevices(String account, BindedDeviceListListener listener) {
		post("device/list", 0, listener, "account", account);
	}

	/** The binding of the device with this serial (empty when it is free). */
	public void queryBindedDevice(String sn, BindedDeviceListener listener) {
		// The account comes from the stored preference "currentaccount" rather than a parameter,
		// so it is whichever account was saved there when the call is made.
		post("device/query", 1, listener, "account", PrefUtils.getString(context, "currentaccount"),
				"sn", sn);
	}

	public void requestBind(String account, String sn, DeviceBindListener listener) {
		post("device/bind", 2, listener, "account", account, "sn", sn);
	}

	/** Unbinds the device from the account. */
	public void unbindDevice(String account, String sn, DeviceUnbindListener listener) {
		post("device/unbind", 3, listener, "account", account, "sn", sn);
	}

	@Override
	protected void deliver(int call, Object listener, String body) {
		// Tags 0 and 1 both parse RspBindedDevice, for the list and the single query; tag 3 and
		// any unlisted tag fall to the default, which calls onDeviceUnbound.
		switch (call) {
		case 0:
			((BindedDeviceListListener) listener).onBindedDeviceList(JsonUtils.fromJson(body, RspBindedDevice.class));
			break;
		case 1:
			((BindedDeviceListener) listener).onBindedDevice(JsonUtils.fromJson(body, RspBindedDevice.class));
			break;
		case 2:
			((DeviceBindListener) listener).onDeviceBound(JsonUtils.fromJson(body, RspStringEntity.class));
			break;
		default:
			((DeviceUnbindListener) listener).onDeviceUnbound(JsonUtils.fromJson(body, RspStringEntity.class));
			break;
		}
	}
}
