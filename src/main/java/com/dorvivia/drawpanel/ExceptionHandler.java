package com.dorvivia.drawpanel;

import com.dorvivia.baseframe.common.LogUtil;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * des: 全局异常捕获
 * fileName: ExceptionHandler.java
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Logs the error locally and reports it to Bugly as a caught exception, then passes it on to the
     * earlier default handler, or ends the process if there is none.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        LogUtil.writeErrorInfo("UncaughtException", e);
        CrashReport.postCatchedException(e);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
