package com.melvetia.fiiapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.melvetia.bean.RspGetAppVersion;
import com.melvetia.datasync.api.ProfileUpdater;
import com.melvetia.listener.appversion.AppVersionListener;
import com.melvetia.network.NetworkUtils;
import com.melvetia.utils.AsyncUtils;
import com.melvetia.utils.PrefUtils;

/**
 * The launcher screen. With Bluetooth off it asks whether to go on without it (refusing quits).
 * Otherwise it asks the server for the newest app version: a newer major version must be
 * installed first (the dialog quits on dismiss), a newer minor one is offered; then, or when there
 * is no newer version, no network or no reply, it goes on to the main screen (logged in) or the
 * login screen after a short pause.
 */
public class WelcomeActivity extends Activity implements AppVersionListener {

	Handler handler = new WelcomeHandler(this);
	private String newVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && !adapter.isEnabled()) {
			AsyncUtils.showConfirmDialog(this, getString(R.string.welcome_bluetooth_off_txt),
					getString(R.string.app_name), getString(R.string.ok), new WelcomePermissionCallback(this));
		} else if (NetworkUtils.isNetworkAvailable(this)) {
			new ProfileUpdater(this).getAppVersion(this);
		} else {
			goOn();
		}
	}

	@Override
	public void onAppVersion(RspGetAppVersion data) {
		String current = getVersionName();
		if (data == null || !"ok".equals(data.getCode()) || TextUtils.isEmpty(data.getResult())
				|| compareVersions(data.getResult(), current) <= 0) {
			goOn();
			return;
		}
		newVersion = data.getResult();
		if (major(newVersion) > major(current)) {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.welcome_force_update_txt, newVersion))
					.setPositiveButton(R.string.ok, null).create();
			dialog.setOnDismissListener(new WelcomeForceUpdateDismiss(new WelcomeFinishCallback(this)));
			dialog.show();
		} else {
			AsyncUtils.showConfirmDialog(this, getString(R.string.welcome_new_version_txt, newVersion),
					getString(R.string.app_name), getString(R.string.welcome_later_txt), new WelcomeDialogCallback(this));
		}
	}

	/** The update's details; closing them goes on. */
	void showUpdateDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.welcome_update_txt, newVersion))
				.setPositiveButton(R.string.ok, null).create();
		dialog.setOnDismissListener(new WelcomeDismissListener(this));
		dialog.show();
	}

	boolean isUserLoggedIn() {
		return !TextUtils.isEmpty(PrefUtils.getString(this, "currentuserid"));
	}

	/** Go on: message 0 opens the next screen after a short pause. */
	void goOn() {
		handler.sendEmptyMessageDelayed(0, 1500);
	}

	private String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	private static int major(String version) {
		return Integer.parseInt(version.split("\\.")[0]);
	}

	/** Compares dotted version names number by number, e.g. "1.10" > "1.9". */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
