/*
 * Draws one choice box from a ChoiceItem, whose leftInt, topInt, width and height are its bounds,
 * and flips a checked flag when tapped. Drawing takes the layer's shared selector drawable, sets
 * its checked state and bounds, and tints it. When alert is on and the item is submitted, the tint
 * marks correct and wrong answers. Taps and long presses are hit-tested in screen coordinates and
 * reported through the layer's listener, while group actions are forwarded to ChooseLayer.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.dorvivia.drawpanel.modules.ChoiceItem;

public class ChooseWidget extends AbsWidget<ChooseLayer>{

	public ChoiceItem getChoiceItem() {
		return choiceItem;
	}

	private ChoiceItem choiceItem;
	/**
	 * The widget's own checked flag, separate from ChoiceItem.isChecked and studentSelected; a tap
	 * changes only this one.
	 */
	private boolean isChecked;
	private DrawableCache drawableCache;
	private ChooseLayer chooseLayer;
	private boolean isAlert;

	ChooseWidget(ChoiceItem choiceItem, DrawableCache drawableCache,
			ChooseLayer chooseLayer) {
		super(chooseLayer);
		this.choiceItem = choiceItem;
		this.drawableCache = drawableCache;
		this.chooseLayer = chooseLayer;
		initGuesture();
	}

	@Override
	public int left() {
		return choiceItem.leftInt;
	}

	@Override
	public int top() {
		return choiceItem.topInt;
	}

	@Override
	public int right() {
		return choiceItem.leftInt + choiceItem.width;
	}

	@Override
	public int bottom() {
		return choiceItem.topInt + choiceItem.height;
	}

	@Override
	public boolean onDraw(Canvas canvas) {
		this.setDrawHotPoints(false);
		boolean inScreen = isInScreen();
		if (inScreen) {
			drawDrawables(canvas);
		}
		return inScreen;
	}

	private void drawDrawables(Canvas canvas) {
		Drawable initialedDrawable = drawableCache.getInitialedDrawable();
		// A size of zero or less is filled from the drawable's intrinsic size here, before
		// setBounds, because right() and bottom() read it; otherwise a new item would draw with
		// empty bounds.
		if (choiceItem.width <= 0) {
			choiceItem.width = initialedDrawable.getIntrinsicWidth();
		}
		if (choiceItem.height <= 0) {
			choiceItem.height = initialedDrawable.getIntrinsicHeight();
		}
		if (isChecked) {
			initialedDrawable.setState(new int[]{ android.R.attr.state_checked});
		} else {
			initialedDrawable.setState(new int[]{});
		}

		initialedDrawable.setBounds(left(), top(), right(), bottom());
		// getCurrent gives the child chosen for the state just set, so the tint lands on that
		// image.
		Drawable current = initialedDrawable.getCurrent();
		current.setTint(Color.parseColor("#1296db"));
		if (isAlert) {
			int nomalColor = Color.parseColor("#1296db");
			// Example: isChecked false with studentSelected true gives red; isChecked true gives
			// green whether or not the student chose it; neither flag set keeps the default tint.
			if (choiceItem.hasSubmit) {
				// Correct options are tinted green, wrongly selected ones red
				int rightState = Color.GREEN;
				int errorState = Color.RED;
				int color = nomalColor;
				if(choiceItem.isChecked&&choiceItem.studentSelected){
					color = rightState;
				}
				if(choiceItem.isChecked && !choiceItem.studentSelected){
					color = rightState;
				}
				if(!choiceItem.isChecked&&choiceItem.studentSelected){
					color = errorState;
				}
				current.setTint(color);
			}
		}

		initialedDrawable.draw(canvas);
	}

	@Override
	protected void handleClick(MotionEvent e) {
		Matrix layerMatrix = getDrawPanel().getLayerMatrix();
		RectF mappedRect = new RectF();
		// The widget rect is in layer coordinates; mapping it through the layer matrix makes it
		// comparable with the raw touch position.
		layerMatrix.mapRect(mappedRect, getRectF());
		boolean contains = mappedRect.contains(e.getX(), e.getY());
		if (contains) {
			isChecked = !isChecked;
			ChooseLayer.OnCheckedChangedListener listener = chooseLayer
					.getOnCheckedChangedListener();
			if (listener != null) {
				listener.onCheckedChanged(this, isChecked);
			}
		}
		// A redraw is requested even when the tap misses.
		invalidate();
	}

	@Override
	protected boolean handleLongClick(MotionEvent e) {
		Matrix layerMatrix = getDrawPanel().getLayerMatrix();
		RectF mappedRect = new RectF();
		layerMatrix.mapRect(mappedRect, getRectF());
		boolean contains = mappedRect.contains(e.getX(), e.getY());
		if (contains) {
			ChooseLayer.OnCheckedChangedListener listener = chooseLayer
					.getOnCheckedChangedListener();
			if (listener != null) {
				listener.onLongClick(this);
			}
		}
		return contains;
	}

	@Override
	protected void initPaint() {
	}

	@Override
	protected void setTop(int topInt) {
		choiceItem.topInt = topInt;
	}

	@Override
	protected void setWidth(float widthInt) {
		super.setWidth(widthInt);
	}

	@Override
	protected void setHeight(float heightInt) {
		super.setHeight(heightInt);
	}

	@Override
	protected void setLeft(int leftInt) {
		choiceItem.leftInt = leftInt;
	}

	public void setAlert(boolean isAlert) {
		this.isAlert = isAlert;
	}

	public void alertGroup() {
		chooseLayer.alertGroup(this);
	}

	/**
	 * Marks the whole group submitted; rollbackGroup clears the same flag.
	 */
	public void subumitGroup() {
		chooseLayer.subumitGroup(this, true);
	}

	public void rollbackGroup() {
		chooseLayer.subumitGroup(this, false);
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void remove() {
		chooseLayer.remove(this);
	}

	public void removeGroup() {
		chooseLayer.removeGroup(this);
	}

}
