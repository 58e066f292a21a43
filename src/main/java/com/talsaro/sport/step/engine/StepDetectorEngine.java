/*
 * Picks one step source per usage, starts it, and forwards its step reports to the current
 * listener. start stores the listener, and it calls startDetect when nothing is running or the
 * usage has changed. startDetect reads StepConfig and chooses the hardware detector, the hiking
 * detector or a software detector. stopDetect must run while hardwareActive and usage still
 * describe what was started, because it uses them to decide what to stop. detectType records the
 * choice made on the non-run path and steers reset, the hourly step_type report and the two mode
 * queries, while the idle multi-mode detector is handled on its own.
 */
package com.talsaro.sport.step.engine;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.common.utils.StringUtils;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ReportRequests;
import com.talsaro.sport.health.preference.PreferenceStore;
import com.talsaro.sport.step.SensorDetector;
import com.talsaro.sport.step.StepCounter;
import com.talsaro.sport.step.StepDetectMulMode;
import com.talsaro.sport.step.StepListener;
import com.talsaro.sport.step.config.StepConfig;
import com.talsaro.stepdetector.StepDetector;

public class StepDetectorEngine extends StepCounter implements StepListener{


	private StepListener listener;
	private StepDetectType usage;
	public boolean inDetect = false;

	private HardwareStepDetector hardwareDetector = new HardwareStepDetector(this);

	private StepDetector softDetector = null;
	private StepDetectMulMode multiModeDetector = null;
	private HikingStepDetector hikingDetector = new HikingStepDetector(this);

	private SensorDetector sensorDetector = null;
    /**
     * Set to modeNone, modeHardware, modeSoftDetect or modeMulti by the start paths; modeNone also
     * stands for the plain StepDetector fallback.
     */
    private int detectType = 0;
	private final int modeNone = 0;
	private final int modeHardware = 1;
	private final int modeSoftMulti = 2;
	private final int modeSoftSensor = 3;
	private final int modeSoftDetect = 4;
	private final int modeMulti = 5;

	private  PreferenceStore store;
	/**
	 * Fixed at each startDetect from StepConfig and read back by stopDetect, so the same branch
	 * that started a detector is the one that stops it.
	 */
	private boolean hardwareActive = false;

	public StepDetectorEngine()
	{
		// Restores the time of the last step_type report so the hourly limit in logStepType
		// survives a new instance; without a stored value the day start from DateUtil is used.
		stepTypeTime = DataSyncManager.getPrefStore().getLong("step_type_time", DateUtil.getDayStart(System.currentTimeMillis()));
	}

	@Override
	public void onStepsReported(int steps, long startMs, long endMs) {
		if (listener != null)
			listener.onStepsReported(steps, startMs, endMs);
	}

    /**
     * Tries the multi-mode detector when detectMode is 2 and falls back to the sensor detector or
     * the plain StepDetector if it fails to start. Only the multi-mode and sensor paths write
     * detectType; the plain path keeps the value the caller set.
     */
    private void startSoftDetector()
    {
		StepConfig config = StepConfig.getInstance();
		LogHelper.debug(pubModule, "startSoftDetector use soft Detector : " + config.useSensorDetector + " , bObtainSensorData : " + config.obtainSensorData);
		if (config.obtainSensorData) {
			AccelerometerRecorder.getInstance().start(AppContext.getContext(),false);
		}
		if (config.detectMode == 2) {
			if (multiModeDetector == null) {
				multiModeDetector = new StepDetectMulMode(this);
			}
			// The config holds these values in thousandths, so a stored 8000 becomes 8.0.
			if (multiModeDetector.start(config.multiParam1 / 1000.0f,
					config.multiParam2 / 1000.0f,
					config.multiParam3 / 1000.0f,
					config.multiParam4 / 1000.0f,
					config.multiParam5 / 1000.0f,
					null)) {
				detectType = modeMulti;
				return;
			} else {
				multiModeDetector = null;
			}
		}

        if (config.useSensorDetector) {
            if (sensorDetector == null) {
                sensorDetector = new SensorDetector(this);
            }
            sensorDetector.start(config.sensorParamA, config.sensorParamB);
            detectType = modeSoftDetect;
        } else {
            if (softDetector == null) {
                softDetector = new StepDetector(this);
            }

            softDetector.start(0);
        }
    }

    private void releaseDetectors() {
        if (softDetector != null) {
            softDetector.stop();
        }
        if (sensorDetector != null) {
            sensorDetector.stop();
        }

        if (multiModeDetector != null) {
			multiModeDetector.stop();
		}

		if (AccelerometerRecorder.getInstance().isRunning())
			AccelerometerRecorder.getInstance().stop();
    }

    @Override
    public void start(StepDetectType type, long timestamp, StepListener stepListener) {
		listener = stepListener;
		// A usage change while running stops first, with the old usage still set. The same usage
		// while running only swaps the listener, and the timestamp is not used.
		if (inDetect && usage != type)
			stopDetect();
		usage = type;
		if (!inDetect)
		    startDetect(timestamp);
		LogHelper.debug(pubModule, "start usage" + type + " , startTs : " + timestamp);
	}

