package com.dorvivia.drawpanel;

import com.dorvivia.baseframe.common.LogUtil;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * des: 全局异常捕获
 * fileName: ExceptionHandler.java
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Logs the error locally and reports it to Bugly as a caught exception. No earlier handler is
     * called.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        LogUtil.writeErrorInfo("UncaughtException", e);
        CrashReport.postCatchedException(e);
    }
}
