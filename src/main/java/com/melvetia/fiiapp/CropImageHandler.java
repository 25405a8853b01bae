/*
 * Handler tied to the crop activity. handleMessage switches on msg.what but defines no cases, so
 * no message has any effect.
 */
package com.melvetia.fiiapp;

import android.os.Handler;
import android.os.Message;

final class CropImageHandler extends Handler {

  CropImageHandler(CropImageActivity activity) {
    this.activity = activity;
  }

  final CropImageActivity activity;

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {

    }
  }
}
