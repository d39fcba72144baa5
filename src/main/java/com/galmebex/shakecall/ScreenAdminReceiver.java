/*
 * Device-admin receiver that toasts when admin rights are granted or revoked; on revoke it also
 * clears the screenoff_v1 setting that PhoneStateReceiver checks before locking the screen after a
 * call.
 */
package com.galmebex.shakecall;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * ADMIN Receiver For Screen Lock
 */
public class ScreenAdminReceiver extends DeviceAdminReceiver {
	
	void showToast(Context context, CharSequence msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
		showToast(context, "Screen Device Controller: enabled");
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		showToast(context, "Screen Device Controller: disabled");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("screenoff_v1", false);
		// commit writes synchronously, so the flag is already off when this callback returns.
		editor.commit();
	}
}
