/*
 * Lists the health measures a screen can pick, each with a fixed int code, and maps each measure
 * to its localized title, icon and unit. fromValue inverts value, so a measure can travel as an
 * int and come back as its constant.
 */
package com.talsaro.sporti.health.data2;

import android.content.Context;

import com.talsaro.sporti.R;

public enum HealthMetric {
    Total(0),
    Rate(1),
    BloodPress(2),
    BVNumber(3),
    BoNumber(4),
    Pluse(5),
    Bmi(6);

    public final int value;

    HealthMetric(int value) {
        this.value = value;
    }

    /**
     * Codes 1 to 6 map to their constants. Code 0 and any other code, such as 7 or -1, fall back
     * to Total.
     */
    public static HealthMetric fromValue(int value) {
        switch (value) {
            case 1:
                return HealthMetric.Rate;
            case 2:
                return HealthMetric.BloodPress;
            case 3:
                return HealthMetric.BVNumber;
            case 4:
                return HealthMetric.BoNumber;
            case 5:
                return HealthMetric.Pluse;
            case 6:
                return HealthMetric.Bmi;
            default:
                return HealthMetric.Total;
        }
    }

    /**
     * Every constant has its own string resource, so only a null metric reaches the empty-string
     * return.
     */
    public static String getTitle(Context context, HealthMetric metric) {
        if (metric == HealthMetric.Total) {
            return context.getString(R.string.comprehensive);
        } else if (metric == HealthMetric.Rate) {
            return context.getString(R.string.heart_rate);
        } else if (metric == HealthMetric.BoNumber) {
            return context.getString(R.string.blood_oxygen);
        } else if (metric == HealthMetric.BVNumber) {
            return context.getString(R.string.blood_viscosity);
        } else if (metric == HealthMetric.BloodPress) {
            return context.getString(R.string.blood_pressure);
        } else if (metric == HealthMetric.Pluse) {
            return context.getString(R.string.pulse_wave);
        } else if (metric == HealthMetric.Bmi) {
            return context.getString(R.string.unit_bmi);
        }
        return "";
    }

    /**
     * When dataNormal is true the colored icon is chosen, and when it is false the uncolored one.
     * Total and Bmi have no case, so both get the colored heart-rate icon whatever dataNormal is.
     */
    public static int getIconRes(HealthMetric metric, boolean dataNormal) {
        switch (metric) {
            case Rate:
                return dataNormal? R.mipmap.icon_heart_rate_color: R.mipmap.icon_heart_rate_no_color;
            case BloodPress:
                return dataNormal? R.mipmap.icon_blood_pressure_color : R.mipmap.icon_blood_pressure_no_color;
            case BVNumber:
                return dataNormal? R.mipmap.icon_blood_viscosity_color : R.mipmap.icon_blood_viscosity_no_color;
            case BoNumber:
                return dataNormal? R.mipmap.icon_blood_oxygen_color : R.mipmap.icon_blood_oxygen_no_color;
            case Pluse:
                return dataNormal? R.mipmap.icon_pulse_wave_color : R.mipmap.icon_pulse_wave_no_color;
        }
        return R.mipmap.icon_heart_rate_color;
    }

    /**
     * Total, Pluse and Bmi have no case and return an empty unit.
     */
    public static String getUnit(HealthMetric metric){
        switch (metric){
            case Rate: return "bpm";
            case BloodPress:return "mmHg";
            case BVNumber:return "mPa·s";
            case BoNumber:return "%";
        }
        return "";
    }
}
