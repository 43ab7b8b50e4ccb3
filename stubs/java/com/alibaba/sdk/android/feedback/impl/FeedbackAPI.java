/*
 * Stand-in for the Alibaba feedback SDK (not served). Its feedback screen talks to the vendor's
 * service, which does not exist here: opening it only logs, and nothing is started.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;

public class FeedbackAPI {
    private static final String TAG = "FeedbackAPI";

    public static void init(Application application, String appKey, String appSecret) {
        Log.i(TAG, "init, app key " + appKey);
    }

    public static void setTranslucent(boolean translucent) {
        Log.i(TAG, "translucent " + translucent);
    }

    public static void openFeedbackActivity() {
        Log.i(TAG, "no feedback service is available; nothing opened");
    }
}
