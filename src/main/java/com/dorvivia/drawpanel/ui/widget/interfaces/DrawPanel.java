package com.dorvivia.drawpanel.ui.widget.interfaces;

import android.content.Context;
import android.graphics.Matrix;

import com.dorvivia.drawpanel.modules.CanvasProerties;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.ui.widget.newlayers.AbsLayer;
import com.dorvivia.drawpanel.ui.widget.newlayers.AbsWidget;

import java.util.List;

/**
 * The drawing surface the newlayers layers and widgets are built on: it holds the layers, the
 * layer matrix that maps canvas to screen, and redraws on request.
 */
public interface DrawPanel {

    /**
     * Requests a redraw of all layers.
     */
    void invalidate();

    Matrix getLayerMatrix();

    int getWidth();

    int getHeight();

    Context getContext();

    boolean isSurfaceTextureAvailable();

    /**
     * Releases every layer.
     */
    void release();

    /**
     * Called by each layer from its constructor to register itself.
     */
    void addLayer(AbsLayer layer);

    /**
     * Scrolls so that the widget is visible.
     */
    void focusOnWidget(AbsWidget widget);

    List<RecognizeRegion> getRecognizeRegion();

    CanvasProerties getCanvasProperty();

    /**
     * The canvas point under the centre of the view, as {x, y}.
     */
    float[] getScreenCenterPosition();

    String getOperateId();
}
