package com.melvetia.utils;

/** The two buttons of a confirm dialog. */
public interface DialogCallback {
    void onConfirm();

    void onCancel();
}
