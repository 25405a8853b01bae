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

	public ByteQueueThread(Context context,
			Queue queue) {
		this.context = context;
		this.byteQueue = queue;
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
								"send data:" + HexUtils.toHexString(data) + "------wait");
						// Written through the connection the characteristic belongs to: the T3's
						// or the O2's.
						GattDevice gattDevice = GattDevice
								.getInstance(context);
						ObandGattDevice t3Device = ObandGattDevice.getInstance(context);
						boolean result = characteristic != null
								&& characteristic == t3Device.writeCharacteristic
								? t3Device.writeCharacteristic(data, characteristic)
								: gattDevice.writeCharacteristic(data, characteristic);
						// A rejected write keeps the packet at the head and retries after 1 s. The
						// sleep holds the queue lock, so producers block for that second.
						if (!result) {
							AppLog.info(logTag, "send data: error ,continue.");
							sleep(1000);
							continue;
						}
						DebugLog.log("send data:" + HexUtils.toHexString(data));
						// The write callback may already have taken the packet off (it can come
						// before writeCharacteristic returns); wait only while it is still the head.
						if (byteQueue.peek() == obandRequest)
							byteQueue.wait(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A packet that cannot be written (no characteristic yet) is dropped, or the
					// loop would retry it forever.
					if (byteQueue.peek() == obandRequest)
						byteQueue.poll();
				}
			}
			// On an empty queue the thread waits with no timeout, so producers must notify after
			// adding a packet.
			if (byteQueue.isEmpty())
				try {

					synchronized (byteQueue) {
						// Checked again under the lock, so a packet added meanwhile is not missed,
						// and no wait begins after shutdown cleared the queue.
						if (byteQueue.isEmpty() && CommandQueue.getInstance().isRunning())
							byteQueue.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
		AppLog.info("jason_log", "ByteQueueThread end");
	}
}
