package com.talsaro.sport.health.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class RoundingDecimalFormat extends DecimalFormat {
    
    public RoundingDecimalFormat(String pattern) {
        // Defaults to truncation: with "0.0", 1.29 formats as "1.2". With rounding set to true it
        // gives "1.3".
        this(pattern, false);
    }
    
    /**
     *
     * @param pattern format pattern
     * @param rounding <code>true</code> to set RoundingMode.HALF_UP,
     * <code>false</code> to set RoundingMode.DOWN
     */
    public RoundingDecimalFormat(String pattern, boolean rounding) {
        super(pattern);
        super.setRoundingMode(rounding ? RoundingMode.HALF_UP : RoundingMode.DOWN);
    }
}
