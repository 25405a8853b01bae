package com.melvetia.utils;

/** Told when a dialog that cannot be answered otherwise is dismissed. */
public interface ForceUpdateListener {
    void onDismiss();
}
