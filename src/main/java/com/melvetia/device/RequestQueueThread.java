/*
 * Worker that dispatches ObandRequest objects one at a time while CommandQueue is running. It
 * peeks the head, calls dispatch and then waits on the queue until another thread notifies it. The
 * request stays at the head, so it is dispatched again on the next pass unless another thread
 * removes it before notifying. After the first pass it schedules the first activity check one
 * second later. When the queue is empty it sleeps 2 s between polls.
 */
package com.melvetia.device;

import android.content.Context;
import android.os.Handler;

import com.melvetia.context.AppLog;

import java.util.Queue;

public final class RequestQueueThread extends Thread {
    Context context;
    private Queue<ObandRequest> requestQueue;
    private boolean firstRun = true;

    public RequestQueueThread(Context context, Queue queue) {
        this.requestQueue = (Queue<ObandRequest>) queue;
        this.context = context;
    }

    @Override
    public final void run() {
        while (CommandQueue.getInstance().isRunning()) {
            ObandRequest obandRequest = null;
            synchronized (requestQueue) {
                try {
                    if (requestQueue.size() > 0) {
                        obandRequest = requestQueue.peek();
                    }
                    if (obandRequest != null) {
                        obandRequest.dispatch();
                        AppLog.info("jason_log", "wait");
                        // wait has no timeout, so the thread stays blocked until notify or
                        // notifyAll is called on requestQueue, e.g. by BleDevice.reset.
                        requestQueue.wait();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (firstRun) {
                firstRun = false;
                // Starts ActivityCheckHandler's cycle only once. After this, the handler
                // reschedules itself every 30 minutes.
                activityHandler.sendEmptyMessageDelayed(1, 1 * 1000);
            }
            if (requestQueue.isEmpty()) try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        AppLog.info("jason_log", "RequestQueueThread end");
    }

    /**
     * Created with the no-argument Handler constructor on the thread that builds this object, so
     * it binds to that thread's looper and the checks run there, not on this worker.
     */
    Handler activityHandler = new ActivityCheckHandler(this);
}
