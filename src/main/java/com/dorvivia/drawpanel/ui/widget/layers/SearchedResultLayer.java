/*
 * Frames search hits on the panel and steps through them. It keeps its own list of result widgets,
 * separate from the widgets' home layers. setResults sorts the hits from top to bottom and focuses
 * the first one. next and last move a cursor; the cursor's remainder by the list size picks the
 * hit that is drawn with a red frame and passed to focusOnWidget. The layer draws only when it is
 * enabled and holds results, under the panel's layer matrix, and it never handles touches.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchedResultLayer extends AbsLayer<AbsWidget<CheckPointLayer>> {
    private final List<AbsWidget> searchedResultWidgets = new ArrayList<>();
    private Paint bgPaint = new Paint();
    private Paint markPaint;
    /**
     * Cursor over the results. Only its remainder by the list size is used, so next wraps past the
     * end, while last stops at 0.
     */
    private int markedIndex;
    private boolean drawBorder;

    public SearchedResultLayer(DrawPanelView drawPanelView) {
        super(drawPanelView);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.TRANSPARENT);
        markPaint = new Paint();
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setColor(Color.RED);
    }

    public void next() {
        markedIndex++;
        // The increment happens first. An empty list resets the cursor to 0 and nothing is
        // focused.
        if (searchedResultWidgets.isEmpty()) {
            markedIndex = 0;
            return;
        }
        AbsWidget widget = searchedResultWidgets.get(markedIndex % searchedResultWidgets.size());
        getDrawPanelView().focusOnWidget(widget);
    }

    public void last() {
        // Example with 3 results: cursor 4 shows hit 1, and last makes it 3, which shows hit 0. At
        // cursor 0, last stays on hit 0 instead of wrapping.
        markedIndex--;
        if (markedIndex < 0) {
            markedIndex = 0;
        }
        if (searchedResultWidgets.isEmpty()) {
            return;
        }
        AbsWidget widget = searchedResultWidgets.get(markedIndex % searchedResultWidgets.size());
        getDrawPanelView().focusOnWidget(widget);
    }

    @Override
    void onDraw(Canvas canvas) {
        for (int i = 0; i < searchedResultWidgets.size(); i++) {
            AbsWidget widget = searchedResultWidgets.get(i);
            if (widget.isInScreen()) {
                // bgPaint is transparent, so only the marked hit is visibly framed.
                canvas.drawRect(widget.getRectF(), bgPaint);
                if (markedIndex % searchedResultWidgets.size() == i) {
                    canvas.drawRect(widget.getRectF(), markPaint);
                }
            }
        }
    }

    public void setResults(List<AbsWidget> results) {
        clear();
        searchedResultWidgets.addAll(results);
        // Ordered by the widgets' top edge so that stepping moves down the page. Setting -1 and
        // then calling next() makes the cursor 0 and focuses the topmost hit.
        Collections.sort(searchedResultWidgets, (o1, o2) -> o1.top() - o2.top());
        markedIndex = -1;
        next();
    }

    @Override
    void clear() {
        markedIndex = 0;
        searchedResultWidgets.clear();
    }

    @Override
    void scroll(float distanceX, float distanceY) {
    }

    @Override
    void scale(ScaleGestureDetector detector) {
    }

    public void draw(Canvas canvas, Matrix matrix) {
        if(!isEnabled()){
            return;
        }
        // This check also keeps onDraw from taking a remainder by zero.
        if(searchedResultWidgets.isEmpty()){
            return;
        }
        canvas.save();
        // Replaces the canvas matrix with the panel's layer matrix so the widgets'
        // layer-coordinate rects line up; restore undoes the change.
        canvas.setMatrix(drawPanelView.getLayerMatrix());
        onDraw(canvas);
        canvas.restore();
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

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }
}
