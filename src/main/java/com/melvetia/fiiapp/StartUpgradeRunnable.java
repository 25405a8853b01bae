/*
 * Moves the upgrade screen from waiting to upgrading: it hides the progress indicator, shows the
 * upgrade layout, then shows the start-upgrade toast.
 */
package com.melvetia.fiiapp;

import com.melvetia.utils.ToastUtils;

final class StartUpgradeRunnable implements Runnable {

  StartUpgradeRunnable(UpgradeFirmwareActivity activity) {
    this.activity = activity;
  }

  final UpgradeFirmwareActivity activity;

  @Override
  public void run() {
    activity.dismissProgress();
    activity.showUpgradeLayout();
    ToastUtils.show(R.string.startupgradetxt);
  }
}
