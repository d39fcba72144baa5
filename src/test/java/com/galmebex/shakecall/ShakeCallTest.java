/*
 * Robolectric tests that drive the shake service through phone-state broadcasts and sensor
 * readings. Shaking answers a ringing call or ends one in progress, and the threshold, pickup,
 * toast and proximity options change that; a call changing state elsewhere removes the waiting
 * ShakeCall. Two shadows replace framework classes: one counts answer and end requests, and the
 * other builds and records toasts so their views can be inspected. @Before resets the counters and
 * registers both sensors, and @After deletes any ShakeCall thread left over, so one test's
 * listener cannot act in the next.
 */
package com.galmebex.shakecall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShakeCallTest.CountingTelecomManager.class, ShakeCallTest.PhoneToast.class })
public class ShakeCallTest {
	/** Robolectric's TelecomManager neither answers nor ends: this one counts the requests. */
	@Implements(TelecomManager.class)
	public static class CountingTelecomManager {
		/**
		 * Static so the shadow instances and the tests share one count; both are reset before each
		 * test.
		 */
		static int answered, ended;

		@Implementation
		protected void acceptRingingCall() {
			answered++;
		}

		@Implementation
		protected boolean endCall() {
			ended++;
			return true;
		}
	}

	/** A toast as the framework makes it below target 30, a text view in a LinearLayout; shown ones kept. */
	@Implements(Toast.class)
	public static class PhoneToast {
		/**
		 * The last toast shown; cancel does nothing, so the toast stays readable after the code
		 * cancels it.
		 */
		static Toast shown;
		@RealObject
		Toast toast;

		@Implementation
		protected static Toast makeText(Context context, Looper looper, CharSequence text, int duration) {
			Toast toast = new Toast(context, looper);
			// Builds the text toast view from the framework's own layout, so setText and getView
			// work as they would on a device.
			toast.setView(ToastPresenter.getTextToastView(context, text));
			return toast;
		}

		@Implementation
		protected void setText(CharSequence text) {
			((TextView) toast.getView().findViewById(android.R.id.message)).setText(text);
		}

		@Implementation
		protected void show() {
			shown = toast;
		}

		@Implementation
		protected void cancel() {
		}
	}

	final Context context = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	Sensor accelerometer, proximity;

	@Before
	public void phone() {
		CountingTelecomManager.answered = CountingTelecomManager.ended = 0;
		PhoneToast.shown = null;
		// Granted so the code under test may read the call state.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		accelerometer = Host.addSensor(Sensor.TYPE_ACCELEROMETER);
		proximity = Host.addSensor(Sensor.TYPE_PROXIMITY);
	}

