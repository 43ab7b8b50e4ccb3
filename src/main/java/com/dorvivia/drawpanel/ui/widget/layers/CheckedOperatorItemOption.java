/*
 * Operator option that flips between checked and unchecked when a touch is released inside its
 * bounds. The flag sets the background drawable's state and, when a checked label is set, which
 * label is drawn. Each flip is reported to an optional listener along with the host.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.text.TextUtils;
import android.view.MotionEvent;

public class CheckedOperatorItemOption extends OperatorItemOption {
    String checkedText;

    public CheckedOperatorItemOption(int resId) {
        super(resId);
    }

    boolean isChecked = false;

    public void setChecked(boolean checked) {
        isChecked = checked;
        // state_checked lets a state-list background show its checked image, and the empty array
        // returns it to the default image.
        if (isChecked && bgDrawable != null) {
            bgDrawable.setState(new int[]{android.R.attr.state_checked});
        } else if (bgDrawable != null) {
            bgDrawable.setState(new int[0]);
        }
    }

    @Override
    protected int[] getState() {
        int[] state;
        if (bgDrawable == null) {
            state = new int[0];
        } else {
            state = bgDrawable.getState();
        }
        return state;
    }

    @Override
    public String getTextToDraw() {
        // With no checked label set, the base text is shown in both states.
        if (TextUtils.isEmpty(checkedText)) {
            return super.getTextToDraw();
        }
        if (isChecked) {
            return checkedText;
        } else {
            return text;
        }
    }

    public interface OnCheckedChangedListener {
        void onCheckedChanged(Object host, CheckedOperatorItemOption operatorItem, boolean isChecked);
    }

    private OnCheckedChangedListener onCheckedChangedListener;

    @Override
    public boolean onTouch(MotionEvent event) {
        // Touches outside the rect are declined outright and never reach the base handler.
        boolean handleTouch = isTouchInRect(event);
        if (!handleTouch) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                // Only ACTION_UP flips the flag, so one press and release inside the bounds
                // toggles once. Down and move events go straight to the base handler.
                isChecked = !isChecked;
                setChecked(isChecked);
                if (onCheckedChangedListener != null) {
                    onCheckedChangedListener.onCheckedChanged(host, this, isChecked);
                }
            }
            break;
        }
        return super.onTouch(event);
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener onCheckedChangedListener) {
        this.onCheckedChangedListener = onCheckedChangedListener;
    }


    public String getCheckedText() {
        return checkedText;
    }

    public void setCheckedText(String checkedText) {
        this.checkedText = checkedText;
    }
}
