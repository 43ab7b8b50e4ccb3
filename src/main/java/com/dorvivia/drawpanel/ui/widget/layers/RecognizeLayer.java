/*
 * Keeps the rectangular recognition regions of a page as RecognizeWidget children of a widget
 * layer and connects them to the outside. Regions are created at the visible center or loaded from
 * a list, and they are read back as their RecognizeRegion models. Each widget gets its own clones
 * of the layer's operator options, and checkable ones are set from the region's needRecognize
 * flag. Widgets read the result and grid flags when they draw. The layer registers on the default
 * EventBus when built, so release must be called to unregister it, and each recognition event
 * triggers a redraw.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Matrix;

import com.dorvivia.baseframe.common.Utils;
import com.dorvivia.drawpanel.modules.EBEvent;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecognizeLayer extends WidgetLayer<RecognizeWidget> {
    private OnRegionClickListener onRegionClickListener;
    /**
     * Read by RecognizeWidget.drawRightOrWrong; when false, no right or wrong marks are drawn.
     */
    private boolean isShowResult = true;
    /**
     * When false, widgets skip their border, cross and 20-unit grid. Unlike setShowResult, showNet
     * does not request a redraw.
     */
    private boolean showNet = true;

    public void setShowResult(boolean showResult) {
        isShowResult = showResult;
        drawPanelView.invalidateNew();
    }

    public interface OnRegionClickListener {
        public void onRegionClick(DrawPanelView drawPanelView, RecognizeWidget recognizeRegionWidget);

        public void onRegionLongClick(DrawPanelView drawPanelView, RecognizeWidget recognizeRegionWidget);
    }

    public RecognizeLayer(DrawPanelView drawPanelView) {
        super(drawPanelView);
        EventBus.getDefault().register(this);
    }

    @Override
    public void scroll(float distanceX, float distanceY) {
    }

    @Override
    public void scale(ScaleGestureDetector detector) {
    }

    @Override
    public void onFling() {
    }

    @Override
    public void onTouchEnd() {
    }

    @Override
    public void release() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void clear() {
    }

    /**
     * Delivered on the main thread because it touches the view. The event's content is not read;
     * any recognition result only causes a redraw, so widgets show their updated answers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecoResult(EBEvent.RecoEvent event) {
        drawPanelView.invalidateNew();
    }

    public void removeRecoRegion(RecognizeWidget recognizeWidget) {
        widgets.remove(recognizeWidget);
    }

    /**
     * Creates a 100 by 100 region in layer coordinates whose top-left corner is the screen point
     * 50 pixels up and left of the view center. It then puts the region in edit mode, gives it its
     * options and returns it.
     */
    public RecognizeWidget addRecognizeRegion(String pageID) {
        Matrix matrix = drawPanelView.getLayerMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        float[] points = new float[2];
        Matrix matrix2 = new Matrix();
        // Inverting the layer matrix turns a view-pixel point into layer coordinates, which is
        // where regions are stored.
        matrix.invert(matrix2);
        // Example: in a 1080 by 1920 view with an identity matrix the corner is (490, 910), so the
        // region is centered. At a zoom of 2 with no translation the corner maps to (245, 455),
        // and the region starts at the same screen point but spans 200 screen pixels.
        float width = (drawPanelView.getMeasuredWidth() / 2);
        float height = (drawPanelView.getMeasuredHeight() / 2);

        matrix2.mapPoints(points, new float[]{
                width - 50, height - 50
        });

        float x = points[0];
        float y = points[1];

        RecognizeRegion recognizeRegion = new RecognizeRegion();
        // The id is derived from a random UUID joined with the current time, passed through
        // Utils.encryptMD5.
        recognizeRegion.regionId = Utils.encryptMD5(UUID.randomUUID().toString() + System.currentTimeMillis());
        recognizeRegion.top = (int) y;
        recognizeRegion.left = (int) x;
        recognizeRegion.width = 100;
        recognizeRegion.height = 100;
        recognizeRegion.pageId = pageID;
        RecognizeWidget transformer = new RecognizeWidget(this, recognizeRegion);
        widgets.add(transformer);
        setEditMode(transformer, true);
        addOperationToWidgets(transformer);
        drawPanelView.invalidateNew();
        return transformer;
    }

    /**
     * Gives the widget a private clone of each option template, so checked state and host differ
     * per widget. A CloneNotSupportedException ends the loop, leaving the widget only the options
     * cloned before it.
     */
    @Override
    public void addOperationToWidgets(RecognizeWidget widget) {
        try {
            for (OperatorItemOption option : operatorItemOptions) {
                OperatorItemOption clone = (OperatorItemOption) option.clone();
                if (clone instanceof CheckedOperatorItemOption) {
                    CheckedOperatorItemOption itemOption = (CheckedOperatorItemOption) clone;
                    itemOption.setChecked(widget.getRecognizeRegion().needRecognize);
                }
                clone.setHost(widget);
                widget.addOperatorItemOption(clone);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public void showRecognizeRegions(List<RecognizeRegion> recognizeRegions) {
        List<RecognizeWidget> recognizeWidgets = new ArrayList<>();
        // Iterates over a copy so the caller's list is not walked while it may change. The region
        // objects themselves are shared, not copied.
        List<RecognizeRegion> recognizeRegions1 = new ArrayList<>(recognizeRegions);
        for (RecognizeRegion recognizeRegion : recognizeRegions1) {
            RecognizeWidget recognizeWidget = new RecognizeWidget(this, recognizeRegion);
            addOperationToWidgets(recognizeWidget);
            recognizeWidgets.add(recognizeWidget);
        }
        // Edit mode is switched off before the loaded regions are added.
        setEditMode(null, false);
        widgets.addAll(recognizeWidgets);
        drawPanelView.invalidateNew();
    }

    /**
     * Returns the live RecognizeRegion models in widget order, so changing them alters what is
     * drawn; only the list itself is new.
     */
    public List<RecognizeRegion> getAllRecoRegion() {
        List<RecognizeWidget> recognizeWidgets = new ArrayList<>(widgets);
        List<RecognizeRegion> recognizeRegions = new ArrayList<>();
        for (RecognizeWidget recognizeWidget : recognizeWidgets) {
            recognizeRegions.add(recognizeWidget.getRecognizeRegion());
        }
        return recognizeRegions;
    }

    public void showNet(boolean showNet) {
        this.showNet = showNet;
    }

    public boolean isShowResult() {
        return isShowResult;
    }

    public boolean isShowNet() {
        return showNet;
    }

    public OnRegionClickListener getOnRegionClickListener() {
        return onRegionClickListener;
    }

    public void setonRegionClickListener(OnRegionClickListener onRegionClickListener) {
        this.onRegionClickListener = onRegionClickListener;
    }
}
