/*
 * Drives one BleObandDevice's connection from Android GATT callbacks. It writes straight into that
 * object's fields and into static BleObandDevice state such as gatt, readCharacteristic,
 * writeCharacteristic and batteryCharUuid. A connect starts service discovery.
 * onServicesDiscovered resolves services and characteristics and may write the first descriptor,
 * and onDescriptorWrite chains the remaining descriptor writes through startType. Replies on the
 * command characteristic then drive onCharacteristicChanged, which picks the next setting to send,
 * starts and finishes data syncs, and advances the shared CommandQueue. Failures go out through
 * the callback's onError or as EventBus DeviceEvents followed by handleDisconnect.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melvetia.context.AppLog;
import com.melvetia.event.DeviceEvent;
import com.melvetia.event.SyncEvent;
import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.UUID;

/**
 * Keeps no state of its own beyond the connection; every handler reads and writes that object's
 * fields directly.
 */
final class BleGattCallback extends BluetoothGattCallback {
	/**
	 * Package-visible so ConnectTimeoutTask can reach the connection through this callback.
	 */
	final BleObandDevice connection;

	BleGattCallback(BleObandDevice connection) {
		this.connection = connection;
	}

	/**
	 * Routes by characteristic. Packets on the data characteristic go to handleDataPacket. Values
	 * on the command characteristic are turned into a hex string and matched against fixed reply
	 * strings, each choosing what to send next. Values on any other characteristic are ignored.
	 */
	public final void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		// dataCharUuid and commandCharUuid hold the full UUID strings found under ffd2 and ffd1 in
		// onServicesDiscovered. UUID.fromString needs them set, so this relies on discovery having
		// run.
		if(characteristic.getUuid().equals(UUID.fromString(connection.dataCharUuid))){
			BleObandDevice.handleDataPacket(connection, characteristic);
			return;
		}			
		else if (characteristic.getUuid().equals(
				UUID.fromString(connection.commandCharUuid))) {
			byte[] data = characteristic.getValue();
			// Every reply is compared by exact equality except the 8600f601 one, which uses
			// contains because that reply carries further bytes read below.
			String dataStr = HexUtils.toHexString(data);
				AppLog.info("dev_log", "bytetohex=======" + dataStr +"data:" + data);
			// A value that hex-encodes to an empty string is dropped here, so it neither sends a
			// command nor advances the CommandQueue.
			if (!TextUtils.isEmpty(dataStr)) {
				if ("8600f101".equals(dataStr)) {
					connection.sendCancelCommand();
				} else if ("8600fa01".equals(dataStr)) {
					// The preference flag takes priority: while it is true this reply is only
					// logged and the chain stops. Otherwise the first setting present on
					// activeDevice is sent, sport reminders before sleep settings, with user info
					// as the fallback.
					if (PrefUtils.getBoolean(connection.alarmPrefContext,
							"isSettingAlarmClock")) {
						AppLog.info("ALARMRESPOND", "1");
					} else if (BleObandDevice.activeDevice != null
							&& BleObandDevice.activeDevice.getSportRemindItems() != null) {
						connection.sendSportRemind();
					} else if (BleObandDevice.activeDevice != null
							&& BleObandDevice.activeDevice.getSleepSetting() != null) {
						connection.sendSleepSetting();
					} else {
						connection.sendUserInfo();
					}
				} else if ("8600fd01".equals(dataStr)) {
					// Same fallback as above without the sport reminder step: sleep settings if
					// activeDevice has them, else user info.
					if (BleObandDevice.activeDevice != null && BleObandDevice.activeDevice.getSleepSetting() != null) {
						connection.sendSleepSetting();
					} else {
						connection.sendUserInfo();
					}
				} else if ("8600fc01".equals(dataStr)) {
					connection.sendUserInfo();
				} else if ("8600f706".equals(dataStr)) {
					AppLog.info(BleObandDevice.LOG_TAG, "onCharacteristicChanged  NODATA");
					// resetState runs only when a callback is registered; with no callback the
					// connection keeps its state and nobody is told the sync ended.
					if (connection.getCallback() != null) {
						connection.resetState();
						connection.getCallback().onDataSynced();
					}
				} else if ("8600f701".equals(dataStr)) {
					AppLog.info(BleObandDevice.LOG_TAG, "onCharacteristicChanged  DATAFINISH");
					// Post-processes the packets gathered since the 8600f601 reply cleared the
					// buffers; the three steps run in this fixed order before the listener is
					// told.
					connection.splitPackets();
					connection.parseSleepPackets();
					connection.splitCrossMidnightSleep();
					if (connection.getCallback() != null) {
						connection.resetState();
						connection.getCallback().onDataSynced();
					}
					// Runs whether or not a callback is set, publishing activeDevice as the app's
					// connected device.
					ObandApplication.connectedDevice = BleObandDevice.activeDevice;
				} else if (dataStr.contains("8600f601")) {
					// The reply must hold at least six bytes; bytes 4 and 5 are combined by
					// ByteUtils.toInt into the expected record length.
					byte[] reclengthbyte = { data[4], data[5]};
					connection.expectedLength = ByteUtils.toInt(reclengthbyte);
					// The items' times count back from now over this length.
					connection.sampleCount = connection.expectedLength;
					int reclength = connection.expectedLength;
					AppLog.info("dev_log",
							"total length:" + connection.expectedLength);
					// Each buffer that exists is cleared, so packets from an earlier sync cannot
					// mix into the new one.
					if (connection.rawPackets != null) {
						connection.rawPackets.clear();
					}
					if (connection.packetBuffer != null) {
						connection.packetBuffer.clear();
					}
					if (connection.receivedBytes != null) {
						connection.receivedBytes.clear();
					}
					if (connection.validPackets != null) {
						connection.validPackets.clear();
					}
					// Marks the coming transfer as a full sync in mode 0 and only then sends the
					// stop command; incoming packets arrive through the data-characteristic branch
					// above.
					BleObandDevice.setFullSync(connection, true);
					BleObandDevice.setSyncMode(connection, 0);
					connection.sendStopCommand();
				} else if ("8600f801".equals(dataStr)) {
					connection.sendInCallNotice();
				} else if ("8600f901".equals(dataStr)) {
					// The listener hears onDisconnected before the queue is advanced; the 8600e401
					// branch does these two in the reverse order.
					if (connection.getCallback() != null) {
						connection.getCallback().onDisconnected();
					} 
					// poll drops the request at the head of the queue. The sleep happens while
					// this thread holds the queue's monitor, so the thread woken by notify cannot
					// resume until the block exits; notify wakes at most one waiter.
					synchronized (CommandQueue.getInstance().requestQueue) {
						AppLog.debug("dev_log", "notity" );
						CommandQueue.getInstance().requestQueue.poll();
						// 等待500ms再唤醒
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						CommandQueue.getInstance().requestQueue.notify();
					}
				} else if ("8600e301".equals(dataStr)) {
					// peek leaves the request at the head, so it stays queued until a later
					// 8600e401 reply or the fallback branch polls it. Only a request with
					// non-empty content sends its text.
					ObandRequest request = (ObandRequest) CommandQueue.getInstance().getRequestQueue().peek();
					if(null != request) {
						if(!TextUtils.isEmpty(request.getContent())) {
							String str= request.getContent();
							AppLog.debug("dev_log", "write stpe1" + str);
							connection.sendMessageText(str);
						}
					} 
				} else if ("8600e401".equals(dataStr)) {
					synchronized (CommandQueue.getInstance().requestQueue) {
						AppLog.debug("dev_log", "notity" );
						CommandQueue.getInstance().requestQueue.poll();
						// 等待500ms再唤醒
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						CommandQueue.getInstance().requestQueue.notify();
					}
					if (connection.getCallback() != null) {
						connection.getCallback().onDisconnected();
					}
				} else if ("8600fe01".equals(dataStr)) {
					// Longest chain: alarms first, then sport reminders, then sleep settings, then
					// user info, taking the first one that activeDevice has set.
					if (BleObandDevice.activeDevice != null
							&& BleObandDevice.activeDevice.getAlarmClocks() != null) {
						connection.sendAlarms();
					} else if (BleObandDevice.activeDevice != null
							&& BleObandDevice.activeDevice.getSportRemindItems() != null) {
						connection.sendSportRemind();
					} else if (BleObandDevice.activeDevice != null
							&& BleObandDevice.activeDevice.getSleepSetting() != null) {
						connection.sendSleepSetting();
					}else {
						connection.sendUserInfo();
					}
				} else {
					// Any unrecognised reply drops the head request and wakes one waiter at once,
					// with no 500 ms delay.
					AppLog.debug("dev_log", "写入失败:" + dataStr);
					synchronized (CommandQueue.getInstance().requestQueue) {
						CommandQueue.getInstance().requestQueue.poll();
						CommandQueue.getInstance().requestQueue.notify();
					}
				}
			}
		}

	}

	/**
	 * Tells battery reads from version reads by comparing against notifyCharacteristic; any other
	 * characteristic is treated as the version text.
	 */
	public final void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		AppLog.info(BleObandDevice.LOG_TAG, "onCharacteristicRead,status:" + status);
		if (connection.notifyCharacteristic.getUuid() == characteristic.getUuid()) {
			byte [] data = characteristic.getValue();
			if(data != null && data.length > 0) {
				SyncEvent event = new SyncEvent();
				event.setType(13);
				// data[0] is a signed byte, so the posted value equals that byte: 0x64 gives 100
				// and 0xC8 gives -56.
				event.setValue(Integer.parseInt(data[0]+""));
				EventBus.getDefault().post(event);
			}
		} else {
			byte [] data = characteristic.getValue();
			// The value must be decimal text, e.g. "117" becomes 117.0; other text makes
			// parseDouble throw, and nothing below runs.
			double version = Double.parseDouble(new String(data));
			// The version is stored as the text of the double, so "117" is saved as "117.0".
			connection.requestNotify();
			PrefUtils.putString(BleObandDevice.prefContext, "hardware_t2_version", version+"");
			// Only an OTA action branches on the version. For example, 117.0 meets the threshold
			// and reports onDataSynced, while 116.0 sends the OTA start command and then reports
			// onDisconnected.
			if(connection.action.equals(ObandDevice.Action.OTA)){
				if(117 <= version) {//升级固件版本为117或以上
					if (connection.getCallback() != null) {
						connection.getCallback().onDataSynced();
					}
				}else {//升级固件版本为117以下
					connection.sendOtaStart();
					if (connection.getCallback() != null) {
						connection.getCallback().onDisconnected();
					}
				}
			}
		}
	}

	public final void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicWrite(gatt, characteristic, status);
		AppLog.info(BleObandDevice.LOG_TAG, "onCharacteristicWrite,status:" + status);
		if (connection.action.equals(ObandDevice.Action.SyncData)
				|| connection.action.equals(ObandDevice.Action.Incall)
				|| connection.action.equals(ObandDevice.Action.FindPhone)) {
			
		}
	}

	/**
	 * Stores the gatt in the shared static field first, then acts on newState; a final check on
	 * status runs after both state branches.
	 */
	public final void onConnectionStateChange(final BluetoothGatt gatt,
			final int status, final int newState) {
		super.onConnectionStateChange(gatt, status, newState);
		AppLog.debug(
				BleObandDevice.LOG_TAG,
				"onConnectionStateChange : gatt=" + gatt + ",  " + "newState="
						+ newState + " status:" + status);

			BleObandDevice.gatt = gatt;
			// Posts event 26 and tears down, then still falls through to the newState checks
			// below.
			if(BleObandDevice.gatt == null) {
				DeviceEvent event = new DeviceEvent();
				event.setType(26);
				EventBus.getDefault().post(event);
				connection.connected = false;
				BleObandDevice.handleDisconnect(connection);
			}
			// On connect, the event is posted and service discovery starts after a 50 ms pause on
			// this callback thread; onServicesDiscovered continues the setup.
			if (newState == BluetoothGatt.STATE_CONNECTED) {
				connection.connected = true;
				DeviceEvent ev = new DeviceEvent();
				ev.setType(27);
				EventBus.getDefault().post(ev);
				AppLog.debug(BleObandDevice.LOG_TAG, "Connected to GATT server.");
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				BleObandDevice.gatt.discoverServices();
				if (connection.getCallback() != null) {
					connection.getCallback();
				}
			} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
				// connected is set to true here; ConnectTimeoutTask clears it and wakes the
				// reconnect thread after 5 s.
				if(status == BluetoothGatt.GATT_FAILURE) {
					connection.connected = true;
					
					DeviceEvent event = new DeviceEvent();
					event.setType(3);
					EventBus.getDefault().post(event);
	                // The Handler targets the main looper, so the timeout task runs on the main
	                // thread.
	                final Handler  handler = new Handler(Looper.getMainLooper()); 
	                Runnable runnable=new ConnectTimeoutTask(this, handler); 
	                handler.postDelayed(runnable, 5000); 
				}else {
					connection.connected = false;
					DeviceEvent event = new DeviceEvent();
					event.setType(26);
					EventBus.getDefault().post(event);
					BleObandDevice.handleDisconnect(connection);
				}
			}
			// Checked after the newState branches for any status other than GATT_SUCCESS, whatever
			// newState was; GATT_FAILURE is one such status.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				connection.connected = false;
				DeviceEvent event = new DeviceEvent();
				event.setType(26);
				EventBus.getDefault().post(event);
				BleObandDevice.handleDisconnect(connection);

			}
	}
	
	public final void onDescriptorRead(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorRead(gatt, descriptor, status);
	}

	/**
	 * Advances the setup chain one step per successful descriptor write, each completion issuing
	 * the next write. DataUploadIndicateOn enables indication on the sensor characteristic,
	 * RealTimeDataNotificationOn enables notification on the control characteristic, and
	 * OtherAction ends the chain. A failed write only logs and leaves startType unchanged, so the
	 * chain stops there.
	 */
	public final void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		AppLog.info(BleObandDevice.LOG_TAG, "ondescriptorwruter : " + status);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			if (ObandDevice.StartType.DataUploadIndicateOn
					.equals((connection.startType))) {
				DescriptorWriter.enableIndication(gatt,
						connection.sensorCharacteristic);
				connection.startType = ObandDevice.StartType.RealTimeDataNotificationOn;
			} else if (ObandDevice.StartType.RealTimeDataNotificationOn
					.equals(connection.startType)) {
				DescriptorWriter.enableNotification(gatt,
						connection.controlCharacteristic);
				connection.startType = ObandDevice.StartType.OtherAction;
			} else if (ObandDevice.StartType.OtherAction
					.equals(connection.startType)) {
				// syncMode -1 calls handleConnected; any other mode posts event 25 instead.
				if (connection.syncMode == -1) {
					connection.handleConnected();
				} else {
					DeviceEvent event = new DeviceEvent();
					event.setType(25);
					EventBus.getDefault().post(event);
				}
			}
		} else {
			AppLog.info(BleObandDevice.LOG_TAG, "Callback: Error writing GATT Descriptor: "
					+ status);
		}
	}

	public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		super.onReadRemoteRssi(gatt, rssi, status);
	}

	public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
		super.onReliableWriteCompleted(gatt, status);
	}

	/**
	 * Lookups run in a fixed order. First comes the deviceInfoServiceUuid service, then a scan for
	 * versionCharUuid (2a26) and batteryCharUuid (2a19), then ffd1 to ffd3 from the
	 * commandServiceUuid service, then the characteristic lookups and the first descriptor write. A
	 * missing piece reports onError and returns before any descriptor write.
	 */
	public final void onServicesDiscovered(final BluetoothGatt gatt,
			final int status) {
		super.onServicesDiscovered(gatt, status);
		AppLog.info(BleObandDevice.LOG_TAG, "onServicesDiscovered :  status=" + status);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			// Both services are fetched up front; the device-info service is checked right away,
			// the command service only after the scan below.
			BluetoothGattService service = BleObandDevice.gatt.getService(UUID
					.fromString(BleObandDevice.commandServiceUuid));

			BluetoothGattService dataMessageService = BleObandDevice.gatt.getService(UUID
					.fromString(BleObandDevice.deviceInfoServiceUuid)); // 版本信息

			// reset and event 2 happen only when a callback is registered; the method returns
			// either way.
			if (dataMessageService == null) {
				if (connection.getCallback() != null) {
					connection.getCallback().onError(
							"SERVICE_NOT_FOUND",
							BleObandDevice.deviceInfoServiceUuid + " service not found.");
					connection.reset();
					DeviceEvent event = new DeviceEvent();
					event.setType(2);
					EventBus.getDefault().post(event);

				}

				return;
			}
			
	        // A service whose UUID text is empty aborts discovery with an onError that names the
	        // command service.
	        for(BluetoothGattService gattService:gatt.getServices()){
	        	if(!TextUtils.isEmpty(gattService.getUuid().toString())) {
			        	if(BleObandDevice.deviceInfoServiceUuid.toString().equals(
								gattService.getUuid().toString())) {
							// 版本信息
			                List<BluetoothGattCharacteristic> mGattCharacteristics =
			                		gattService.getCharacteristics();
			                if(null != mGattCharacteristics && mGattCharacteristics.size() > 0) {
			                	for(BluetoothGattCharacteristic characteristic:mGattCharacteristics){
			    					AppLog.info("dev_log", "characteristic:" + characteristic.getUuid());
			    					String uuid = characteristic.getUuid().toString();
			    					if(!TextUtils.isEmpty(uuid)) {
			    						String [] uuids = uuid.split("-");
				    					// Matches on the first dash-separated group, e.g.
				    					// "00002a26-0000-1000-8000-00805f9b34fb" gives "00002a26".
				    					// If several characteristics match, the last one wins.
				    					if(uuids[0].contains("2a26")) {//获取固件版本号
				    						this.connection.versionCharUuid = uuid;
				    						AppLog.debug("dev_log", "UUID_FIRMWARE_VERSION:"+characteristic.getValue());
				    					}
			    					}
			    				} 
			                }
						} else if (BleObandDevice.batteryServiceUuid.toString().equals(
								gattService.getUuid().toString())) {
							// 获取电量
							 List<BluetoothGattCharacteristic> mGattCharacteristics =
				                		gattService.getCharacteristics();
				                if(null != mGattCharacteristics && mGattCharacteristics.size() > 0) {
				                	for(BluetoothGattCharacteristic characteristic:mGattCharacteristics){
				    					String uuid = characteristic.getUuid().toString();
				    					if(!TextUtils.isEmpty(uuid)) {
				    						String [] uuids = uuid.split("-");
					    					if(uuids[0].contains("2a19")) {//获取电量
					    						// Stored in a static field and so shared by every
					    						// BleObandDevice, unlike versionCharUuid, which
					    						// belongs to the connection.
					    						BleObandDevice.batteryCharUuid = uuid;
					    						AppLog.debug("dev_log", "UUID_FIRMWARE_VERSION:"+characteristic.getValue());
					    					}
				    					}
				    				} 
				                }
						}
			        }else {
			        	AppLog.info(BleObandDevice.LOG_TAG, "on servicefound connect error");
			        	
						if (connection.getCallback() != null) {
							connection.getCallback()
									.onError(
											"SERVICE_NOT_FOUND",
											BleObandDevice.commandServiceUuid
													+ " service not found.");
						}

						return;
					}
	        }


			// By this point the scan above may already have set versionCharUuid and
			// batteryCharUuid, even though the method returns here.
			if (service == null) {
				if (connection.getCallback() != null) {
					AppLog.debug(BleObandDevice.LOG_TAG, "Disconnected from GATT server.");
					connection.getCallback().onError(
							"SERVICE_NOT_FOUND",
							BleObandDevice.commandServiceUuid + " service not found.");
				}

				return;
			}
			// Must run before the lookups below, which pass commandCharUuid, dataCharUuid and
			// controlCharUuid to UUID.fromString.
			for(BluetoothGattService gattService:gatt.getServices()){
	        	if(!TextUtils.isEmpty(gattService.getUuid().toString())) {
	        		if(BleObandDevice.commandServiceUuid.equals(gattService.getUuid().toString())) {
			        	List<BluetoothGattCharacteristic> mGattCharacteristics = gattService.getCharacteristics();
			        	if(null != mGattCharacteristics && mGattCharacteristics.size() > 0) {
				        	for(BluetoothGattCharacteristic characteristic:mGattCharacteristics){
				        		AppLog.info(BleObandDevice.LOG_TAG, "characteristic:" + characteristic.getUuid());
				        		String uuid = characteristic.getUuid().toString();
				        		if(!TextUtils.isEmpty(uuid)) {
				        			String [] uuids = uuid.split("-");
				        			// Uses the same first-group match: a group containing ffd1
				        			// sets commandCharUuid, ffd2 sets dataCharUuid and ffd3 sets
				        			// controlCharUuid, tested in that order for each
				        			// characteristic.
				        			if(uuids[0].contains("ffd1")) {
				        				connection.commandCharUuid = uuid;
				        			}else if (uuids[0].contains("ffd2")) {
				        				connection.dataCharUuid = uuid;
				        			}else if (uuids[0].contains("ffd3")) {
				        				connection.controlCharUuid = uuid;
									}
				        		}
				        	}
			        	}
	        		}
	        	}else {
	        		if(null != connection.getCallback()) {
						connection.getCallback()
								.onError(
										"SERVICE_NOT_FOUND",
										BleObandDevice.commandServiceUuid
												+ " service not found.");
					}
	        		return;
	        	}
	        }
			// Needs versionCharUuid set by the scan above or by an earlier discovery;
			// UUID.fromString throws on a null string.
			BleObandDevice.readCharacteristic = dataMessageService.getCharacteristic(UUID
					.fromString(connection.versionCharUuid)); // 读特征
			if (BleObandDevice.readCharacteristic == null) {
				if (connection.getCallback() != null) {
					connection.getCallback().onError(
							"CHRACTERISTIC_NOT_FOUND",
							connection.versionCharUuid + " characteristic  not found.");
				}
				return;
			}
			BleObandDevice.writeCharacteristic = service.getCharacteristic(UUID
					.fromString(connection.commandCharUuid));
			if (BleObandDevice.writeCharacteristic == null) {
				if (connection.getCallback() != null) {
					connection.getCallback().onError(
							"CHRACTERISTIC_NOT_FOUND",
							connection.commandCharUuid + " characteristic  not found.");
				}
				return;
			}

			connection.sensorCharacteristic = service
					.getCharacteristic(UUID.fromString(connection.dataCharUuid));
			if (connection.sensorCharacteristic == null) {
				if (connection.getCallback() != null) {
					connection.getCallback().onError(
							"CHRACTERISTIC_NOT_FOUND",
							connection.dataCharUuid + " characteristic  not found.");
				}
				return;
			}
			BluetoothGattService bondedService = BleObandDevice.gatt.getService(UUID
					.fromString(BleObandDevice.batteryServiceUuid));
			// onCharacteristicRead compares against this field to tell battery reads from version
			// reads.
			connection.notifyCharacteristic = bondedService
					.getCharacteristic(UUID.fromString(BleObandDevice.batteryCharUuid));
			connection.controlCharacteristic = service
			.getCharacteristic(UUID.fromString(connection.controlCharUuid));
			if (connection.controlCharacteristic == null) {
				if (connection.getCallback() != null) {
					connection.getCallback().onError(
							"CHRACTERISTIC_NOT_FOUND",
							connection.controlCharUuid + " characteristic  not found.");
				}
				return;
			}
			
			// start enable indicate of characteristic
			if (ObandDevice.StartType.InstructionIndicateOn
					.equals(connection.startType)) {
				AppLog.info(
						BleObandDevice.LOG_TAG,
						"open first startType>>>>>>>>>>>>>");
				// The descriptor chain starts only when startType is InstructionIndicateOn;
				// setting DataUploadIndicateOn lets the next onDescriptorWrite continue it.
				DescriptorWriter.enableIndication(gatt, BleObandDevice.writeCharacteristic);
				connection.startType = ObandDevice.StartType.DataUploadIndicateOn;
			}
		} else {
			// On discovery failure, events 2 and 26 are posted, connected is cleared and the
			// connection is torn down.
			DeviceEvent event = new DeviceEvent();
			event.setType(2);
			EventBus.getDefault().post(event);
			connection.connected = false;
			DeviceEvent ev = new DeviceEvent();
			ev.setType(26);
			EventBus.getDefault().post(ev);
			BleObandDevice.handleDisconnect(connection);
		}
		// Logged on the success and failure paths that reach the end, but not after the early
		// returns.
		AppLog.info(BleObandDevice.LOG_TAG, "on servicefound finish>>>>>>>>>>>>>");
	}
}
