/*
 * Turns touch events into ink for the WritePadManager recognizer and relays its results over
 * EventBus. onTouchEvent sends down, move and up events to touch_start, touch_move and touch_up.
 * Those methods build smoothed Path objects into mPathList and feed the same points to the
 * recognizer's current stroke. touch_up then tests the new stroke as a gesture and posts a
 * DataNotifyEvent with the stroke count. Results arrive as a Message on the handler returned by
 * getHandler, whose callback writes the top word into the RecognizeRegion most recently passed to
 * onTouchEvent. A single lazily created instance holds all of this state.
 */
package com.dorvivia.drawpanel.service;

import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.drawpanel.modules.EBEvent;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.alvovan.android.WritePadManager;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;

public class RecoHelper {


    /**
     * Holds the "result" string from the last handler message; it is set to null after a clear
     * gesture.
     */
    private String lastResult = null;
    /**
     * A new point is accepted only if it moves at least this far on one axis, which filters
     * jitter.
     */
    private static final float TOUCH_TOLERANCE = 2; // pixels
    private static RecoHelper recoHelper;

    /**
     * The last accepted point of the current stroke, used as the control point when smoothing.
     */
    private float mX, mY;

    /**
     * Set once a move passes the tolerance; a stroke that never sets it is treated as a tap in
     * touch_up.
     */
    private boolean mMoved;
    private Path gridpath = new Path();

    private final float GRID_GAP = 65;

    private final Handler mHandler;
    /**
     * mPath is the stroke being drawn. Finished paths are appended to mPathList in the same order
     * as strokes are added to the recognizer, so recoDeleteLastStroke and removeLast stay in step.
     */
    private Path mPath = null;
    private LinkedList<Path> mPathList = null;

    /**
     * Index from recoNewStroke for the stroke in progress, or -1 when there is none; while it is
     * negative, no points reach the recognizer.
     */
    private int mCurrStroke;
    private Paint mPaint = null;

    private Paint mResultPaint = null;

    /**
     * Replaced by every onTouchEvent call, and receives the answer when a result arrives.
     */
    RecognizeRegion recognizeRegion;

    /**
     * Resets the recognizer ink, the stroke index, every finished path and the path in progress.
     */
    public void cleanView(boolean includeResult) {
        WritePadManager.recoResetInk();
        mCurrStroke = -1;

        mPathList.clear();
        mPath.reset();

    }

    /**
     * The Handler built in the constructor binds to the Looper of the thread that makes the first
     * call here, so that thread needs a Looper; the main thread has one.
     */
    public static RecoHelper getInstance() {
        if (recoHelper == null) {
            recoHelper = new RecoHelper();
        }
        return recoHelper;
    }


