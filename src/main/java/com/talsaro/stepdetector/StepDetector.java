/*
 * Counts steps by passing fixed batches of accelerometer samples to a native library and reporting
 * the result to a StepListener. Incoming samples are written into a reused 200-slot SenEvent
 * array. When the array fills, the native getStepCount runs on it, and calcuteSuccess reports the
 * count for the time since the previous batch, capped at 5 steps per second. start() registers for
 * accelerometer events. stop() first processes a partial batch of more than 20 samples, padded to
 * full size, and then unregisters. The native state is created in the constructor and released in
 * finalize().
 */
package com.talsaro.stepdetector;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.TimeUtils;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.step.StepListener;
import com.talsaro.sport.step.config.StepConfig;
import com.talsaro.sport.step.core.StepSample;

import java.util.ArrayList;
import java.util.LinkedList;

public class StepDetector implements SensorEventListener {

    private static final String kTag = "soft_step_detector";
	private final long TIMER_DELAY_SEC = 10 * 60 * 1000L;
    private final long TIMER_MIN_SENSOR_CNT = 3 * 10 * 60L;
	private int MAX_SENSOR_EVENT_CALCU_VAL = 200;
	
	private int MIN_SENSOR_EVENT_CALCU_VAL = 100;
	
	private int SENSOR_EVENT_STEP_BIGGER = 10;
	private int SENSOR_EVENT_STEP_SMALLER= 5;

	private int SENSOR_EVENT_UPDATE_VAL = 10;
	private int MIN_SENSOR_EVENT_CALCU_VAL_PER_STEP = 30;
	private long nSensorCnt = 0 ;
	private long nSensorCalStep = 0;
	
	/**
	 * Both arrays are sized to this count, and reaching it is what triggers a calculation.
	 */
	private static final int kSensorBatchCalculateCount = 200;

	/**
	 * Caps the reported rate in calcuteSuccess.
	 */
	private final int kMaxStepPerSeconds = 5;
	
	private SensorManager sensorMgr;
	
	private final StepListener listener;
	
	private boolean inDetect;
	
	private StepParams sParam;
	
	private long startTime;
	
	/**
	 * Preallocated once and overwritten in place for every batch, so no objects are allocated per
	 * sensor event.
	 */
	private SenEvent[] calculateSenEvents = new SenEvent[kSensorBatchCalculateCount];
	private int senEventCount = 0;
	
	/**
	 * Holds the last native result until calcuteSuccess reports it; it is reset to 0 only after a
	 * report.
	 */
	int stepCnt = 0;
	
	private Step[] arrSteps = new Step[kSensorBatchCalculateCount];
	
	static {
		// A load failure is only logged, so every later native call throws; each of those calls
		// sits inside its own try/catch.
		try {
			System.loadLibrary("stepdetect");
		} catch (Throwable e) {
			LogHelper.error("stepdetect", "load so fail", e);
            DebugLog.error(kTag,  "load so fail", e);
            e.printStackTrace();
		}
	}
	
	/**
	 * initStepCount runs before setStepParams, and both native calls are guarded so a missing
	 * library leaves a usable but non-counting object.
	 */
	public StepDetector(StepListener listener) {
		this.listener = listener;
		sParam = new StepParams();
		try {
			initStepCount();
		} catch (Throwable e) {
			LogHelper.error("stepdetect", "initStepCount Fail : ", e);
		}
		for(int offset = 0 ; offset != kSensorBatchCalculateCount ; ++ offset) {
			calculateSenEvents[offset] = new SenEvent();
			arrSteps[offset] = new Step();
		}
		try {
			setStepParams(sParam);
		} catch (Throwable e) {
			LogHelper.error("stepdetect", "setStepParams Fail : ", e);
		}
	}
	
	public interface SensorEventFilter {
		
		public void onSenEvent(SenEvent senevent);
		
		public void onCalcuate(int stepcount , ArrayList<SenEvent> events , int startOffset);
	}
	
	private SensorEventFilter sensorEventFilter;

