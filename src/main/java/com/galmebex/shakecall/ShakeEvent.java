/*
 * Turns accelerometer readings into a shake strength and reports it to a ShakeSensorEventListener.
 * The constructor picks one of two calculations by version string and registers for game-rate
 * updates. onSensorChanged uses the first reading after each reset only to seed the last-position
 * fields, then passes each later reading to the chosen calculation. restart registers again and
 * sets the listener; destroy unregisters, drops the listener and rearms the seeding step.
 */
package com.galmebex.shakecall;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

public class ShakeEvent implements SensorEventListener {
	//value---------------------------//
	private static final int DATA_X = SensorManager.DATA_X;
	private static final int DATA_Y = SensorManager.DATA_Y;
	private static final int DATA_Z = SensorManager.DATA_Z;
	private float x, y, z;
	private float lastX, lastY, lastZ;
	private long lastTime;
	private float speed;	
	
	//speed record--------------------//
	private ArrayList<SpeedRecord> mSpeedRecords = new ArrayList<ShakeEvent.SpeedRecord>();
	
	//core----------------------------//
	private SensorManager mSensorManager;
	private Sensor mSensor;
	Context mContext;
	
	//interface-----------------------//
	public interface ShakeSensorEventListener {
	    public void shakeEventListener(int value);
	}
	private ShakeSensorEventListener iShakeEvent;
	
	//interface 연산한거 by ver--------//	
	public interface ShakeSensorCalcInterface {
		public void shakeSensorCalc(final SensorEvent event);
	}
	private ShakeSensorCalcInterface mShakeSensorCalcInterface;  
	/**
	 * Version 1 samples at gaps over 100 ms and compares the summed axes of this sample with the
	 * last one, so opposite moves on two axes can cancel out.
	 */
	ShakeSensorCalcInterface mShakeSensorCalcInterface_v1 = new ShakeSensorCalcInterface() {

		@Override
		public void shakeSensorCalc(SensorEvent event) {
            long currentTime = System.currentTimeMillis();
            long gabOfTime = currentTime - lastTime;
            if (gabOfTime > 100) {
            	lastTime = currentTime;
            	x = event.values[DATA_X];
            	y = event.values[DATA_Y];
            	z = event.values[DATA_Z];
            	//speed = 움직임 거리 / 시간
            	speed = (Math.abs(x+y+z - lastX-lastY-lastZ) / gabOfTime) * 10000;
				if(speed > 100) {
					int speedA = (int) (speed/10);
					if(iShakeEvent != null) {
						iShakeEvent.shakeEventListener(speedA);
					}
				}
            	lastX = event.values[DATA_X];
            	lastY = event.values[DATA_Y];
            	lastZ = event.values[DATA_Z];
            }
		}
		
	};
	
	/**
	 * Version 2 samples at gaps over 20 ms, stores the summed per-axis absolute change with its
	 * time, and averages the records from the last 300 ms.
	 */
	ShakeSensorCalcInterface mShakeSensorCalcInterface_v2 = new ShakeSensorCalcInterface() {

		@Override
		public void shakeSensorCalc(SensorEvent event) {
            long currentTime = System.currentTimeMillis();
            long gabOfTime = currentTime - lastTime;
            if (gabOfTime > 20) {
            	lastTime = currentTime;
            	x = event.values[DATA_X];
            	y = event.values[DATA_Y];
            	z = event.values[DATA_Z];
            	//speed = 움직임 거리 / 시간
				//여기서 speed는 mspeed를 사용
				mSpeedRecords.add(new SpeedRecord(currentTime,
						Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ)));
            	lastX = event.values[DATA_X];
            	lastY = event.values[DATA_Y];
            	lastZ = event.values[DATA_Z];											    
				
				speed = 0;
				for (int i = 0; i < mSpeedRecords.size(); i++) {
					//300 이상의 시간이면 정보 삭제
					if (currentTime - mSpeedRecords.get(i).mTime > 300){
						mSpeedRecords.remove(i);
						// Steps back after a removal so the record shifted into index i is still
						// checked.
						i--;
					}
					else {
						speed += mSpeedRecords.get(i).mSpeed;
					}			
				}
				int size = mSpeedRecords.size();
				if(size < 1) return;
				
				// Example: kept records 0.5, 1.0 and 1.5 average 1.0, times 15 gives 15, which is
				// over 10 and is reported.
				int speedA = (int)(speed/size * 15); // 조정
				
				if(speedA > 10) {
					if(iShakeEvent != null) {
						iShakeEvent.shakeEventListener(speedA);
					}
				}
            }
		}
	};
	
	//for refresh on first_time--------//
	boolean isFirstTime = true;
	
	//generate------------------------//
	public ShakeEvent(Context context, String version) {
		mContext = context;
		setCalcVer(version);
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (mSensor != null) {
			// Registers right away; until a listener is set, readings are still computed but
			// nothing is reported.
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	public void setCalcVer(String version) {
		// Rearming the seed step gives the new calculation a fresh baseline; a string other than
		// "shake" or "shake_v2" keeps whatever calculation was set before.
		isFirstTime = true;
		if(version.equals("shake")) {
			mShakeSensorCalcInterface = mShakeSensorCalcInterface_v1;
		}
		else if(version.equals("shake_v2")) {
			mShakeSensorCalcInterface = mShakeSensorCalcInterface_v2;
		}	
	}
	
	public void setListener(ShakeSensorEventListener ishakeEvent) {
		iShakeEvent = ishakeEvent;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	//value---------------------------//
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		// Seeding avoids comparing the first reading with stale or zero last values, and it also
		// empties the version 2 window.
		if(isFirstTime == true) {
			isFirstTime = false;
			lastTime = System.currentTimeMillis();
			x = event.values[DATA_X];
			y = event.values[DATA_Y];
            z = event.values[DATA_Z];
            //lastX, lastY to x,y,z//
            lastX = event.values[DATA_X];
            lastY = event.values[DATA_Y];
            lastZ = event.values[DATA_Z];	
			mSpeedRecords.clear();
		}
		else {
			//calc speed by ver-----//
			mShakeSensorCalcInterface.shakeSensorCalc(event);
		}
	}
		
	//core----------------------------//
	public void restart(ShakeSensorEventListener ishakeEvent) {
		if (mSensor != null) {
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
		}
		iShakeEvent = ishakeEvent;
		// Rearmed so readings from before a pause are not compared with the first new one.
		isFirstTime = true;
	}
	
	public void destroy() {
		if(mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		iShakeEvent = null;
		isFirstTime = true;
	}
	
	class SpeedRecord {
		long mTime;
		float mSpeed;
		
		public SpeedRecord(long time, float speed) {
			mTime  = time;
			mSpeed = speed;
		}
	}

}
