/*
 * Single shared holder of step and distance parameters. Per-step lengths, the section count and
 * the step-seconds limit are read on first use from NetworkHelper settings, chosen by the user's
 * sex. They are cached in fields where NaN or -1 means not yet loaded. A positive custom step
 * length from AppConfig takes precedence in getPerStepMeter. The other methods are plain
 * arithmetic on a distance or speed.
 */
package com.talsaro.sport.health.data;

import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.report.NetworkHelper;

import java.math.BigDecimal;

public class StepMetrics {

    private float stepLength = Float.NaN;

    private int sectionCount = -1;

    private int maxStepSeconds = -1;

    private float perStepMeter = Float.NaN;

    private float perStepMeterHiking = Float.NaN;

    private long timestamp = -1;

    private static StepMetrics instance = null;

    public static StepMetrics getInstance() {
        if (instance == null)
            instance = new StepMetrics();
        return instance;
    }

    private StepMetrics() {
    }

    public int calcStepSectionCount(float distance) {
        // Distance in metres: 5000 m gives (5*1.036)*50 = 259, which integer division halves to
        // 129.
        int stepsec_cnt = (int) ((distance / 1000 * 1.036f) * 50);
        return stepsec_cnt / 2;
    }

    /**
     * 获取该用户的默认步长(单位cm)
     *
     *
     * @return
     */
    public float getDefaultStepLength() {
        // Height is fixed at 170. Sex 0 gives 170*0.415+4 = 74.55 cm, sex 1 gives 70.21+4 = 74.21
        // cm, and any other value gives only the 4 cm offset.
        int sex = AppConfig.getInstance().getUserInfoSex();
        int height =  170;
        float stepLength = 0f;
        switch (sex) {
            case 0:
                stepLength = height * 0.415f;
                break;
            case 1:
                stepLength = height * 0.413f;
                break;
        }
        stepLength = stepLength + 4;
        return stepLength;
    }

    public double estimateStrideLength(double perSpeed) {
        double defaultSL = getDefaultStepLength();
        // 0.2777… equals 1/3.6. For sex 0, perSpeed 9 gives 74.55*(1+2.5/25) = 82.0.
        return defaultSL * (1 + perSpeed * 0.2777777777777778 / 25D);
    }

    public float getPerStepMeter() {
        if (!Float.isNaN(perStepMeter)) {
            return perStepMeter;
        }
        if (AppConfig.getInstance() != null) {
            // A positive custom length is returned without being cached, so it is read again on
            // every call. The remote defaults are cached only when no custom length applies.
            float customStepMeter = new BigDecimal(AppConfig.getInstance().getStepLength()).floatValue();
            if (customStepMeter > 0) {
                return customStepMeter;
            }
        }
        // If the lookup throws, perStepMeter stays NaN and NaN is returned.
        try {
            if (AppConfig.getInstance().getUserSex() == 0) {
                perStepMeter = NetworkHelper.getInstance().getFloat("perStepMeterMan", 1f);
            } else {
                perStepMeter = NetworkHelper.getInstance().getFloat("perStepMeterWoman", 0.8f);
            }
        } catch (Throwable t) {
        }
        return perStepMeter;
    }

    public float getPerStepMeterHiking() {
        if (!Float.isNaN(perStepMeterHiking)) {
            return perStepMeterHiking;
        }
        try {
            if (AppConfig.getInstance().getUserSex() == 0) {
                perStepMeterHiking = NetworkHelper.getInstance().getFloat("perStepMeterManHiking", 0.75f);
            } else {
                perStepMeterHiking = NetworkHelper.getInstance().getFloat("perStepMeterWomanHiking", 0.65f);
            }

        } catch (Throwable t) {
        }
        return perStepMeterHiking;
    }

    public int getStepSectionCount() {
        if (sectionCount == -1) {
            // Defaults to 10 sections when the setting is absent.
            sectionCount = NetworkHelper.getInstance().getInt("step_section_cnt", 10);
        }
        return sectionCount;
    }

    public int getMaxStepSeconds() {
        if (-1 == maxStepSeconds)
            maxStepSeconds = NetworkHelper.getInstance().getInt("close_hardware_maxstepsec", 1);
        return maxStepSeconds;
    }

    public float stepsToFloat(int step) {
        return step;
    }

    /**
     * Uses the same formula as calcStepSectionCount without the halving, so 5000 m gives 259.
     */
    public int calcCalories(float distance) {
        int calories = (int) ((distance / 1000 * 1.036f) * 50);
        return calories;
    }
}
