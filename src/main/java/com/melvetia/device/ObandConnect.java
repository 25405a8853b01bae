/*
 * Holds the Bluetooth device, the current Action and a priority for one connection, on top of
 * BaseConnection. Two ObandConnect objects are equal when their devices report the same address,
 * and sorting puts higher priority first.
 */
package com.melvetia.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class ObandConnect  extends BaseConnection implements Comparable {
    public enum Action {
        SyncData,
        Incall,
        FindPhone,
        SmsIn,
        OTA ,
        QQMSG ;
    }
    public enum StartType {
        InstructionIndicateOn,
        DataUploadIndicateOn,
        RealTimeDataNotificationOn,
        OtherAction
    }

    protected Action action;
    private BluetoothDevice bluetoothDevice;


    public ObandConnect(Context context) {
        super(context);
    }

    private int priority;

    public final void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public final Action getAction() {
        return action;
    }

    /**
     * Not final, unlike getAction, so a subclass can override it; this version stores the action
     * and always reports true.
     */
    public boolean setAction(Action action) {
        this.action = action;
        return true;
    }

    public boolean isReady(){
        return true;
    }

    public void reset(){

    }
    @Override
    public boolean equals(Object o) {
        boolean equal=false;
        if(o instanceof ObandConnect){
            ObandConnect device = (ObandConnect) o;
            // Equality rests on the address string alone, so two wrappers for one device are equal
            // even when their actions differ.
            equal = bluetoothDevice.getAddress().equals(device.bluetoothDevice.getAddress());
        }else{
            // Objects of any other type fall back to the BaseConnection check.
            equal = super.equals(o);
        }
        return equal;
    }
    // Sorts by descending priority
    @Override
    public int compareTo(Object another) {
        ObandConnect obandDevice = (ObandConnect)another;
        // With this priority 2 and the other 5, the result is 3, which is positive, so the other
        // object sorts first.
        return obandDevice.priority-priority;
    }
}
