/*
 * Robolectric tests of the proximity range dialog. Start, Stop and Reset control the recording of
 * the lowest and highest readings, and OK saves them as proxi_min and proxi_max with their
 * difference as proxi. A range of 0 keeps the proximity options disabled. Each test adds a
 * proximity sensor before launching settings, so the dialog has readings to show.
 */
package com.galmebex.shakecall;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProximityCalibrationTest {
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	Sensor proximity;
	ShakeCallActivity activity;

	@Before
	public void launch() {
		proximity = Host.addSensor(Sensor.TYPE_PROXIMITY);
		activity = SettingsScreenTest.launch();
	}

	Dialog open() {
		Host.tap(activity, "proxi");
		// The dialog is taken from the activity's field after the tap has shown it.
		return activity.mTwoEditTextPreference.getDialog();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static void press(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	@Test
	public void startStopAndResetRecordLiveBoundsAndOkSavesTheWidth() {
		assertFalse(activity.findPreference("proxi_pickup").isEnabled());
		// A reading taken before the dialog opens already shows as the live value, while the
		// bounds start at 0.
		Host.read(proximity, 4);
		Dialog dialog = open();
		assertEquals("4.0", text(dialog, R.id.text2));
		assertEquals("0.0", text(dialog, R.id.key1_value));

		press(dialog, R.id.button1); // Start
		Host.read(proximity, 3);
		Host.read(proximity, 8);
		Host.read(proximity, 1);
		// While recording, key1 holds the lowest reading so far and key2 the highest.
		assertEquals("1.0", text(dialog, R.id.key1_value));
		assertEquals("8.0", text(dialog, R.id.key2_value));
		press(dialog, R.id.button3); // Reset: both 0, then from the next reading
		assertEquals("0.0", text(dialog, R.id.key2_value));
		Host.read(proximity, 5);
		Host.read(proximity, 2);
		press(dialog, R.id.button2); // Stop
		Host.read(proximity, 9);
		// After Stop the live value still follows readings, but the bounds stay at 2 and 5.
		assertEquals("9.0", text(dialog, R.id.text2));
		assertEquals("2.0", text(dialog, R.id.key1_value));
		assertEquals("5.0", text(dialog, R.id.key2_value));

		ShakeSettingsTest.ok(dialog);
		assertEquals(2f, prefs.getFloat("proxi_min", -1), 0);
		assertEquals(5f, prefs.getFloat("proxi_max", -1), 0);
		// The saved width is max minus min: 5 - 2 = 3.
		assertEquals(3f, prefs.getFloat("proxi", -1), 0);
		assertEquals("Range: 3.0 (0 turns the proximity options off)", activity.findPreference("proxi").getSummary().toString());
		for (String key : new String[] { "proxi_pickup", "proxi_pickupfix", "proxi_hangupfix" })
			assertTrue(key, activity.findPreference(key).isEnabled());
	}

	@Test
	public void minAboveMaxKeepsTheBoundsAndEmptyBoxesCountZero() {
		prefs.edit().putFloat("proxi_min", 1).putFloat("proxi_max", 6).putFloat("proxi", 5).commit();
		Dialog dialog = open();
		((TextView) dialog.findViewById(R.id.key1_value)).setText("7");
		((TextView) dialog.findViewById(R.id.key2_value)).setText("2");
		// A minimum of 7 above a maximum of 2 is rejected on OK, which leaves the stored 1, 6 and
		// 5.
		ShakeSettingsTest.ok(dialog);
		assertEquals(1f, prefs.getFloat("proxi_min", -1), 0);
		assertEquals(6f, prefs.getFloat("proxi_max", -1), 0);
		assertEquals(5f, prefs.getFloat("proxi", -1), 0);

		dialog = open();
		((TextView) dialog.findViewById(R.id.key1_value)).setText("");
		((TextView) dialog.findViewById(R.id.key2_value)).setText("");
		// Empty boxes count as 0, so the width is 0 and the fix option turns off.
		ShakeSettingsTest.ok(dialog);
		assertEquals(0f, prefs.getFloat("proxi_max", -1), 0);
		assertEquals(0f, prefs.getFloat("proxi", -1), 0);
		assertFalse(activity.findPreference("proxi_hangupfix").isEnabled());
	}
}
