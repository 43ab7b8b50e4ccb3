/*
 * Touch, touch-end, fling and release callbacks that every layer implements.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.view.MotionEvent;

public interface Layer {

	boolean onTouchEvent(MotionEvent event);

	void onTouchEnd();

	void onFling();

	void release();

}
