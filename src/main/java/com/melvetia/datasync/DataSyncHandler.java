/*
 * Consumes packets from the device, each delivered as a Message. Acks confirm a pending setting
 * write. Other packets are reassembled into one payload, which is checksummed, acknowledged and
 * then decoded. The reassembly counters and buffer, the last ack, the open sleep item and the item
 * lists all live in the DataSyncManager passed in, so packets must arrive in order and one at a
 * time on this handler's thread. A first packet sets up the buffer, continuation packets fill it,
 * and the packet that completes it triggers the ack and the parse. Results go out as T3DeviceEvent
 * posts on the default EventBus, and sleep and sport records are written through DatabaseManager.
 */
package com.melvetia.datasync;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.melvetia.context.AppLog;
import com.melvetia.database.DatabaseManager;
import com.melvetia.device.ByteUtils;
import com.melvetia.device.ObandGattDevice;
import com.melvetia.device.ObandO2Device;
import com.melvetia.event.T3DeviceEvent;
import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.utils.DebugLog;
import com.melvetia.utils.DigestUtil;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

/**
 * Built with Handler's no-argument constructor, so it runs on the Looper of the thread that
 * created the manager; every field it reads or writes belongs to that manager.
 */
final class DataSyncHandler extends Handler {
	final DataSyncManager manager;

