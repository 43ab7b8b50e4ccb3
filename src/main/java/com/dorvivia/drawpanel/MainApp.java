/*
 * Application entry point that installs crash handling and sets up the SDKs once per process, then
 * keeps a static reference to itself for getInstance. The push client id is only stored and
 * returned here.
 */
package com.dorvivia.drawpanel;

import android.app.ActivityManager;
import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.facebook.stetho.Stetho;
import com.iflytek.cloud.SpeechUtility;
import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.baseframe.common.http.HttpClientManager;
import com.tencent.bugly.Bugly;

import java.util.Iterator;
import java.util.List;

/**
 * des: 全局 application
 * fileName: MainApp.java
 */
public class MainApp extends MultiDexApplication {
    private String pushClientId;
    public static MainApp applicationInstance;
    public static long timeInterval;
    @Override
    public void onCreate() {
        super.onCreate();
        // ExceptionHandler captures the current default handler when it is constructed and is set
        // only on the thread running onCreate, the main thread, so other threads keep the default
        // handler.
        ExceptionHandler exceptionHandler = new ExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler(exceptionHandler);
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        Stetho.initializeWithDefaults(this);
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
        applicationInstance = this;
        // Logging output follows the build's DEBUG flag.
        LogUtil.prtLog = BuildConfig.DEBUG;
        HttpClientManager.getInstance().initOkHttpClient(this);
        FeedbackAPI.init(this, BuildConfig.ALI_FEEDBACK_KEY, BuildConfig.ALI_FEEDBACK_SECRET);
        FeedbackAPI.setTranslucent(true);
    }

    /**
     * Walks the running app processes and returns the name of the first one whose pid matches, or
     * null when none does.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    public String getPushClientId() {
        return pushClientId;
    }

    /**
     * Null until onCreate has run.
     */
    public static MainApp getInstance() {
        return applicationInstance;
    }


    public void setPushClientId(String pushClientId) {
        this.pushClientId = pushClientId;
    }

}
