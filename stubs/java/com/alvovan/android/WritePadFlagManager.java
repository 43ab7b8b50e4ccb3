/*
 * Stand-in for the WritePad handwriting engine's settings (a native library, not served): keeps
 * the chosen recognition language in SharedPreferences and restores it into WritePadManager.
 */
package com.alvovan.android;

import android.content.Context;
import android.content.SharedPreferences;

public final class WritePadFlagManager {

    private static final String PREFS = "writepad_flags";
    private static final String KEY_LANGUAGE = "language";

    private WritePadFlagManager() {
    }

    /**
     * Restores the language saved by WritePadManager.setLanguage, if any.
     */
    public static void initialize(Context context) {
        String language = prefs(context).getString(KEY_LANGUAGE, null);
        if (language != null) {
            WritePadManager.restoreLanguage(language);
        }
    }

    static void saveLanguage(Context context, String language) {
        prefs(context).edit().putString(KEY_LANGUAGE, language).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
