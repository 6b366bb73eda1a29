/*
 * Formats doubles as amounts with two decimals or rates with four using DecimalFormat, attaches a
 * currency symbol or ISO code, and tests plain strings or StringObservable values for emptiness.
 * An amount flows from getAmountAndCurrency through getDoubleAsString to amountToString and
 * doubleToString, and getCurrencyIcon then decides between a leading symbol and a trailing code.
 */
package md.qsystems.racommon.utils;

import minezo.binding.observables.StringObservable;

import java.text.DecimalFormat;

/**
 * This class has some static functions common for all application
 *
 */
public class StringUtil {
	
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	public static String doubleToString(double value, String formatPattern) {
		
		// DecimalFormat uses the default locale's symbols, so the separator may be a comma;
		// "#0.00" keeps at least one integer digit, so 0.5 gives "0.50" and 3.14159 gives "3.14".
		DecimalFormat decimalFormat = new DecimalFormat(formatPattern);
		
		String doubleValueAsString = decimalFormat.format(value);
		
		return doubleValueAsString;

	}
	
	public static String amountToString(double value) {
		
		return doubleToString(value, "#0.00");

	}
	
	public static String rateToString(double rate) {

		return doubleToString(rate, "#0.0000");

	}


    public static String getCurrencyIcon(String currencyISOCode) {

        String currencyIcon = "";

        // The match ignores case, so "usd" gives "$"; any other code gives an empty string, and a
        // null code throws NullPointerException.
        if (currencyISOCode.toUpperCase().equals("USD")) {

            currencyIcon = "$";

        } else if (currencyISOCode.toUpperCase().equals("EUR")) {

            currencyIcon = "€";

        }
        
        return currencyIcon;
        
    }
    
	public static String getAmountAndCurrency(Double amount, String currencyISOCode) {
		
		return getDoubleAsString(amount, currencyISOCode, false);
		
	}

    private static String getDoubleAsString(Double anyDouble, String currencyISOCode, boolean isRate) {

        // The Double is unboxed here, so a null amount throws NullPointerException.
        String doubleAsString = amountToString(anyDouble);

        if (isRate) {

            doubleAsString = rateToString(anyDouble);

        }

        String currencyIcon = getCurrencyIcon(currencyISOCode);

        String rateAndCurrency = currencyIcon + " " + doubleAsString;

        // For example (12.5, "EUR") gives "€ 12.50", while (12.5, "GBP") has no symbol and gives
        // "12.50 GBP"; with an empty code the trailing space is trimmed, leaving "12.50".
        if (isStringEmpty(currencyIcon, true)) {

            rateAndCurrency = doubleAsString + " " + currencyISOCode;

        }

        return rateAndCurrency.trim();

    }

    public static boolean isStringObservableEmpty(StringObservable stringObservableValue) {

        // Without trimming, whitespace-only text counts as not empty.
        return isStringObservableEmpty(stringObservableValue, false);

    }

	public static boolean isStringObservableEmpty(StringObservable stringObservableValue, boolean isTrim) {

        if (stringObservableValue == null) {

            return true;

        }

		String stringFromObservable = stringObservableValue.get();

        return isStringEmpty(stringFromObservable, isTrim);

    }

    public static boolean isStringEmpty(String stringValue, boolean isTrim) {

        // With isTrim true, "  " counts as empty; without it, only null or "" do.
        if (stringValue == null || (isTrim ? stringValue.trim().isEmpty() : stringValue.isEmpty())) {

            return true;

        } else {

            return false;

        }

    }

}
