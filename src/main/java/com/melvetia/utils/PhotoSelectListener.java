package com.melvetia.utils;

/** Told the file path a picked or taken photo will have. */
public interface PhotoSelectListener {
    void onPhotoPicked(String path);
}
