/*
 * Robolectric tests of two screens opened from settings: the practice call, where shakes answer
 * and then end a pretend call and the screen locks at the end, and the ad screen. open taps a
 * settings entry and returns the intent it started, and each test builds its activity from that
 * intent.
 */
package com.galmebex.shakecall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PracticeAndAdTest {
	final Context context = RuntimeEnvironment.getApplication();

	static Intent open(String key) {
		ShakeCallActivity settings = SettingsScreenTest.launch();
		Host.tap(settings, key);
		return shadowOf(settings).getNextStartedActivity();
	}

	static int picture(ShakeCallTestActivity practice) {
		// Reads which drawable resource the background was made from, to tell the ringing picture
		// from the in-call one.
		return shadowOf(practice.mBackground.getBackground()).getCreatedFromResId();
	}

	@Test
	public void practiceAnswersThenEndsByShakingAndLocksTheScreen() {
		// Added before the activity is built, so the activity finds an accelerometer to listen to.
		Sensor accelerometer = Host.addSensor(Sensor.TYPE_ACCELEROMETER);
		// The lock option is on and the admin is granted, so the end of the practice can lock the
		// screen.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("screenoff_v1", true).commit();
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(context, ScreenAdminReceiver.class));

		Intent intent = open("shakecall_test");
		assertEquals(ShakeCallTestActivity.class.getName(), intent.getComponent().getClassName());
		ShakeCallTestActivity practice = Robolectric.buildActivity(ShakeCallTestActivity.class, intent).setup().get();
		assertEquals(R.drawable.incoming_call, picture(practice));

		// Waits out the first half second before the answering shake.
		Host.pause(500);
		ShakeCall ringing = practice.mShakeCall;
		// A size of 30 reports 450 under the second calculation, which is above the 220 default.
		Host.shake(accelerometer, 30);
		assertEquals(R.drawable.in_call, picture(practice));
		// Answering replaces the ShakeCall with a new one for the call in progress.
		assertNotSame(ringing, practice.mShakeCall);
		assertFalse(practice.isFinishing());

		// Ending waits a full second after answering.
		Host.pause(1000);
		Host.shake(accelerometer, 30);
		assertTrue(practice.isFinishing());
		assertTrue(((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
	}

	@Test
	public void leavingThePracticeEndsItAndReleasesTheSensors() {
		Host.addSensor(Sensor.TYPE_ACCELEROMETER);
		ActivityController<ShakeCallTestActivity> controller = Robolectric.buildActivity(ShakeCallTestActivity.class).setup();
		assertFalse(shadowOf(Host.sensorManager()).getListeners().isEmpty());
		// Pausing alone finishes the practice, and after destroy no sensor listener is left.
		controller.pause();
		assertTrue(controller.get().isFinishing());
		controller.stop().destroy();
		assertTrue(shadowOf(Host.sensorManager()).getListeners().isEmpty());
	}

	@Test
	public void adScreenAsksTheAdViewForAnAdAndLoadsThePageWithJavaScript() {
		Intent intent = open("ad");
		assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
		AdActivity ad = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
		// The AdView is expected to have been given an ad request, and the WebView page needs
		// JavaScript turned on.
		assertNotNull(((AdView) ad.findViewById(R.id.admob)).getAdRequest());
		WebView web = (WebView) ad.findViewById(R.id.adsense);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals("https://app-ads.example/adsense.html", shadowOf(web).getLastLoadedUrl());
	}
}
