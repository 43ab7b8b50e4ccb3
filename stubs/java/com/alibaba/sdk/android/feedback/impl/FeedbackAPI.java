/*
 * Stand-in for the Alibaba feedback SDK (not served). The SDK's feedback screen sent the user's
 * messages to the vendor's service, which does not exist here: openFeedbackActivity() opens
 * FeedbackActivity, which takes a message and keeps it on the device.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

public class FeedbackAPI {
    private static final String TAG = "FeedbackAPI";
    private static Application application;

    public static void init(Application application, String appKey, String appSecret) {
        FeedbackAPI.application = application;
        Log.i(TAG, "init, app key " + appKey);
    }

    public static void setTranslucent(boolean translucent) {
        Log.i(TAG, "translucent " + translucent);
    }

    /**
     * Opens the feedback screen from the application given to init(), as a new task.
     */
    public static void openFeedbackActivity() {
        application.startActivity(new Intent(application, FeedbackActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
