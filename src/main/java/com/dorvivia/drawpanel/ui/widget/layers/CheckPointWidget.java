/*
 * Star widget whose position and size live in a CheckPoint rather than in its own fields, so
 * laying it out writes straight into the model. The bounds methods read the point, drawing paints
 * the layer's shared star into those bounds, and clicks and long clicks are passed to the layer's
 * listener.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.dorvivia.drawpanel.modules.CheckPoint;

public class CheckPointWidget extends AbsWidget<CheckPointLayer> {
    protected CheckPointWidget(CheckPointLayer layer, CheckPoint checkPoint) {
        super(layer);
        this.checkPoint = checkPoint;
    }

    @Override
    protected void initPaint() {
    }

    CheckPoint checkPoint;


    /**
     * Left and top can only be changed through layout, which stores them in the check point.
     */
    @Override
    protected void setLeft(int left) {

    }

    @Override
    protected void setTop(int top) {

    }

    @Override
    protected void layout(float width, float height, float left, float top) {
        // The second argument becomes the top and the first becomes the left. The side is the
        // third argument minus that left, but never less than the screen-relative minimum. With
        // 100, 200, 160 and a measured width of 1000, the minimum is 78 and the side is max(60,
        // 78) = 78.
        checkPoint.setTop((int) height);
        checkPoint.setLeft((int) width);
        int right = (int) (left - checkPoint.getLeft());
        int BTN_WIDTH = (int) (getDrawPanelView().getMeasuredWidth() * BTN_REL_SCREEN_WIDTH);
        checkPoint.setWidth(Math.max(right, BTN_WIDTH));
        checkPoint.setHeight(Math.max(right, BTN_WIDTH));
        super.layout(width, height, left, top);
    }

    /**
     * Minimum star side as a fraction of the view's measured width; for a view 1000 px wide this
     * gives 78 px.
     */
    private static final float BTN_REL_SCREEN_WIDTH = 0.078f;


    @Override
    public int left() {
        return checkPoint.getLeft();
    }

    @Override
    public int top() {
        return checkPoint.getTop();
    }

    @Override
    public int right() {
        return checkPoint.getLeft() + checkPoint.getWidth();
    }

    @Override
    public int bottom() {
        return checkPoint.getTop() + checkPoint.getHeight();
    }

    @Override
    public boolean onDraw(Canvas canvas) {
        drawStar(canvas);
        return true;
    }

    @Override
    protected void handleClick(MotionEvent e) {

        CheckPointLayer.OnCheckPointWidgetClickListner onCheckPointLayerListner = getLayer().getOnCheckPointLayerListner();
        if (onCheckPointLayerListner != null) {
            onCheckPointLayerListner.onCheckPointWidgetClick(getDrawPanelView(), this);
        }
    }

    @Override
    protected boolean handleLongClick(MotionEvent e) {
        CheckPointLayer.OnCheckPointWidgetClickListner onCheckPointLayerListner = getLayer().getOnCheckPointLayerListner();
        if (onCheckPointLayerListner != null) {
            onCheckPointLayerListner.onCheckPointWidgetLongClick(getDrawPanelView(), this);
        }
        // A long click counts as handled only when a listener is registered.
        return onCheckPointLayerListner != null;
    }

    private void drawStar(Canvas canvas) {
        Drawable starDrawable = getLayer().getStarDrawable();
        // Bounds must be set right before draw because every star on the layer shares this
        // drawable.
        starDrawable.setBounds(left(), top(), right(), bottom());
        starDrawable.draw(canvas);
    }

    public CheckPoint getCheckPoint() {
        return checkPoint;
    }

    public void remove() {
        getLayer().removeCheckPoint(checkPoint);
    }

}
