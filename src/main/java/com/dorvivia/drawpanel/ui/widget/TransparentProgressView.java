/*
 * An overlay view that splits its height at a point set by setProgress, painting the part above
 * the split with one color and the part below with another.
 */
package com.dorvivia.drawpanel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TransparentProgressView extends View {
    private Paint mPaint;
    private int progress;
    private int backgroundColor;
    private int progressColor;

    public TransparentProgressView(Context context) {
        super(context);
        init();
    }

    public TransparentProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransparentProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.parseColor("#00000000"));
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#70000000"));
        // The split sits at height minus height*progress/100. With a height of 200 and progress 30
        // it falls at 140, so the first color covers 0 to 140. Multiplying before dividing keeps
        // integer division from turning small percentages into zero.
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight()-(getMeasuredHeight()*progress/100), mPaint);
        mPaint.setColor(Color.parseColor("#00000000"));
        canvas.drawRect(0, getMeasuredHeight()-(getMeasuredHeight()*progress/100), getMeasuredWidth(), getMeasuredHeight(), mPaint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }
}
