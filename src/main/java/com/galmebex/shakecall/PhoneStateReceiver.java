package com.galmebex.shakecall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.galmebex.util.ScreenControllUtils;
import com.galmebex.util.TelephonyUtils;

public class PhoneStateReceiver extends BroadcastReceiver {
	Context mContext;
	SharedPreferences mSharedPreferences;
	TelephonyManager mTelephonyManager;

	/**
	 * One listener per receiver instance. Its callbacks read mContext, mTelephonyManager and
	 * mSharedPreferences, which onReceive sets before any ShakeCall starts.
	 */
	ShakeCall.OnShakeCallListener mOnShakeCallListener = new ShakeCall.OnShakeCallListener() {

		// 전화 받기
		@Override
		public void onPickUp(Context context) {
			TelephonyUtils.answerPhone(context);
		}

		// 전화 끊기
		@Override
		public void onHangUp(Context context) {
			TelephonyUtils.hangupPhone(context);
		}

		// 잠금 설정 및 종료
		@Override
		public void onDestroy(Context context) {
			try {
				// delete() can call this from the ShakeCall thread, which has no Looper. new
				// Handler() throws there, so the catch below runs the same steps at once.
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					// 바로 수행하는 것보다 약간의 딜레이를 두고 수행
					public void run() {
						// The 1000 ms delay lets the call state settle. Exit happens only once the
						// phone is idle; otherwise nothing further is done.
						if (mTelephonyManager != null
								&& mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
							// 통화가 끝났으면 설정에 따라 폰을 잠그고 어플 종료
							if (mSharedPreferences.getBoolean(
									"screenoff_v1", false)) {
								try {
									ScreenControllUtils.lockScreen(mContext,
											ScreenAdminReceiver.class);
								} catch (NoClassDefFoundError e) {
									// ScreenAdminReceiver 클래스를 찾지 못하는 경우
									// 어플이 강제 종료되지 않도록 예외처리함
									Toast.makeText(mContext,
											R.string.version_error,
											Toast.LENGTH_SHORT).show();
								}
							}

							// Ends the whole process, including any other ShakeCall thread still
							// running.
							System.exit(0);
						}
					}
				}, 1000);

			} catch (Exception e) {
				if (mTelephonyManager != null
						&& mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
					// 통화가 끝났으면 설정에 따라 폰을 잠그고 어플 종료
					if (mSharedPreferences.getBoolean(
							"screenoff_v1", false)) {
						try {
							ScreenControllUtils.lockScreen(mContext,
									ScreenAdminReceiver.class);
						} catch (NoClassDefFoundError err) {
							// ScreenAdminReceiver 클래스를 찾지 못하는 경우
							// 어플이 강제 종료되지 않도록 예외처리함
							Toast.makeText(mContext, R.string.version_error,
									Toast.LENGTH_SHORT).show();
						}
					}

					System.exit(0);
				}
			}
		}

		// 전화 상태 받기
		@Override
		public int getCallState() {
			return mTelephonyManager.getCallState();
		}
	};

	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		mContext = context;
		mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		String state = bundle.getString(TelephonyManager.EXTRA_STATE);
		// Modes 1 and 2 equal CALL_STATE_RINGING and CALL_STATE_OFFHOOK, which ShakeCall compares
		// with getCallState() to decide when to stop.
		if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			// 전화 수신 또는 부재중 - 전화 받기 모드(1)
			ShakeCall shakeCall = new ShakeCall(context, TelephonyManager.CALL_STATE_RINGING); // ShakeCall에서
																// 쉐이크를
																// 감지
			shakeCall.setOnShakeCallListener(mOnShakeCallListener);
			shakeCall.start(); // 쓰레드 실행

		} else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			// 전화 수신 또는 발신 - 전화 끊기 모드(2)
			ShakeCall shakeCall = new ShakeCall(context, TelephonyManager.CALL_STATE_OFFHOOK); // ShakeCall에서
																// 쉐이크를
																// 감지
			shakeCall.setOnShakeCallListener(mOnShakeCallListener);
			shakeCall.start(); // 쓰레드 실행
		}
	}
}