	@Override
	public void reset() {
		LogHelper.debug(pubModule, "resetSensor inDetect:" + inDetect);
		if (!inDetect) return;
        StepConfig.refresh();
		switch (detectType) {
			case modeNone:
                releaseDetectors();
                startSoftDetector();
				break;
			case modeHardware:
				// Run and hiking usages are served by hikingDetector, so the hardware step
				// detector is left alone for them.
				if (usage == StepDetectType.kOutdoorRun
						|| usage == StepDetectType.kIndoorRun
						|| usage == StepDetectType.kHiking)
					break;
                long timestamp = 0;
	            if(store == null)
	            {
		            store = AccountHelper.getCache();
	            }
                // The detector restarts only when at least 180 000 ms have passed since the stored
                // start, so a gap of 150 000 ms skips it. A missing value reads as 0, which always
                // allows the restart.
                timestamp = store.getLong("hardware_step_last_start_ts",0);
                // 距上次启动硬件计步超过3分钟才重启
                if (System.currentTimeMillis() - timestamp >= 3*60*1000)
                {
                    hardwareDetector.stop();
                    hardwareDetector.start(true);
                }
				break;
			default:
				break;
		}

		logStepType();
	}

	@Override
	public void stop(StepDetectType type) {
		// stopDetect reads usage, so it has to run before usage is cleared.
		stopDetect();
		usage = null;
		listener = null;
        LogHelper.debug(pubModule, "stop  usage : " + type);
	}

	private void stopDetect() {
        LogHelper.debug(pubModule, "stopDetect ");
		inDetect = false;
		if (hardwareActive) {
			if (usage == StepDetectType.kAutoStepDetect)
				hardwareDetector.stop();
			else {
				if (usage == StepDetectType.kHiking)
					hikingDetector.setFlushOnChange(false);
				hikingDetector.stop();
			}
		} else {
			releaseDetectors();
		}
	}

	private void startDetect(long timestamp) {
        LogHelper.debug(pubModule, "startDetect startTs:" + timestamp);
        StepConfig.refresh();
		// Stops the previous source using the old hardwareActive and usage before they are
		// overwritten below.
		stopDetect();
		inDetect = true;


		// Run and hiking usages use hikingDetector. They leave detectType unchanged and do not
		// report the step type.
		if (usage == StepDetectType.kOutdoorRun
				|| usage == StepDetectType.kIndoorRun
				|| usage == StepDetectType.kHiking) {

			hardwareActive = StepConfig.getInstance().hardwareEnabled;
			if (hardwareActive) {
				if (usage == StepDetectType.kHiking)
					hikingDetector.setFlushOnChange(true);

				hikingDetector.start();
			} else {
				startSoftDetector();
			}
		} else {
			hardwareActive = StepConfig.getInstance().hardwareEnabled;
			if (hardwareActive) {
				detectType = modeHardware;
				hardwareDetector.start(true);
			} else {
                detectType = modeNone;
				startSoftDetector();
			}
			// Only the non-run path reports; by this point startSoftDetector may have changed
			// detectType from modeNone to modeSoftDetect or modeMulti.
			logStepType();
		}
	}

	@Override
	public void setEnabled(boolean inEnable) {
		if (inEnable)
			onEnabled();
		else
			onDisabled();
	}

	private void onEnabled() {

	}

	private void onDisabled() {
	}

	long stepTypeTime = 0;
	/**
	 * Logs detectType on every call but sends the report and stores its time only once an hour has
	 * passed. With the last report at t, a call at t + 59 min only logs and a call at t + 60 min
	 * reports. Any Throwable is caught and replaced by a short log line.
	 */
	private void logStepType()
	{
		try
		{
			long now = System.currentTimeMillis();
			String contentString = StringUtils.concat("step_type:", detectType);

			// 每小时最多上报一次
			if (now - stepTypeTime >= 60*60*1000)
			{
				stepTypeTime = now;
				ReportRequests.reportNoop("step_type", contentString);
				DataSyncManager.getPrefStore().putLong("step_type_time", stepTypeTime);
			}

			LogHelper.debug("step_type", contentString);
		}catch (Throwable t) {
		    LogHelper.debug("step_type", " step_type:" + detectType);
        }
	}


	/**
	 * Kept apart from the usage-driven detectors. Its listener is bound when it is created, so a
	 * second startIdleMode with another listener keeps the first one until releaseIdleMode drops
	 * the instance.
	 */
	private StepDetectMulMode idleMultiDetector = null;
	private static final String pubModule = "StepDetectorEngine";
	@Override
	public boolean isNoneMode() {
	    return detectType == modeNone;
	}

	@Override
	public boolean isHardwareMode() {
		return modeHardware == detectType;
	}

	@Override
	public void startIdleMode(StepListener listener) {
		if (idleMultiDetector == null) {
			idleMultiDetector = new StepDetectMulMode(listener);
		}

		// 启动失败时丢弃检测器
		if (idleMultiDetector.start(8.0f,4.0f,0.3f,0.05f,0.6f,null)) {
		} else {
			idleMultiDetector = null;
		}
	}

	@Override
	public void releaseIdleMode() {
		// The instance is stopped and dropped, so the next startIdleMode creates one for its listener.
		if (idleMultiDetector != null) {
			idleMultiDetector.stop();
			idleMultiDetector = null;
		}
	}
}
