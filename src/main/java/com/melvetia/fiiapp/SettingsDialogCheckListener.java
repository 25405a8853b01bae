/*
 * Saves the checkbox as the "wether_show_setting_dialog" preference: checked stores "1", unchecked
 * removes the key.
 */
package com.melvetia.fiiapp;

import android.widget.CompoundButton;

import com.melvetia.utils.PrefUtils;

/**
 * "Don't ask again" in the guidance dialog.
 */
final class SettingsDialogCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DeviceSyncActivity activity;

    SettingsDialogCheckListener(final DeviceSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            PrefUtils.putString(activity, "wether_show_setting_dialog", "1");
        } else {
            // The key is removed rather than set to another value.
            PrefUtils.remove(activity, "wether_show_setting_dialog");
        }
    }
}
