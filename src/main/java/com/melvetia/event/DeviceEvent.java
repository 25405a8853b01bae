package com.melvetia.event;

/**
 * A band event posted on EventBus (O2 path): a type, a value, an extra value and a success flag.
 */
public class DeviceEvent {
    private int type;
    private int value;
    private int extra;
    private boolean success;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