	/**
	 * Copies the event's timestamp, the first three values and the accuracy into the reused slot;
	 * the filter sees the slot after it is filled and before the count is advanced.
	 */
	private void trans2CplusEvent(SensorEvent senevent, SenEvent cplusevent) {
		cplusevent.tm = senevent.timestamp;
		cplusevent.x = senevent.values[0];
		cplusevent.y = senevent.values[1];
		cplusevent.z = senevent.values[2];
		cplusevent.accuracy = senevent.accuracy;
		if(null != sensorEventFilter) {
			sensorEventFilter.onSenEvent(cplusevent);
		}
	}

	@Override
	protected void finalize() {
		try {
			releaseStepCount();
		} catch (Throwable e) {
			LogHelper.error("stepdetect", "releaseStepCount Fail : ", e);
		}
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent senevent) {
		// Wraps the write position back to 0 if it ever reaches the batch size.
		if(senEventCount >= kSensorBatchCalculateCount || senEventCount >= calculateSenEvents.length ) {
			senEventCount = 0;
		}
		final SenEvent jniEvent = calculateSenEvents[senEventCount];
		trans2CplusEvent(senevent, jniEvent);
		++ senEventCount;
		// The count is reset only after calculate(), so calculate sees a full batch and skips its
		// padding step.
		if(senEventCount == kSensorBatchCalculateCount) {
			calcuateStep();
			senEventCount = 0;
		}
	}
	
	/**
	 * Feeds externally supplied samples through the same batching path; accuracy is set to 0 and
	 * the filter is not called.
	 */
	public void onSensorEvent(long tm, float x, float y, float z) {
		if(senEventCount >= kSensorBatchCalculateCount) {
			senEventCount = 0;
		}
		final SenEvent senevent = calculateSenEvents[senEventCount];
		senevent.tm = tm;
		senevent.x = x;
		senevent.y = y;
		senevent.z = z;
		senevent.accuracy = 0;
		++ senEventCount;
		if(senEventCount == kSensorBatchCalculateCount) {
			calcuateStep();
			senEventCount = 0;
		}
	}
	
