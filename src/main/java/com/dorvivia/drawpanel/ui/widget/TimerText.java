/*
 * A countdown display that ticks once per second through a Handler on the creating thread's
 * looper. It shows the remaining seconds in a checked text view and reports each tick and the
 * finish to an optional listener. The text view's checked state is the running flag: start sets it
 * and posts the first tick, pause clears it and drops pending ticks, and timeOver clears it.
 * setTime must come before start, since start does nothing when no time is left.
 */
package com.dorvivia.drawpanel.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import com.androidleaf.audiorecord.TimeUtils;
import com.dorvivia.drawpanel.R;

import java.util.concurrent.TimeUnit;

public class TimerText extends FrameLayout {
    private long timeSecond = 0;
    private CheckedTextView checkedTextView;//显示倒计时的CheckedTextView
    private OnStateChangedListener onStateChangedListener;//倒计时的三个状态的监听
    private int alertTextColor = Color.RED;
    private long alertLeftSecond;


    public enum State {
        PAUSING, COUNTING, FINISH;
    }

    public interface OnStateChangedListener {
        void onStateChanged(TimerText timerText, State state);

        void counting(long second);
    }

    public TimerText(Context context) {
        super(context);
        initView();
    }

    public TimerText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TimerText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = inflate(getContext(), R.layout.layout_time_count, null);
        addView(view);
        checkedTextView = (CheckedTextView) view.findViewById(R.id.count_time_view);
        final Drawable drawableLeft = checkedTextView.getCompoundDrawables()[0];
        final Rect bounds = drawableLeft.getBounds();
        // Stretches the left drawable 40 pixels to the right and 20 pixels up and down; this
        // expects the inflated count_time_view to carry a left drawable.
        drawableLeft.setBounds(bounds.left, bounds.top - 20, bounds.right + 40, bounds.bottom + 20);
        checkedTextView.invalidate();
        checkedTextView.setCompoundDrawablePadding(40);
    }


    /**
     * 开始倒计时
     */
    public void start() {
        if (checkedTextView.isChecked()) return;
        // Together these guards make repeated start calls harmless: a running timer or zero time
        // leaves the state unchanged.
        if (timeSecond <= 0) return;
        checkedTextView.toggle();
        handler.sendEmptyMessage(0);
    }

    /**
     * 停止倒计时
     */
    public void pause() {
        if (!checkedTextView.isChecked()) return;
        checkedTextView.toggle();
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * 设置倒计时的时间
     */
    public void setTime(long time, TimeUnit unit) {
        // Converts to whole seconds, dropping any remainder, so 1500 milliseconds become 1.
        timeSecond = unit.toSeconds(time);
        setText();
    }

    private void setText() {
        String timeStr = TimeUtils.convertSecondToMinute2((int) timeSecond);
        checkedTextView.setText(timeStr);
        // The alert color applies only while counting, so text set before start stays black.
        // alertLeftSecond defaults to 0, and in that case red shows only on the zero reading.
        if (timeSecond <= alertLeftSecond && checkedTextView.isChecked()) {
            checkedTextView.setTextColor(alertTextColor);
        } else {
            checkedTextView.setTextColor(Color.BLACK);
        }
    }

    public void alertTime(long time, TimeUnit unit) {
        alertLeftSecond = unit.toSeconds(time);
    }

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (timeSecond > 0) {
                timeSecond--;
                setText();
                // This is posted even after reaching zero, so the next tick one second later takes
                // the else branch. With 2 seconds, it ticks to 1, ticks to 0, and a second after
                // that calls timeOver.
                handler.sendEmptyMessageDelayed(0, 1000);
                if (null != onStateChangedListener) {
                    onStateChangedListener.counting(timeSecond);
                }
            } else {
                timeOver();
            }

            return false;
        }
    });

    /**
     * 倒计时时间结束
     */
    private void timeOver() {
        checkedTextView.setChecked(false);
        if (null != onStateChangedListener) {
            onStateChangedListener.onStateChanged(this, State.FINISH);
        }
    }


    protected OnStateChangedListener getOnStateChangedListener() {
        return onStateChangedListener;
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

    public boolean isCounting() {
        return checkedTextView.isChecked();
    }

    public long getTimeLeft() {
        return timeSecond;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending ticks are dropped so none run after detachment; the checked state is left as it
        // is.
        handler.removeCallbacksAndMessages(null);
    }
}
