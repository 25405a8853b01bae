/*
 * On a force-update dismissal, closes the upgrade activity's error dialog and finishes the
 * activity. This happens only when that dialog exists and is showing; otherwise nothing happens.
 */
package com.melvetia.fiiapp;

import com.melvetia.utils.ForceUpdateListener;

final class DismissDialogCallback implements ForceUpdateListener {

  DismissDialogCallback(UpgradeFirmwareActivity activity) {
    this.activity = activity;
  }

  final UpgradeFirmwareActivity activity;

  @Override
  public void onDismiss() {
    if (activity.errorDialog != null && activity.errorDialog.isShowing()) {
      activity.errorDialog.dismiss();
      activity.finish();
    }
  }
}
