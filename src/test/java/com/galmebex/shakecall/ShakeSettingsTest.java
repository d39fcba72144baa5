/*
 * Robolectric tests of the shake threshold settings. Choosing the first calculation stores "shake"
 * as the version and moves the bar to the "shake" key. The bar's dialog rises to live shakes above
 * its value, and OK stores that value under the current key. ok clicks the positive button and
 * idles so the result is in place.
 */
package com.galmebex.shakecall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShakeSettingsTest {
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	static void ok(Dialog dialog) {
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	@Test
	public void choosingTheFirstCalculationSwitchesShakeEventAndRekeysTheBar() {
		Sensor accelerometer = Host.addSensor(Sensor.TYPE_ACCELEROMETER);
		ShakeCallActivity activity = SettingsScreenTest.launch();

		Host.tap(activity, "shake_version");
		// Item 0 of the version list is the first calculation.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.idle();
		assertEquals("shake", prefs.getString("shake_version", null));

		Host.tap(activity, "shake");
		SeekBarPreference bar = (SeekBarPreference) activity.findPreference("shake");
		// Nothing is stored under "shake" yet, so the bar starts at the 220 default.
		assertEquals(220, bar.getValue());
		Host.read(accelerometer, 0, 0, 0);
		Host.pause(150);
		// The first calculation divides the change by the time since the last sample: 60 over
		// 150-270 ms gives 400-222; the second reports 60 * 15 = 900, held at the bar's 500.
		Host.read(accelerometer, 60, 0, 0);
		int value = bar.getValue();
		assertTrue(String.valueOf(value), value > 220 && value < 500);

		ok(bar.getDialog());
		assertEquals(value, prefs.getInt("shake", 0));
		// Only the current key is written; the other calculation's key stays unset.
		assertFalse(prefs.contains("shake_v2"));
	}

	@Test
	public void liveShakesOnlyRaiseTheBarAndOkSavesItUnderTheCurrentKey() {
		Sensor accelerometer = Host.addSensor(Sensor.TYPE_ACCELEROMETER);
		ShakeCallActivity activity = SettingsScreenTest.launch();
		Host.tap(activity, "shake_v2");
		SeekBarPreference bar = (SeekBarPreference) activity.findPreference("shake_v2");
		Dialog dialog = bar.getDialog();
		assertTrue(dialog.isShowing());

		Host.read(accelerometer, 0, 0, 0);
		Host.pause(30);
		Host.read(accelerometer, 20, 0, 0); // average change 20 * 15 = 300
		Host.pause(30);
		Host.read(accelerometer, 21, 0, 0); // average (20 + 1) / 2 * 15 = 157: the bar stays
		assertEquals(300, bar.getValue());
		// The bar's progress is the value less its minimum of 10.
		assertEquals(300 - 10, ((SeekBar) dialog.findViewById(R.id.seek_bar)).getProgress());
		assertEquals("300", ((TextView) dialog.findViewById(R.id.current_value)).getText().toString());

		ok(dialog);
		assertEquals(300, prefs.getInt("shake_v2", 0));
		// The summary is formatted from the stored value.
		assertEquals("Threshold: 300 (lower is more sensitive)", bar.getSummary().toString());

		// With the dialog closed, a bigger shake no longer changes what is stored.
		Host.read(accelerometer, 60, 0, 0);
		assertEquals(300, prefs.getInt("shake_v2", 0));
	}
}
