/*
 * Single-method callback that hands over a View together with a CanvasProerties.
 */
package com.dorvivia.drawpanel.ui.widget;

import android.view.View;

import com.dorvivia.drawpanel.modules.CanvasProerties;

public interface OnSurfaceCreatedListener {
    void onSurfaceCreated(View view, CanvasProerties properties);
}
