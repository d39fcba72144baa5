/*
 * Fakes an incoming call so the user can try the shake gestures. It shows a ringing image, and a
 * ShakeCall in ringing state reports pickup, hangup and destroy through the listener. A pickup
 * switches to the in-call image and starts a new ShakeCall in off-hook state. Once the state is
 * idle, the destroy callback can lock the screen, then the screen finishes.
 */
package com.galmebex.shakecall;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.galmebex.util.ScreenControllUtils;

public class ShakeCallTestActivity extends Activity {
	Context mContext;
	ImageView mBackground;
	//쉐이크동작 클래스------------------------------------------------//
	ShakeCall mShakeCall;
	//콜상태에 관한 객체-----------------------------------------------//
	int mCallState;
	//옵션에 관한 객체-------------------------------------------------//
	SharedPreferences mSharedPreferences;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		mContext = this;
		//< 콜 상태에 관한 객체 >//
		mCallState = TelephonyManager.CALL_STATE_RINGING;
		//< 프로그램 옵션에 관한 객체 >//
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		//< 가짜 랭잉 화면 꾸미기 >//
		mBackground = new ImageView(mContext);
		mBackground.setBackgroundResource(R.drawable.incoming_call);
		setContentView(mBackground);
		//< 쉐이크 감지 >//
		mShakeCall = new ShakeCall(mContext, TelephonyManager.CALL_STATE_RINGING);
		mShakeCall.setOnShakeCallListener(mOnShakeCallListener);
		mShakeCall.start();
	}	

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause ends the test, so it never resumes halfway through a fake call.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		//<쉐이크 감지 >//
		if(mShakeCall != null) {
			mShakeCall.delete();
			mShakeCall = null;
		}
		super.onDestroy();
	}
	
	ShakeCall.OnShakeCallListener mOnShakeCallListener = new ShakeCall.OnShakeCallListener() {
		@Override
		public void onPickUp(Context context) {
			mCallState = TelephonyManager.CALL_STATE_OFFHOOK;
			mBackground.setBackgroundResource(R.drawable.in_call);
			// Replaces mShakeCall with one made for the off-hook state, so onDestroy deletes this
			// newer instance.
			mShakeCall = new ShakeCall(mContext, TelephonyManager.CALL_STATE_OFFHOOK);
			mShakeCall.setOnShakeCallListener(mOnShakeCallListener);
			mShakeCall.start();
		}
		
		@Override
		public void onHangUp(Context context) {
			mCallState = TelephonyManager.CALL_STATE_IDLE;
		}

		@Override
		public void onDestroy(Context context) {
			// Acts only after onHangUp has set the state to idle; "screenoff_v1" is the same key
			// as the settings screen's lock-screen checkbox.
			if (mCallState == TelephonyManager.CALL_STATE_IDLE) {
				if (mSharedPreferences.getBoolean("screenoff_v1", false) == true) {
					try { 
						ScreenControllUtils.lockScreen(mContext, ScreenAdminReceiver.class);//화면 잠금
					}catch(NoClassDefFoundError e){//버전이 2.2가 아닐 경우 에러처리
						Toast.makeText(mContext, R.string.version_error, Toast.LENGTH_SHORT).show();
					}
				}
				// Cleared before finish so onDestroy's null check skips calling delete.
				mShakeCall = null;
				finish();	
			}
		}

		@Override
		public int getCallState() {
			return mCallState;
		}		
	};
}
