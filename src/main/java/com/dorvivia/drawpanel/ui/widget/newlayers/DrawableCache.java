/*
 * Pools Drawables in two lists, in-use and idle, so a subclass is asked for a new one through
 * getInitialedDrawable only when no idle one is left. obtainIdellingDrawable moves a drawable into
 * use. onScroll returns drawables that have left the view to the idle list, and invalidateCache
 * returns all of them.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;

import java.util.ArrayList;
import java.util.List;

public abstract class DrawableCache {
	final List<Drawable> usingDrawables = new ArrayList<Drawable>();
	final List<Drawable> idellingDrawables = new ArrayList<Drawable>();
	final DrawPanel drawPanel;

	public DrawableCache(DrawPanel drawPanel) {
		super();
		this.drawPanel = drawPanel;
	}

	public void onScroll() {
		RectF exactArea = new RectF(0, 0, drawPanel.getWidth(),
				drawPanel.getHeight());
		Matrix layerMatrix = drawPanel.getLayerMatrix();
		Matrix inverseMatrix = new Matrix();
		// If the layer matrix cannot be inverted, invert returns false and inverseMatrix stays the
		// identity, so the view area is tested unmapped.
		layerMatrix.invert(inverseMatrix);
		RectF mappedArea = new RectF();
		// The visible area is mapped through the inverse of the layer matrix. Drawables whose bounds miss it move
		// to the idle pool.
		inverseMatrix.mapRect(mappedArea, exactArea);
		// The loop walks a copy, so removing from usingDrawables does not disturb the iteration.
		ArrayList<Drawable> drawables = new ArrayList<Drawable>(usingDrawables);
		for (int i = drawables.size() - 1; i >= 0; i--) {
			Drawable drawable = drawables.get(i);
			Rect bounds = drawable.getBounds();
			boolean intersects = RectF.intersects(mappedArea, new RectF(bounds));
			if (!intersects) {
				usingDrawables.remove(drawable);
				idellingDrawables.add(drawable);
			}
		}
	}

	abstract Drawable getInitialedDrawable();

	/**
	 * 取出一个空闲的drawable（没有则新建），并放入使用池
	 *
	 * @return
	 */
	public Drawable obtainIdellingDrawable() {
		Drawable drawable;
		if (!idellingDrawables.isEmpty()) {
			drawable = idellingDrawables.remove(0);
		} else {
			drawable = getInitialedDrawable();
		}
		usingDrawables.add(drawable);
		return drawable;
	}

	/**
	 * 将使用池中所有元素移回空闲池
	 */
	protected void invalidateCache() {
		idellingDrawables.addAll(usingDrawables);
		usingDrawables.clear();
	}

}
