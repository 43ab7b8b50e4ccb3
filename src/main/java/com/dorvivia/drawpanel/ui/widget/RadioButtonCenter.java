/*
 * A radio button that moves its top drawable to the vertical middle of its measured height by
 * rewriting the top padding after each measure.
 */
package com.dorvivia.drawpanel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class RadioButtonCenter extends AppCompatRadioButton {
    public RadioButtonCenter(Context context) {
        super(context);
    }

    public RadioButtonCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonCenter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable[] drawables = getCompoundDrawables();
        Drawable drawableTop = drawables[1];
        if (drawableTop != null) {
            // Uses the drawable's current bounds. With a measured height of 100 and an image
            // height of 40, the top padding becomes 30, so the image spans 30 to 70.
            int imageHeight = drawableTop.getBounds().height();
            int top = (getMeasuredHeight() - imageHeight) / 2;
            setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
