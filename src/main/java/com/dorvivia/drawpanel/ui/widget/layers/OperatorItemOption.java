/*
 * Draws one button-like item onto a canvas and turns touches on it into clicks. layout places the
 * item in a horizontal row just above a page rectangle, and setRect pushes that rectangle into the
 * background and foreground drawables. draw paints, in order, the background, an optional left
 * icon, the text vertically centred, and the foreground on top. onTouch hit-tests against rect
 * after mapping it through layerMatrix, and calls the click listener on an up that follows a down
 * inside the item. layout or setRect has to run before draw, because the rect taken from a fresh
 * background drawable in the constructor is empty.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

public class OperatorItemOption implements Cloneable{
	private static final int TEXT_SIZE = 20;
	private static final int TEXT_PADDING_X = 0;
	private static final int TEXT_PADDING_Y = 0;
	/**
	 * Vertical distance between the bottom of the item row and the top of the page rectangle that
	 * layout positions against.
	 */
	private static final int GAP_SIZE = 20;
	protected Object host;
	protected ColorStateList textColor;
	protected String text = "";
	protected int id;
	protected int textSize = TEXT_SIZE;
	protected int width = 60;// 宽度
	protected int height = 40;// 高度
	protected int visibility = 0;//对应View的属性VISIBLE=0;INVISIBLE=4,GONE=8;
	protected Rect rect;
	protected Drawable bgDrawable;
	protected Drawable leftDrawable = null;
	protected Drawable fgDrawable = null; // 当Drawable大于宽高时将被缩放
	private int drawablePadding = 10;// drawable左边到字左边的距离
	protected Paint textPaint;
	protected int paddingLeft = 5;
	protected int paddingTop = 5;
	protected int paddingBottom = 5;
	protected int paddingRight = 5;
	/**
	 * Set by an ACTION_DOWN inside the rect; a click fires only on an ACTION_UP inside the rect
	 * while this is true.
	 */
	protected boolean downInRect = false;
	/**
	 * Maps rect into the coordinate space of incoming touch events before hit-testing; null is
	 * replaced by an identity matrix.
	 */
	protected Matrix layerMatrix;
	private OnClickListener onClickListener;

	public interface OnClickListener {
		public void onClick(Object host, OperatorItemOption itemOption);
	}

	public OperatorItemOption(int id) {
		this.id = id;
		textColor = ColorStateList.valueOf(Color.WHITE);
		// A state list with one entry under an empty state set, which matches every state, so the
		// default background is plain black.
		bgDrawable = new StateListDrawable();
		((StateListDrawable) bgDrawable).addState(new int[] {}, new ColorDrawable(Color.BLACK));
		rect = bgDrawable.getBounds();
		initPaint();
	}

	/**
	 * Copies by reference, so the copy shares its background drawable, paint, rect, matrix and
	 * left drawable with the source object.
	 */
	protected OperatorItemOption(OperatorItemOption copy) {
		this.id = copy.id;
		this.text = copy.text;
		this.textColor = copy.textColor;
		this.textSize = copy.textSize;
		this.bgDrawable = copy.bgDrawable;
		this.rect = copy.rect;
		this.textPaint = copy.textPaint;
		this.paddingLeft = copy.paddingLeft;
		this.layerMatrix = copy.layerMatrix;
		this.host = copy.host;
		this.downInRect = copy.downInRect;
		this.onClickListener = copy.onClickListener;
		this.leftDrawable = copy.leftDrawable;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Hidden and gone items draw nothing; the foreground drawable is drawn last, so it sits over
	 * the text.
	 */
	public void draw(Canvas canvas) {
		if (visibility != View.VISIBLE)
			return;
		if (bgDrawable != null) {
			bgDrawable.draw(canvas);
		}
		Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
		// Centres the text box on the rect's midline. Example: rect top 0, bottom 40, font top
		// -19, bottom 5 gives 20 - 12 + 19 = 27, so the text spans 8..32 around the centre at 20.
		int baseLineY = (rect.bottom - rect.top) / 2 + rect.top - (fontMetricsInt.bottom - fontMetricsInt.top) / 2
				- fontMetricsInt.top; // baseLineY = 中间位置 - 距离中间位置的长度

		// getState picks the colour, falling back to the default colour when no entry matches; the
		// base class returns an empty state.
		textPaint.setColor(textColor.getColorForState(getState(), textColor.getDefaultColor()));
		int startX = rect.left;
		if (leftDrawable != null) {
			leftDrawable.draw(canvas);
			// Text starts after the icon plus drawablePadding, and paddingLeft is added on top.
			// Example: left 100, a 24px icon and padding 10 give startX 134, and the text is drawn
			// at 139.
			startX = rect.left + drawablePadding + leftDrawable.getIntrinsicWidth();
		}
		canvas.drawText(getTextToDraw(), startX + paddingLeft, baseLineY, textPaint);
		if (fgDrawable != null) {
			fgDrawable.setState(getState());
			fgDrawable.draw(canvas);
		}
	}

	public String getTextToDraw() {
		return text;
	}

	/**
	 * 返回event事件是否在rect内
	 */
	public boolean onTouch(MotionEvent event) {
		// Events outside the mapped rect return false before the switch, so they neither set nor
		// clear downInRect.
		if (!isTouchInRect(event)) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downInRect = true;
			return true;
		case MotionEvent.ACTION_UP:
			if (downInRect && onClickListener != null) {
				if (isTouchInRect(event)) {
					downInRect = false;
					onClickListener.onClick(host, this);
				}
			}
			// Every up inside the rect clears the press and consumes the event, whether or not a
			// click fired.
			downInRect = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// A move is consumed only while a press that began inside the item is in progress.
			if (downInRect)
				return true;
			break;
		default:
			break;
		}
		return false;
	}

	public boolean isTouchInRect(MotionEvent event) {
		// The rect is mapped into a fresh RectF on each call. Example: a matrix scaled by 2 turns
		// (10,10,20,20) into (20,20,40,40); the event coordinates are truncated to int before the
		// test.
		RectF rectF = new RectF();
		if (layerMatrix == null) {
			layerMatrix = new Matrix();
		}
		layerMatrix.mapRect(rectF, new RectF(rect));
		if (rectF.contains((int) event.getX(), (int) event.getY()))
			return true;
		return false;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setLayerMatrix(Matrix layerMatrix) {
		this.layerMatrix = layerMatrix;
		// Passing null resets hit-testing to unmapped coordinates instead of keeping the old
		// matrix.
		if (layerMatrix == null) {
			this.layerMatrix = new Matrix();
		}
	}

	protected Object getHost() {
		return host;
	}

	public void setHost(Object host) {
		this.host = host;
	}

	/**
	 * Lays items out left to right in a row whose bottom is GAP_SIZE above pageRect.top; preRect
	 * is the previous item's rect, or null for the first item. A width or height of -1 sizes that
	 * side to the text bounds. Example: with pageRect left 0 and top 100, a 60x40 first item gets
	 * (0,40,60,80) and a second 60-wide item gets (60,40,120,80).
	 */
	public Rect layout(RectF pageRect, Rect preRect) {
		Rect rect = new Rect();
		String textToDraw = getTextToDraw();
		Rect textBounds = new Rect();
		textPaint.getTextBounds(textToDraw, 0, textToDraw.length(), textBounds);
		int w = width == -1 ? textBounds.width() : width;
		int h = height == -1 ? textBounds.height() : height;
		// Invisible items keep their space in the row, so later items do not shift when one is
		// hidden.
		if (visibility == View.VISIBLE || visibility == View.INVISIBLE) {
			if (preRect == null) {
				rect.left = (int) (pageRect.left);
				rect.top = (int) pageRect.top - GAP_SIZE - h;
				rect.right = (int) pageRect.left + w;
				rect.bottom = (int) (pageRect.top - GAP_SIZE);
			} else {
				// With TEXT_PADDING_X at 0 the item starts exactly at the previous right edge, and
				// it reuses the previous top rather than its own height, so the row shares the
				// first item's top.
				rect = new Rect(preRect.right + TEXT_PADDING_X, preRect.top, preRect.right + w, (int) (pageRect.top - GAP_SIZE));
			}
			if (leftDrawable != null) {
				// The left icon is pinned to the rect's top-left corner at its intrinsic size.
				leftDrawable.setBounds(rect.left + TEXT_PADDING_X, rect.top + TEXT_PADDING_Y, rect.left + TEXT_PADDING_X + leftDrawable.getIntrinsicWidth(),
						rect.top + TEXT_PADDING_Y + leftDrawable.getIntrinsicHeight());
			}
		} else {
			// Any other visibility value, such as GONE, gets zero width, so the next item starts
			// where this one would have.
			if (preRect == null) {
				rect.left = (int) (pageRect.left);
				rect.top = (int) pageRect.top - GAP_SIZE - h;
				rect.right = rect.left;
				rect.bottom = (int) (pageRect.top - GAP_SIZE);
			} else {
				rect = new Rect(preRect.right, preRect.top, preRect.right, (int) (pageRect.top - GAP_SIZE));
			}
		}
		setRect(rect);
		return rect;
	}

	public void setDrawablePadding(int drawablePadding) {
		this.drawablePadding = drawablePadding;
	}

	public void setDrawable(Drawable drawable) {
		this.fgDrawable = drawable;
	}

	protected void initPaint() {
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
	}

	public void setTextColor(int color) {
		textColor = ColorStateList.valueOf(color);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public Drawable getBgDrawable() {
		return bgDrawable;
	}

	public void setBgDrawable(Drawable bgDrawable) {
		this.bgDrawable = bgDrawable;
	}

	public Rect getRect() {
		return rect;
	}

	/**
	 * The foreground is only ever scaled down, keeping its aspect ratio, to fit the padded frame,
	 * then centred. The frame comes from width and height, or from the rect where a size is -1.
	 * Example: 60x40 with 5px padding gives a 50x30 frame. A 100x40 drawable scales by min(0.5, 0.75) to 50x20 and is
	 * inset 5 horizontally and 10 vertically.
	 */
	public void setRect(Rect rect) {
		this.rect = rect;
		if (bgDrawable != null) {
			bgDrawable.setBounds(rect);
		}
		if (fgDrawable != null) {
			int drawableW = fgDrawable.getIntrinsicWidth();
			int drawableH = fgDrawable.getIntrinsicHeight();
			int frameW = (getWidth() == -1 ? rect.width() : getWidth()) - paddingLeft - paddingRight;
			int frameH = (getHeight() == -1 ? rect.height() : getHeight()) - paddingTop - paddingBottom;
			if (drawableW > frameW || drawableH > frameH) {
				float scale = Math.min(frameW / (float) drawableW, frameH / (float) drawableH);
				drawableW *= scale;
				drawableH *= scale;
			}
			int interSpaceW = (frameW - drawableW) / 2;// 左右间距
			int interSpaceH = (frameH - drawableH) / 2;// 上下间距
			fgDrawable.setBounds(new Rect(rect.left + paddingLeft + interSpaceW, rect.top + paddingTop + interSpaceH, rect.right - paddingRight
					- interSpaceW, rect.bottom - paddingBottom - interSpaceH));
		}
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	/**
	 * Arguments are in left, top, right, bottom order; only paddingLeft affects where the text
	 * goes, while all four frame the foreground drawable.
	 */
	public void setPadding(int left, int top, int right, int bottom) {
		this.paddingLeft = left;
		this.paddingRight = right;
		this.paddingBottom = bottom;
		this.paddingTop = top;
	}

	public ColorStateList getTextColor() {
		return textColor;
	}

	public void setTextColor(ColorStateList textColor) {
		this.textColor = textColor;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void setLeftDrawable(Drawable left) {
		this.leftDrawable = left;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	/**
	 * Returns an empty state set; subclasses can override it to drive both the text colour and the
	 * foreground drawable's state.
	 */
	protected int[] getState() {
		return new int[] {};
	}
}
