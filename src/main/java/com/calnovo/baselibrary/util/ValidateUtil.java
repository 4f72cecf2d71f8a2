/*
 * Checks phone numbers and email addresses against regular expressions that must match the whole
 * string.
 */
package com.calnovo.baselibrary.util;

import java.util.regex.Pattern;

public class ValidateUtil {

    /**
     * Mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhone(String phone) {
        return Pattern.matches("^1\\d{10}$", phone);
    }

    public static boolean isEmail(String email) {
        return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }
}
