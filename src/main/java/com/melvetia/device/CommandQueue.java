/*
 * Holds two shared work queues: one of ObandRequest messages and one of CommandPacket byte writes.
 * Each queue also serves as its own lock. Producers call addRequest or addByteRequest, which add
 * under that lock and wake waiting threads. startThreads hands the same queue objects to a
 * RequestQueueThread and a ByteQueueThread. shutdown clears both queues and wakes anything waiting
 * on them, while setRunning and isRunning expose a shared run flag.
 */
package com.melvetia.device;

import com.melvetia.context.AppLog;
import com.melvetia.fiiapp.ObandApplication;

import java.util.LinkedList;
import java.util.Queue;

public class CommandQueue {
	static int counter = 0;
	private static String logTag = "jason_log";
	private static CommandQueue instance;
	public Queue<ObandRequest> requestQueue = null;
	public Queue<CommandPacket> byteRequestQueue = null;

	private boolean running = true;

	private CommandQueue() {
		requestQueue = new LinkedList();
		byteRequestQueue = new LinkedList();
	}

	/**
	 * Creates the single instance lazily; the second null check inside the class lock stops two
	 * racing callers from each building one.
	 */
	public static CommandQueue getInstance() {
		if (instance == null) {
			synchronized (CommandQueue.class) {
				if (instance == null)
					instance = new CommandQueue();
			}

		}
		return instance;
	}

	public final Queue<ObandRequest> getRequestQueue() {
		return requestQueue;
	}

	/**
	 * Clearing before offering leaves at most one pending request, so a new one replaces any not
	 * yet taken; notifyAll wakes every thread waiting on this queue.
	 */
	public final void addRequest(ObandRequest obandRequest) {
		synchronized (requestQueue) {
			requestQueue.clear();

			boolean added = requestQueue.offer(obandRequest);
			requestQueue.notifyAll();
			AppLog.debug(logTag, "add :" + added);
		}

	}

	// Splits the packet into 20-byte chunks followed by the remainder.
	public final void addByteRequest(CommandPacket commandPacket) {
		synchronized (byteRequestQueue) {
			byte[] bytes = commandPacket.getBytes();
			int i = bytes.length / 20;
			// Read before anything is added, so the notify at the end fires only when the queue
			// goes from empty to non-empty.
			boolean wasEmpty = this.byteRequestQueue.isEmpty();
			// Example: 45 bytes gives i = 2, so chunks 0-19 and 20-39 are queued, then a 5-byte
			// packet for 40-44, each keeping the original type and characteristic.
			if (i > 0) {
				for (int j = 0;; j++) {
					if (j >= i) {
						// Equals bytes.length % 20, the bytes left after the full chunks; none at a
						// multiple of 20, and then no chunk is queued.
						byte[] rest = new byte[-20 * i
								+ bytes.length];
						System.arraycopy(bytes, i * 20, rest, 0,
								rest.length);
						CommandPacket restPacket = new CommandPacket(
								commandPacket.getType(), rest,
								commandPacket.getCharacteristic());
						if (rest.length > 0)
							this.byteRequestQueue.offer(restPacket);
						break;
					}
					byte[] chunk = new byte[20];
					System.arraycopy(bytes, j * 20, chunk, 0,
							chunk.length);
					CommandPacket chunkPacket = new CommandPacket(
							commandPacket.getType(), chunk,
							commandPacket.getCharacteristic());
					this.byteRequestQueue.offer(chunkPacket);
				}
			} else {
				// Under 20 bytes i is 0, so the whole payload becomes one packet; this branch has
				// no length check, so an empty payload is still queued.
				byte[] rest = new byte[-20 * i + bytes.length];
				System.arraycopy(bytes, i * 20, rest, 0,
						rest.length);
				CommandPacket restPacket = new CommandPacket(
						commandPacket.getType(), rest, commandPacket.getCharacteristic());
				this.byteRequestQueue.offer(restPacket);
			}

			AppLog.debug(logTag, "addRequest ByteRequest");
			if (wasEmpty)
				this.byteRequestQueue.notifyAll();
		}
	}

	public final void setRunning(boolean b) {
		running = b;
	}

	public final boolean isRunning() {
		return running;
	}

	public final void startThreads() {
		RequestQueueThread requestQueueThread = new RequestQueueThread(
				ObandApplication.getInstance(), this.requestQueue);
		ByteQueueThread byteQueueThread = new ByteQueueThread(
				ObandApplication.getInstance(), this.byteRequestQueue);

		requestQueueThread.start();
		byteQueueThread.start();

	}

	public final void shutdown() {
		AppLog.debug(logTag, "shutdown");
		// Each queue is cleared and notified under its own lock, so a thread blocked in wait on
		// either one wakes.
		this.running = false;
		synchronized (this.requestQueue) {
			this.requestQueue.clear();
			this.requestQueue.notifyAll();
		}

		synchronized (this.byteRequestQueue) {
			this.byteRequestQueue.clear();
			this.byteRequestQueue.notifyAll();
		}
	}
}
