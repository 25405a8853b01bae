package com.melvetia.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.melvetia.context.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Uploads a firmware image to a band in its DFU bootloader ("DfuTarg", service 1530): start
 * (application image, then its size on the packet characteristic), receive (the image in 20-byte
 * packets), validate, activate and reset. The control point 1531 answers each step with
 * 16, step, status (1 = success).
 */
public class OtaManager {
	static final UUID SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	static final UUID CONTROL = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	static final UUID PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
	static final UUID VERSION = UUID.fromString("00001534-1212-efde-1523-785feabcd123");
	static final int START = 1, RECEIVE = 3, VALIDATE = 4, ACTIVATE = 5, RESET = 6, RESPONSE = 16;

	private static OtaManager instance;
	OtaListener listener;
	BluetoothGatt gatt;
	BluetoothGattCharacteristic control;
	BluetoothGattCharacteristic packet;
	private byte[] image = new byte[0];
	int lastOp;
	private int sent;
	boolean streaming;
	private boolean paused;
	boolean activated;

	public static synchronized OtaManager getInstance() {
		if (instance == null) {
			instance = new OtaManager();
		}
		return instance;
	}

	public void setListener(OtaListener listener) {
		this.listener = listener;
	}

	public void connect(Context context, BluetoothDevice device) {
		reset();
		activated = false;
		gatt = device.connectGatt(context, false, new OtaGattCallback(this));
	}

	public long getImageSize() {
		return image.length;
	}

	public void setImage(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
		} catch (IOException e) {
			AppLog.error("ota", "image not read", e);
		}
		image = out.toByteArray();
	}

	public void start() {
		sent = 0;
		paused = false;
		listener.onUpgradeStarted();
		writeControl(START, 4);
	}

	public void pause() {
		paused = true;
	}

	/** Goes on after pause(). */
	public void prepare() {
		if (paused) {
			paused = false;
			sendNext();
		}
	}

	/** Restarts the band out of its bootloader, dropping what it took in. */
	public void retry() {
		streaming = false;
		writeControl(RESET);
	}

	public void stop() {
		streaming = false;
		paused = false;
	}

	/** Closes the link. */
	public void reset() {
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
		control = null;
		packet = null;
	}

	/** Drops the listener. */
	public void close() {
		listener = null;
	}

	public void disconnect() {
		if (gatt != null) {
			gatt.disconnect();
		}
	}

	@SuppressWarnings("deprecation")
	void writeControl(int... op) {
		if (gatt == null || control == null) {
			return;
		}
		byte[] value = new byte[op.length];
		for (int i = 0; i < op.length; i++) {
			value[i] = (byte) op[i];
		}
		lastOp = op[0];
		control.setValue(value);
		gatt.writeCharacteristic(control);
	}

	@SuppressWarnings("deprecation")
	void writePacket(byte[] value) {
		if (gatt != null && packet != null) {
			packet.setValue(value);
			gatt.writeCharacteristic(packet);
		}
	}

	/** After START: the sizes of soft device, bootloader and application, little-endian. */
	void sendImageSize() {
		byte[] sizes = new byte[12];
		for (int i = 0; i < 4; i++) {
			sizes[8 + i] = (byte) (image.length >> (8 * i));
		}
		writePacket(sizes);
	}

	/** The next packet of the image; progress is told before the write. */
	void sendNext() {
		if (!streaming || paused || sent >= image.length || listener == null) {
			return;
		}
		byte[] chunk = new byte[Math.min(20, image.length - sent)];
		System.arraycopy(image, sent, chunk, 0, chunk.length);
		sent += chunk.length;
		listener.updateProgress(sent);
		writePacket(chunk);
	}

	/** A control point answer: 16, step, status. */
	void onResponse(byte[] value) {
		OtaListener otaListener = listener;
		if (otaListener == null || value == null || value.length < 3 || value[0] != RESPONSE) {
			return;
		}
		if (value[2] != 1) {
			streaming = false;
			otaListener.onUpgradeCancelled();
		} else if (value[1] == START) {
			writeControl(RECEIVE);
		} else if (value[1] == RECEIVE) {
			otaListener.markInProgress();
			writeControl(VALIDATE);
		} else if (value[1] == VALIDATE) {
			otaListener.markUpgradeDone();
			otaListener.markAwaitingDevice();
			activated = true;
			writeControl(ACTIVATE);
		}
	}

	/** The link went down: after activation the band restarts with the new image. */
	void onLinkLost(int status) {
		OtaListener otaListener = listener;
		reset();
		if (otaListener == null) {
			return;
		}
		if (activated) {
			activated = false;
			otaListener.onUpgradeFinished();
		} else if (status != BluetoothGatt.GATT_SUCCESS) {
			otaListener.onRebootRequired();
		} else if (streaming) {
			streaming = false;
			otaListener.onUpgradeCancelled();
		}
	}
}
