/*
 * Drives the band session for the manager from GATT events. A connect triggers service discovery,
 * which maps characteristics to manager fields by UUID prefix and, from the InstructionIndicateOn
 * start type, begins a chain of descriptor writes. Each successful descriptor write advances
 * manager.startType by one step, and once it reaches OtherAction, onDescriptorWrite starts the
 * work for manager.action. Short replies on the command characteristic are matched as hex text to
 * pick the next write in the settings sequence (alarms, sport reminders, sleep setting, user) or
 * to finish a sync. A firmware-version read decides the OTA outcome, and most terminal paths
 * report through the manager's callback and call reset.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;

import com.melvetia.context.AppLog;
import com.melvetia.h.DeviceEvent;
import com.melvetia.utils.DebugLog;
import com.melvetia.utils.HexUtils;
import com.melvetia.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.UUID;

final class ObandGattCallback2 extends BluetoothGattCallback {
  final BleBandDevice manager;

  ObandGattCallback2(BleBandDevice manager) {
    this.manager = manager;
  }

  @Override
  public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt,
      BluetoothGattCharacteristic characteristic) {
    // The match uses the UUID strings that onServicesDiscovered stored on the manager, so it
    // assumes discovery has run. The ffd2-prefixed characteristic (contactNumber) carries data for
    // processNotifyData, while the ffd1-prefixed one (contactName) carries short replies that are
    // handled below.
    if (characteristic.getUuid().equals(UUID.fromString(manager.contactNumber))) {
      BleBandDevice.processNotifyData(manager, characteristic);
    } else if (characteristic.getUuid().equals(UUID.fromString(manager.contactName))) {
      byte[] datastring = characteristic.getValue();
      // Replies are compared as lowercase-free hex text against fixed literals. Every branch uses
      // exact equality except the 8600f601 branch, which uses contains because that reply carries
      // extra length bytes.
      String dataStr = HexUtils.toHexString(datastring);
      AppLog.info("band_log", "bytetohex=======" + dataStr + "data:" + datastring);

      if (!TextUtils.isEmpty(dataStr)) {
        if ("8600f101".equals(dataStr)) {
          manager.requestDataRefresh();
        } else if ("8600fa01".equals(dataStr)) {
          DebugLog.log("write alarm  success=====" + dataStr);
          // This is one step of the settings chain started in onDescriptorWrite. After this reply,
          // the next write goes to sport reminders if any exist, otherwise to the sleep setting if
          // one is set, otherwise to the user write.
          if (manager.getSportRemindItems() != null && manager.getSportRemindItems().size() > 0) {
            manager.writeSportRemind();
          } else if (manager.getSleepSetting() != null) {
            manager.writeSleepSetting();
          } else {
            manager.writeUserToDevice();
          }
        } else if ("8600fd01".equals(dataStr)) {
          DebugLog.log("write sportremind success===" + dataStr);
          // Sport reminders are done at this point, so the chain moves on to the sleep setting
          // when one is set and otherwise ends with the user write.
          if (manager.getSleepSetting() != null) {
            manager.writeSleepSetting();
          } else {
            manager.writeUserToDevice();
          }
        } else if ("8600fc01".equals(dataStr)) {
          DebugLog.log("write sleepsetting success===" + dataStr);
          manager.writeUserToDevice();
        } else if ("8600f706".equals(dataStr)) {
          // reset only runs when a callback is present, so without a callback the session state is
          // left as it is.
          if (manager.getCallback() != null) {
            manager.getCallback().onSuccess();
            manager.reset();
          }
        } else if ("8600f701".equals(dataStr)) {
          DebugLog.log("data send success===" + dataStr);
          // These three processing steps run in this order before success is reported. The
          // callback and reset are skipped when no callback is set.
          manager.extractValidItems();
          manager.processSyncData();
          manager.splitCrossMidnightSleep();
          if (manager.getCallback() != null) {
            manager.getCallback().onSuccess();
            manager.reset();
          }
        } else if (dataStr.contains("8600f601")) {
          // The sample count is read from bytes 4 and 5 of the reply. This assumes the reply
          // begins with 8600f601 and is at least six bytes long.
          byte[] totalLengthBytes = new byte[2];
          totalLengthBytes[0] = datastring[4];
          totalLengthBytes[1] = datastring[5];
          manager.sampleCount = ByteUtils.bytesToInt(totalLengthBytes);
          int dataLength = manager.sampleCount;
          DebugLog.log("datalengthdata====" + dataStr);
          DebugLog.log("datalength====" + dataLength);
          AppLog.info("band_log", "total length:" + manager.sampleCount);
          // The buffers of any earlier sync are emptied, and the sleep state and minute counter
          // are reset, before the new transfer is requested. The null checks let each list be
          // absent.
          if (manager.pendingPackets != null) manager.pendingPackets.clear();
          if (manager.sentPackets != null) manager.sentPackets.clear();
          if (manager.rawBytes != null) manager.rawBytes.clear();
          if (manager.validDataItems != null) manager.validDataItems.clear();
          BleBandDevice.setDeepSleep(manager, true);
          BleBandDevice.setElapsedMinutes(manager, 0);
          manager.requestDataSync();
        } else if ("8600f801".equals(dataStr)) {
          DebugLog.log("incallcontactrespond success====" + dataStr);
          manager.writeInCallNotice();
        } else if ("8600f901".equals(dataStr)) {
          DebugLog.log("incallNOrespond success====" + dataStr);
          // reset runs here whether or not a callback is set. In the 8600e401 branch below, reset
          // only runs when a callback exists.
          manager.reset();
          if (manager.getCallback() != null) {
            manager.getCallback().onFailure();
          }
        } else if ("8600e301".equals(dataStr)) {
          DebugLog.log("smsincontactrespond success====" + dataStr);
          manager.writeNotificationText();
        } else if ("8600e401".equals(dataStr)) {
          DebugLog.log("smsinNOrespond success====" + dataStr);
          if (manager.getCallback() != null) {
            manager.reset();
            manager.getCallback().onFailure();
          }
        }
      }
    }
  }

  @Override
  public final void onCharacteristicRead(BluetoothGatt bluetoothGatt,
      BluetoothGattCharacteristic characteristic, int status) {
    AppLog.info(BleBandDevice.LOG_TAG, "onCharacteristicRead,status:" + status);
    byte[] value = characteristic.getValue();
    DebugLog.log("versionstring===" + HexUtils.toHexString(value));
    // The value is read as decimal text, e.g. the bytes of "116" give 116.0, saved as "116.0".
    // A failed read (no value) or text that is not a number ends an OTA check with an error.
    double version;
    try {
      version = Double.parseDouble(new String(value));
    } catch (RuntimeException e) {
      if (manager.action.equals(ObandDevice.Action.OTA) && manager.getCallback() != null) {
        manager.getCallback().onError("VERSION_NOT_READ", "firmware version not read, status " + status);
      }
      return;
    }
    // The parsed version is saved even when the action is not OTA.
    PrefUtils.putString(BleBandDevice.PREFNAME, "hardware_t2_version", "" + version);

    if (manager.action.equals(ObandDevice.Action.OTA)) {
      DebugLog.log("version====" + version);
      // The version is compared against 117. For example, 117.0 or more reports success and resets
      // the session. A value such as 116.0 sends the OTA command first and then reports failure.
      if (117 <= version) {
        if (manager.getCallback() != null) {
          manager.getCallback().onSuccess();
          manager.reset();
        }
      } else {
        manager.writeOtaCommand();
        if (manager.getCallback() != null) {
          manager.getCallback().onFailure();
        }
      }
    }
  }

  @Override
  public final void onCharacteristicWrite(BluetoothGatt bluetoothGatt,
      BluetoothGattCharacteristic characteristic, int status) {
    super.onCharacteristicWrite(bluetoothGatt, characteristic, status);
    AppLog.info(BleBandDevice.LOG_TAG, "onCharacteristicWrite,status:" + status);
    // No follow-up action is taken after a characteristic write.
    if (manager.action.equals(ObandDevice.Action.SyncData)) {
    } else if (manager.action.equals(ObandDevice.Action.Incall)) {
    } else if (manager.action.equals(ObandDevice.Action.FindPhone)) {
    }
  }

  @Override
  public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    super.onConnectionStateChange(gatt, status, newState);
    AppLog.error(BleBandDevice.LOG_TAG,
        "onConnectionStateChange : gatt=" + gatt + ",  newState=" + newState + " status:" + status);
    // The handle delivered by the stack replaces the one stored by GattConnectTask, so later calls
    // use the callback's gatt.
    manager.bluetoothGatt = gatt;
    if (manager.bluetoothGatt == null) {
      AppLog.error(BleBandDevice.LOG_TAG, "mBluetoothGatt is null.");
      if (manager.getCallback() != null) {
        manager.getCallback().onError("BluetoothGatt_error", "mBluetoothGatt is null.");
        manager.getCallback().onFailure();
      }
    } else {
      // Discovery results arrive in onServicesDiscovered, which continues the session setup.
      if (newState == BluetoothProfile.STATE_CONNECTED) {
        AppLog.error(BleBandDevice.LOG_TAG, "Connected to GATT server.");
        // Attempts to discover services after successful connection.
        manager.bluetoothGatt.discoverServices();

        if (manager.getCallback() != null) {
          manager.getCallback();
        }
        AppLog.error(BleBandDevice.LOG_TAG,
            "Attempting to start service discovery:" + manager.bluetoothGatt.discoverServices());
      } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
        // On disconnect the handle is closed and cleared, failure is reported if a callback is
        // set, and a sync session also posts a type 2 DeviceEvent.
        manager.bluetoothGatt.close();
        manager.bluetoothGatt = null;
        if (manager.getCallback() != null) {
          manager.getCallback().onFailure();
        }
        if (manager.action.equals(ObandDevice.Action.SyncData)) {
          DeviceEvent event = new DeviceEvent();
          event.setType(2);
          EventBus.getDefault().post(event);
          AppLog.error(BleBandDevice.LOG_TAG, "Disconnected from GATT server.");
        }
      }
      // This check is separate from the state branches. A disconnect with a non-success status
      // during SyncData therefore posts the type 2 event a second time.
      if (status != BluetoothGatt.GATT_SUCCESS) {
        if (manager.action.equals(ObandDevice.Action.SyncData)) {
          DeviceEvent event = new DeviceEvent();
          event.setType(2);
          EventBus.getDefault().post(event);
          AppLog.error(BleBandDevice.LOG_TAG, "Disconnected from GATT server.");
        }
      }
    }
  }

  @Override
  public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
      int status) {
    super.onDescriptorRead(gatt, descriptor, status);
  }

  @Override public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
      int status) {
    // Each successful write moves startType one step forward. Discovery enabled indication on the
    // command characteristic. The next write enables indication on notifyCharacteristic, the one
    // after that enables notification on indicateCharacteristic, and the write after that reaches
    // OtherAction and dispatches on manager.action.
    if (status == BluetoothGatt.GATT_SUCCESS) {
      if (ObandDevice.StartType.DataUploadIndicateOn.equals(manager.startType)) {
        DescriptorWriter.enableIndication(gatt, manager.notifyCharacteristic);
        manager.startType = ObandDevice.StartType.RealTimeDataNotificationOn;
      } else if (ObandDevice.StartType.RealTimeDataNotificationOn.equals(manager.startType)) {
        DescriptorWriter.enableNotification(gatt, manager.indicateCharacteristic);
        manager.startType = ObandDevice.StartType.OtherAction;
      } else if (ObandDevice.StartType.OtherAction.equals(manager.startType)) {
        if (ObandDevice.Action.Incall.equals(manager.action)) {
          //手环开始写入通知消息
          manager.writeAppNotice();
        } else if (ObandDevice.Action.SyncData.equals(manager.action)) {
          // The sync starts the settings chain at its first non-empty stage. Later stages are
          // started by the replies handled in onCharacteristicChanged.
          if (manager.getAlarmClocks() != null && manager.getAlarmClocks().size() > 0) {
            manager.writeAlarmClocks();
          } else if (manager.getSportRemindItems() != null
              && manager.getSportRemindItems().size() > 0) {
            manager.writeSportRemind();
          } else if (manager.getSleepSetting() != null) {
            manager.writeSleepSetting();
          } else {
            manager.writeUserToDevice();
          }
        } else if (ObandDevice.Action.FindPhone.equals(manager.action)) {
          //查找手机无需后续写入
        } else if (ObandDevice.Action.QQMSG.equals(manager.action)) {
          // For QQMSG, the model string held by the manager is the text written to the band.
          String msg = manager.getModel();
          AppLog.debug("band_log", "write qq msg to device");
          manager.writeTextMessage(msg);
        } else if (ObandDevice.Action.SmsIn.equals(manager.action)) {
          //手环开始写入文本短信信息
          manager.writeMessageText();
        } else if (ObandDevice.Action.OTA.equals(manager.action)) {
          //判断当前是否需要OTA升级
          manager.readCharacteristic();
        }
      }
    } else {
      // A failed descriptor write is only logged. startType does not advance, so the chain stops
      // and no callback is invoked.
      AppLog.info(BleBandDevice.LOG_TAG, "Callback: Error writing GATT Descriptor: " + status);
    }
  }

  @Override
  public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
    super.onReadRemoteRssi(gatt, rssi, status);
  }

  @Override
  public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
    super.onReliableWriteCompleted(gatt, status);
  }

  @Override
  public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
    super.onServicesDiscovered(gatt, status);
    AppLog.info(BleBandDevice.LOG_TAG, "onServicesDiscovered :  status=" + status);
    // With a non-success status or no service list, nothing happens and the session is not reset.
    if (status == BluetoothGatt.GATT_SUCCESS && gatt.getServices() != null) {
      // Two services are needed: the defaultValue service supplies the command, notify and
      // indicate characteristics, and the emptyValue service supplies the characteristic read for
      // the firmware version.
      BluetoothGattService commandService =
          manager.bluetoothGatt.getService(UUID.fromString(BleBandDevice.defaultValue));
      BluetoothGattService firmwareService =
          manager.bluetoothGatt.getService(UUID.fromString(BleBandDevice.emptyValue));

      // When the emptyValue service is missing, the else branch at the end reports an error and
      // resets.
      if (firmwareService != null) {
        List<BluetoothGattService> supportedGattServices = gatt.getServices();
        // On this first pass, any characteristic of the emptyValue service whose first UUID
        // segment contains 2a26 has its full UUID stored as sourceLabel. If several match, the
        // last one wins.
        for (BluetoothGattService service : supportedGattServices) {
          DebugLog.log("found service:===" + service.getUuid());
          if (!TextUtils.isEmpty(service.getUuid().toString())) {
            if (BleBandDevice.emptyValue.toString().equals(service.getUuid().toString())) {
              List<BluetoothGattCharacteristic> gattCharacteristics = service.getCharacteristics();
              if (gattCharacteristics != null && gattCharacteristics.size() > 0) {
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                  AppLog.info("band_log", "characteristic:" + characteristic.getUuid());
                  String uuid = characteristic.getUuid().toString();
                  if (!TextUtils.isEmpty(uuid)) {

                    byte[] bytervalue = characteristic.getValue();
                    if (bytervalue != null && bytervalue.length > 0) {
                      Float.parseFloat(new String(bytervalue));
                    }
                    String prefixUUID = uuid.split("-")[0];
                    if (prefixUUID.contains("2a26")) {
                      manager.sourceLabel = uuid;
                      AppLog.error("band_log",
                          "UUID_FIRMWARE_VERSION:" + characteristic.getValue());
                    }
                  }
                }
              }
            }
          } else {
            // A service whose UUID string is empty aborts discovery with an error and a reset,
            // even if other services were fine.
            if (manager.getCallback() != null) {
              manager.getCallback()
                  .onError("SERVICE_NOT_FOUND", BleBandDevice.defaultValue + " service not found.");
            }
            manager.reset();
            return;
          }
        }

        // The command service is checked only after the first pass, so sourceLabel may already be
        // set when this check fails.
        if (commandService == null) {
          if (manager.getCallback() != null) {
            AppLog.error(BleBandDevice.LOG_TAG, "Disconnected from GATT server.");
            manager.getCallback()
                .onError("SERVICE_NOT_FOUND", BleBandDevice.defaultValue + " service not found.");
          }
          manager.reset();
          return;
        }

        // On the second pass, characteristics of the defaultValue service are mapped by the first
        // segment of their UUID: ffd1 to contactName, ffd2 to contactNumber and ffd3 to
        // messageText. A field keeps its earlier value when no characteristic matches.
        List<BluetoothGattService> gattServices = gatt.getServices();
        for (BluetoothGattService service : gattServices) {
          DebugLog.log("found service:===" + service.getUuid());
          if (!TextUtils.isEmpty(service.getUuid().toString())) {
            if (BleBandDevice.defaultValue.equals(service.getUuid().toString())) {
              List<BluetoothGattCharacteristic> gattCharacteristics = service.getCharacteristics();
              if (gattCharacteristics != null && gattCharacteristics.size() > 0) {
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                  AppLog.info(BleBandDevice.LOG_TAG, "characteristic:" + characteristic.getUuid());
                  String uuid = characteristic.getUuid().toString();
                  if (!TextUtils.isEmpty(uuid)) {
                    String prefixUUID = uuid.split("-")[0];
                    if (prefixUUID.contains("ffd1")) {
                      manager.contactName = uuid;
                    } else if (prefixUUID.contains("ffd2")) {
                      manager.contactNumber = uuid;
                    } else if (prefixUUID.contains("ffd3")) {
                      manager.messageText = uuid;
                    }
                  }
                }
              }
            }
          } else {
            if (manager.getCallback() != null) {
              manager.getCallback()
                  .onError("SERVICE_NOT_FOUND", BleBandDevice.defaultValue + " service not found.");
            }
            manager.reset();
            return;
          }
        }
        // Each lookup below parses a UUID string stored by the passes above. A missing
        // characteristic reports an error and ends discovery at that point.
        manager.readCharacteristic =
            firmwareService.getCharacteristic(UUID.fromString(manager.sourceLabel));
        if (manager.readCharacteristic == null) {
          if (manager.getCallback() != null) {
            manager.getCallback()
                .onError("CHRACTERISTIC_NOT_FOUND",
                    manager.sourceLabel + " characteristic  not found.");
          }
          manager.reset();
          return;
        }

        manager.commandCharacteristic =
            commandService.getCharacteristic(UUID.fromString(manager.contactName));
        if (manager.commandCharacteristic == null) {
          if (manager.getCallback() != null) {
            manager.getCallback()
                .onError("CHRACTERISTIC_NOT_FOUND",
                    manager.contactName + " characteristic  not found.");
          }
          manager.reset();
          return;
        }

        manager.notifyCharacteristic =
            commandService.getCharacteristic(UUID.fromString(manager.contactNumber));
        // A missing notify or indicate characteristic closes the gatt handle instead of calling
        // reset, unlike the two checks above.
        if (manager.notifyCharacteristic == null) {
          if (manager.getCallback() != null) {
            manager.getCallback()
                .onError("CHRACTERISTIC_NOT_FOUND",
                    manager.contactNumber + " characteristic  not found.");
          }
          manager.bluetoothGatt.close();
          return;
        }

        manager.indicateCharacteristic =
            commandService.getCharacteristic(UUID.fromString(manager.messageText));
        if (manager.indicateCharacteristic == null) {
          if (manager.getCallback() != null) {
            manager.getCallback()
                .onError("CHRACTERISTIC_NOT_FOUND",
                    manager.messageText + " characteristic  not found.");
          }
          manager.bluetoothGatt.close();
          return;
        }

        // The descriptor chain only starts when startType is InstructionIndicateOn. Otherwise the
        // characteristics are stored but no descriptor is written.
        if (ObandDevice.StartType.InstructionIndicateOn.equals(manager.startType)) {
          DescriptorWriter.enableIndication(gatt, manager.commandCharacteristic);
          manager.startType = ObandDevice.StartType.DataUploadIndicateOn;
        }
      } else {
        if (manager.getCallback() != null) {
          manager.getCallback()
              .onError("SERVICE_NOT_FOUND", BleBandDevice.emptyValue + " service not found.");

          // The type 2 event for a sync is posted only when a callback is set, and reset runs in
          // either case.
          if (manager.action.equals(ObandDevice.Action.SyncData)) {
            DeviceEvent event = new DeviceEvent();
            event.setType(2);
            EventBus.getDefault().post(event);
          }
        }
        manager.reset();
      }
    }
  }
}
