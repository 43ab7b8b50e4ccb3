/*
 * Draws operator buttons on the panel and keeps them sized in step with the canvas zoom. Each
 * added item's starting size is stored in a map. On every draw the layer reads the zoom from the
 * transform, rescales each item from that stored size and repositions its drawable before the base
 * class paints.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放控制按钮layer
 */

public class AudioPlayLayer extends WidgetLayer<OperatorItem> {

    /**
     * Size of an item when it was added, used as the fixed base for zoom scaling so that repeated
     * draws never compound the scale.
     */
    class ItemDimen {
        int height, width;
    }

    private Map<OperatorItem, ItemDimen> originOperator = new HashMap<>();

    public AudioPlayLayer(DrawPanelView view) {
        super(view);
    }

    public void addOpertorItem(OperatorItem operatorItem) {
        // The size is read only after initDrawable returns, so the stored base is whatever size
        // the item holds at that point.
        operatorItem.initDrawable(drawPanelView, this);
        widgets.add(operatorItem);
        ItemDimen dimen = new ItemDimen();
        dimen.height = operatorItem.singleHeight;
        dimen.width = operatorItem.singleWidth;
        originOperator.put(operatorItem, dimen);
        setEditMode(operatorItem, true);
        drawPanelView.invalidateNew();
    }

    public void removeOpertorItem(OperatorItem widget) {
        widgets.remove(widget);
    }

    @Override
    public void draw(Canvas canvas, Matrix transform) {
        // Sizes must be updated before the base draw so that this frame paints at the current
        // zoom.
        keepBtnDimen(transform);
        super.draw(canvas, transform);
    }

    @Override
    public void onFling() {

    }

    @Override
    public void scale(ScaleGestureDetector detector) {
        layout();

    }

    @Override
    public void scroll(float distanceX, float distanceY) {
        layout();
    }

    @Override
    public void release() {

    }

    @Override
    public void onTouchEnd() {
    }

    // Scales the buttons with the canvas zoom, based on their original size
    private void keepBtnDimen(Matrix transform) {
        float[] values = new float[9];
        transform.getValues(values);
        // Only the X scale is read, and it is applied to both sides. For a base of 40 by 30 and a
        // zoom of 1.5 the item becomes 60 by 45, and the int cast truncates any fraction.
        float scale = values[Matrix.MSCALE_X];
        ArrayList<OperatorItem> widgetsCopy = new ArrayList<>(widgets);
        for (OperatorItem widget : widgetsCopy) {
            ItemDimen originOpe = originOperator.get(widget);
            // Items that reached the list without addOpertorItem have no stored base and keep
            // their current size.
            if (originOpe == null) continue;
            widget.singleHeight = (int) (originOpe.height * scale);
            widget.singleWidth = (int) (originOpe.width * scale);
            widget.setDrawablePosition();
        }
    }

    private void layout() {
    }

    public void clear(boolean refresh) {
        widgets.clear();
        if (refresh) {
            drawPanelView.invalidateNew();
        }
    }

    public List<OperatorItem> getOperatorItemList() {
        return widgets;
    }
}
