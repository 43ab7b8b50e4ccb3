/*
 * Clips the image to the largest circle that fits the padded content area. The clip is rebuilt on
 * every draw from the current size and padding, so resizing or changing the padding moves the
 * circle without extra code. Canvas save and restore keep the clip from reaching any drawing after
 * the image.
 */
package com.dorvivia.drawpanel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view for avatars: the image is clipped to the largest circle centred in the padded
 * content area.
 */
public class RoundImageView extends AppCompatImageView {

    /**
     * Reused on every draw instead of allocating a new path.
     */
    private final Path clipPath = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // Example: a 100×80 view with 10 px padding on each side has content 80×60, so the circle
        // is centred at (50, 40) with radius 30.
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        clipPath.reset();
        clipPath.addCircle(left + width / 2, top + height / 2, Math.min(width, height) / 2,
                Path.Direction.CW);
        // Restoring to the saved count removes the clip even if the superclass leaves extra saves.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
