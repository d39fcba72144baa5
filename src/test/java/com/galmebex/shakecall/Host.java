/*
 * Static helpers shared by the Robolectric tests. Sensors must be added with addSensor before the
 * code under test looks them up. read stamps each reading with the current nanoTime, so a real
 * pause between reads is the time the shake calculations see. idle runs the main looper's queued
 * work, and tap idles afterwards so the tap's effects are done when it returns.
 */
package com.galmebex.shakecall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** What the tests do as the user and the device would: tap list entries, feed sensor readings. */
final class Host {
	static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	static Sensor addSensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensorManager()).addSensor(sensor);
		return sensor;
	}

	static void read(Sensor sensor, float... values) {
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build());
	}

	/** A v2 shake: one change of size over 30 ms, so the reported value is size * 15. */
	static void shake(Sensor accelerometer, float size) {
		read(accelerometer, 0, 0, 0);
		pause(30);
		read(accelerometer, size, 0, 0);
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list entry of the preference with this key. */
	static void tap(PreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Compares by identity against the adapter's items, so the index found is the row of
			// that exact Preference object.
			if (adapter.getItem(i) == activity.findPreference(key)) {
				// No row view is passed, and the index serves as both position and id.
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		fail("no entry " + key);
	}
}
