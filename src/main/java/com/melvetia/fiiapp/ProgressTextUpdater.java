/*
 * Shows a progress fraction as a whole percent after a prefix in the activity's tip text.
 */
package com.melvetia.fiiapp;

final class ProgressTextUpdater implements Runnable {
    final DeviceSyncActivity activity;
    private final String prefix;
    private final double progress;

    ProgressTextUpdater(final DeviceSyncActivity activity, final String prefix, final double progress) {
        this.activity = activity;
        this.prefix = prefix;
        this.progress = progress;
    }

    @Override
	public final void run() {
        // The fraction is scaled by 100 and formatted with no decimals, so 0.456 shows as "46%"
        // after the prefix.
        activity.tipMessageView.setText(prefix + String.format("%.0f", progress * 100.0) + "%");
    }
}