	private void calcuateStep() {
		calculate();
		calcuteSuccess();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	/**
	 * Integer products are summed before the square root; for example, {3,4,0} gives 5.0.
	 */
	protected static float norm( int[] sG) {
		return (float) (Math.sqrt(sG[0] * sG[0] + sG[1] * sG[1] + sG[2]
				* sG[2]));
	}
	
	/**
	 * An empty list gives 0; integer division truncates, so values 1 and 2 average to 1.
	 */
	protected static int getAvg(LinkedList<StepSample> sSamples) {
		int n = sSamples.size();
		if (n <= 0) {
			return 0;
		}
		int val = 0;
		for (int i = 0; i < n; i++) {
			val += sSamples.get(i).getValue();
		}
		int avg = val / n;
		return avg;
	}

	/**
	 * Returns the square root of the mean squared deviation, with integer division before the
	 * root; for values 1 and 3 with avg 2, the sum is 2, 2/2=1 and sqrt gives 1.
	 */
	protected static int getVariance(int avg, LinkedList<StepSample> sSamples) {
		int n = sSamples.size();
		if (n <= 0) {
			return 0;
		}
		int val = 0;
		for (int i = 0; i < n; i++) {
			val += (sSamples.get(i).getValue() - avg)
					* (sSamples.get(i).getValue() - avg);
		}
		int var = (int) Math.sqrt(val / n);
		return var;
	}
	
	private void calculate() {
		// pad an incomplete batch with copies of the last event
		if(senEventCount > 0 && senEventCount < kSensorBatchCalculateCount) {
			// For example, after stop() with 50 events, slots 50..199 all copy slot 49, so
			// leftover samples from an earlier batch are not counted again.
			SenEvent fakeEvent = calculateSenEvents[senEventCount - 1];
			for(int offset = senEventCount ; offset != kSensorBatchCalculateCount ; ++ offset) {
				calculateSenEvents[offset].tm = fakeEvent.tm;
				calculateSenEvents[offset].x = fakeEvent.x;
				calculateSenEvents[offset].y = fakeEvent.y;
				calculateSenEvents[offset].z = fakeEvent.z;
				calculateSenEvents[offset].accuracy = fakeEvent.accuracy;
			}
		}
		try {
			// The native call always reads the full fixed-size arrays; if it throws, stepCnt keeps
			// its previous value.
			stepCnt = getStepCount(calculateSenEvents, arrSteps);
		} catch (Throwable e) {
			LogHelper.error("stepdetect", "getStepCount Fail : ", e);
			DebugLog.error(kTag, "calculate error: " + e.getMessage());
		}
	}
	
	/**
	 * Duration is whole seconds since startTime, clamped to at least 1; for example, 12 steps in 2
	 * s gives 6 > 5, so the count is cut to 10, while 11 in 2 s gives 11/2=5 and is kept.
	 * startTime advances on every call, even with no steps, so each reported window starts where
	 * the last one ended.
	 */
	private void calcuteSuccess() {
		LogHelper.info(kTag, "calculate_success step:"+stepCnt);
		long nowTime = System.currentTimeMillis();
		if(stepCnt > 0) {
			long duration = (nowTime - this.startTime) / 1000;

			if (duration <= 0) {
				duration = 1;
			}

			if (stepCnt / duration > kMaxStepPerSeconds) {
				stepCnt = (int)(duration * kMaxStepPerSeconds);
			}
			if(listener != null) {
				listener.onStepsReported(stepCnt, this.startTime, nowTime);
			}
			stepCnt = 0;
		}
		startTime = nowTime;
	}

	/**
	 * On KitKat and newer, batched registration with a max report latency is tried first when the
	 * config enables it; plain registration is used if that is skipped or returns false. inDetect
	 * becomes true whatever the registration result.
	 */
	public void start(long lastStepTime) {
		senEventCount = 0;
		startTime = TimeUtils.currentTimeMillis();
		boolean ret = false;
		if(null == sensorMgr) {
			sensorMgr = (SensorManager) AppContext.getApplication()
					.getSystemService(Context.SENSOR_SERVICE);
		}
		Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		StepConfig stepConfig = StepConfig.getInstance();
		int buildVersionCode = Build.VERSION.SDK_INT;
 		if (buildVersionCode  >= Build.VERSION_CODES.KITKAT) {
    		if(stepConfig.batchEnabled){
    			ret = sensorMgr.registerListener(this, sensor, stepConfig.samplingPeriodUs, stepConfig.maxReportLatencyUs);
    		}
    	}
    	if(!ret) {
    		ret = sensorMgr.registerListener(this , sensor , stepConfig.samplingPeriodUs);
    	}
    	
    	inDetect = true;
    	LogHelper.info(kTag, "start ret :" + ret + " , samplingperiodus : " + stepConfig.samplingPeriodUs);
	}
	
	public StepParams getsParam() {
		return sParam;
	}
	
	/**
	 * Samples from a partial batch of 20 or fewer are dropped; start() resets the write position
	 * later.
	 */
	public void stop() {
		LogHelper.info(kTag, "stop inDetect:" + inDetect);

		if(!inDetect) {
			return;
		}
		// A partial batch is padded by calculate() before it is counted.
		if (senEventCount > 20) {
			calcuateStep();
		}
		sensorMgr.unregisterListener(this);
		inDetect = false;
	}

	public void setSensitivity(float sensitivity) {
	}
	
	public void setSensorEventFilter(SensorEventFilter sensorFilter) {
		sensorEventFilter = sensorFilter;
	}
	
	
	public boolean isInDetect() {
		return inDetect;
	}

	/**
	 * Called in the constructor before setStepParams; releaseStepCount is called from finalize().
	 */
	public native int initStepCount();

	public native int setStepParams(StepParams params);
	
	/**
	 * Both arrays must hold kSensorBatchCalculateCount entries; only the returned count is used in
	 * Java.
	 */
	public native int getStepCount(SenEvent[] arrEvents, Step[] steps);

	public native int releaseStepCount();
}