    private RecoHelper() {


        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Reads the result string from the bundle, then walks the recognizer's result grid
                // column by column.
                Bundle bundle = msg.getData();
                lastResult = bundle.getString("result");
                int columns = WritePadManager.recoResultColumnCount();
                for (int col = 0; col < columns; col++) {
                    int rows = WritePadManager.recoResultRowCount(col);
                    // Columns with no rows are skipped, and row 0 of each other column is taken as
                    // that column's answer.
                    if (rows > 0) {
                        CharSequence[] columndata = new CharSequence[rows];
                        for (int row = 0; row < rows; row++)
                            columndata[row] = WritePadManager.recoResultWord(col, row);
                        // Each non-empty column overwrites the region's answer, marks it
                        // unsubmitted with source 0 and posts it for saving, so with several
                        // columns the last column's word remains.
                        if (recognizeRegion != null) {
                            recognizeRegion.setSubmit(false);
                            recognizeRegion.userAnswer = WritePadManager.recoResultWord(col, 0);
                            recognizeRegion.userAnswerSource = 0;
                            EBEvent.SaveRecoRegionEvent recognizeRegionEvent = new EBEvent.SaveRecoRegionEvent();
                            recognizeRegionEvent.recognizeRegion = recognizeRegion;
                            EventBus.getDefault().post(recognizeRegionEvent);


                        }
                        // A RecoEvent is posted for every non-empty column, whether or not a
                        // region is attached.
                        EventBus.getDefault().post(new EBEvent.RecoEvent());
                        LogUtil.e("recR", WritePadManager.recoResultWord(col, 0), "--", String.valueOf(recognizeRegion));
                    }
                }

                // Returning false lets the Handler also run its own handleMessage, which is empty
                // for a plain Handler.
                return false;
            }
        });

        mPath = new Path();
        mPathList = new LinkedList<>();


        mCurrStroke = -1;

        mPaint = new Paint();
        // Set up ink
        mPaint = new Paint();
        // Ink paint draws blue, round-capped strokes 3 pixels wide, the same width and color that
        // touch_start passes to recoNewStroke.
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xFF0000FF);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3);

        // Result paint draws opaque black text at size 32.
        mResultPaint = new Paint();
        mResultPaint.setTextSize(32);
        mResultPaint.setAntiAlias(true);
        mResultPaint.setARGB(0xff, 0x00, 0x00, 0x00);

    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Starts both the drawn path and a recognizer stroke at the touch point. If recoNewStroke
     * returns a negative index, the path is still drawn, but the recognizer gets no points.
     */
    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        mMoved = false;

        final int color = 0xFF0000FF;
        final float width = 3;
        mCurrStroke = WritePadManager.recoNewStroke(width, color);
        if (mCurrStroke >= 0)
            WritePadManager.recoAddPixel(mCurrStroke, x, y);


    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Points closer than TOUCH_TOLERANCE on both axes are dropped: from (10,10), the point
        // (11,11.5) adds nothing, while (12,10) is accepted.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves through the previous point to the midpoint between the old and new points,
            // which smooths the line; the recognizer gets the raw point.
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mMoved = true;
            mX = x;
            mY = y;

            if (mCurrStroke >= 0)
                WritePadManager.recoAddPixel(mCurrStroke, x, y);

        }
    }

    private void touch_up() {
        // manage stroke
        mCurrStroke = -1;
        // manage path
        if (!mMoved)
            mX += 1;
        // On a tap, x was nudged by one pixel just above, so the closing lineTo has nonzero length
        // and leaves a visible dot.
        mMoved = false;
        mPath.lineTo(mX, mY);
        mPathList.add(mPath);
        // A new Path is needed because mPathList now holds the finished one.
        mPath = new Path();

        // notify application about changes
        int strokes = WritePadManager.recoStrokeCount();
        // a single stroke recognized as a gesture is dropped
        if (strokes == 1) {
            // With exactly one stroke, a nonzero result for this mask means the stroke was taken
            // as a gesture. It is removed from the recognizer and the list, and no DataNotifyEvent
            // is posted.
            int result = WritePadManager.recoGesture(8477);
            if (result != 0) {
                WritePadManager.recoDeleteLastStroke();
                mPathList.removeLast();
                return;
            }
        }

        // gestures made after other strokes
        if (strokes > 1) {
            int result =
                    WritePadManager.recoGesture(2068);
            // Results 0 and 4 keep the stroke as ink; any other gesture stroke is removed before
            // it is acted on.
            if (result != 0 &&
                    result != 4) {
                WritePadManager.recoDeleteLastStroke();
                mPathList.removeLast();
                // 16 sends text and clears all ink, and 2048 only clears all ink; both reset
                // lastResult and post nothing.
                if (result == 16) {
                    sendText();
                    cleanView(false);
                    lastResult = null;

                    return;
                } else if (result == 2048) {
                    cleanView(false);
                    lastResult = null;

                    return;
                } else if (result == 4194304) {
                    WritePadManager.recoDeleteLastStroke();
                    mPathList.removeLast();
                    strokes = WritePadManager.recoStrokeCount();
                    EventBus.getDefault().post(new EBEvent.DataNotifyEvent(strokes));
                    return;
                }
            }
        }
        // Reached for ordinary ink; posts the count read after the stroke was added.
        EventBus.getDefault().post(new EBEvent.DataNotifyEvent(strokes));

    }

    private void sendText() {
    }

    /**
     * The caller passes the region with every event; actions other than down, move and up, such as
     * cancel, are ignored.
     */
    public void onTouchEvent(MotionEvent event, RecognizeRegion r) {
        float x = event.getX();
        float y = event.getY();
        recognizeRegion = r;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);

                break;
            case MotionEvent.ACTION_MOVE:
                // historical events
                final int N = event.getHistorySize();
                // Batched historical points are replayed oldest first, before the current point,
                // so fast motion keeps every sample.
                for (int i = 0; i < N; ++i) {
                    float hx = event.getHistoricalX(i);
                    float hy = event.getHistoricalY(i);
                    touch_move(hx, hy);


                }
                // current event
                touch_move(x, y);


                break;
            case MotionEvent.ACTION_UP:
                touch_up();

                break;
        }


    }
}
