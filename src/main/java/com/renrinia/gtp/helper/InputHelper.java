/*
 * Limits an EditText to unsigned decimal numbers with at most a set number of digits after the
 * point. It checks the text that each edit would produce against a regular expression and rejects
 * the inserted characters when it does not match.
 */
package com.renrinia.gtp.helper;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputHelper {

    /**
     * setFilters replaces any filters the field already had, such as a length limit.
     */
    public static void limitAfterDecimal(EditText editText,int limitAfterDecimal){
// digits limited after decimal point
        editText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(limitAfterDecimal)});
    }
    public static class DecimalDigitsInputFilter implements InputFilter {
        Pattern mPattern;

        /**
         * With digits 2, "12", "12." and "12.34" match, but "12.345", ".5" and "-1" do not.
         */
        public DecimalDigitsInputFilter(int digits) {
            // up to specific digits after decimal points
            mPattern = Pattern.compile("[0-9]+(\\.\\d{0," + (digits) + "})?$");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text as it would be after the edit: dest before the change, then the new
            // characters, then dest after the replaced range.
            CharSequence inputStr = TextUtils.concat(dest.subSequence(0, dstart), source.subSequence(start, end), dest.subSequence(dend, dest.length()));
            Matcher matcher = mPattern.matcher(inputStr);
            // if match, return matched result. else return empty result
            return matcher.matches() ? null : "";
        }
    }




}
