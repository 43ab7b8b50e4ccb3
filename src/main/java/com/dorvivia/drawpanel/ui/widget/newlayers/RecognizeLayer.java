/*
 * Holds the recognition-region widgets drawn over a page and draws them under the transform it is
 * given. It registers with the default EventBus when built and redraws on each recognition result
 * delivered on the main thread, so release must be called to unregister. New regions start as a
 * 100-pixel square at the centre of the visible panel, converted into layer coordinates, and each
 * widget receives its own clones of the layer's operator options with the widget as host; scale,
 * scroll and fling gestures do nothing here.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.dorvivia.baseframe.common.Utils;
import com.dorvivia.drawpanel.modules.EBEvent;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;
import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecognizeLayer extends WidgetLayer<RecognizeWidget> {
    private OnRegionClickListener onRegionClickListener;

    private boolean isShowResult = true;
    private boolean showNet = true;

    /**
     * Changes whether results are shown and requests a redraw.
     */
    public void setShowResult(boolean showResult) {
        isShowResult = showResult;
        invalidate();
    }

    public RecognizeLayer(DrawPanel drawPanel) {
        super(drawPanel);
        EventBus.getDefault().register(this);
    }

    @Override
    void clear() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecoResult(EBEvent.RecoEvent event){
        invalidate();
    }

    @Override
    public void scale(ScaleGestureDetector detector) {
    }

    @Override
    public void scroll(float distanceX, float distanceY) {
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
    public void setDimen(int w, int h) {
    }

    @Override
    public void draw(Canvas c, Matrix m) {
        c.save();
        c.setMatrix(m);
        onDraw(c);
        c.restore();
    }
    public void removeRecoRegion(RecognizeWidget recognizeWidget) {
        widgets.remove(recognizeWidget);
    }

    /**
     * Picks the top-left corner that centres a 100 by 100 box on the panel, then maps it through
     * the inverted layer matrix into layer coordinates. Example: a 1080 by 1920 panel at identity
     * gives left 490, top 910; at a plain 2x zoom it gives 245 and 455, while the size stays 100
     * in layer units. The new widget enters edit mode and gets its options before the redraw.
     */
    public RecognizeWidget addRecognizeRegion(String pageId) {
        Matrix layerMatrix = getDrawPanel().getLayerMatrix();
        float[] values = new float[9];
        layerMatrix.getValues(values);
        float[] transXY = new float[2];
        Matrix invert = new Matrix();
        layerMatrix.invert(invert);
        float x = getDrawPanel().getWidth() / 2;
        float y = getDrawPanel().getHeight() / 2;
        int boxW = 100;
        int boxH = 100;
        x -= boxW / 2;
        y -= boxH / 2;
        invert.mapPoints(transXY, new float[]{x, y});
        x = transXY[0];
        y = transXY[1];
        RecognizeRegion recognizeRegion = new RecognizeRegion();
        // Region id derived from a random UUID plus the current time.
        recognizeRegion.regionId = Utils.encryptMD5(UUID.randomUUID().toString() + System.currentTimeMillis());
        recognizeRegion.top = (int) y;
        recognizeRegion.left = (int) x;
        recognizeRegion.width = boxW;
        recognizeRegion.height = boxH;
        recognizeRegion.pageId = pageId;
        RecognizeWidget recognizeWidget = new RecognizeWidget(this, recognizeRegion);
        widgets.add(recognizeWidget);
        setEditMode(recognizeWidget, true);
        addOperationToWidgets(recognizeWidget);
        invalidate();
        return recognizeWidget;
    }

    @Override
    public void addOperationToWidgets(RecognizeWidget widget) {
        try {
            for (OperatorItemOption operatorItemOption : operatorItemOptions) {
                OperatorItemOption clone = (OperatorItemOption) operatorItemOption.clone();
                if(clone instanceof CheckedOperatorItemOption){
                    ((CheckedOperatorItemOption) clone).setChecked(widget.getRecognizeRegion().needRecognize);
                }
                clone.setHost(widget);
                widget.addOperatorItemOption(clone);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Iterates a copy of the input list; new widgets are appended to any existing ones, and no
     * widget is left in edit mode.
     */
    public void showRecognizeRegions(List<RecognizeRegion> regions) {
        List<RecognizeWidget> list = new ArrayList<>();
        for (RecognizeRegion region : new ArrayList<>(regions)) {
            RecognizeWidget widget = new RecognizeWidget(this, region);
            addOperationToWidgets(widget);
            list.add(widget);
        }
        setEditMode(null, false);
        widgets.addAll(list);
        invalidate();
    }

    public List<RecognizeRegion> getAllRecoRegion() {
        List<RecognizeRegion> copy = new ArrayList<>();
        // Walks a snapshot of widgets and returns a new list, so changes to the returned list do
        // not alter the layer's widgets.
        for (RecognizeWidget widget : new ArrayList<>(widgets)) {
            copy.add(widget.getRecognizeRegion());
        }
        return copy;
    }

    public void showNet(boolean showNet) {
        // Only stores the flag; no redraw is requested here.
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

    public interface OnRegionClickListener{
        void onRegionClick(DrawPanel drawPanel, RecognizeWidget recognizeWidget);
        void onRegionLongClick(DrawPanel drawPanel, RecognizeWidget recognizeWidget);
    }
}
