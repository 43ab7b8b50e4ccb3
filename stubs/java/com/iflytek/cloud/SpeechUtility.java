/*
 * Stand-in for the iFlytek speech SDK (not served): engine set-up. The local evaluator needs no
 * account, so the "appid=..." parameters are not used.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}
