/*
 * Stand-in for the iFlytek speech evaluation result model (not served): the parts of an
 * evaluation result the app reads.
 */
package com.iflytek.ise.result;

public class Result {
    /** "0" when the take could be scored, otherwise the reason code (e.g. "28673": too quiet). */
    public String except_info;
    /** 0 to 5. */
    public float total_score;
}
