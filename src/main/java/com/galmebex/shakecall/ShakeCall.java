package com.galmebex.shakecall;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 실제 전화를 받거나 끊는 이벤트를 처리
 * mState: 1 = 전화 받기, 2 = 전화 끊기
 */
public class ShakeCall extends Thread implements ShakeEvent.ShakeSensorEventListener,
		ProximityEvent.ProximitySensorEventListener {
	private OnShakeCallListener mOnShakeCallListener; // 전화를 받거나 끊는 이벤트를 제어하는 메소드를 가지고 있음
	private Context mContext;
	private SharedPreferences mSharedPreferences;

	/**
	 * This thread polls the call state every 100 ms. mState 1 or 2 is compared directly with
	 * getCallState(), so it must equal RINGING or OFFHOOK.
	 */
	private int mState;
	private ShakeNotification mShakeNotification;

	private ShakeEvent mShakeEvent;
	private ProximityEvent mProximityEvent;

	private boolean mToastMsgConti;
	private Vibrator mVibrator;
	private long mVibrator_Pattern[] = { 10, 150, 35, 150, 35, 150 };
	private Toast mToast;
	private ImageView mImageView; // 토스트 메시지에 표시할 이미지

	private long mSystemTime;
	private int SHAKE_THRESHOLD;
	private float mProxi_Saved_Value = 0; // 설정값
	private float mProxi_Saved_MinValue = 0; // 설정값

	private boolean isFirstTime = true;
	private float mProxi_MaxValue = 0;
	private float mProxi_CurrentValue = 0;

	// 근접센서 기능 관련 옵션값
	private boolean mProximitySensor_Pickup; // 근접센서 기능
	private boolean mProximitySensor_Pickupfix; // 근접센서를 이용한 전화 받기 보정 기능
	private boolean mProximitySensor_Hangupfix; // 근접센서를 이용한 전화 끊기 보정 기능

	/**
	 * The chosen version name is itself the key of its threshold, e.g. "shake_v2" reads the int
	 * stored under "shake_v2", default 220. mSystemTime starts the 500 ms pickup and 1000 ms
	 * hangup guards.
	 */
	public ShakeCall(Context context, int state) {
		mContext = context;
		mState = state;
		mSystemTime = System.currentTimeMillis(); // 현재 시간 설정

		// SharedPreferences 읽기
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// 쉐이크 감지 설정
		String version = mSharedPreferences.getString("shake_version",
				"shake_v2");
		// version = shake_vX
		// 예) shake_v1, shake_v2, shake_v3, ....
		SHAKE_THRESHOLD = mSharedPreferences.getInt(version, 220);

		// 진동 설정
		if (mSharedPreferences.getBoolean("vibrate", true)) {
			mVibrator = (Vibrator) mContext
					.getSystemService(Context.VIBRATOR_SERVICE);
		}

		// 알림메시지와 ShakeEvent 클래스 초기화 설정
		if ((mState == TelephonyManager.CALL_STATE_RINGING && mSharedPreferences.getBoolean("pickup",
				true))
				|| (mState == TelephonyManager.CALL_STATE_OFFHOOK && mSharedPreferences.getBoolean(
						"hangup", true))) {
			// 토스트 메시지 설정
			if (mSharedPreferences.getBoolean("toastmsg", false)) {
				setToastMessage();
			}
			mToastMsgConti = mSharedPreferences.getBoolean("toastmsgconti",
					false);

			// Notification 설정
			if (mSharedPreferences.getBoolean("notification", true)) {
				setNotification();
			}

			// ShakeEvent 설정
			mShakeEvent = new ShakeEvent(mContext, version); // 쉐이크설정을 전송
			mShakeEvent.setListener(this);
		}

		// ProximityEvent 설정
		mProximityEvent = new ProximityEvent(mContext);
		// Created even when the mode is turned off and no ShakeEvent exists, so proximity pickup
		// can still answer in mode 1.
		mProximityEvent.setListener(this);
		mProxi_Saved_Value = mSharedPreferences.getFloat("proxi", 0);
		// A saved "proxi" of 0 turns all proximity logic off; proximityEventListener then ignores
		// readings.
		if (mProxi_Saved_Value == 0) {
			mProximitySensor_Pickup = false;
			mProximitySensor_Hangupfix = false;
		} else {
			mProximitySensor_Pickup = mSharedPreferences.getBoolean(
					"proxi_pickup", false);
			mProximitySensor_Pickupfix = mSharedPreferences.getBoolean(
					"proxi_pickupfix", false);
			mProximitySensor_Hangupfix = mSharedPreferences.getBoolean(
					"proxi_hangupfix", false);
			mProxi_Saved_MinValue = mSharedPreferences.getFloat("proxi_min", 0);
			// Seeds the current value so the fix checks in pushCallButton have something before
			// the first sensor event.
			mProxi_CurrentValue = mSharedPreferences.getFloat("proxi_max", 0);
		}
	}

	/**
	 * OnShakeCallListener을 등록하여 이벤트를 받는다.
	 * 
	 * @param onShakeCallListener
	 *            인터페이스 객체 OnShakeCallListener
	 */
	public void setOnShakeCallListener(
			OnShakeCallListener onShakeCallListener) {
		mOnShakeCallListener = onShakeCallListener;
	}

	/**
	 * Shake Sensor의 이벤트 리스너
	 * 
	 * @param value
	 *            Shake의 Threshold 값
	 */
	@Override
	public void shakeEventListener(int value) {
		if (value > SHAKE_THRESHOLD) {
			// 전화를 끊거나 받는 메소드를 수행
			pushCallButton(true);
		}
	}

	/**
	 * Proximity Sensor의 이벤트 리스너
	 * 
	 * @param value
	 *            현재 Proximity Sensor 값
	 */
	@Override
	public void proximityEventListener(float value) {
		// 근접센서 기능이 있을때
		if (mProxi_Saved_Value != 0) {
			// 근접센서 값 갱신
			mProxi_CurrentValue = value;

			// 최대값 설정 및 비교
			if (isFirstTime) {
				isFirstTime = false;
				mProxi_MaxValue = mProxi_CurrentValue;
			}
			// Running maximum of readings. The call fires when a reading falls from it by at least
			// the saved value, e.g. max 5, current 0, saved 3 gives 5 ≥ 3.
			if (mProxi_MaxValue < mProxi_CurrentValue) {
				mProxi_MaxValue = mProxi_CurrentValue;
			}

			// 최대값과 현재값 비교
			// 차이가 설정값 이상이면 전화를 끊거나 받는 메소드를 수행
			if ((mProxi_MaxValue - mProxi_CurrentValue) >= mProxi_Saved_Value) {
				pushCallButton(false);
			}
		}
	}

	/**
	 * 실질적으로 구현되는 쓰레드
	 */
	@Override
	public void run() {
		// 쓰레드가 실행되는 동안 계속적으로 수행
		while (true) {
			try {
				// 토스트 메시지가 설정되었을때만 수행
				// 토스트 메시지가 설정 후에 계속적으로 보여주기를 원할때 사용
				Toast toast = mToast;
				if (toast != null && mToastMsgConti) {
					toast.show();
				}

				// 전화 상태가 바뀌었을때 객체를 Destory한다.
				if (mOnShakeCallListener != null) {
					// The call moved on, e.g. a ringing call was answered or rejected elsewhere,
					// so this thread shuts itself down.
					if (mOnShakeCallListener.getCallState() != mState) {
						delete();
					}
				}

				// 0.1초동안 중지
				sleep(100);
			} catch (InterruptedException e) {
				// delete() interrupts this thread; the interrupt ends the sleep here or is seen by
				// the isInterrupted() check below.
				e.printStackTrace();
				break;
			}

			// 쓰레드가 인터럽트 되면 쓰레드가 종료
			if (isInterrupted()) {
				break;
			}
		}
	}

	/**
	 * 전화를 받거나 끊는 메소드를 수행
	 */
	private void pushCallButton(boolean isShake) {
		// 호가 계속적으로 연결되어야하는 상태일때만 수행
		// 그렇지 않을 경우에는 delete() 메소드를 호출
		if (mOnShakeCallListener != null
				&& mOnShakeCallListener.getCallState() == mState) {
			// Pickup skips a shake when pickupfix is on and the proximity value is at or below
			// proxi_min. Events inside the 500 ms or 1000 ms window are dropped without delete(),
			// so a later event can retry.
			switch (mState) {
			// 전화를 받는 메소드
			case TelephonyManager.CALL_STATE_RINGING:
				// 쉐이크 이벤트이거나 근접센서를 이용한 받기 기능이 켜져 있을 때 수행
				// 단, 쉐이크 이벤트라도 받기 보정 기능이 켜져 있고
				// 현재 근접센서 값이 최소값 이하이면 수행하지 않음
				if ((isShake || mProximitySensor_Pickup)
						&& !(isShake && (mProxi_CurrentValue <= mProxi_Saved_MinValue) && mProximitySensor_Pickupfix)) {
					// 호를 전화를 받는다.
					if (System.currentTimeMillis() - mSystemTime >= 500) {
						if (mOnShakeCallListener != null)
							mOnShakeCallListener.onPickUp(mContext);
						delete();
					}
				}
				break;

			// 전화를 끊는 메소드
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 쉐이크 이벤트일 경우에만 수행
				if (isShake
						// 현재 근접센서 값이 최소값보다 크거나
						// 끊기 보정 기능이 꺼져 있으면 아래 문장이 수행됨
						&& ((!(mProxi_CurrentValue <= mProxi_Saved_MinValue)) || (!mProximitySensor_Hangupfix))) {
					// 호를 끊는다.
					if (System.currentTimeMillis() - mSystemTime >= 1000) {
						if (mOnShakeCallListener != null)
							mOnShakeCallListener.onHangUp(mContext);
						delete();
					}
				}
				break;

			// 예외인 경우
			default:
				delete();
				break;
			}
		} else {
			delete();
		}
	}

	/**
	 * 진동을 설정하는 메소드
	 */
	private void vibrate() {
		// Repeat -1 plays the pattern once: a 10 ms wait, then three 150 ms pulses separated by 35
		// ms pauses.
		if (mVibrator != null)
			mVibrator.vibrate(mVibrator_Pattern, -1); // 진동
	}

	/**
	 * 토스트 메시지를 설정하는 메소드
	 */
	private void setToastMessage() {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
			// Assumes the default toast view is a LinearLayout whose first child is the TextView.
			LinearLayout contentView = (LinearLayout) mToast.getView();
			TextView textView = (TextView) contentView.getChildAt(0);
			textView.setPadding(10, 0, 0, 0);

			// 가로로 텍스트와 이미지를 출력
			contentView.setOrientation(LinearLayout.HORIZONTAL);
			// 중간으로 정렬
			contentView.setGravity(Gravity.CENTER);

			// 전화를 받고 끊을때 보여줄 이미지 설정
			mImageView = new ImageView(mContext);
			mImageView.setImageResource(R.drawable.shake_pickup);
			contentView.addView(mImageView, 0, new LinearLayout.LayoutParams(
					40, 40));

			mToast.setGravity(Gravity.CENTER, 0, 75);
		}

		if (mState == TelephonyManager.CALL_STATE_OFFHOOK) {
			mToast.setText(mContext.getString(R.string.shakemsg_hangup));
			mImageView.setImageResource(R.drawable.shake_hangup);
		} else if (mState == TelephonyManager.CALL_STATE_RINGING) {
			mToast.setText(mContext.getString(R.string.shakemsg_pickup));
			mImageView.setImageResource(R.drawable.shake_pickup);
		}

		mToast.show();
	}

	/**
	 * 상단바에 알림을 설정하는 메소드
	 */
	private void setNotification() {
		if (mShakeNotification != null) {
			mShakeNotification.deleteNotification(); // 기존에 Notification이
														// 존재하면 삭제
		}

		if (mState == TelephonyManager.CALL_STATE_OFFHOOK) {
			// Hangup에 따른 Notification 설정
			mShakeNotification = new ShakeNotification(mContext, ShakeNotification.NOTI_ID_TYPE_A,
					R.drawable.shake_hangup, R.string.shakemsg_hangup);
		} else if (mState == TelephonyManager.CALL_STATE_RINGING) {
			// Pickup에 따른 Notification 설정
			mShakeNotification = new ShakeNotification(mContext, ShakeNotification.NOTI_ID_TYPE_B,
					R.drawable.shake_pickup, R.string.shakemsg_pickup);
		}

		if (mShakeNotification != null)
			mShakeNotification.showNotification(); // Show Notification Message
	}

	boolean isDeleted = false;

	/**
	 * 복잡한 처리를 담당하고 있는 클래스의 메소드들과 인스턴스를 해지하고 쓰레드를 종료한다.
	 */
	public void delete() {
		// One-shot: vibration, cleanup and onDestroy run only on the first call, however many
		// events trigger it.
		if (isDeleted == false) {
			isDeleted = true;

			vibrate();

			if (mToast != null) {
				mToast.cancel();
				mToast = null;
			}
			if (mShakeNotification != null)
				mShakeNotification.deleteNotification();

			if (mShakeEvent != null)
				mShakeEvent.destroy();

			if (mProximityEvent != null)
				mProximityEvent.destroy();

			// The interrupt comes before onDestroy, which may end the process via System.exit.
			this.interrupt();

			if (mOnShakeCallListener != null) {
				mOnShakeCallListener.onDestroy(mContext);
			}
		}
	}

	interface OnShakeCallListener {
		/**
		 * 콜을 받기 위한 메소드
		 * @param context 바인딩 된 컨텍스트 클래스
		 */
		public void onPickUp(Context context);
		
		/**
		 * 콜을 끊기 위한 메소드
		 * @param context 바인딩 된 컨텍스트 클래스
		 */
		public void onHangUp(Context context);
		
		/**
		 * 해당 클래스의 모두 제거하는 메소드
		 * @param context 바인딩 된 컨텍스트 클래스
		 */
		public void onDestroy(Context context);
		
		/**
		 * 현재 호의 상태를 알아보는 메소드
		 * @return ex) TelephonyManager.CALL_STATE_RINGING;
		 */
		public int getCallState();
	}
}