	DataSyncHandler(DataSyncManager manager) {
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message message) {
		// obj must be a byte array or null; any other type throws ClassCastException here.
		byte[] data = (byte[]) message.obj;
		// Recorded on every message, even one with null data. So the value later reported for a
		// sleep setting is the what of the message that completed the payload, not necessarily the
		// one that first asked for it.
		manager.lastCommand = message.what;
		if (null != data) {
			// ByteUtils.isAck tells acks apart; every other packet is treated as part of a framed
			// transfer.
			if (ByteUtils.isAck(data)) {
				// 1.if it is ack.check the data.
				manager.lastAck = data;
				// Read once: the events below start the next write, which changes the mode meanwhile.
				int mode = ObandApplication.getMode();

				// A failed CRC shows a short toast, then runs the same per-setting index checks
				// against the current mode before clearing the transfer counters.
				if (!ByteUtils.checkCrc(data)) {
					Toast.makeText(ObandApplication.getInstance(),
							"CRC16 ERROR", 3).show();
					// udata time
					if (ObandGattDevice.getInstance(
							ObandApplication.getInstance()).timeIndex == ObandApplication
							.getMode()) {
						if (ByteUtils.checkCrc(data)) {
							T3DeviceEvent vEvent = new T3DeviceEvent();
							vEvent.setType(10);
							vEvent.setSuccess(true);
							EventBus.getDefault().post(vEvent);
						}
					}
					// update alarm
					if (ObandGattDevice.getInstance(
							ObandApplication.getInstance()).alarmIndex == ObandApplication
							.getMode()) {
						if (ByteUtils.checkCrc(data)) {
							T3DeviceEvent vEvent = new T3DeviceEvent();
							vEvent.setType(11);
							vEvent.setSuccess(true);
							EventBus.getDefault().post(vEvent);
						}
					}

					// update message
					if (ObandGattDevice.getInstance(
							ObandApplication.getInstance()).messageIndex == ObandApplication
							.getMode()) {
						if (ByteUtils.checkCrc(data)) {
							T3DeviceEvent vEvent = new T3DeviceEvent();
							vEvent.setType(12);
							vEvent.setSuccess(true);
							EventBus.getDefault().post(vEvent);
						}
					}

					// update target
					if (ObandGattDevice.getInstance(
							ObandApplication.getInstance()).sportTargetIndex == ObandApplication
							.getMode()) {
						if (ByteUtils.checkCrc(data)) {
							T3DeviceEvent vEvent = new T3DeviceEvent();
							vEvent.setType(13);
							vEvent.setSuccess(true);
							EventBus.getDefault().post(vEvent);
						}
					}

					// update user info
					if (ObandGattDevice.getInstance(
							ObandApplication.getInstance()).userInfoIndex == ObandApplication
							.getMode()) {
						if (ByteUtils.checkCrc(data)) {
							T3DeviceEvent vEvent = new T3DeviceEvent();
							vEvent.setType(14);
							vEvent.setSuccess(true);
							EventBus.getDefault().post(vEvent);
						}
					}

					// update sync
					if (ObandGattDevice.getInstance(
							ObandApplication.getInstance()).syncIndex == ObandApplication
							.getMode()) {
						if (ByteUtils.checkCrc(data)) {
							T3DeviceEvent vEvent = new T3DeviceEvent();
							vEvent.setType(15);
							vEvent.setSuccess(true);
							EventBus.getDefault().post(vEvent);
						}
					}
					// update sedentary
					if (ObandGattDevice.getInstance(
							ObandApplication.getInstance()).sedentaryIndex == ObandApplication
							.getMode()) {
						if (ByteUtils.checkCrc(data)) {
							T3DeviceEvent vEvent = new T3DeviceEvent();
							vEvent.setType(21);
							vEvent.setSuccess(true);
							EventBus.getDefault().post(vEvent);
						}
					}
					// update sleep
					if (ObandGattDevice.getInstance(
							ObandApplication.getInstance()).sleepIndex == ObandApplication
							.getMode()) {
						if (ByteUtils.checkCrc(data)) {
							T3DeviceEvent vEvent = new T3DeviceEvent();
							vEvent.setType(22);
							vEvent.setSuccess(true);
							EventBus.getDefault().post(vEvent);
						}
					}
					// Any ack ends an in-progress transfer: with both counters at zero,
					// continuation packets are dropped until a new first packet arrives.
					manager.totalLength = 0;
					manager.receivedLength = 0;
				} else {
					// Each setting index on the GATT device singleton is compared with the mode
					// read above. Every index that matches posts its own success event, so two
					// indexes equal to the mode would post two events.
					AppLog.info(DataSyncManager.logTag,
							"check ack ok>>>>>>>>>>>>>>>>>>>>>>");
					// 设置成功
					// udata time
					if (ObandGattDevice.getInstance(
							ObandApplication.getInstance()).timeIndex == mode) {
						if (ByteUtils.checkCrc(data)) {
							T3DeviceEvent vEvent = new T3DeviceEvent();
							vEvent.setType(10);
							vEvent.setSuccess(true);
							EventBus.getDefault().post(vEvent);
						}
					}
					// update alarm
					if (ObandGattDevice.getInstance(
							ObandApplication.getInstance()).alarmIndex == mode) {
						if (ByteUtils.checkCrc(data)) {
							T3DeviceEvent vEvent = new T3DeviceEvent();
							vEvent.setType(11);
							vEvent.setSuccess(true);
							EventBus.getDefault().post(vEvent);
						}
					}

					// update message
					if (ObandGattDevice.getInstance(
							ObandApplication.getInstance()).messageIndex == mode) {
						if (ByteUtils.checkCrc(data)) {
							T3DeviceEvent vEvent = new T3DeviceEvent();
							vEvent.setType(12);
							vEvent.setSuccess(true);
							EventBus.getDefault().post(vEvent);
						}
					}

					// update target
					if (ObandGattDevice.getInstance(
							ObandApplication.getInstance()).sportTargetIndex == mode) {
						if (ByteUtils.checkCrc(data)) {
							T3DeviceEvent vEvent = new T3DeviceEvent();
							vEvent.setType(13);
							vEvent.setSuccess(true);
							EventBus.getDefault().post(vEvent);
						}
					}

					// update user info
					if (ObandGattDevice.getInstance(
							ObandApplication.getInstance()).userInfoIndex == mode) {
						if (ByteUtils.checkCrc(data)) {
							T3DeviceEvent vEvent = new T3DeviceEvent();
							vEvent.setType(14);
							vEvent.setSuccess(true);
							EventBus.getDefault().post(vEvent);
						}
					}

					// update sync
					if (ObandGattDevice.getInstance(
							ObandApplication.getInstance()).syncIndex == mode) {
						if (ByteUtils.checkCrc(data)) {
							T3DeviceEvent vEvent = new T3DeviceEvent();
							vEvent.setType(15);
							vEvent.setSuccess(true);
							EventBus.getDefault().post(vEvent);
						}
					}

					// update sedentary
					if (ObandGattDevice.getInstance(
							ObandApplication.getInstance()).sedentaryIndex == mode) {
						if (ByteUtils.checkCrc(data)) {
							T3DeviceEvent vEvent = new T3DeviceEvent();
							vEvent.setType(21);
							vEvent.setSuccess(true);
							EventBus.getDefault().post(vEvent);
						}
					}
					// update sleep
					if (ObandGattDevice.getInstance(
							ObandApplication.getInstance()).sleepIndex == mode) {
						if (ByteUtils.checkCrc(data)) {
							T3DeviceEvent vEvent = new T3DeviceEvent();
							vEvent.setType(22);
							vEvent.setSuccess(true);
							EventBus.getDefault().post(vEvent);
						}
					}
					// As in the CRC failure branch, this discards any partly received payload.
					manager.totalLength = 0;
					manager.receivedLength = 0;
				}
			} else {

				// A first packet is a header: bytes 2-3 hold the big-endian payload length, bytes
				// 4-5 the payload checksum, and bytes 6-7 the value later written into the
				// returned ack.
				if (ByteUtils.isFirstPacket(data)) {
					AppLog.info(DataSyncManager.logTag,
							"check l2 first data ok>>>>>>>>>>>>");
					// A header shorter than 8 bytes aborts the transfer instead of reading past
					// its end.
					if (data.length < 8) {
						manager.totalLength = 0;
						manager.receivedLength = 0;
						return;
					}
					byte[] totalLen = new byte[2];
					System.arraycopy(data, 2, totalLen, 0, 2);
					// Read as a signed short, so bytes 0x01 0x2C give 300. Anything from 0x80 0x00
					// up comes out negative and is clamped to 0 below, and every continuation
					// packet is then rejected.
					manager.totalLength = (short) ((totalLen[0] & 0xFF) << 8 | (totalLen[1] & 0xFF));
					if (manager.totalLength < 0) {
						manager.totalLength = 0;
					}
					byte[] crc16Checks = new byte[2];
					System.arraycopy(data, 4, crc16Checks, 0, 2);
					// Kept as a hex string because completion compares it by string equality with
					// the result of DigestUtil.checksum, so both must render hex the same way.
					manager.expectedCrc = HexUtils.toHexString(crc16Checks);
					// A fresh buffer of exactly totalLength bytes replaces any earlier one.
					manager.payload = new byte[manager.totalLength];
					// copy ack check
					manager.ackCheck = new byte[2];
					System.arraycopy(data, 6, manager.ackCheck, 0,
							manager.ackCheck.length);
				} else {
					// 其它的数据
					if (manager.totalLength <= 0
							|| manager.payload == null
							|| manager.receivedLength + data.length > manager.totalLength
							|| manager.receivedLength + data.length > manager.payload.length) {
						// Reached when no header has set up a transfer, after a reset, or when the
						// packet would run past the declared length or the buffer. The packet is
						// dropped and the counters are zeroed.
						manager.totalLength = 0;
						manager.receivedLength = 0;
					} else {
						// Continuation packets are appended whole at receivedLength; a 300-byte
						// payload sent in 20-byte packets completes on the fifteenth.
						System.arraycopy(data, 0, manager.payload,
								manager.receivedLength, data.length);
						manager.receivedLength += data.length;
						if (manager.receivedLength == manager.totalLength) {
							// Counters are cleared before the checksum, so a mismatch leaves no
							// half transfer behind. The payload array itself stays until the next
							// header replaces it.
							manager.totalLength = 0;
							manager.receivedLength = 0;
							String crc = DigestUtil.checksum(manager.payload);// 转换为string.和验证
							// Only a matching checksum leads to an ack and a parse; a mismatch
							// drops the payload without any event.
							if (!TextUtils.isEmpty(crc)
									&& crc.equals(manager.expectedCrc)) {
								// The reply reuses the last ack received, overwriting its final
								// two bytes with the header's ack check, so that stored array is
								// changed in place and must be at least two bytes long. With no
								// ack seen yet, nothing is sent but the payload is still parsed.
								if (manager.lastAck != null) {
									// the last two bytes of the ack carry the ack check
									System.arraycopy(manager.ackCheck, 0, manager.lastAck, manager.lastAck.length - 2, 2);

									ObandGattDevice
											.getInstance(null).sendAck(
													manager.lastAck);
									AppLog.info(DataSyncManager.logTag,
											"send ack>>>>>>>>>>>>>>>>>>>");
									DebugLog.log("returnAck:" + HexUtils.toHexString(manager.lastAck));
								}
								if (manager.payload != null) {
									byte[] payLoad = manager.payload;// 解析payLoad
									// Layout used below: byte 0 selects the target, byte 2 the
									// parameter, and the bytes from 5 on depend on both. Payloads
									// shorter than 5 bytes are ignored.
									if (payLoad != null && payLoad.length >= 5) {
										int targetID = ByteUtils
												.toInt(new byte[] { payLoad[0] });
										int paramCode = ByteUtils
												.toInt(new byte[] { payLoad[2] });
										byte[] mValueBytes = new byte[] {
												payLoad[3], payLoad[4] };
										switch (targetID) {
										// Alarm reply: bytes 5 and 6 are posted unchanged as the
										// event's value and extra.
										case 1:
											if (paramCode == ObandO2Device.TYPE_ALARM
													&& payLoad.length >= 7) {
												byte[] alarms = new byte[2];
												System.arraycopy(payLoad, 5,
														alarms, 0,
														alarms.length);
												// 取两个byte
												T3DeviceEvent event = new T3DeviceEvent();
												event.setType(23);
												event.setValue(alarms[0]);
												event.setExtra(alarms[1]);
												EventBus.getDefault().post(
														event);
											}
											break;
										case 3:
											// Both setting replies need byte 5, the value the
											// device reports.
											if (payLoad.length < 6) {
												break;
											}
											int settingValue = ByteUtils
													.toInt(new byte[] { payLoad[5] });
											if (paramCode == ObandO2Device.TYPE_SLEEP) {

													T3DeviceEvent event = new T3DeviceEvent();
													event.setType(8);
													// lastCommand was set from this message's what at
													// the top of handleMessage. It falls back to the
													// device's byte 5 only when that what was -1.
													if (manager.lastCommand != -1) {
														event
																.setValue(manager.lastCommand);
													} else {
														event
																.setValue(settingValue);
													}

													
													EventBus.getDefault()
															.post(event);
											}
											// Checked independently of the sleep case above; byte
											// 5 is passed through unchanged as the value.
											if (paramCode == ObandO2Device.LEVEL_HIGH) {
												T3DeviceEvent event = new T3DeviceEvent();
												event.setType(9);
												event.setValue(settingValue);
												EventBus.getDefault().post(
														event);
											}
											break;
										case 5:
											// Parameter 7 posts an event and empties all three
											// item lists held by the manager.
											if (paramCode == 7) {
												T3DeviceEvent event = new T3DeviceEvent();
												event.setType(16);
												EventBus.getDefault().post(
														event);
												new DatabaseManager(ObandApplication.getInstance());
												manager.sleepItems.clear();
												manager.pendingSleepItems.clear();
												manager.pendingSportItems.clear();
											}
											if (paramCode == 8) {
												T3DeviceEvent event = new T3DeviceEvent();
												event.setType(17);
												event.setExtra(0);
												EventBus.getDefault().post(
														event);
												// Drops the open sleep item without storing it, so
												// the next reading with a usable status opens a new
												// one.
												manager.currentSleep = null;
											}
											// Sleep record: bytes 5-6 hold a packed date, bytes
											// 7-8 the item count, then 4-byte items from byte 9.
											// The count is posted as the event value before any
											// item is stored.
											if (paramCode == 3 && payLoad.length >= 9) {
												T3DeviceEvent event = new T3DeviceEvent();
												byte[] mSportLengh = new byte[2];
												System.arraycopy(payLoad, 7,
														mSportLengh, 0,
														mSportLengh.length);
												event.setValue((mSportLengh[0] & 0x000000FF) << 8
														| (mSportLengh[1] & 0x000000FF));
												event.setType(18);

												EventBus.getDefault().post(
														event);
												DebugLog.log("sleep:" + HexUtils.toHexString(payLoad));
												byte[] monthAndDayBytes = new byte[2];
												System.arraycopy(payLoad, 5,
														monthAndDayBytes, 0,
														monthAndDayBytes.length);

												// Day is in bits 0-4, month in bits 5-8, and year
												// minus 2000 in bits 9-14, with bit 15 unused;
												// 0x00CA has day field 10 and month field 6.
												int dateValues = (monthAndDayBytes[0] & 0x000000FF) << 8
														| (monthAndDayBytes[1] & 0x000000FF);

												int dayValues = dateValues & 0x1F;
												int monthValues = dateValues >> 5 & 0x0F;

												// from byte[7] byte[8]
												byte[] leghthAndDayBytes = new byte[2];
												System.arraycopy(payLoad, 7,
														leghthAndDayBytes, 0,
														leghthAndDayBytes.length);

												int itemCount = (leghthAndDayBytes[0] & 0x000000FF) << 8
														| (leghthAndDayBytes[1] & 0x000000FF);

												DatabaseManager db = new DatabaseManager(
														ObandApplication
																.getInstance());

												String userID = PrefUtils.getString(
														ObandApplication
																.getInstance(),
														"currentuserid");

												int yearValues = 2000 + (dateValues >> 9 & 0x3F);

												// Stops at the declared count or where the next
												// 4-byte item would pass the end of the payload,
												// whichever comes first; a 21-byte payload holds at
												// most 3 items.
												for (int vIndex = 0; vIndex < itemCount
														&& 4 * vIndex + 9 + 4 <= payLoad.length; vIndex++) {

													byte[] itemBytes = new byte[4];

													System.arraycopy(payLoad,
															4 * vIndex + 9,
															itemBytes, 0,
															itemBytes.length);
													//get timeStamp 
													byte[] vhourTimeStampBytes = new byte[2];
													System.arraycopy(
															itemBytes,
															0,
															vhourTimeStampBytes,
															0,
															vhourTimeStampBytes.length);
													// Minutes from midnight of the header date. Values
													// of 1440 and up fall on later days: 1500 is day 1,
													// minute 60.
													int vhourTimeStamp = (vhourTimeStampBytes[0] & 0x000000FF) << 8
															| (vhourTimeStampBytes[1] & 0x000000FF);
															byte[] vhourTypeBytes = new byte[2];
													System.arraycopy(itemBytes,
															2, vhourTypeBytes, 0,
															vhourTypeBytes.length);
													int vHourType = (vhourTypeBytes[0] & 0x000000FF) << 8
															| (vhourTypeBytes[1] & 0x000000FF);
													
													AppLog.debug(DataSyncManager.logTag, "minute:"+vhourTimeStamp+"status:"+vHourType);
													DebugLog.log("sleep_item"+yearValues+"-"+monthValues+"-"+dayValues+">>" + (vhourTimeStamp)+" status:"+vHourType);

													// map the device status to the stored sleep value
													switch (vHourType) {
													case 1:
														vHourType = 0;
													  break;
		
													case 2:
														vHourType = 1;
													  break;
		
													case 3:
														// Status 3 becomes -1, which does not open an item
														// when none is running. Statuses outside 1-3 pass
														// through unchanged.
														vHourType = -1;
													  break;
													  
													}
													
													SleepDate vCurrentDate = null;

													// The open item lives in the manager and persists
													// across readings and payloads. With none open, a
													// reading opens one on its own day, with start at
													// offset mod 1440 and end at the raw offset: 1500
													// opens on day 1 at minute 60 with end 1500.
													if (vHourType != -1 && manager.currentSleep == null) {
														if (0 < (vhourTimeStamp / 1440)) {

															vCurrentDate = manager.addDays(yearValues, monthValues, dayValues, vhourTimeStamp / 1440);
															manager.currentSleep = DataSyncManager.buildSleepItem(vCurrentDate.year,vCurrentDate.month, vCurrentDate.day, vhourTimeStamp % 1440, vhourTimeStamp, vHourType, userID);
														} else {
															manager.currentSleep = DataSyncManager.buildSleepItem(yearValues, monthValues, dayValues, vhourTimeStamp % 1440, vhourTimeStamp, vHourType, userID);
														}
													}
													// While an item is open, its end minutes hold the
													// raw offset of its latest reading, and the gap and
													// day tests below measure from that.
													if (manager.currentSleep !=null) {
														// Offsets up to 1440 take the path at the bottom,
														// which stores a row only when the status changes.
														// Beyond 1440, every reading stores at least one
														// row.
														if (vhourTimeStamp-1440>0) {
														  //判断是否为一整天的数据，
															if (((vhourTimeStamp-manager.currentSleep.getEndMinutes())/1440) > 0) {
																// split the running item into one item per day
																for (int j = manager.currentSleep.getEndMinutes() / 1440 + 1; j <= (vhourTimeStamp/1440); j++) {
																	// Full day or more since the item's raw end; j
																	// counts days from the header date, from the day
																	// after the item's own day. Example: item
																	// opened at 100, next reading 3000: rows for day 0
																	// ending at 1440, day 1 from 0 to 1440, then day 2
																	// from 0 to 120.
																	manager.currentSleep.setEndMinutes(1440);
																	db.insertSleepItem(manager.currentSleep);
																	vCurrentDate = manager.addDays(yearValues,
																			monthValues,
																			dayValues,
																			j);
																	manager.currentSleep = DataSyncManager.buildSleepItem(
																			vCurrentDate.year,
																			vCurrentDate.month,
																			vCurrentDate.day,
																			0,
																			0,
																			manager.currentSleep
																			.getSleepValue(),
																	userID);
																}
																// After the loop the item sits on the reading's own
																// day. It is closed at the reading's minute of that
																// day, 120 in the example above.
																manager.currentSleep.setEndMinutes(vhourTimeStamp%1440);
																db.insertSleepItem(manager.currentSleep);
																// The day-2 item stays open with the old status from
																// 120, its end reset to the raw offset so the next gap
																// check measures from it.
																manager.currentSleep.setStartMinutes(vhourTimeStamp%1440);
																manager.currentSleep.setEndMinutes(vhourTimeStamp);
															}else if (((vhourTimeStamp/1440) - (manager.currentSleep .getEndMinutes()/1440))>0) {

																// Crossed into the next day but less than a full day
																// later: opened at 1400, reading at 1500 gives a row
																// 1400-1440 on day 0, a row 0-60 on day 1 with the
																// old status, then a new item at 60 with the new
																// status.
																manager.currentSleep.setEndMinutes(1440);

																db.insertSleepItem(manager.currentSleep);
																vCurrentDate = manager.addDays(yearValues,
																		monthValues,
																		dayValues,
																		vhourTimeStamp / 1440);

																db.insertSleepItem(DataSyncManager.buildSleepItem(
																		vCurrentDate.year,
																		vCurrentDate.month,
																		vCurrentDate.day,
																		0,
																		vhourTimeStamp % 1440,
																		manager.currentSleep
																				.getSleepValue(),
																		userID));
																// The new item gets the new status and, like every
																// open item, keeps the raw offset as its end.
																manager.currentSleep = DataSyncManager.buildSleepItem(vCurrentDate.year, vCurrentDate.month, vCurrentDate.day, vhourTimeStamp % 1440, vhourTimeStamp, vHourType, userID);
											
															} else {
																// Same day as the item's latest reading: the item is
																// closed at this minute and stored, then a new item
																// opens here with the new status, even when the
																// status is unchanged.
																manager.currentSleep.setEndMinutes(vhourTimeStamp%1440);
																db.insertSleepItem(manager.currentSleep);
																vCurrentDate = manager.addDays(yearValues,
																		monthValues,
																		dayValues,
																		vhourTimeStamp / 1440);
																manager.currentSleep = DataSyncManager.buildSleepItem(vCurrentDate.year, vCurrentDate.month, vCurrentDate.day, vhourTimeStamp % 1440, vhourTimeStamp, vHourType, userID);
															   
															}

														} else {
															// Within the first 1440 minutes, a reading closes
															// the item only when its status differs, and the
															// replacement opens at this minute.
															if (vHourType !=manager.currentSleep.getSleepValue()) {
																manager.currentSleep.setEndMinutes(vhourTimeStamp%1440);
																db.insertSleepItem(manager.currentSleep);
																vCurrentDate = manager.addDays(yearValues,
																		monthValues,
																		dayValues,
																		vhourTimeStamp / 1440);
																manager.currentSleep = DataSyncManager.buildSleepItem(vCurrentDate.year, vCurrentDate.month, vCurrentDate.day, vhourTimeStamp % 1440, vhourTimeStamp, vHourType, userID);
															}
														}
													
													}
												}
											}
											// Sport record: the count in bytes 7-8 is posted, then
											// DataSyncManager.parseSportData decodes and stores
											// the items.
											if (paramCode == 2 && payLoad.length >= 9) {
												T3DeviceEvent event = new T3DeviceEvent();
												event.setType(19);
												byte[] mSportLengh = new byte[2];
												System.arraycopy(payLoad, 7,
														mSportLengh, 0,
														mSportLengh.length);
												event.setValue((mSportLengh[0] & 0x000000FF) << 8
														| (mSportLengh[1] & 0x000000FF));
												EventBus.getDefault().post(
														event);
												manager.parseSportData(payLoad);
											}

											// Today's totals: bytes 5-8 a packed time word, bytes
											// 9-12 the step count, bytes 13-16 the calories. A copy that would run off a
											// short payload throws before copying, leaving that
											// array at zero.
											if (paramCode == 12) {
												byte[] timeBytes = new byte[4];
												byte[] stepcountBytes = new byte[4];
												byte[] calolyBytes = new byte[4];
												try {
													System.arraycopy(payLoad, 5,
															timeBytes, 0,
															timeBytes.length);
													System.arraycopy(payLoad,
															(timeBytes.length + 5),
															stepcountBytes, 0,
															stepcountBytes.length);
													System.arraycopy(payLoad, 13,
															calolyBytes, 0,
															calolyBytes.length);

												} catch (Exception e) {
													AppLog.error(
															DataSyncManager.logTag,
															"");
												}

												// Year minus 2000 sits in bits 26-31, month in bits
												// 22-25, and day in bits 17-21; the lower bits are
												// not read.
												int timeStamp = (timeBytes[0] & 0x000000FF) << 24
														| (timeBytes[1] & 0x000000FF) << 16
														| (timeBytes[2] & 0x000000FF) << 8
														| (timeBytes[3] & 0x000000FF);
												// int shifts by 56, 48 and 40 wrap around to 24, 16 and 8
												int stepCountValues = (stepcountBytes[0] & 0x000000FF) << 56
														| (stepcountBytes[1] & 0x000000FF) << 48
														| (stepcountBytes[2] & 0x000000FF) << 40
														| (stepcountBytes[3] & 0x000000FF);
												int calorieValues = (calolyBytes[0] & 0x000000FF) << 24
														| (calolyBytes[1] & 0x000000FF) << 16
														| (calolyBytes[2] & 0x000000FF) << 8
														| (calolyBytes[3] & 0x000000FF);

												// Today's date comes from the phone's clock in its
												// default time zone, with the year reduced by 2000
												// to match the packed field.
												Calendar myCalendar = Calendar
														.getInstance();
												myCalendar.setTime(new Date());

												int year = myCalendar
														.get(Calendar.YEAR) - 2000;
												byte month = (byte) (1 + myCalendar
														.get(Calendar.MONTH));
												byte day = (byte) myCalendar
														.get(Calendar.DAY_OF_MONTH);

												// compare timeStamp;
												T3DeviceEvent event = new T3DeviceEvent();
												// Totals are reported only when the record is for
												// today. A record for another day still posts a
												// type-20 event, but with value and extra left
												// unset.
												if ((year == ((timeStamp >> 26) & 0x3f))
														&& (month == ((timeStamp >> 22) & 0x0f))
														&& (day == ((timeStamp >> 17) & 0x1f))) {
													event.setValue(stepCountValues);
													event.setExtra(calorieValues);
												}
												event.setType(20);
												EventBus.getDefault().post(
														event);
											}
											break;
										default:
											break;
										}
									}
								}

							}

						}
					}
				}
			}
		}
	}
}
