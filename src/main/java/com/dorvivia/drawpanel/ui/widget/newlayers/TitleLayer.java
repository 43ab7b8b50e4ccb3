/*
 * Draws one line of title text centered horizontally near the top of the host panel and ignores
 * gestures and touch input. The text style is fixed once at construction, and setTitle only
 * changes the string that the next draw reads.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;
import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;

public class TitleLayer extends AbsLayer {
    private TextPaint paint;
    private String title;

    public TitleLayer(DrawPanel host) {
        super(host);
        init();
    }

    @Override
    void scroll(float distanceX, float distanceY) {

    }

    @Override
    void scale(ScaleGestureDetector detector) {

    }

    @Override
    void clear() {

    }

    /**
     * Called once from the constructor so that onDraw always has a paint. It sets a 50 px text
     * size, a fixed ARGB color, a black shadow with blur radius 5 offset by 3,3, and
     * anti-aliasing.
     */
    private void init() {
        paint = new TextPaint();
        paint.setTextSize(50);
        paint.setColor(Color.parseColor("#98ffffff"));
        paint.setShadowLayer(5, 3, 3, Color.BLACK);
        paint.setAntiAlias(true);
    }

    @Override
    public void onFling() {

    }

    @Override
    public void onTouchEnd() {

    }

    @Override
    public void onDraw(Canvas canvas) {
        String t = title;
        // A null or empty title falls back to a fixed placeholder string, so some text is always
        // drawn.
        if (TextUtils.isEmpty(t)) {
            t = "未命名主题";
        }
        int width = getTextWidth(paint, t);
        // x centers the measured width on the panel, so a 1000-wide panel and 300-wide text give
        // 500 - 150 = 350, with integer division rounding down. The baseline sits 20 px plus one
        // text size from the top, which is 70 at size 50.
        canvas.drawText(t, getDrawPanel().getWidth() / 2 - width / 2, (int) (20 + paint.getTextSize()), paint);
    }


    /**
     * Adds up each character's advance after rounding it up to a whole pixel, so the result can
     * exceed the exact width. A null or empty string returns 0 without touching the paint.
     */
    public static int getTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    public void setTitle(String t) {
        this.title = t;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is always reported as not consumed.
        return false;
    }

    @Override
    public void release() {

    }

    @Override
    public void setDimen(int w, int h) {

    }
}
