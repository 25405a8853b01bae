/*
 * Application subclass holding process-wide static state. onCreate records the instance, creates
 * the Volley request queue and the pending-message queue, then initializes the image loader, so
 * getInstance, getRequestQueue and getPendingMessages return null until it has run.
 */
package com.melvetia.fiiapp;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.melvetia.device.ObandDevice;
import com.melvetia.utils.ImageLoaderUtils;

import java.util.LinkedList;
import java.util.Queue;

public class ObandApplication extends Application {
    private static ObandApplication instance;
    private static RequestQueue requestQueue;
    private static int mode = 0;
    public static ObandDevice connectedDevice;
    private static int idCounter = 0;
    private static Queue<String> pendingMessages;

    public static int getMode() {
        return mode;
    }

    public static void setMode(int mode) {
        ObandApplication.mode = mode;
    }

    public static ObandApplication getInstance() {
        return instance;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Pre-increments from 0, so the first id is 1; when the counter reaches Integer.MAX_VALUE it
     * is set to 0 and that 0 is returned.
     */
    public static int nextId() {
        if (++ObandApplication.idCounter >= Integer.MAX_VALUE) {
            ObandApplication.idCounter = 0;
        }
        return ObandApplication.idCounter;
    }

    public static Queue<String> getPendingMessages() {
        return pendingMessages;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ObandApplication.instance = this;
        ObandApplication.requestQueue = Volley.newRequestQueue(this);
        ObandApplication.pendingMessages = new LinkedList<String>();
        ImageLoaderUtils.init(ObandApplication.instance);
    }
}