	/** Ends the ShakeCall threads still waiting, before the host resets the phone to idle. */
	@After
	public void endWaitingShakeCalls() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ShakeCall) {
				((ShakeCall) thread).delete();
				// Waits up to a second for each thread to stop after delete.
				thread.join(1000);
			}
		}
	}

	// Sets the shadow's call state first, so code that reads it sees the state the broadcast
	// reports; idling then delivers the broadcast.
	void call(int state, String extra) {
		shadowOf(telephony).setCallState(state);
		context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, extra));
		Host.idle();
	}

	void ring() {
		call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
	}

	@Test
	public void shakeAboveTheSavedThresholdAnswersAfterHalfASecond() {
		// 400 replaces the 220 default, so readings of 300 no longer answer.
		prefs.edit().putInt("shake_v2", 400).commit();
		ring();
		assertNotNull(shadowOf(notifications).getNotification(ShakeNotification.NOTI_ID_TYPE_B));

		Host.read(accelerometer, 0, 0, 0); // first reading seeds
		Host.pause(30);
		Host.read(accelerometer, 30, 0, 0); // 450, but inside 500 ms
		assertEquals(0, CountingTelecomManager.answered);
		Host.pause(600);
		Host.read(accelerometer, 50, 0, 0); // 300: under the threshold
		assertEquals(0, CountingTelecomManager.answered);
		Host.pause(30);
		Host.read(accelerometer, 90, 0, 0); // (20 + 40) / 2 * 15 = 450
		assertEquals(1, CountingTelecomManager.answered);

		// Answering removes the pickup notification and vibrates once.
		assertNull(shadowOf(notifications).getNotification(ShakeNotification.NOTI_ID_TYPE_B));
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] { 10, 150, 35, 150, 35, 150 }, shadowOf(vibrator).getPattern());
		Host.pause(30);
		// A later reading after answering does not answer again.
		Host.read(accelerometer, 0, 0, 0);
		assertEquals(1, CountingTelecomManager.answered);
	}

	@Test
	public void pickupOffWaitsForNoShakeAndToastOptionShowsThePickupToast() {
		// With pickup off there is no notification and no toast, and a shake after 500 ms does not
		// answer.
		prefs.edit().putBoolean("pickup", false).putBoolean("toastmsg", true).commit();
		ring();
		assertNull(shadowOf(notifications).getNotification(ShakeNotification.NOTI_ID_TYPE_B));
		assertNull(PhoneToast.shown);
		Host.pause(500);
		Host.shake(accelerometer, 30);
		assertEquals(0, CountingTelecomManager.answered);

		prefs.edit().putBoolean("pickup", true).commit();
		// With pickup on, ringing shows the pickup toast: an image first, then the pickup text.
		ring();
		View view = PhoneToast.shown.getView();
		assertTrue(((ViewGroup) view).getChildAt(0) instanceof ImageView);
		assertEquals(context.getString(R.string.shakemsg_pickup),
				((TextView) view.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void coveringTheSensorAnswersWithProximityPickup() {
		// Sets a range of 3 between bounds 0 and 5, with proximity pickup on.
		prefs.edit().putFloat("proxi", 3).putFloat("proxi_min", 0).putFloat("proxi_max", 5)
				.putBoolean("proxi_pickup", true).commit();
		ring();
		Host.read(proximity, 5);
		Host.pause(500);
		Host.read(proximity, 3); // a drop of 2
		assertEquals(0, CountingTelecomManager.answered);
		// A drop of 4 is more than the range of 3 and answers; the earlier drop of 2 did not.
		Host.read(proximity, 1); // a drop of 4
		assertEquals(1, CountingTelecomManager.answered);
	}

	@Test
	public void fixOptionsIgnoreShakesWhileTheSensorIsCovered() {
		prefs.edit().putFloat("proxi", 3).putFloat("proxi_min", 1).putFloat("proxi_max", 5)
				.putBoolean("proxi_pickupfix", true).putBoolean("proxi_hangupfix", true).commit();
		ring();
		Host.pause(500);
		// A reading of 1, the saved minimum, counts as covered, so the shake is ignored; at 5, the
		// maximum, the shake answers.
		Host.read(proximity, 1);
		Host.shake(accelerometer, 30);
		assertEquals(0, CountingTelecomManager.answered);
		Host.read(proximity, 5);
		Host.shake(accelerometer, 30);
		assertEquals(1, CountingTelecomManager.answered);

		// The call goes off-hook, and a second later the hang-up side behaves the same way:
		// covered at 0 blocks the end, and uncovered at 5 allows it.
		call(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
		Host.pause(1000);
		Host.read(proximity, 0);
		Host.shake(accelerometer, 30);
		assertEquals(0, CountingTelecomManager.ended);
		Host.read(proximity, 5);
		Host.shake(accelerometer, 30);
		assertEquals(1, CountingTelecomManager.ended);
	}

	@Test
	public void shakeEndsTheCallAfterOneSecond() {
		// Going off-hook makes a hang-up ShakeCall and its notification.
		call(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertNotNull(shadowOf(notifications).getNotification(ShakeNotification.NOTI_ID_TYPE_A));
		// A shake at once and one after half a second do not end the call; one after a full second
		// does.
		Host.shake(accelerometer, 30);
		Host.pause(500);
		Host.shake(accelerometer, 30);
		assertEquals(0, CountingTelecomManager.ended);
		Host.pause(500);
		Host.shake(accelerometer, 30);
		assertEquals(1, CountingTelecomManager.ended);
		assertNull(shadowOf(notifications).getNotification(ShakeNotification.NOTI_ID_TYPE_A));
	}

	@Test
	public void callMovingOnDeletesTheWaitingShakeCall() {
		ring();
		assertFalse(shadowOf(Host.sensorManager()).getListeners().isEmpty());
		// The state changes with no broadcast, so the waiting ShakeCall must notice on its own;
		// the loop polls for up to a second, 50 times 20 ms.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK); // answered elsewhere
		for (int i = 0; i < 50 && shadowOf(notifications).getNotification(ShakeNotification.NOTI_ID_TYPE_B) != null; i++)
			Host.pause(20);
		assertNull(shadowOf(notifications).getNotification(ShakeNotification.NOTI_ID_TYPE_B));
		assertTrue(shadowOf(Host.sensorManager()).getListeners().isEmpty());
		// Ringing again without a broadcast does not bring the deleted ShakeCall back.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		Host.pause(500);
		Host.shake(accelerometer, 30);
		assertEquals(0, CountingTelecomManager.answered);
	}

	@Test
	public void tappingTheNotificationOpensSettings() throws Exception {
		ring();
		Notification notification = shadowOf(notifications).getNotification(ShakeNotification.NOTI_ID_TYPE_B);
		// Sends the notification's PendingIntent as a tap would.
		notification.contentIntent.send();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(new ComponentName(context, ShakeCallActivity.class), started.getComponent());
	}
}
