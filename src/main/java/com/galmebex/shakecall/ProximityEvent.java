package com.galmebex.shakecall;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 근접 센서를 감지
 */
public class ProximityEvent implements SensorEventListener {

	Context mContext;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private ProximitySensorEventListener iProximityEvent;
	private float mCurrentValue = 0;

	/**
	 * Listening starts in the constructor. On a device without a proximity sensor no events arrive
	 * and getCurrentValue() stays 0.
	 */
	public ProximityEvent(Context context) {
		mContext = context;
		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (mSensor != null) {
			mSensorManager.registerListener(this, mSensor,
					SensorManager.SENSOR_DELAY_FASTEST); // 빠른 속도로 감지
		}
	}

	/**
	 * ProximityEventListener을 초기화
	 * @param iproximityEvent 인터페이스 객체 ProximitySensorEventListener
	 */
	public void setListener(ProximitySensorEventListener iproximityEvent) {
		iProximityEvent = iproximityEvent;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			mCurrentValue = event.values[0];

			// After destroy() the listener is null, so readings that still arrive are stored but
			// not forwarded.
			if (iProximityEvent != null) {
				// 감지된 결과를 리스너에 전달
				iProximityEvent.proximityEventListener(mCurrentValue);
			}
		}
	}

	/**
	 * 현재 Sensor의 값을 가져온다.
	 * @return 현재 Sensor의 값
	 */
	public float getCurrentValue() {
		return mCurrentValue;
	}

	/**
	 * 센서 값 업데이트를 하기 위해서 리스너를 재등록한다.
	 * @param iproximityEvent 인터페이스 객체 ProximitySensorEventListener
	 */
	public void restart(ProximitySensorEventListener iproximityEvent) {
		// Re-registering after destroy() resumes updates; the listener is replaced even when no
		// sensor exists.
		if (mSensor != null)
			mSensorManager.registerListener(this, mSensor,
					SensorManager.SENSOR_DELAY_FASTEST);
		iProximityEvent = iproximityEvent;
	}

	/**
	 * 이벤트리스너를 모두 지운다.
	 */
	public void destroy() {
		if (mSensorManager != null)
			mSensorManager.unregisterListener(this);
		iProximityEvent = null;
	}

	/**
	 * 센서 값의 변화를 알리는 리스너 인터페이스
	 */
	public interface ProximitySensorEventListener {
		public void proximityEventListener(float proxiValue);
	}
}
