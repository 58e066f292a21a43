/*
 * Converts centimetres to inches and kilograms to pounds, formatted with one decimal and a unit
 * suffix: 180 cm gives "70.9 in" and 70 kg gives "154.3 lb".
 */
package com.talsaro.sporti.health.data2;

import java.text.DecimalFormat;

public class UnitConverter {
    public static String toInches(final double cm) {
        double inches = cm / 2.54;
        // "#0.0"
        return new DecimalFormat("#0.0").format(inches) + " in";
    }

    public static String toPounds(final double kg) {
        double pounds = kg / 0.4536;
        // "#0.0"
        return new DecimalFormat("#0.0").format(pounds) + " lb";
    }
}
