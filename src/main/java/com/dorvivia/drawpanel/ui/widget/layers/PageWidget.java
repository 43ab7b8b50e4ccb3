package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

/**
 * 翻页效果: the current page's bitmap follows the finger along the drag's axis and uncovers the next
 * page's bitmap (white when there is none). Released past a quarter of the screen the page turns;
 * otherwise it springs back. Direction is the way the finger moves.
 */
public class PageWidget {

    public enum Direction {
        UP, DOWN, LEFT, RIGHT
    }

    public interface OnPageChangeListener {
        void onPageChanged(Direction direction);

        void onNoChange();

        void onStartChange(Direction direction);
    }

    private final DrawPanelView drawPanelView;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int screenWidth, screenHeight;
    private Bitmap curBitmap, nextBitmap;
    private OnPageChangeListener onPageChangeListener;
    private float offsetX, offsetY;

    public PageWidget(DrawPanelView drawPanelView) {
        this.drawPanelView = drawPanelView;
    }

    public void setScreen(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void setBitmaps(Bitmap cur, Bitmap next) {
        curBitmap = cur;
        nextBitmap = next;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    public void draw(Canvas canvas) {
        if (nextBitmap != null) {
            canvas.drawBitmap(nextBitmap, 0, 0, paint);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        if (curBitmap != null) {
            canvas.drawBitmap(curBitmap, offsetX, offsetY, paint);
        }
    }

}
