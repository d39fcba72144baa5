/*
 * Robolectric tests of the settings entries that need device admin or start other screens: the
 * screen-lock checkbox and its admin request, the admin receiver's toasts and its clearing of that
 * option, a lock request made from the application context, uninstall through a confirmation
 * dialog, and the report entry. The fields give the shadowed DevicePolicyManager and the admin
 * component that the checks mark active or read back.
 */
package com.galmebex.shakecall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.galmebex.util.ScreenControllUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdminAndEntriesTest {
	final Context context = RuntimeEnvironment.getApplication();
	final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
	final ComponentName admin = new ComponentName(context, ScreenAdminReceiver.class);

	@Test
	public void lockOptionAsksForAdminAndFollowsItsAnswer() {
		ShakeCallActivity activity = SettingsScreenTest.launch();
		ShadowActivity shadow = shadowOf(activity);
		CheckBoxPreference box = (CheckBoxPreference) activity.findPreference("screenoff_v1");

		Host.tap(activity, "screenoff_v1");
		// Tapping the lock option starts the add-admin request for a result instead of ticking the
		// box, so the box stays unticked until the answer arrives.
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		assertEquals(ScreenControllUtils.RESULT_ENABLE, request.requestCode);
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
		assertFalse(box.isChecked());
		shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertFalse(box.isChecked());
		assertEquals(context.getString(R.string.device_admin_cancel_msg), ShadowToast.getTextOfLatestToast());

		Host.tap(activity, "screenoff_v1");
		request = shadow.getNextStartedActivityForResult();
		// The admin is made active before RESULT_OK is delivered, so the box is expected to tick
		// only when the grant is real.
		shadowOf(dpm).setActiveAdmin(admin);
		shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(box.isChecked());

		Host.tap(activity, "screenoff_v1"); // untick
		// Unticking is expected to remove the admin, not just clear the box.
		assertFalse(dpm.isAdminActive(admin));
		assertFalse(box.isChecked());

		shadowOf(dpm).setActiveAdmin(admin); // granted outside the app
		// A pause and resume is expected to re-read the admin state, so a grant made outside the
		// app ticks the box.
		activity.onPause();
		activity.onResume();
		assertTrue(box.isChecked());
	}

	@Test
	public void adminReceiverToastsAndDisablingClearsTheLockOption() {
		// The option is stored as ticked first, so the disable broadcast has something to clear.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("screenoff_v1", true).commit();
		context.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
		// The broadcast is queued on the main looper; idling delivers it to the receiver before
		// the toast is read.
		Host.idle();
		assertEquals("Screen Device Controller: enabled", ShadowToast.getTextOfLatestToast());
		context.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
		Host.idle();
		assertEquals("Screen Device Controller: disabled", ShadowToast.getTextOfLatestToast());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("screenoff_v1", true));
	}

	@Test
	public void lockingAfterACallAsksForAdminFromOutsideAnActivity() {
		context.getApplicationInfo().targetSdkVersion = 23; // as phones before 7.0, which refuse a start with no task
		// With only the application context there is no activity to return a result to; the
		// request is still expected to start, and lockScreen to return true.
		assertTrue(ScreenControllUtils.lockScreen(context, ScreenAdminReceiver.class));
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf((Application) context).getNextStartedActivity().getAction());
	}

	@Test
	public void uninstallAsksAndYesRemovesAdminThenStartsDelete() {
		shadowOf(dpm).setActiveAdmin(admin);
		ShakeCallActivity activity = SettingsScreenTest.launch();

		Host.tap(activity, "uninstall");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.dialogmsg_title_uninstall), shadowOf(dialog).getTitle().toString());
		// Declining must leave the admin active and start nothing.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertTrue(dpm.isAdminActive(admin));
		assertNull(shadowOf(activity).getNextStartedActivity());

		Host.tap(activity, "uninstall");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		// Confirming removes the admin and starts the delete screen for this package.
		assertFalse(dpm.isAdminActive(admin));
		Intent delete = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.galmebex.shakecall", delete.getDataString());
	}

	@Test
	public void reportOpensAnEmailDraft() {
		ShakeCallActivity activity = SettingsScreenTest.launch();
		Host.tap(activity, "report");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
	}
}
