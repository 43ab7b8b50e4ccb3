/*
 * Holds the DrawPanelView it is given at construction and defines no other behavior.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

public class DrawPanelHelper {
    private DrawPanelView drawPanelView;
    public DrawPanelHelper(DrawPanelView drawPanelView) {
        this.drawPanelView = drawPanelView;
    }
}
