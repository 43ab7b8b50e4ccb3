/*
 * Touch, fling and release callbacks that each drawing panel layer implements.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.view.MotionEvent;

public interface Layer {
    void onFling();
    void onTouchEnd();
    boolean onTouchEvent(MotionEvent event);
    void release();
}
