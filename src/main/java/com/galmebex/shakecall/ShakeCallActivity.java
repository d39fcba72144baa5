/*
 * A settings screen built from a preference XML configures shake detection, proximity calibration,
 * screen-off through device admin, and uninstall. On create it cancels two status-bar
 * notifications, wires a listener to each preference and creates one ShakeEvent and one
 * ProximityEvent. onResume registers both sensors again with this activity as their callback, and
 * onPause, onDestroy and back press unregister them. Sensor callbacks change the UI only while the
 * matching preference dialog is showing. Proximity calibration is driven by the Start, Stop and
 * Reset buttons through isStarted, isFirstTime and the min/max fields.
 */
package com.galmebex.shakecall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.galmebex.util.ScreenControllUtils;

/**
 * Implements both sensor callback interfaces so that onResume can pass the activity itself to
 * ShakeEvent.restart and ProximityEvent.restart.
 */
public class ShakeCallActivity extends PreferenceActivity 
							   implements ShakeEvent.ShakeSensorEventListener, ProximityEvent.ProximitySensorEventListener {
	//value---------------------------------------------------------------------//
	private static final float PROXI_INIT_VALUE = 0F;
	//core----------------------------------------------------------------------//
	Context mContext; 
	//shake + seekbar-----------------------------------------------------------//
	ShakeEvent mShakeEvent;
	ListPreference mListPreference;
	SeekBarPreference mSeekBarPreference;
	//proxi + twoedittext-------------------------------------------------------//
	ProximityEvent mProximityEvent;
	TwoEditTextPreference mTwoEditTextPreference;
	/**
	 * isStarted is true between a Start click and a Stop click, and only then do proximity
	 * readings change the recorded min and max.
	 */
	boolean isStarted = false;
	/**
	 * When true, the next recorded reading seeds both min and max instead of being compared with
	 * them.
	 */
	boolean isFirstTime = true;
	/**
	 * The recorded range: min is shown through setKey1Value and max through setKey2Value of the
	 * two-field preference.
	 */
	float mProxiMinValue = 0F;
	float mProxiMaxValue = 0F;
	//proxi option + checkbox---------------------------------------------------//
	CheckBoxPreference mProxi_Pickup;
	CheckBoxPreference mProxi_Pickupfix;
	CheckBoxPreference mProxi_Hangupfix;
	//admin + 2.2 level + checkbox----------------------------------------------//
	CheckBoxPreference mScreenOff;
	Preference         mUninstall;
	SharedPreferences  mSharedPref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//< 상태바(알림창) 강제 삭제 >//
		ShakeNotification shakeNotiA = new ShakeNotification(this, 
					ShakeNotification.NOTI_ID_TYPE_A, R.drawable.shake_hangup, R.string.shakemsg_hangup);
		ShakeNotification shakeNotiB = new ShakeNotification(this, 
					ShakeNotification.NOTI_ID_TYPE_B, R.drawable.shake_pickup, R.string.shakemsg_pickup);
		// Both notifications are cancelled by their IDs whenever this screen is created.
		shakeNotiA.deleteNotification();
		shakeNotiB.deleteNotification();
	
		//< 변수 초기화 >//
		mContext = this;
		addPreferencesFromResource(R.xml.prefactivity);
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		
		//< [1] Shake Option >//
		mListPreference = (ListPreference)findPreference("shake_version");
		mListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Switches the shake calculation before returning true, so the list then stores
				// the new value.
				setShakeVersion((String)newValue);
				return true;
			}
			
		});
		
		String shake_version = mListPreference.getValue();
		mShakeEvent = new ShakeEvent(mContext, shake_version);
		//SeekBarPreference (3줄 코드 순서 중요!)
		mSeekBarPreference = (SeekBarPreference)findPreference("shake");		
		// setShakeVersion uses both mShakeEvent and mSeekBarPreference, so both must be assigned
		// before this call or it throws a NullPointerException.
		setShakeVersion(shake_version);
		
		
		//< [2] Proximity Sensor Option >// 
		mProximityEvent = new ProximityEvent(mContext);
		mTwoEditTextPreference = (TwoEditTextPreference)findPreference("proxi");

		mTwoEditTextPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The three button listeners and the current sensor value are set again on every
				// click of the proximity preference.
				mTwoEditTextPreference.setButton1Listener(mStartButton_Click);
				mTwoEditTextPreference.setButton2Listener(mStopButton_Click);
				mTwoEditTextPreference.setButton3Listener(mInitButton_Click);
				mTwoEditTextPreference.setCurrentValue(mProximityEvent.getCurrentValue());
				return false;
			}			
		});
		
		mProxi_Pickup     = (CheckBoxPreference)findPreference("proxi_pickup");
		mProxi_Pickupfix  = (CheckBoxPreference)findPreference("proxi_pickupfix");
		mProxi_Hangupfix  = (CheckBoxPreference)findPreference("proxi_hangupfix");
		mTwoEditTextPreference.setValueChangeListener(new TwoEditTextPreference.OnValueChangeListener() {
			@Override
			public void onValueChange(TwoEditTextPreference preference, float value) {
				// Any edited threshold immediately enables or disables the three proximity
				// options.
				setProxiOptionEnable(value);				
			}			
		});
		// Applies the stored "proxi" value at startup; with no stored value the default 0 leaves
		// the options disabled.
		setProxiOptionEnable(mSharedPref.getFloat("proxi", 0f));
		
		
		//< [3] Lock Screen Option >// 
		mScreenOff = (CheckBoxPreference)findPreference("screenoff_v1");
		// The device admin API needed for screen-off starts at FROYO, so older platforms get the
		// box cleared and disabled.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			mScreenOff.setChecked(false);
			mScreenOff.setEnabled(false);
		}
		mScreenOff.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean isChange = false;
				// Checking returns false, so the box stays unchecked until onActivityResult sees
				// the admin request granted; unchecking drops admin rights and returns true so the
				// cleared state is stored.
				if((Boolean)newValue == true) {
					try{
						ScreenControllUtils.enableListenerForResult(ShakeCallActivity.this, ScreenAdminReceiver.class);
					}catch(NoClassDefFoundError e){
						Toast.makeText(mContext, R.string.version_error, Toast.LENGTH_SHORT).show();
					}
					isChange = false;
				}
				else{
					try{
						ScreenControllUtils.disableListener(mContext, ScreenAdminReceiver.class);
					}catch(NoClassDefFoundError e){
						Toast.makeText(mContext, R.string.version_error, Toast.LENGTH_SHORT).show();
					}			
					isChange = true;
				}
				return isChange;
			}
		});
		
		
		//< [4] 프로그램 삭제 옵션 >// 
		mUninstall = findPreference("uninstall");
		mUninstall.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Yes drops admin rights first and then opens the system uninstall screen for this
				// package; No only closes the dialog.
				new AlertDialog.Builder(mContext)
				.setTitle(R.string.dialogmsg_title_uninstall)
	    		.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton)	{
						try{
							ScreenControllUtils.disableListener(mContext, ScreenAdminReceiver.class);//강제로 화면 잠금 해제(관리자 권한삭제)
						}catch(NoClassDefFoundError e){}//버전이 2.2가 아니면, 에러를 예외처리
						//프로그램 삭제 시작
						Intent intent = new Intent(android.content.Intent.ACTION_DELETE);
						// The package name is written out here and must match the app's own
						// package for ACTION_DELETE to target it.
						intent.setData(Uri.parse("package:com.galmebex.shakecall"));
						startActivity(intent);
					}
				})
				.setNegativeButton("No",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton)	{
						//Cancel
					}
				})
				.show();
				
				return false;
			}			
		});
	}
	
	/**
	 * Changes the ShakeEvent calculation and gives the seek bar a key named by the version, for
	 * example "shake" or "shake_v2".
	 */
	public void setShakeVersion(String version) {
		mShakeEvent.setCalcVer(version);
		mSeekBarPreference.setKey(version);
	}
	
	public void setProxiOptionEnable(final float value) {
		// Exact comparison with zero: only 0 disables the options; any other value, negative
		// included, enables them.
		if(value == 0) {
			mProxi_Pickup.setEnabled(false);
			mProxi_Pickupfix.setEnabled(false);
			mProxi_Hangupfix.setEnabled(false);
		}
		else 
		{
			mProxi_Pickup.setEnabled(true);
			mProxi_Pickupfix.setEnabled(true);
			mProxi_Hangupfix.setEnabled(true);
		}
	}

	@Override
	public void shakeEventListener(final int value) {
		// While the seek bar dialog is open it keeps the peak strength: readings 40, 25, 60 leave
		// the bar at 40, then 40, then 60.
		final Dialog d = mSeekBarPreference.getDialog();
		if(d != null && d.isShowing()) {
			if(value > mSeekBarPreference.getValue()) {
				mSeekBarPreference.setValue(value);
			}
		}
	}	

	@Override
	public void proximityEventListener(final float value) {
		// The live value is shown whenever the dialog is open, but min/max change only after
		// Start. Example: after Start, readings 5, 0, 5 seed min = max = 5, then lower min to 0,
		// then change nothing.
		final Dialog d = mTwoEditTextPreference.getDialog();
		if(d != null && d.isShowing()) {
			mTwoEditTextPreference.setCurrentValue(value);
			if (isStarted == true)
			{
				if(isFirstTime == true)
				{
					isFirstTime = false;
					mProxiMinValue = value; //최소값 초기화
					mProxiMaxValue = value; //최대값 초기화
					mTwoEditTextPreference.setKey2Value(mProxiMaxValue);
					mTwoEditTextPreference.setKey1Value(mProxiMinValue);
				}
				
				if(mProxiMaxValue < value) {
					mProxiMaxValue = value;
					mTwoEditTextPreference.setKey2Value(mProxiMaxValue);
				}
				if(mProxiMinValue > value) {
					mProxiMinValue = value;
					mTwoEditTextPreference.setKey1Value(mProxiMinValue);
				}											
			}
		}
	}
	
	
	//< 시작 버튼 눌렀을 때 Listener >//
	View.OnClickListener mStartButton_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The zeroed min and max are overwritten by the first reading, since isFirstTime is
			// set as well.
			isStarted   = true;
			isFirstTime = true;
			//기존에 보유한 값 초기화
			mProxiMinValue = 0F;
			mProxiMaxValue = 0F;
		}
	};
	
	View.OnClickListener mStopButton_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stopping freezes the shown range; isFirstTime is rearmed so the next Start seeds
			// from a fresh reading.
			isStarted = false;
			isFirstTime = true;
		}
	};
	
	View.OnClickListener mInitButton_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reset leaves isStarted unchanged, so while recording, the next reading seeds both
			// ends again.
			isFirstTime = true;
			//기존에 보유한 값 초기화
			mProxiMinValue = 0F; 
			mProxiMaxValue = 0F;
			//화면에도 초기값을 보여주기 위해 바로 호출
			mTwoEditTextPreference.setKey1Value(0F);
			mTwoEditTextPreference.setKey2Value(0F);
		}
	};
	
	
	//< Activity Life Cycle > //
	@Override
    public void onBackPressed() {
    	// Stops both sensors, finishes, then ends the whole process.
    	mShakeEvent.destroy();
    	mProximityEvent.destroy();
    	finish();
    	System.exit(0);
    }

	@Override
	protected void onResume() {
		super.onResume();
		//< 화면 잠금 체크 >//
		try 
		{
			// Checks the box from the real admin state on each resume, so changes made outside
			// this screen show here.
			mScreenOff.setChecked(ScreenControllUtils.isAdminActive(mContext, ScreenAdminReceiver.class));
		}catch(NoClassDefFoundError e){}
		//< 센서 시작 >//
		mShakeEvent.restart(this);
		// The sensors are registered again here because onPause unregistered them and cleared
		// their callbacks.
		mProximityEvent.restart(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mShakeEvent.destroy();
		mProximityEvent.destroy();
	}
	
	@Override
	protected void onDestroy() {
		mShakeEvent.destroy();
		mProximityEvent.destroy();
		super.onDestroy();
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// RESULT_ENABLE is treated as the device-admin answer for the screen-off option. Only
		// RESULT_OK ticks the box; any other result leaves it cleared and tells the user.
		if(requestCode == ScreenControllUtils.RESULT_ENABLE) { // + Lock Screen Option
			if(resultCode == RESULT_OK) {
				mScreenOff.setChecked(true);
			}
			else
			{
				mScreenOff.setChecked(false);
				Toast.makeText(mContext, R.string.device_admin_cancel_msg, Toast.LENGTH_SHORT).show();
			}
		}
		else { // Default
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

}
