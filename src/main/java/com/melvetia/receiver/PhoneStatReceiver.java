/*
 * Forwards incoming calls and received SMS to the wearable in ObandApplication.connectedDevice,
 * choosing the route by the device's type or id, and only logs outgoing calls. A call is forwarded
 * only while ringing and while the incomingset preference is empty: Aurora O2 devices get a bare
 * reminder through GattDevice, T3 devices get the number through ObandGattDevice, and any other
 * device gets an ObandRequest on CommandQueue. SMS text reaches T2 and M2 devices through
 * CommandQueue and T3 devices through ObandGattDevice.
 */
package com.melvetia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvetia.device.CommandQueue;
import com.melvetia.device.GattDevice;
import com.melvetia.device.ObandGattDevice;
import com.melvetia.device.ObandRequest;
import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.utils.ContactUtils;
import com.melvetia.utils.PrefUtils;

/**
 * 监听手机短信或来电
 */
public class PhoneStatReceiver extends BroadcastReceiver {
	private static String logTag = "jason_log";

	/**
	 * Turns the "pdus" extra, an array of raw PDU byte arrays, into SmsMessage objects in the same
	 * order; the extra must be present, since a missing one leaves origObjs null.
	 */
	private static SmsMessage[] parseSmsMessages(Intent intent) {
		@SuppressWarnings("deprecation")
		Object[] origObjs = (Object[]) intent.getSerializableExtra("pdus");
		byte[][] pduArrays = new byte[origObjs.length][];
		for (int i = 0; i < origObjs.length; i++) {
			pduArrays[i] = (byte[]) origObjs[i];

		}
		SmsMessage[] messages = new SmsMessage[pduArrays.length];
		for (int i = 0; i < pduArrays.length; i++) {
			messages[i] = SmsMessage.createFromPdu(pduArrays[i]);
		}
		return messages;

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction()
				.equalsIgnoreCase(Intent.ACTION_NEW_OUTGOING_CALL)) {

			String phone = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			Log.d(logTag, "Call out:" + phone);

		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equalsIgnoreCase(intent
				.getAction())) {

			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String phonenumber = intent
					.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

			String phone = ContactUtils.getContactName(context,phonenumber);
			// 是否开启了来电提醒
			String incomingset = PrefUtils.getString(context, "incomingset");
			// Only CALL_STATE_RINGING acts; every other state falls to the default branch and does
			// nothing.
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (ObandApplication.connectedDevice != null && TextUtils.isEmpty(incomingset)) {
					// The checks run in order and the first match returns, so an Aurora O2 device
					// never reaches the T3 check and the queued request is for all other devices.
					if ((ObandApplication.connectedDevice != null 
						    	&& ObandApplication.connectedDevice.getDeviceType().equals("Aurora O2")) 
						    || "Aurora O2".equals(ObandApplication.connectedDevice.getDeviceId())) {
						Log.d(logTag, "Incall :"+ phonenumber + "," + System.currentTimeMillis()+"name:"+phone);
						GattDevice.getInstance(context).writeIncomingCallRemind();
						return;
					}
					if ((ObandApplication.connectedDevice != null 
				    	&& ObandApplication.connectedDevice.getDeviceType().equals("T3")) 
				    || "T3".equals(ObandApplication.connectedDevice.getDeviceId())) {
						ObandGattDevice.getInstance(context).sendIncomingCall(phonenumber);
						return;
					}
					Log.d(logTag, "Incall :"+ phonenumber + "," + System.currentTimeMillis()+"name:"+phone);
					// An empty number queues nothing for these other devices.
					if (!TextUtils.isEmpty(phonenumber)) {
						ObandRequest obandRequest = new ObandRequest(phonenumber, ObandRequest.MessageType.CALL);
						CommandQueue.getInstance().addRequest(obandRequest);
					}
				}
				break;
			default:
				break;
			}

		} else if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION
				.equalsIgnoreCase(intent.getAction())) {
			SmsMessage[] messages = parseSmsMessages(intent);
			if (messages.length != 0) {
				StringBuilder sb = new StringBuilder();
				// Only the first PDU is read, so a message split over several PDUs forwards just
				// its first part.
				SmsMessage msg = messages[0];
				String number = msg.getOriginatingAddress();
				String content = msg.getDisplayMessageBody();

				// An empty sender is replaced by a placeholder before the contact lookup, and T3
				// devices receive that same value as the number.
				String phoneNumber = TextUtils.isEmpty(number) ? "未知" : number;
				String contactName = ContactUtils.getContactName(context,phoneNumber);
				if (!TextUtils.isEmpty(content)) {
					if (ObandApplication.connectedDevice != null) {
						// A device matching neither the T2/M2 test nor the T3 test receives
						// nothing.
						if (ObandApplication.connectedDevice.getDeviceType().equals("T2") 
							|| "T2".equals(ObandApplication.connectedDevice.getDeviceId())
							|| "M2".equals(ObandApplication.connectedDevice.getDeviceId())) {
							ObandRequest obandRequest = new ObandRequest(contactName, content, ObandRequest.MessageType.SMS);
							CommandQueue.getInstance().addRequest(obandRequest);
						} else if (ObandApplication.connectedDevice.getDeviceType().equals("T3") 
							|| "T3".equals(ObandApplication.connectedDevice.getDeviceId())) {
							ObandGattDevice.getInstance(context).sendSms(phoneNumber, content);
						}
					}
				}

				// Logging runs whether or not anything was forwarded and uses the raw number,
				// which may be null.
				sb.append(number).append(" : ")
						.append(msg.getDisplayOriginatingAddress())
						.append(" : ").append(msg.getDisplayMessageBody())
						.append(" : ").append(msg.getTimestampMillis());

				Log.i(logTag, sb.toString());
			}
		}
	}

}
