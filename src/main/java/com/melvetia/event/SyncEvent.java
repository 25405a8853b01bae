package com.melvetia.event;

/**
 * A data/screen event posted on EventBus: a type, a value and a flag, with sign-in details.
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
