/*
 * Subclasses supply the View to display for a given widget.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.view.View;

public abstract class InfoWindowAdapter {
    public abstract View getWindowContents(AbsWidget absWidget);
}
