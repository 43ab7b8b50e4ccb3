/*
 * Draws one line of title text, centred across the panel near its top, and uses a fixed
 * placeholder string when no title is set. It takes no part in touch or gestures: the touch
 * handler reports every event as unhandled, and the scale, scroll, clear, fling, touch-end and
 * release hooks are empty.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;

public class TitleLayer extends AbsLayer<AbsWidget<CheckPointLayer>> {


    private TextPaint paint;
    private String title;

    public TitleLayer(DrawPanelView drawPanelView) {
        super(drawPanelView);
        init();
    }

    private void init() {
        paint = new TextPaint();
        paint.setTextSize(50);
        // The colour string is #AARRGGBB, so this is white with partial alpha, and the black
        // shadow falls 3px right and 3px down.
        paint.setColor(Color.parseColor("#98ffffff"));
        paint.setShadowLayer(5.0f, 3.0f, 3.0f, Color.BLACK);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        String text = "";
        // A null title and an empty title both fall back to the placeholder.
        if (TextUtils.isEmpty(title)) {
            text = "未命名主题";
        } else {
            text = title;
        }
        int width = getTextWidth(paint, text);
        // The x value centres the text: a 1080px panel with 300px of text gives 540 - 150 = 390.
        // The baseline is at the text size plus 20, which is 70px with the size set in init.
        canvas.drawText(text, (drawPanelView.getMeasuredWidth() / 2) - (width / 2), (int) (paint.getTextSize() + 20), paint);
    }


    // 获取文字宽度
    public static int getTextWidth(Paint paint, String str) {
        // Adds each character's width rounded up, so two glyphs of 10.2px give 11 + 11 = 22. A
        // null or empty string gives 0.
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

    public void setTitle(String title) {
        // Only stores the value, so it appears on the next draw; nothing here asks for one.
        this.title = title;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    void scale(ScaleGestureDetector scaleGestureDetector) {

    }

    @Override
    void scroll(float distanceX, float distanceY) {

    }

    @Override
    void clear() {

    }

    @Override
    public void onFling() {

    }

    @Override
    public void onTouchEnd() {

    }

    @Override
    public void release() {

    }
}
