package com.melvetia.event;

/**
 * A data/screen event posted on EventBus. The type is called action, type and event type; it is
 * one field.
 */
public class SyncEvent {
    private int type;
    private int value;
    private boolean flag;
    public String username;
    public String password;
    public String headImgUrl;
    public String openId;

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
        this.type = action;
    }

    public int getEventType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
