package com.melvetia.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.melvetia.context.AppLog;
import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.utils.DebugLog;
import com.melvetia.utils.HexUtils;

import java.util.Queue;

/**
 * 硬件命令队列
 */
public final class ByteQueueThread extends Thread {
	/**
	 * Commands wait here until written. The head packet is only peeked; removal is left to whoever
	 * notifies the queue after a completed write.
	 */
	private Queue<CommandPacket> byteQueue;
	private Context context;

	private static String logTag = "jason_log";

	public ByteQueueThread(Context paramContext,
			Queue paramQueue) {
		this.context = paramContext;
		this.byteQueue = paramQueue;
	}

	@Override
	public final void run() {
		while (true) {
			// Checked once per pass. A thread blocked on the queue only sees the stop after a
			// notify.
			if (!CommandQueue.getInstance().isRunning())
				break;
			CommandPacket obandRequest = null;
			synchronized (byteQueue) {
				try {
					if (byteQueue.size() > 0) {
						obandRequest = byteQueue.peek();
					}
					if (obandRequest != null) {
						byte[] data = obandRequest.getBytes();
						BluetoothGattCharacteristic characteristic = obandRequest
								.getCharacteristic();
						int mode = obandRequest.getType();
						// The global mode is switched to the packet's type before the packet is
						// written.
						ObandApplication.setMode(mode);
						AppLog.info(logTag,
								"send data:" + HexUtils.bytesToHex(data) + "------wait");
						GattDevice gattDevice = GattDevice
								.getInstance(context);
						boolean result = gattDevice.writeCharacteristic(data,
								characteristic);
						// A rejected write keeps the packet at the head and retries after 1 s. The
						// sleep holds the queue lock, so producers block for that second.
						if (!result) {
							AppLog.info(logTag, "send data: error ,continue.");
							sleep(1000);
							continue;
						}
						DebugLog.log("send data:" + HexUtils.bytesToHex(data));
						byteQueue.wait();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// On an empty queue the thread waits with no timeout, so producers must notify after
			// adding a packet.
			if (byteQueue.isEmpty())
				try {

					synchronized (byteQueue) {
						byteQueue.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
		AppLog.info("jason_log", "ByteQueueThread end");
	}
}
