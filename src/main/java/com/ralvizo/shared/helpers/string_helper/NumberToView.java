/*
 * Locale-aware display helpers: one reports the default locale's decimal separator, and the other
 * rounds a double and formats it.
 */
package com.ralvizo.shared.helpers.string_helper;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public class NumberToView {
    public static char getDecimalSeparator(){
        NumberFormat nf = NumberFormat.getInstance();
        if (nf instanceof DecimalFormat) {
            DecimalFormatSymbols symbols = ((DecimalFormat)nf).getDecimalFormatSymbols();
            return symbols.getDecimalSeparator();
        }

        return '.'; // default
    }

    public static String doubleToStringWithRounding(double value, int significantFigures, Context context){
        for (int i = 0; i < significantFigures; i++) {
            value = 10*value;
        }
        // Scaling up by 10 once per figure, rounding, then scaling back keeps that many decimals:
        // 3.14159 with 2 gives 314.159, then 314, then 3.14.
        value = Math.round(value);
        for (int i = 0; i < significantFigures; i++) {
            value = value/10;
        }
        // The pattern caps output at two decimals and drops trailing zeros, so 2.50 prints as
        // "2.5", using the default locale's separator.
        DecimalFormat numberFormat = new DecimalFormat("###.##");
        return numberFormat.format(value);
    }
}
