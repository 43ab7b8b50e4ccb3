/*
 * Stand-in for the androidleaf audiorecord module (not served): time formatting as "mm:ss".
 */
package com.androidleaf.audiorecord;

import java.util.Locale;

public class TimeUtils {

    /**
     * 65000 ms gives "01:05". Minutes are not wrapped into hours.
     */
    public static String convertMilliSecondToMinute2(long milliSecond) {
        return convertSecondToMinute2((int) (milliSecond / 1000));
    }

    /**
     * 65 s gives "01:05".
     */
    public static String convertSecondToMinute2(int second) {
        return String.format(Locale.US, "%02d:%02d", second / 60, second % 60);
    }
}
