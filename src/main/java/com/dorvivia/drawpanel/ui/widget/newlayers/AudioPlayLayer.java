/*
 * Layer of OperatorItem buttons that keeps each button the same size on screen under zoom. Just
 * before drawing, it rescales each button's stored original size by the layer matrix's horizontal
 * scale. Items added here are put in edit mode and their original width and height are recorded;
 * removing an item drops both the item and its record.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;
import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioPlayLayer extends WidgetLayer<OperatorItem> {
    //记录操作按钮的原始宽高
    private Map<OperatorItem, ItemDimen> originOperator = new HashMap<>();

    public AudioPlayLayer(DrawPanel drawview) {
        super(drawview);
    }

    /**
     * initDrawable runs before the sizes are read, so the recorded originals are the values the
     * item holds after it; keepBtnDimen scales from these on every frame.
     */
    public void addOpertorItem(OperatorItem item) {
        item.initDrawable(drawPanel, this);
        widgets.add(item);
        ItemDimen dimen = new ItemDimen();
        dimen.height = item.singleHeight;
        dimen.width = item.singleWidth;
        originOperator.put(item, dimen);
        setEditMode(item, true);
        invalidate();
    }

    public void removeOpertorItem(OperatorItem item) {
        widgets.remove(item);
        originOperator.remove(item);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas, Matrix layerMatrix) {
        // Sizes are updated before super.draw so this frame already uses them.
        keepBtnDimen(layerMatrix);
        super.draw(canvas, layerMatrix);
    }

    @Override
    public void scale(ScaleGestureDetector detector) {
        layout();
    }

    @Override
    public void scroll(float distanceX, float distanceY) {
        layout();
    }

    /**
     * Empty overrides like this one and release do not call super, so the inherited behaviour does
     * not run for this layer.
     */
    @Override
    public void onTouchEnd() {
    }

    @Override
    public void onFling() {

    }

    @Override
    public void setDimen(int width, int height) {

    }

    @Override
    public void release() {
    }

    private void layout() {

    }


    /**
     * 保证操作按钮的大小，根据手势获得放大的倍数来等比放大缩小
     */
    private void keepBtnDimen(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the x scale is read, and it is applied to both dimensions. Example: an original
        // size of 40 x 25 with scaleX 1.5 gives 60 x 37, because the int cast drops the .5.
        float scaleX = values[Matrix.MSCALE_X];
        List<OperatorItem> operatorItems = new ArrayList<>(widgets);
        for (OperatorItem operatorItem : operatorItems) {
            ItemDimen temp = originOperator.get(operatorItem);
            // Items with no recorded original keep their current size.
            if (temp == null) {
                continue;
            }
            operatorItem.singleHeight = (int) (temp.height * scaleX);
            operatorItem.singleWidth = (int) (temp.width * scaleX);
            //按新的宽高重设drawable的位置
            operatorItem.setDrawablePosition();
        }
    }

    public void clear(boolean refresh) {
        widgets.clear();
        if (refresh) {
            invalidate();
        }
    }

    List<OperatorItem> getOperatorItemList() {
        return widgets;
    }

    class ItemDimen {
        int width;
        int height;
    }

}
