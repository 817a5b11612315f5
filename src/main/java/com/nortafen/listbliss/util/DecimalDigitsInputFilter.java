package com.nortafen.listbliss.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Digits filter for quantity field
 */
public class DecimalDigitsInputFilter implements InputFilter {

    /**
     * Maximum number of digits before the point, 100 if none is given
     */
    private int mDigitsBeforePoint = 100;


    /**
     * Maximum number of digits after the point, 100 if none is given
     */
    private int mDigitsAfterPoint = 100;

    /**
     * The regular expression for decimal, positive and negative
     */
    private Pattern pattern;

    /**
     * Constructor, initializes patterns for decimal, positive and negative
     * digits
     *
     * @param digitsBeforePoint - no of digits before point, if null then 100
     * @param digitsAfterPoint  no of digits after point, if null then 100
     */
    public DecimalDigitsInputFilter(Integer digitsBeforePoint,
                                    Integer digitsAfterPoint) {
        // A null limit keeps the default of 100 digits.
        if (digitsBeforePoint != null) {
            mDigitsBeforePoint = digitsBeforePoint.intValue();
        }
        if (digitsAfterPoint != null) {
            mDigitsAfterPoint = digitsAfterPoint.intValue();
        }

        // Accepts an optional minus, up to N digits, and an optional point with up to M digits, or
        // an empty string, or a lone ".". For example, N=5 and M=2 accept "12.34" and "-" but
        // reject "12.345".
        String decimalPattern =
                "-?[0-9]{0," + mDigitsBeforePoint + "}+((\\.[0-9]{0," + mDigitsAfterPoint + "})?)||(\\.)?";

        pattern = Pattern.compile(decimalPattern);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The whole field is checked as it would read after the edit, not just the typed
        // characters.
        String JText = source.subSequence(start, end).toString();
        String resultingTxt = dest.subSequence(0, dstart).toString()
                + JText
                + dest.subSequence(dend, dest.length()).toString();

        if (pattern.matcher(resultingTxt).matches()) {
            // Returning null keeps the edit as typed.
            return null;
        }
        if (TextUtils.isEmpty(source)) {  // for backspace
            // A deletion that leaves invalid text puts the deleted characters back, which cancels
            // it.
            return dest.subSequence(dstart, dend);// for backspace
        }

        // An empty result drops the inserted characters.
        return "";
    }
}
