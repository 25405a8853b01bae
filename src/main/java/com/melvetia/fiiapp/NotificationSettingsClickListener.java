/*
 * Dismisses the activity's loadingDialog before opening the system notification listener settings,
 * so the dialog is not left over the activity.
 */
package com.melvetia.fiiapp;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Opens the system's notification access settings from the guidance dialog.
 */
final class NotificationSettingsClickListener implements View.OnClickListener {
    final DeviceSyncActivity activity;

    NotificationSettingsClickListener(final DeviceSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.loadingDialog.dismiss();
        activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }
}
