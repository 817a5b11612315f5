package com.nortafen.listbliss.util;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Checks the text of the account fields. validate returns the message to show on the field, or
 * null when the text passes. The rule is chosen by the field's code: 1 first name, 2 last name,
 * 51 email, 52 confirm email, 61 password, 62 new password, 101 zip code, 201 year of birth.
 */
public class ValidateText {

    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    private static final Pattern ZIP_CODE = Pattern.compile("\\d{5}(-\\d{4})?");
    private static final int MIN_PASSWORD_LENGTH = 6;

    public static String validate(String text, int field) {
        String value = text == null ? "" : text.trim();
        switch (field) {
            case 1:
                return value.isEmpty() ? "Please enter your first name" : null;
            case 2:
                return value.isEmpty() ? "Please enter your last name" : null;
            case 51:
            case 52:
                if (value.isEmpty()) {
                    return field == 51 ? "Please enter your email" : "Please confirm your email";
                }
                return EMAIL.matcher(value).matches() ? null : "Please enter a valid email address";
            case 61:
                return value.isEmpty() ? "Please enter your password" : null;
            case 62:
                if (value.isEmpty()) {
                    return "Please enter a password";
                }
                return value.length() < MIN_PASSWORD_LENGTH ? "Password must be at least " + MIN_PASSWORD_LENGTH + " characters" : null;
            case 101:
                return ZIP_CODE.matcher(value).matches() ? null : "Please enter a valid zip code";
            case 201:
                int year = Calendar.getInstance().get(Calendar.YEAR);
                if (value.matches("\\d{4}")) {
                    int born = Integer.parseInt(value);
                    if (born >= year - 120 && born <= year) {
                        return null;
                    }
                }
                return "Please enter a valid year of birth";
            default:
                return null;
        }
    }
}
