/*
 * Highlights the widgets returned by a search and steps a marker through them. setResults sorts
 * the hits by top edge, sets the index to -1 and calls next(), so the first hit is marked and the
 * panel focuses on it. next() and last() move the index, and every read takes it modulo the list
 * size. Drawing fills each on-screen hit with a transparent fill and outlines the marked one in
 * red. The layer never consumes touches and ignores scroll and scale.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;
import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchedResultLayer extends AbsLayer {
    /**
     * Can grow past the list size in next(); it is always used modulo the size.
     */
    private int markedIndex;
    private final List<AbsWidget> searchedResultWidgets = new ArrayList<>();
    private Paint bgPaint;
    private boolean drawBorder;
    private Paint markPaint;

    public SearchedResultLayer(DrawPanel drawPanel) {
        super(drawPanel);
        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.TRANSPARENT);

        markPaint = new Paint();
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setColor(Color.RED);
    }

    public void next() {
        // Increments before checking for results, so the index is reset to 0 when the list is
        // empty. With 3 hits, going from index 2 to 3 wraps to 3 % 3 = 0, the first hit.
        markedIndex++;

        if (searchedResultWidgets.isEmpty()) {
            markedIndex = 0;
            return;
        }

        AbsWidget widget = searchedResultWidgets.get(markedIndex % searchedResultWidgets.size());
        getDrawPanel().focusOnWidget(widget);
    }

    public void last() {
        markedIndex--;
        // Stops at 0 rather than wrapping back to the last hit.
        if (markedIndex < 0) markedIndex = 0;

        if (searchedResultWidgets.isEmpty()) {
            return;
        }

        AbsWidget widget = searchedResultWidgets.get(markedIndex % searchedResultWidgets.size());
        getDrawPanel().focusOnWidget(widget);
    }

    @Override void clear() {
        markedIndex = 0;
        searchedResultWidgets.clear();
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void draw(Canvas canvas, Matrix matrix) {
        if (!isEnabled()) return;
        if (searchedResultWidgets.isEmpty()) {
            return;
        }
        canvas.save();
        // The passed matrix is ignored; the panel's layer matrix puts widget rects in layer
        // coordinates, and save/restore keeps it from leaking to later layers.
        canvas.setMatrix(getDrawPanel().getLayerMatrix());
        onDraw(canvas);
        canvas.restore();
    }

    @Override public void onTouchEnd() {
    }

    @Override public void release() {
    }

    @Override public void onFling() {
    }

    @Override void scroll(float distanceX, float distanceY) {
    }

    @Override void scale(ScaleGestureDetector detector) {
    }

    @Override void onDraw(Canvas canvas) {
        for (int i = 0; i < searchedResultWidgets.size(); i++) {
            AbsWidget widget = searchedResultWidgets.get(i);
            if (!widget.isInScreen()) {
                continue;
            }
            canvas.drawRect(widget.getRectF(), bgPaint);
            // Same modulo rule as next(), so the outlined hit matches the focused one.
            if (markedIndex % searchedResultWidgets.size() == i) {
                canvas.drawRect(widget.getRectF(), markPaint);
            }
        }
    }

    @Override public void setDimen(int width, int height) {
    }

    public void setResults(List<AbsWidget> widgets) {
        clear();

        searchedResultWidgets.addAll(widgets);
        // Ascending top edge, so stepping with next() moves down the page.
        Collections.sort(searchedResultWidgets, (o1, o2) -> o1.top() - o2.top());
        markedIndex = -1;
        next();
    }
}
