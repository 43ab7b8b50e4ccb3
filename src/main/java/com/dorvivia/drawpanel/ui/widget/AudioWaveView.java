package com.dorvivia.drawpanel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Live waveform of a recording. The recorder appends volume samples to getRecList() (oldest first,
 * 0 to MAX_VOLUME, at most one per 2 px of width); each sample is drawn as a vertical bar centred
 * on the middle line, newest on the right. Between startView and stopView the view redraws itself
 * regularly, because samples are added without telling it.
 */
public class AudioWaveView extends View {

    /**
     * Volume that fills the whole height; the speech evaluator reports volumes from 0 to 30.
     */
    private static final int MAX_VOLUME = 30;
    private static final int BAR_STEP = 2;
    private static final long FRAME_INTERVAL = 50;

    private final ArrayList<Integer> recList = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean alphaByVolume;
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            invalidate();
            postDelayed(this, FRAME_INTERVAL);
        }
    };

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Green reads on both light and dark backgrounds.
        barPaint.setColor(0xFF4CAF50);
        barPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * true: louder bars are drawn more opaque; false: every bar is opaque.
     */
    public void setAlphaByVolume(boolean alphaByVolume) {
        this.alphaByVolume = alphaByVolume;
        invalidate();
    }

    /**
     * The live sample list. Callers add to and trim it directly.
     */
    public ArrayList<Integer> getRecList() {
        return recList;
    }

    /**
     * Clears old samples and starts redrawing.
     */
    public void startView() {
        recList.clear();
        running = true;
        removeCallbacks(frame);
        post(frame);
    }

    /**
     * Stops redrawing; with clear the samples are dropped and the wave disappears.
     */
    public void stopView(boolean clear) {
        running = false;
        removeCallbacks(frame);
        if (clear) {
            recList.clear();
        }
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The recorder may change the list on another thread; draw from a copy.
        Object[] samples = recList.toArray();
        int width = getWidth();
        float centerY = getHeight() / 2f;
        float halfBar = BAR_STEP / 4f;
        int x = width - BAR_STEP / 2;
        for (int i = samples.length - 1; i >= 0 && x >= 0; i--, x -= BAR_STEP) {
            if (samples[i] == null) continue;
            int volume = Math.max(0, Math.min(MAX_VOLUME, (Integer) samples[i]));
            float half = Math.max(1f, centerY * volume / MAX_VOLUME);
            barPaint.setAlpha(alphaByVolume ? 55 + 200 * volume / MAX_VOLUME : 255);
            canvas.drawRect(x - halfBar, centerY - half, x + halfBar, centerY + half, barPaint);
        }
    }
}
