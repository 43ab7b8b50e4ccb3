/*
 * Draws one horizontal line across the full width at half the view height, blue and 1 px wide
 * until a setter changes it. Both setters update the shared Paint and request a redraw.
 */
package com.dorvivia.drawpanel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

public class LineView extends View {
    public LineView(Context context) {
        super(context);
        initPaint();
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private Paint paint;

    /**
     * Every constructor calls this, so paint is set before any setter or onDraw can run.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1F);
    }

    public void setLineColor(@ColorInt int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer halving places the line: a 9 px tall view draws it at y = 4.
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        canvas.drawLine(0, height / 2, width, height / 2, paint);
    }
}
