/*
 * Builds a currency NumberFormat for the default locale from either a Currency or a raw currency
 * code.
 */
package com.dordanix.frogcam.base.utilities;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;

public class CurrencyFormatBuilder {

    private NumberFormat numberFormat;
    private String currencyCode;
    private Currency currency;

    public CurrencyFormatBuilder() {
        numberFormat = NumberFormat.getCurrencyInstance();
    }

    public CurrencyFormatBuilder setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        Currency currency = null;

        // An unknown code is only logged. The currency becomes null, so build falls back to
        // substituting the code as text.
        try {
            currency = Currency.getInstance(currencyCode);
        } catch (IllegalArgumentException e) {
            Log.i("CurrencyFormatBuilder", e.getMessage(), e);
        }

        setCurrency(currency);
        return this;
    }

    public CurrencyFormatBuilder setCurrency(Currency currency) {
        this.currency = currency;
        return this;
    }

    public NumberFormat build() {
        if (currency != null) {
            numberFormat.setCurrency(currency);
        } else if (currencyCode != null) {
            // Without a Currency, the ¤ sign in the locale's pattern is replaced by the code
            // itself: ¤#,##0.00 with code XYZ becomes XYZ#,##0.00. Instances that are not
            // DecimalFormat are returned unchanged.
            if (numberFormat instanceof DecimalFormat) {
                DecimalFormat decimalFormat = (DecimalFormat) this.numberFormat;
                String currencyPattern = decimalFormat.toPattern();
                currencyPattern = currencyPattern.replace("¤", currencyCode);
                decimalFormat.applyPattern(currencyPattern);
            }
        }

        // The same instance is mutated and returned by every build call.
        return numberFormat;
    }

}
