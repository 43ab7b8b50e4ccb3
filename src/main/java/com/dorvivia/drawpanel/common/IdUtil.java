/*
 * The number is normalised once in the constructor: null becomes empty, spaces are trimmed and
 * letters are uppercased, so a lowercase x passes. validate checks the format, the region prefix,
 * the birth date and then the checksum, and stops at the first failure.
 */
package com.dorvivia.drawpanel.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Checks an 18-digit resident ID number: region code, birth date, and the ISO 7064 MOD 11-2
 * check character (0-9 or X).
 */
public class IdUtil {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final List<String> PROVINCES = Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65",
            "71", "81", "82", "91");

    private final String idNumber;

    public IdUtil(String idNumber) {
        this.idNumber = idNumber == null ? "" : idNumber.trim().toUpperCase(Locale.US);
    }

    public boolean validate() {
        // Exactly 17 digits followed by a digit or X. Anything else, including the empty string,
        // fails here, so the substring calls below stay in range.
        if (!idNumber.matches("\\d{17}[\\dX]")) return false;
        if (!PROVINCES.contains(idNumber.substring(0, 2))) return false;
        // Indices 6 to 13 hold the birth date as yyyyMMdd.
        if (!validBirthDate(idNumber.substring(6, 14))) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The first 17 digits are weighted and summed, and sum % 11 picks the expected last
            // character: a sum of 189 leaves 2, so the number must end in X.
            sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11] == idNumber.charAt(17);
    }

    private static boolean validBirthDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing rejects a date such as 19990231 instead of rolling it over into March.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // Years before 1900 and dates later than now are rejected.
            return Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900 && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
