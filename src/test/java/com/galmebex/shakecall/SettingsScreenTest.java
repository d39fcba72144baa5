/*
 * Checks that the launcher's intent opens ShakeCallActivity and that opening it cancels the shake
 * notifications already posted. It also checks that every key in KEYS has a preference inside a
 * category, apart from shakecall_test, and that the default threshold shows in the summary. The
 * other test classes use launch as their way into settings.
 */
package com.galmebex.shakecall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	static final String[] KEYS = { "shakecall_test", "shake_version", "shake_v2", "pickup", "hangup", "proxi",
			"proxi_pickup", "proxi_pickupfix", "proxi_hangupfix", "notification", "toastmsg", "toastmsgconti",
			"vibrate", "screenoff_v1", "uninstall", "ad", "report" };

	static ShakeCallActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return (ShakeCallActivity) Robolectric.buildActivity(ShakeCallActivity.class, intent).setup().get();
	}

	@Test
	public void launcherShowsEveryPreferenceInCategoriesAndClearsShakeNotifications() {
		Context context = RuntimeEnvironment.getApplication();
		// One notification of each type is posted first, so the launch can be seen removing both.
		new ShakeNotification(context, ShakeNotification.NOTI_ID_TYPE_A, R.drawable.shake_hangup, R.string.shakemsg_hangup).showNotification();
		new ShakeNotification(context, ShakeNotification.NOTI_ID_TYPE_B, R.drawable.shake_pickup, R.string.shakemsg_pickup).showNotification();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(nm).size());

		ShakeCallActivity activity = launch();

		assertEquals(0, shadowOf(nm).size());
		for (String key : KEYS) {
			Preference preference = activity.findPreference(key);
			assertNotNull(key, preference);
			// shakecall_test is the only entry allowed outside a category.
			assertTrue(key, preference.getParent() instanceof PreferenceCategory || key.equals("shakecall_test"));
		}
		// With nothing stored, the summary shows the 220 default.
		assertEquals("Threshold: 220 (lower is more sensitive)", activity.findPreference("shake_v2").getSummary().toString());
	}
}
