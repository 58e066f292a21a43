/*
 * Turns integer prices into display strings using the account's currency settings. It also styles
 * a formatted price so the part before the decimal point is larger.
 */
package com.talsaro.sport.common.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.util.RoundingDecimalFormat;

public class PriceFormatUtil {
    private static RoundingDecimalFormat integerFormat = new RoundingDecimalFormat("#.###");
    private static RoundingDecimalFormat decimalFormat = new RoundingDecimalFormat("#.##",true);

    public static String formatPrice(int price){
        String str = "";
        // 按照币种的倍数进行计算
        int denom = AccountHelper.getAccount().currentdivide;
        // A divisor above 1 scales the price down: price 1999 with currentdivide 100 gives 1999 *
        // 100f / 10000 = 19.99 before formatting. Otherwise the raw integer is formatted, with the
        // "#.###" pattern for Rp or IDR and "#.##" for every other currency.
        if (denom > 1) {
            return decimalFormat.format((price * 100f / (100 * denom)));
        } else {
            // 印尼货币使用单独的格式
            if(AccountHelper.getAccount().currencyInit.equalsIgnoreCase("Rp")
                    || AccountHelper.getAccount().currencyInit.equalsIgnoreCase("IDR")){
                str = integerFormat.format(price);
            } else {
                str = decimalFormat.format(price);
            }
        }
        return str;
    }

    public static SpannableString highlightDecimal(String text) {
        int dotPos = text.indexOf(".");
        SpannableString msp = new SpannableString(text);
        StyleSpan ss1 = new StyleSpan(Typeface.BOLD);
        if (dotPos < 0) {
            // The true flag makes the sizes dp. For "19.99" the dot is at index 2, so "19" gets
            // 40dp and ".99" gets 28dp; text without a dot is all 40dp.
            msp.setSpan(new AbsoluteSizeSpan(40, true), 0, text.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        } else {
            msp.setSpan(new AbsoluteSizeSpan(40, true), 0, dotPos,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan(28, true), dotPos, text.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return msp;
    }
}
