/*
 * Option that toggles a checked state on each touch release inside its area. It shows the state
 * through the background drawable's state and, when checkedText is set, through a separate label,
 * and it reports each toggle, along with the option's host, to an optional listener.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.text.TextUtils;
import android.view.MotionEvent;

public class CheckedOperatorItemOption extends OperatorItemOption {

    String checkedText;
    boolean isChecked = false;

    private OnCheckedChangedListener onCheckedChangedListener;

    public CheckedOperatorItemOption(int id) {
        super(id);
    }

    //这里是给到外界的一个设置是否为选中状态的方法
    public void setChecked(boolean checked) {
        isChecked = checked;
        if (checked) {
            // A state-list background can show its checked look from this; an empty state array
            // returns it to the default.
            bgDrawable.setState(new int[]{ android.R.attr.state_checked });
        } else {
            bgDrawable.setState(new int[0]);
        }
    }

    /**
     * 根据选中状态获取要绘制的字符串
     */
    @Override
    public String getTextToDraw() {
        // Without checkedText, the label does not depend on the checked state.
        if (TextUtils.isEmpty(checkedText)) {
            return super.getTextToDraw();
        }
        if (isChecked) {
            return checkedText;
        }
        return text;
    }

    /**
     * Action Up时改变选中状态
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        // Example: an unchecked option released inside becomes checked, its drawable gets
        // state_checked and the listener receives true. Downs and moves inside only reach
        // super.onTouch, and touches outside return false without calling super.
        if (isTouchInRect(event)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                isChecked = !isChecked;
                setChecked(isChecked);
                if (onCheckedChangedListener != null) {
                    onCheckedChangedListener.onCheckedChanged(host, this, isChecked);
                }
            }
            return super.onTouch(event);
        } else {
            return false;
        }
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

    public interface OnCheckedChangedListener {
        void onCheckedChanged(Object host, CheckedOperatorItemOption option, boolean checked);
    }
}
