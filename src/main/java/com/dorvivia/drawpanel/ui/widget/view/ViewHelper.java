/*
 * Wraps each View translation and scale setter in a static method that only calls the matching
 * instance setter on the given view; the private constructor keeps the class from being
 * instantiated.
 */
package com.dorvivia.drawpanel.ui.widget.view;

import android.view.View;

/**
 * Static forms of the View transform setters.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    public static void setTranslationX(View view, float translationX) {
        view.setTranslationX(translationX);
    }

    public static void setTranslationY(View view, float translationY) {
        view.setTranslationY(translationY);
    }

    public static void setScaleX(View view, float scaleX) {
        view.setScaleX(scaleX);
    }

    public static void setScaleY(View view, float scaleY) {
        view.setScaleY(scaleY);
    }
}
