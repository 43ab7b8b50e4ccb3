package com.dorvivia.baseframe.common;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging that prints only when prtLog is true (MainApp sets it to BuildConfig.DEBUG).
 */
public class LogUtil {
    public static boolean prtLog = false;

    public static void d(String tag, String msg) {
        if (prtLog) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (prtLog) Log.i(tag, String.valueOf(msg));
    }

    /**
     * The parts are joined with spaces.
     */
    public static void e(String tag, Object... msg) {
        if (!prtLog) return;
        StringBuilder sb = new StringBuilder();
        if (msg != null) {
            for (int i = 0; i < msg.length; i++) {
                if (i > 0) sb.append(' ');
                sb.append(msg[i]);
            }
        }
        Log.e(tag, sb.toString());
    }

    /**
     * Always logs, and appends the time and stack trace to log/error_yyyy-MM-dd.log under
     * PathUtil.getMainPath(). A write failure is only logged.
     */
    public static void writeErrorInfo(String tag, Throwable e) {
        Log.e(tag, "error", e);
        Date now = new Date();
        File dir = new File(PathUtil.getMainPath(), "log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "error_" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now) + " " + tag);
            e.printStackTrace(writer);
            writer.println();
        } catch (IOException ex) {
            Log.e(tag, "writeErrorInfo failed", ex);
        }
    }
}
