/*
 * Draws one rectangle over a region described by an AudioProfile, whose button position and size
 * are read and written as the widget's bounds. A marked widget draws only a red outline; otherwise
 * it is filled with the profile's background colour. Taps and long presses inside the rectangle go
 * to the listener held by CoverLayer; the rectangle is mapped to screen coordinates before the hit
 * test. Resizing enforces a minimum size relative to the panel width.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;

public class CoverWidget extends AbsWidget<CoverLayer> {
	public interface OnCoverWidgetClickedListener {
		void onCoverWidgetClicekd(CoverWidget coverWidget, DrawPanel drawPanel);

		void onCoverWidgetLongClick(CoverWidget coverWidget,
		                            DrawPanel drawPanel);
	}

	public AudioProfile getAudioProfile() {
		return audioProfile;
	}

	private AudioProfile audioProfile;
	private Paint markPaint;
	private Paint bgPaint;
	/**
	 * Fraction of the panel width used as the minimum height; the minimum width is twice this.
	 */
	private static final float BTN_REL_SCREEN_WIDTH = 0.021F;
	private boolean isMarked;

	public CoverWidget(AudioProfile audioProfile,CoverLayer layer) {
		super(layer);
		this.audioProfile = audioProfile;
		initGuesture();
	}


	@Override
	public int left() {
		return audioProfile.getBtnLeft();
	}

	@Override
	public int top() {
		return audioProfile.getBtnTop();
	}

	@Override
	public int right() {
		return left() + audioProfile.getWidth();
	}

	/**
	 * onDraw uses both paints, so they must exist before the first draw.
	 */
	@Override
	protected void initPaint() {
		markPaint = new Paint();
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setStrokeWidth(2);
		markPaint.setColor(Color.RED);
		bgPaint = new Paint();
		bgPaint.setStyle(Paint.Style.FILL);
	}


	@Override
	public int bottom() {
		return top() + audioProfile.getHeight();
	}

	@Override
	public boolean onDraw(Canvas canvas) {
		boolean isInScreen = isInScreen();
		if (!isInScreen) {
			return isInScreen;
		}
		if (isMarked) {
			canvas.drawRect(getRectF(), markPaint);
		} else {
			bgPaint.setColor(audioProfile.getBgColor());
			canvas.drawRect(getRectF(), bgPaint);
		}
		return isInScreen;
	}



	public void setMarked(boolean isMarked) {
		this.isMarked = isMarked;
	}

	/**
	 * Returns whether the long press hit this widget, whether or not a listener is set.
	 */
	@Override
	protected boolean handleLongClick(MotionEvent e) {
		RectF rect = getRectF();
		Matrix layerMatrix = getDrawPanel().getLayerMatrix();
		RectF mappedRect = new RectF();
		layerMatrix.mapRect(mappedRect, rect);
		boolean contains = mappedRect.contains(e.getX(), e.getY());
		if (contains) {
			if (getLayer().getOnCoverWidgetClickedListener() != null) {
				getLayer()
						.getOnCoverWidgetClickedListener()
						.onCoverWidgetLongClick(this, getDrawPanel());
			}
		}
		return contains;
	}

	@Override
	protected void handleClick(MotionEvent e) {
		RectF rect = getRectF();
		Matrix layerMatrix = getDrawPanel().getLayerMatrix();
		RectF mappedRect = new RectF();
		layerMatrix.mapRect(mappedRect, rect);
		boolean contains = mappedRect.contains(e.getX(), e.getY());
		if (contains) {
			if (getLayer().getOnCoverWidgetClickedListener() != null) {
				getLayer().getOnCoverWidgetClickedListener()
						.onCoverWidgetClicekd(this, getDrawPanel());
			}
		}
	}

	@Override
	protected void setTop(int topInt) {
		audioProfile.setBtnTop(topInt);
	}

	@Override
	protected void setLeft(int leftInt) {
		audioProfile.setBtnLeft(leftInt);
	}

	/**
	 * Example: with a panel 1000 pixels wide, minWidth is 21, so setWidth(30) stores 42 and
	 * setWidth(100) stores 100; fractions are dropped by the int cast.
	 */
	@Override
	protected void setWidth(float widthInt) {
		int minWidth = (int) (getDrawPanel().getWidth() * BTN_REL_SCREEN_WIDTH);
		int realWidth = (int) Math.max(widthInt, 2 * minWidth);
		audioProfile.setWidth(realWidth);
	}

	@Override
	protected void setHeight(float heightInt) {
		// The floor here is minHeight itself, 21 pixels for a 1000-pixel-wide panel, half the
		// width floor.
		int minHeight = (int) (getDrawPanel().getWidth() * BTN_REL_SCREEN_WIDTH);
		int realHeight = (int) Math.max(heightInt, minHeight);
		audioProfile.setHeight(realHeight);
	}

	public void remove() {
		getLayer().remove(this);
	}

}
