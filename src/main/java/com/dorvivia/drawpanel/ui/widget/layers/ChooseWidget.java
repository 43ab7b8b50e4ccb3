/*
 * Draws one choice box and lets the user toggle it. Its bounds come from its ChoiceItem, and
 * moving it writes the new left and top back into the item. Each draw takes the selector from the
 * shared cache, sets the checked or plain state, fills a missing size from the drawable and tints
 * the current image. When the box is marked, the tint compares the answer key with the student's
 * pick. Taps and long presses are tested against the box mapped to screen coordinates and reported
 * through the layer's listener.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.dorvivia.drawpanel.modules.ChoiceItem;

public class ChooseWidget extends AbsWidget<ChooseLayer> {

    private ChoiceItem choiceItem;

    public ChoiceItem getChoiceItem() {
        return choiceItem;
    }

    ChooseWidget(ChoiceItem choiceItem, DrawableCache drawableCache, ChooseLayer chooseLayer) {
        super(chooseLayer);
        this.choiceItem = choiceItem;
        this.drawableCache = drawableCache;
        this.chooseLayer = chooseLayer;
        initGuesture();
    }

    private ChooseLayer chooseLayer;

    @Override
    protected void initPaint() {
    }

    private DrawableCache drawableCache;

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
        setDrawHotPoints(false);
        // Off-screen boxes are not drawn and report false.
        boolean ret = isInScreen();
        if (ret) {
            drawDrawables(canvas);
        }
        return ret;
    }

    private void drawDrawables(Canvas canvas) {
        Drawable choiceDrawable = drawableCache.getInitialedDrawable();
        // A zero or negative size is replaced by the drawable's intrinsic size and stored in the
        // item, so later bounds and hit tests use it.
        if (choiceItem.width <= 0) {
            choiceItem.width = choiceDrawable.getIntrinsicWidth();
        }
        if (choiceItem.height <= 0) {
            choiceItem.height = choiceDrawable.getIntrinsicHeight();
        }
        if (isChecked) {
            choiceDrawable.setState(new int[]{android.R.attr.state_checked});
        } else {
            choiceDrawable.setState(new int[0]);
        }
        choiceDrawable.setBounds(left(), top(), right(), bottom());
        // getCurrent returns the image the selector picked for the state just set, so the tint
        // lands on that image.
        Drawable alertDrawable = choiceDrawable.getCurrent();
        alertDrawable.setTint(Color.parseColor("#1296db"));
        if (isAlert) {
            int alertColor = Color.parseColor("#1296db");
            // After submission, a key-checked box turns green whatever the student picked, and an
            // unchecked one the student picked turns red. For example, isChecked false with
            // studentSelected true gives red. Any other case keeps the default tint.
            if (choiceItem.hasSubmit) {
                if (choiceItem.isChecked && choiceItem.studentSelected) {
                    alertColor = Color.GREEN;
                }
                if (choiceItem.isChecked && !choiceItem.studentSelected) {
                    alertColor = Color.GREEN;
                }
                if (!choiceItem.isChecked && choiceItem.studentSelected) {
                    alertColor = Color.RED;
                }
            }
            alertDrawable.setTint(alertColor);
        }
        choiceDrawable.draw(canvas);
    }

    @Override
    protected void handleClick(MotionEvent e) {
        Matrix matrix = getDrawPanelView().getLayerMatrix();
        RectF hotRectF = new RectF();
        // getRectF is in canvas space, and mapping it through the layer matrix puts it in the same
        // coordinates as the touch event.
        matrix.mapRect(hotRectF,getRectF());
        if (hotRectF.contains(e.getX(), e.getY())) {
            // Only this widget's flag flips; the item's isChecked and studentSelected are left for
            // the listener to update.
            isChecked = !isChecked;
            ChooseLayer.OnCheckedChangedListener onCheckedChangedListener = chooseLayer.getOnCheckedChangedListener();
            if (onCheckedChangedListener != null) {
                onCheckedChangedListener.onCheckedChanged(this, isChecked);
            }
        }
        // A redraw is requested even when the tap falls outside the box.
        invalidateNew();
    }

    @Override
    protected boolean handleLongClick(MotionEvent e) {
        Matrix matrix = getDrawPanelView().getLayerMatrix();
        RectF hotRectF = new RectF();
        matrix.mapRect(hotRectF,getRectF());
        boolean contains = hotRectF.contains(e.getX(), e.getY());
        if (contains) {
            ChooseLayer.OnCheckedChangedListener onCheckedChangedListener = chooseLayer.getOnCheckedChangedListener();
            if (onCheckedChangedListener != null) {
                onCheckedChangedListener.onLongClick(this);
            }
        }
        // The result depends only on whether the press hit the box, not on whether a listener
        // exists.
        return contains;
    }

    @Override
    protected void setTop(int top) {
        choiceItem.topInt = top;
    }

    @Override
    protected void setWidth(float width) {
        super.setWidth(width);
    }

    @Override
    protected void setHeight(float height) {
        super.setHeight(height);
    }



    @Override
    protected void setLeft(int left) {
        choiceItem.leftInt = left;
    }

    /**
     * Display state kept apart from the item's fields; the layer sets it from isChecked or
     * studentSelected depending on the mode.
     */
    private boolean isChecked;
    private boolean isAlert;

    public void setAlert(boolean alert) {
        isAlert = alert;
    }


    public void alertGroup() {
        chooseLayer.alertGroup(this);
    }

    public void subumitGroup() {
        chooseLayer.subumitGroup(this, true);
    }

    public void rollbackGroup() {
        chooseLayer.subumitGroup(this, false);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void remove() {
        chooseLayer.remove(this);
    }

    public void removeGroup() {
        chooseLayer.removeGroup(this);
    }
}
