/*
 * Pools Drawables in two lists: those in use and idle ones ready for reuse. obtainIdellingDrawable
 * hands out an idle one, or a new one from the subclass's getInitialedDrawable, and records it as
 * in use. onScroll moves in-use drawables back to the idle list once their bounds no longer
 * intersect the panel frame mapped through the layer matrix.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 缓存一些drawable，提高展示的效率
 */
public abstract class DrawableCache {
    final List<Drawable> usingDrawables = new ArrayList<>();
    final List<Drawable> idellingDrawables = new ArrayList<>();
    final DrawPanelView drawPanelView;

    public DrawableCache(DrawPanelView drawPanelView) {
        this.drawPanelView = drawPanelView;
    }

    public void onScroll() {
        RectF panelFrame = new RectF(0, 0, drawPanelView.getMeasuredWidth(), drawPanelView.getMeasuredHeight());
        Matrix matrix = drawPanelView.getLayerMatrix();
        RectF rectF1 = new RectF();
        matrix.mapRect(rectF1, panelFrame);
        // Iterates a copy so removals from usingDrawables do not disturb the loop.
        List<Drawable> tempList = new ArrayList<>(usingDrawables);
        for (int i = tempList.size() - 1; i >= 0; i--) {
            Drawable drawable = tempList.get(i);
            Rect rect = drawable.getBounds();
            RectF frame = new RectF(rect);
            if (!RectF.intersects(rectF1, frame)) {
                usingDrawables.remove(drawable);
                idellingDrawables.add(drawable);
            }
        }
    }

    public Drawable obtainIdellingDrawable() {
        Drawable temp;
        if (!idellingDrawables.isEmpty()) {
            // The oldest idle drawable is reused as it is, keeping its previous bounds and state,
            // so the caller has to set them again.
            temp = idellingDrawables.remove(0);
        } else {
           temp = getInitialedDrawable();
        }
        usingDrawables.add(temp);
        return temp;
    }

    protected void invalidateCache() {
        idellingDrawables.addAll(usingDrawables);
        usingDrawables.clear();
    }

    public void clear() {
        usingDrawables.clear();
        idellingDrawables.clear();
    }

    abstract Drawable getInitialedDrawable();
}
