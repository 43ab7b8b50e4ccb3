/*
 * A text button, with an optional icon left of the text, drawn on a state-dependent background
 * above a base rectangle in layer coordinates. layout computes the button's box, storing it as
 * rect and as the background's bounds, and has to run before draw and touch handling give useful
 * results. Touches are tested against rect mapped through layerMatrix, and a press that starts and
 * ends inside the box calls the click listener with the host object set by the owner. Copies made
 * by clone or the copy constructor share the same drawable, paint and listener objects with the
 * source.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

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
    /**
     * Space between the base rectangle and the button's bottom, and the extra height and width
     * added around the text in layout.
     */
    private static final int GAP_SIZE = 20;
    private static final int TEXT_PADDING_X = 10;
    private static final int TEXT_PADDING_Y = 10;
    private static final int TEXT_SIZE = 20;
    protected String text = "";
    protected Drawable bgDrawable;
    protected Rect rect;
    protected Paint textPaint;
    protected int textSize = TEXT_SIZE;
    protected int visibility = View.VISIBLE;//VISIBLE = 0; INVISIBLE = 4
    protected int paddingLeft = TEXT_PADDING_X;
    protected ColorStateList textColor;
    protected Object host;
    protected Matrix layerMatrix;
    protected int id;
    /**
     * Set when ACTION_DOWN lands inside the box; a click fires on ACTION_UP only while it is set.
     */
    protected boolean downInRect = false;

    protected Drawable leftDrawable = null;
    private OnClickListener onClickListener;
    private int drawablePadding = TEXT_PADDING_Y;

    public OperatorItemOption(int id) {
        this.id = id;
        textColor = ColorStateList.valueOf(Color.WHITE);
        // A state list whose only entry has an empty state set matches every state, so the default
        // background is solid black in any state, with white text.
        bgDrawable = new StateListDrawable();
        ((StateListDrawable) bgDrawable).addState(new int[]{}, new ColorDrawable(Color.BLACK));
        rect = bgDrawable.getBounds();
        initPaint();
    }

    protected OperatorItemOption(OperatorItemOption original) {
        this.id = original.id;
        this.text = original.text;
        this.textColor = original.textColor;
        this.textSize = original.textSize;
        this.bgDrawable = original.bgDrawable;
        this.rect = original.rect;
        this.textPaint = original.textPaint;
        this.paddingLeft = original.paddingLeft;
        this.layerMatrix = original.layerMatrix;
        this.host = original.host;
        this.downInRect = original.downInRect;
        this.onClickListener = original.onClickListener;
        this.leftDrawable = original.leftDrawable;
    }

    public void draw(Canvas canvas) {
        if(visibility != View.VISIBLE){
            return;
        }
        bgDrawable.draw(canvas);
        //文字
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // Baseline that vertically centres the font's full height in rect; fm.top is negative, so
        // subtracting it moves from the text's top down to its baseline. Example: rect top 0 and
        // bottom 40 with font top -19 and bottom 5 gives 20 - 12 + 19 = 27.
        int y = (rect.top + (rect.bottom - rect.top) / 2 - ((fm.bottom - fm.top) / 2)) - fm.top;
        // Colour follows the background's current drawable state, falling back to the default
        // colour when no state matches.
        textPaint.setColor(textColor.getColorForState(bgDrawable.getState(), textColor.getDefaultColor()));
        int l = rect.left;
        if(leftDrawable != null) {
            leftDrawable.draw(canvas);
            // With an icon, the text starts after the icon's intrinsic width plus drawablePadding.
            l = rect.left + drawablePadding + leftDrawable.getIntrinsicWidth();
        }
        canvas.drawText(getTextToDraw(), l + paddingLeft, y, textPaint);
    }

    public String getTextToDraw() {
        return this.text;
    }

    /**
     * Returns false for any event outside the box. A move is claimed only when the press began
     * inside, and an up inside fires the listener only when the press also began inside, then
     * clears the flag.
     */
    public boolean onTouch(MotionEvent event) {
        if(!isTouchInRect(event)) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downInRect = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                return downInRect;
            case MotionEvent.ACTION_UP:
                if(downInRect && onClickListener != null && isTouchInRect(event)){
                    downInRect = false;
                    onClickListener.onClick(host, this);
                }
                downInRect = false;
                return true;
            default:
                return false;
        }
    }

    public boolean isTouchInRect(MotionEvent event) {
        // rect is in layer coordinates and the event in screen coordinates, so rect is mapped
        // through the layer matrix, an identity matrix being created when none was set; touch
        // coordinates are truncated to whole pixels.
        RectF dst = new RectF();
        if(layerMatrix == null){
            layerMatrix = new Matrix();
        }
        layerMatrix.mapRect(dst, new RectF(rect));
        if(dst.contains((int) event.getX(), (int) event.getY())){
            return true;
        }
        return false;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener{
        void onClick(Object host, OperatorItemOption option);
    }

    public void setLayerMatrix(Matrix layerMatrix) {
        this.layerMatrix = layerMatrix;
        if(this.layerMatrix == null){
            this.layerMatrix = new Matrix();
        }
    }

    protected Object getHost(){
        return host;
    }

    public void setHost(Object host) {
        this.host = host;
    }

    /**
     * Places the box above baseRect: its bottom sits GAP_SIZE above baseRect.top and its height is
     * the text height plus GAP_SIZE, e.g. top 300 and 15 px text give top 245 and bottom 280.
     * Without a reference rect it starts at baseRect.left, otherwise at the reference's right
     * edge, so passing the previous button's rect lines buttons up left to right.
     */
    public Rect layout(RectF baseRect, Rect rect) {//布局就是确定每一个bg背景的位置；
        int l,t,r,b;
        Rect result = new Rect();
        String text = getTextToDraw();
        Rect textBoundsRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBoundsRect);
        int textWidth = textBoundsRect.width();
        int textHeight = textBoundsRect.height();
        // Any visibility other than VISIBLE or INVISIBLE yields a zero-width box, so the next
        // button starts where this one would have.
        if(visibility != View.VISIBLE && visibility != View.INVISIBLE) {
            if (rect == null) {
                l = (int) baseRect.left;
                t = (int) baseRect.top - GAP_SIZE - textHeight - GAP_SIZE;
                r = l;
                b = (int) (baseRect.top - GAP_SIZE);
                result = new Rect(l, t, r, b);
            } else {
                l = rect.right + 0;
                t = (int) baseRect.top - GAP_SIZE - textHeight - GAP_SIZE;
                r =  l;
                b = (int) (baseRect.top - GAP_SIZE);
                result = new Rect(l, t, r, b);
            }
        } else {
            if(leftDrawable != null){
                // The icon widens the box by its width plus drawablePadding and sets the height
                // when it is taller than the text.
                textWidth += leftDrawable.getIntrinsicWidth() + drawablePadding;
                textHeight = Math.max(textHeight, leftDrawable.getIntrinsicHeight());
            }
            if (rect == null) {
                l = (int) baseRect.left;
                t = (int) baseRect.top - GAP_SIZE - textHeight - GAP_SIZE;
                r = (int) baseRect.left + textWidth + GAP_SIZE;
                b = (int) (baseRect.top - GAP_SIZE);
                result = new Rect(l, t, r, b);
            } else {
                l = rect.right + 0;
                t = (int) baseRect.top - GAP_SIZE - textHeight - GAP_SIZE;
                r = rect.right + textWidth + GAP_SIZE;
                b = (int) (baseRect.top - GAP_SIZE);
                result = new Rect(l, t, r, b);
            }
            if(leftDrawable != null){
                // The icon sits at fixed TEXT_PADDING offsets from the box's top-left corner.
                leftDrawable.setBounds(result.left + TEXT_PADDING_X, result.top + TEXT_PADDING_Y, result.left + TEXT_PADDING_X + leftDrawable.getIntrinsicWidth(), result.top + TEXT_PADDING_Y + leftDrawable.getIntrinsicHeight());
            }
        }
        // Stores the box and applies it to the background's bounds so draw and touch tests use the
        // new position.
        setRect(result);
        return result;
    }

    public void setDrawablePadding(int drawablePadding) {
        this.drawablePadding = drawablePadding;
    }

    protected void initPaint() {
        // Reads textSize once, when the constructor calls this.
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
    }

    public void setTextColor(int color){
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

    public void setRect(Rect rect) {
        this.rect = rect;
        // Needs a non-null background, since the bounds go straight onto it.
        bgDrawable.setBounds(rect);
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public ColorStateList getTextColor() {
        return textColor;
    }

    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares rect, drawables, paint, matrix
        // and listener with the original.
        return super.clone();
    }

    public void setLeftDrawable(Drawable leftDrawable) {
        this.leftDrawable = leftDrawable;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
