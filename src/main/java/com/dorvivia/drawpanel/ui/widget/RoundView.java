/*
 * Draws a filled dot that works as a checkable swatch; when checked, it first paints a ring near
 * the view's edge and then the dot on top. Callers set the dot's color and size through roundColor
 * and radius, and each of these redraws.
 */
package com.dorvivia.drawpanel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class RoundView extends View implements Checkable {
    /**
     * Halved when drawn, so the default 5 gives a drawn radius of 2 after integer division.
     */
    private int radius = 5;
    private Paint paint;
    private Paint choosenPaint;
    private Paint diliverPaint;
    private boolean isChecked = false;
    private int color = Color.BLACK;

    public RoundView(Context context) {
        super(context);
        initPaint();
    }

    public RoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        choosenPaint = new Paint();
        choosenPaint.setColor(Color.parseColor("#A67D3D"));
        choosenPaint.setAntiAlias(true);
        choosenPaint.setStyle(Paint.Style.FILL);

        diliverPaint = new Paint();
        diliverPaint.setColor(Color.WHITE);
        diliverPaint.setAntiAlias(true);
        diliverPaint.setStyle(Paint.Style.FILL);

    }

    public void radius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void roundColor(int color) {
        // Both the field and the paint are updated, but onDraw reads only the paint.
        this.color = color;
        this.paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int measuredHeight = getMeasuredHeight();
        final int measuredWidth = getMeasuredWidth();
        if (isChecked) {
            // The ring is a circle one pixel inside half the height, covered by a white circle
            // five pixels inside, which leaves a 4-pixel band; with a height of 40 their radii are
            // 19 and 15. Both radii come from the height, so in a view wider than tall the ring
            // stays round and centered horizontally.
            canvas.drawCircle(measuredWidth / 2, measuredHeight / 2, measuredHeight / 2 - 1, choosenPaint);
            canvas.drawCircle(measuredWidth / 2, measuredHeight / 2, measuredHeight / 2 - 5, diliverPaint);
        }
        canvas.drawCircle(measuredWidth / 2, measuredHeight / 2, radius / 2, paint);
    }

    @Override
    public boolean isChecked() {
        return this.isChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.isChecked = checked;
        invalidate();
    }

    @Override
    public void toggle() {
        this.isChecked = !this.isChecked;
        invalidate();
    }
}
