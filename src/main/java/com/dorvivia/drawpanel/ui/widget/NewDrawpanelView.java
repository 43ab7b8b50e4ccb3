/*
 * Stacks a TextureView for drawing beneath an empty FrameLayout overlay, attaches a DrawPanelImpl
 * to the TextureView and exposes it as a DrawPanel. Every constructor runs the same setup, so the
 * panel object exists once the view is built, but it cannot draw until the TextureView's surface
 * is available.
 */
package com.dorvivia.drawpanel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;

public class NewDrawpanelView extends FrameLayout {
    TextureView drawpanelView;
    FrameLayout infoWindow;
    DrawPanel drawpanelObj;

    public DrawPanel getDrawpanelObj() {
        return drawpanelObj;
    }

    public NewDrawpanelView(Context context) {
        super(context);
        initViews();
    }

    public NewDrawpanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NewDrawpanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        drawpanelView = new TextureView(getContext());
        // Added first, so the later infoWindow child is drawn over it and is offered touches
        // before it.
        addView(drawpanelView);
        infoWindow = new FrameLayout(getContext());
        addView(infoWindow);
        drawpanelObj = new DrawPanelImpl(drawpanelView);
    }
}
