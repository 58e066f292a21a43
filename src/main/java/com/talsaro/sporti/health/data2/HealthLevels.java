/*
 * Grades health readings into levels 1, 2 or 3 using fixed thresholds, and builds matching labels
 * from two string resources joined by a space. Level 1 is below a metric's range, 3 is above it
 * and 2 is in between; oxygen only ever gives 1 or 2. levelOf and describeLevel pick the
 * per-metric function from the HealthMetric. The class also counts reports that have flagged
 * items, measures the screen's aspect ratio and rounds numeric strings.
 */
package com.talsaro.sporti.health.data2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

import com.talsaro.sporti.R;
import com.talsaro.sporti.health.model.HealthReport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HealthLevels {

    /**
     * Counts reports whose bloodItems or warningItems list is non-empty; a report with both lists
     * empty is skipped, and a null report list gives 0. For example, three reports with item
     * counts (0,0), (2,0) and (0,1) give 2.
     */
    public static int countAbnormal(List<HealthReport> reports) {
        int count = 0;
        if (reports == null) {
            return 0;
        }
        for (HealthReport healthReport : reports) {
            if (healthReport.bloodItems.size() <= 0) {
                if (healthReport.warningItems.size() <= 0) {
                    continue;
                }
            }


            count++;
        }

        return count;
    }
    /**
     * Returns display height divided by width, times ten, truncated to an int: 2340 by 1080 gives
     * about 21.7, so 21. getSize reports the size in the current orientation, so turning the
     * device changes the result.
     */
    public static int screenRatio(Activity activity) {
        Point outSize = new Point();

        activity.getWindowManager().getDefaultDisplay().getSize(outSize);

        int ratio = (int)((double)outSize.y/outSize.x*10d);
        return ratio;
    }

    private static String stringOf(Context context, final int msgResId) {
        return context.getString(msgResId);
    }

    /**
     * Joins two resource strings with a single space; every two-part label below is built this
     * way.
     */
    private static String joinStrings(Context context, int s1, int s2) {
        return stringOf(context, s1) + " " + stringOf(context, s2);
    }

    /**
     * Thirty fixed integers kept in a public ArrayList; nothing in this class reads them.
     */
    public static final List<Integer> referenceValues = new ArrayList<>(Arrays
            .asList(271, 307, 362, 426, 488, 545, 601, 659, 718, 765, 787, 776, 740,
                    698, 670, 664, 669, 667, 640, 591, 536, 496, 482, 488, 492, 469,
                    414, 338, 269, 232));

    /**
     * Calls the level function for the metric. BVNumber uses the fastingGlucose thresholds when
     * getSyncFlags() is 0 and the postMealGlucose ones for any other value, and a metric without a
     * case returns 2.
     */
    public static int levelOf(HealthReport report, HealthMetric type) {
        switch (type) {
            case Rate:
                return rateLevel(report.getHeartRate());
            case Bmi:
                return bmiLevel(report.getBmi());
            case BloodPress:
                return bloodPressureLevel(report.getSystolicPressure(), report.getDiastolicPressure());
            case BVNumber:
                if (report.getSyncFlags() == 0 ) {
                    return fastingGlucoseLevel(report.getBloodViscosity());
                } else {
                    return postMealGlucoseLevel(report.getBloodViscosity());
                }
            case BoNumber:
                return oxygenLevel(report.getBloodOxygen());
            default:
                return 2;
        }
    }

    /**
     * Text counterpart of levelOf, with the same dispatch and the same getSyncFlags() split; a
     * metric without a case gives an empty string.
     */
    public static String describeLevel(Context context, HealthReport report, HealthMetric type) {
        switch (type) {
            case Rate:
                return rateText(context, report.getHeartRate());
            case Bmi:
                return bmiText(context, report.getBmi());
            case BloodPress:
                return bloodPressureText(context, report.getSystolicPressure(),
                        report.getDiastolicPressure());
            case BVNumber:
                if (report.getSyncFlags() == 0 ) {
                    return fastingGlucoseText(context, report.getBloodViscosity());
                } else {
                    return postMealGlucoseText(context, report.getBloodViscosity());
                }
            case BoNumber:
                return oxygenText(context, report.getBloodOxygen());
            default:
                return "";
        }
    }


    /**
     * Starts from the in-range label and replaces its second part for values below 60 or at 100
     * and above; 60 and 99 both keep the starting label.
     */
    public static String rateText(Context context, final int value) {
        String text = joinStrings(context, R.string.string_1168, R.string.string_1185);
        if (value < 60) {
            text = joinStrings(context, R.string.string_1168, R.string.string_1184);
        } else if (value >= 100) {
            text = joinStrings(context, R.string.string_1168, R.string.string_1186);
        }
        return text;
    }

    /**
     * Below 60 gives 1 and 100 or more gives 3, so 72 gives 2.
     */
    public static int rateLevel(final int value) {
        int level = 2;
        if (value < 60) {
            level = 1;
        } else if (value >= 100) {
            level = 3;
        }
        return level;
    }

    /**
     * Has a low case only: below 94 swaps the second part, so 93 and 94 get different labels.
     */
    public static String oxygenText(Context context, final int value) {
        String text = joinStrings(context,  R.string.string_1171, R.string.string_1185);
        if (value < 94) {
            text = joinStrings(context,  R.string.string_1171, R.string.string_1184);
        }
        return text;
    }

    /**
     * 血氧: 低于 94 为 1, 否则为 2
     */
    public static int oxygenLevel(final int value) {
        int level = 2;
        if (value < 94) {
            level = 1;
        }
        return level;
    }


    /**
     * BMI
     */
    public static String bmiText(Context context, final double value) {
        // Prefixes "BMI" and appends one resource string. Below 18.5 appends one suffix, while 24
        // or more appends another; the 28 and 24 branches append the same resource. Values from
        // 18.5 up to 24 leave plain "BMI".
        String text = "BMI";
        if (value < 18.5) {
            text = text + context.getString(R.string.string_1189);
        } else if (value >= 28.) {
            text = text + context.getString(R.string.string_1190);
        } else if (value >= 24.) {
            text = text + context.getString(R.string.string_1190);
        }
        return text;
    }

    /**
     * Cut points are 18.5 and 28: 17 gives 1, 26 gives 2 and 30 gives 3.
     */
    public static int bmiLevel(final double value) {
        int level = 2;
        if (value < 18.5) {
            level = 1;
        } else if (value >= 28.) {
            level = 3;
        }
        return level;
    }


    /**
     * Tests the high case first: systolic 140+ or diastolic 90+ replaces the whole label with a
     * single resource. When both readings are under 120/85, only systolic under 90 or diastolic
     * under 60 changes the label, so 100/70 keeps the starting one. Readings such as 130/80 fall
     * to the final branch.
     */
    public static String bloodPressureText(Context context, final int systolic, final int diastolic) {
        String text = joinStrings(context, R.string.string_1226, R.string.string_1185);
        if (systolic >= 140 || diastolic >= 90) {
            text = stringOf(context, R.string.string_1188);
        } else if (systolic < 120 && diastolic < 85) {
            if (systolic < 90 || diastolic < 60) {
                text = joinStrings(context, R.string.string_1226, R.string.string_1189);
            }
        } else {
            text = joinStrings(context, R.string.string_1226, R.string.string_1190);
        }
        return text;
    }

    /**
     * The high test runs before the low test, so 150/55 gives 3; 85/70 gives 1.
     */
    public static int bloodPressureLevel(final int systolic, final int diastolic) {
        int level = 2;
        if (systolic >= 140 || diastolic >= 90) {
            level = 3;
        } else if (systolic < 90 || diastolic < 60) {
            level = 1;
        }
        return level;
    }

    /**
     * Cut points are 3.43 and 5.07: below the first swaps in one suffix, and at or above the
     * second swaps in another.
     */
    public static String fastingGlucoseText(Context context, final double value) {
        // 正常
        String text = joinStrings(context, R.string.string_1172, R.string.string_1185);
        if (value < 3.43) {
            text = joinStrings(context, R.string.string_1172, R.string.string_1189);
        } else if (value >= 5.07) {
            text = joinStrings(context, R.string.string_1172, R.string.string_1190);
        }
        return text;
    }

    /**
     * Same cut points as fastingGlucoseText: 3.0 gives 1, 4.0 gives 2 and 5.07 gives 3.
     */
    public static int fastingGlucoseLevel(final double value) {
        int level = 2;
        if (value < 3.43) {
            level = 1;
        } else if (value >= 5.07) {
            level = 3;
        }
        return level;
    }

    /**
     * Same shape as fastingGlucoseText, with the lower cut points 3.01 and 4.29.
     */
    public static String postMealGlucoseText(Context context, final double value) {
        // 正常
        String text = joinStrings(context, R.string.string_1172, R.string.string_1185);
        if (value < 3.01) {
            text = joinStrings(context, R.string.string_1172, R.string.string_1189);
        } else if (value >= 4.29) {
            text = joinStrings(context, R.string.string_1172, R.string.string_1190);
        }
        return text;
    }

    /**
     * 3.0 gives 1, 4.0 gives 2 and 4.29 gives 3.
     */
    public static int postMealGlucoseLevel(final double value) {
        int level = 2;
        if (value < 3.01) {
            level = 1;
        } else if (value >= 4.29) {
            level = 3;
        }
        return level;
    }

    /**
     * Single-reading form of the systolic thresholds in bloodPressureLevel: 140 or more gives 3
     * and under 90 gives 1.
     */
    public static int systolicLevel(final int value) {
        int level = 2;
        if (value >= 140) {
            level = 3;
        } else if (value < 90) {
            level = 1;
        }
        return level;
    }

    /**
     * Diastolic counterpart: 90 or more gives 3 and under 60 gives 1.
     */
    public static int diastolicLevel(final int value) {
        int level = 2;
        if (value >= 90) {
            level = 3;
        } else if (value < 60) {
            level = 1;
        }
        return level;
    }

    /**
     * Parses the string and rounds it half-up to two decimals. When parsing throws, it returns the
     * input unchanged, and a null input comes back as null. "3.456" becomes "3.46", and "2"
     * becomes "2.0" because the result is printed from a double.
     */
    public static  String formatDecimal(String value) {
        double d = 0.0;

        try {
            d = Double.valueOf(value);
        } catch (Exception e) {
            return value;
        }

        // new BigDecimal(double) keeps the double's exact binary value, so 2.675, which is stored
        // slightly below itself, rounds to 2.67.
        BigDecimal b = new BigDecimal(d);
        double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        return String.valueOf(f1);
    }
}
