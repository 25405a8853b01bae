package com.melvetia.event;

/**
 * A band event posted on EventBus (O2 path). Each field is called under several names: type
 * (type/action/eventType/code/state), value (value/resultCode/response/status), extra
 * (extra/errorCode) and success (success/flag).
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

    public int getAction() {
        return type;
    }

    public void setAction(int action) {
        setType(action);
    }

    public int getEventType() {
        return type;
    }

    public void setEventType(int eventType) {
        setType(eventType);
    }

    public int getCode() {
        return type;
    }

    public void setCode(int code) {
        setType(code);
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

    public int getResponse() {
        return value;
    }

    public int getStatus() {
        return value;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public int getErrorCode() {
        return extra;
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
