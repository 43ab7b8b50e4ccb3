/*
 * Draws a clickable rectangle whose position and size live in an AudioProfile, so moving or
 * resizing the widget writes straight back into that profile. onDraw fills it with the profile's
 * background color, or strokes a red outline instead when marked. Click and long-click map the
 * rectangle through the panel's layer matrix and, on a hit, notify the listener held by the owning
 * CoverLayer. layout and the size setters clamp the size to a minimum taken from the panel's
 * measured width.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

/**
 *
 * 封面按钮块
 */

public class CoverWidget extends AbsWidget<CoverLayer> {
    /**
     * When true, onDraw draws only the red outline and skips the background fill.
     */
    private boolean isMarked;

    public interface OnCoverWidgetClickedListener {
        void onCoverWidgetClicekd(CoverWidget coverWidget, DrawPanelView drawPanelView);

        void onCoverWidgetLongClick(CoverWidget coverWidget, DrawPanelView drawPanelView);
    }

    public AudioProfile getAudioProfile() {
        return audioProfile;
    }

    private AudioProfile audioProfile;

    public CoverWidget(AudioProfile audioProfile, CoverLayer layer) {
        super(layer);
        this.audioProfile = audioProfile;
        initGuesture();
    }

    @Override
    public int left() {
        return audioProfile.getBtnLeft();
    }

    @Override
    public int top() {
        return audioProfile.getBtnTop();
    }

    @Override
    public int right() {
        // Right and bottom are derived from the stored left and top plus the profile's width and
        // height, so they stay consistent after any setter.
        return left() + audioProfile.getWidth();
    }

    @Override
    public int bottom() {
        return top() + audioProfile.getHeight();
    }

    /**
     * Fraction of panel width used as the minimum height; the minimum width is twice it. For a
     * 1080 px wide panel, (int)(1080 × 0.021) = 22, so the widget is at least 44 × 22.
     */
    private static final float BTN_REL_SCREEN_WIDTH = 0.021f;

    private Paint markPaint;
    private Paint bgPaint;

    @Override
    protected void initPaint() {
        markPaint = new Paint();
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2f);
        markPaint.setColor(Color.RED);

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onDraw(Canvas canvas) {
        //判断layer当前matrix模块是否在屏幕内
        if (!isInScreen()) {
            return false;
        }
        if (isMarked) {
            canvas.drawRect(getRectF(), markPaint);
        } else {
            // The color is read from the profile on every draw, so a changed background color
            // shows on the next redraw.
            bgPaint.setColor(audioProfile.getBgColor());
            canvas.drawRect(getRectF(), bgPaint);
        }
        return true;
    }

    public void setMarked(boolean marked) {
        isMarked = marked;
    }

    @Override
    protected boolean handleLongClick(MotionEvent event) {
        RectF rectF = getRectF();
        Matrix matrix = getDrawPanelView().getLayerMatrix();
        RectF rectF1 = new RectF();
        // The rectangle is mapped through the layer matrix so it is compared in the same space as
        // the touch point.
        matrix.mapRect(rectF1, rectF);
        boolean boo = rectF1.contains(event.getX(), event.getY());
        if (boo) {
            if (getLayer().getOnCoverWidgetClickedListener() != null) {
                getLayer().getOnCoverWidgetClickedListener().onCoverWidgetLongClick(this, getDrawPanelView());
            }
        }
        // Returns whether the touch hit, even when no listener is set, so a hit still counts as
        // handled.
        return boo;
    }


    @Override
    protected void handleClick(MotionEvent event) {
        RectF rectF = getRectF();
        Matrix matrix = getDrawPanelView().getLayerMatrix();
        RectF rectF1 = new RectF();
        matrix.mapRect(rectF1, rectF);
        boolean boo = rectF1.contains(event.getX(), event.getY());
        if (boo) {
            if (getLayer().getOnCoverWidgetClickedListener() != null) {
                getLayer().getOnCoverWidgetClickedListener().onCoverWidgetClicekd(this, getDrawPanelView());
            }
        }
    }


    @Override
    protected void layout(float left, float top, float right, float bottom) {
        // Left and top are stored first because width and height below are measured from the newly
        // stored, truncated values; e.g. left 10.7 and right 100.2 give left 10 and width (int)
        // 90.2 = 90.
        audioProfile.setBtnTop((int) top);
        audioProfile.setBtnLeft((int) left);
        int width = (int) (right - audioProfile.getBtnLeft());
        int height = (int) (bottom - audioProfile.getBtnTop());
        // The minimum is recomputed from the current measured width; if the panel has not been
        // measured it is 0 and no clamp applies.
        int minSize = ((int) (getDrawPanelView().getMeasuredWidth() * BTN_REL_SCREEN_WIDTH));
        audioProfile.setWidth(Math.max(width, minSize * 2));
        audioProfile.setHeight(Math.max(height, minSize));
    }

    @Override
    protected void setTop(int top) {
        audioProfile.setBtnTop(top);
    }

    @Override
    protected void setLeft(int left) {
        audioProfile.setBtnLeft(left);

    }

    @Override
    protected void setWidth(float width) {
        int minSize = ((int) (getDrawPanelView().getMeasuredWidth() * BTN_REL_SCREEN_WIDTH));
        // Same clamp as layout: the width never drops below twice minSize.
        audioProfile.setWidth((int) Math.max(width, minSize * 2));
    }

    @Override
    protected void setHeight(float height) {
        int minSize = ((int) (getDrawPanelView().getMeasuredWidth() * BTN_REL_SCREEN_WIDTH));
        audioProfile.setHeight((int) Math.max(height, minSize));
    }

    public void remove() {
        getLayer().remove(this);
    }
}
