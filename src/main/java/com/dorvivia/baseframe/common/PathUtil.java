package com.dorvivia.baseframe.common;

import android.os.Environment;

import java.io.File;

/**
 * App folders on external storage. getCourseCache and getDownloadPath end with "/" so a name can
 * be appended directly.
 */
public class PathUtil {
    private static final String APP_FOLDER = "drawpanel";

    public static String getMainPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getCourseCache() {
        return ensureDir(getMainPath() + "/cache/");
    }

    public static String getDownloadPath() {
        return ensureDir(getMainPath() + "/download/");
    }

    private static String ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }
}
