package com.melvetia.event;

/**
 * A band event posted on EventBus (T3 path). Each field is called under several names: type
 * (type/eventType/state), value (value/resultCode/status), extra (extra/extraValue) and success
 * (success/flag).
 */
public class T3DeviceEvent {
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

    public int getEventType() {
        return type;
    }

    public void setEventType(int eventType) {
        setType(eventType);
    }

    public void setState(int state) {
        setType(state);
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getResultCode() {
        return value;
    }

    public int getStatus() {
        return value;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtraValue(int extra) {
        this.extra = extra;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setFlag(boolean flag) {
        setSuccess(flag);
    }
}
