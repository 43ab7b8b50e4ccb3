/*
 * Draws and sizes one recognition region on a page, storing all geometry in its RecognizeRegion
 * model so that moves and resizes change the model directly. layout() maps the region through the
 * layer matrix and stores in isInScreen whether it meets the view bounds; onDraw returns early
 * when isInScreen() is false. A frame draws the right or wrong mark first. When the layer's net is
 * on, it then draws the border, a cross for regions excluded from recognition and a 20-unit grid.
 * The expected or written answer comes last. Clicks and long presses are passed to the layer's
 * listener.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.j256.ormlite.table.DatabaseTable;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

@DatabaseTable
public class RecognizeWidget extends AbsWidget<RecognizeLayer> {

    private RecognizeRegion recognizeRegion;
    private Paint mPaint;
    private Paint answerPaint;
    private Paint wrongPaint;
    private Paint rightPaint;

    private Paint insetRectsPaint;
    /**
     * Resizes never make a region smaller than 60 by 60 layer units.
     */
    private static final int REGION_MIN_WIDTH = 60;
    private static final int REGION_MIN_HEIGHT = 60;
    /**
     * Spacing of the grid lines drawn inside the region, in layer units.
     */
    private static final int LINE_DIVIDE_HEIGHT = 20;
    private TextPaint optionsTextPaint;
    private static final float TEXT_SIZE = 20.0f;
    /**
     * Set by layout(); true when the region, mapped to view pixels, overlaps the view.
     */
    boolean isInScreen;

    @Override
    public boolean onDraw(Canvas canvas) {
        if (getDrawPanelView() == null) return false;
        if (!isInScreen()) return false;

        // Drawn before the grid and border so that those lines sit on top of the mark.
        drawRightOrWrong(canvas);
        RectF rectF = getRectF();
        if (getLayer().isShowNet()) {
            canvas.drawRect(rectF, mPaint);
            // A region excluded from recognition is crossed out corner to corner.
            if (!recognizeRegion.needRecognize) {
                canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.bottom, mPaint);
                canvas.drawLine(rectF.left, rectF.bottom, rectF.right, rectF.top, mPaint);
            }
            drawLittleRects(canvas, rectF);
        }
        drawUserAnswer(canvas, rectF);
        return true;

    }

    public void layout() {
        DrawPanelView drawPanelView = getDrawPanelView();
        Matrix matrix = drawPanelView.getLayerMatrix();
        // Bounds of the view in its own pixels. getRectF is in layer coordinates, so it is mapped
        // through the layer matrix before the overlap test.
        RectF rectF = new RectF(0, 0, drawPanelView.getMeasuredWidth(), drawPanelView.getMeasuredHeight());
        RectF dstRect = new RectF();
        matrix.mapRect(dstRect, getRectF());
        isInScreen = RectF.intersects(dstRect, rectF);
    }

    @Override
    public void resetOptionsState() {
        // Brings checkable options back in line with needRecognize, the same rule used when the
        // options were first cloned.
        for (int i = 0; i < getOptions().size(); i++) {
            OperatorItemOption operatorItemOption = (OperatorItemOption) getOptions().get(i);
            if (operatorItemOption instanceof CheckedOperatorItemOption) {
                CheckedOperatorItemOption itemOption = (CheckedOperatorItemOption) operatorItemOption;
                itemOption.setChecked(recognizeRegion.needRecognize);
            }
        }
    }

    private void drawRightOrWrong(Canvas canvas) {
        RectF rectF = getRectF();
        // Marks are shown only under all of these conditions: the region is submitted and takes
        // part in recognition, the user answer is not blank, the widget is not in edit mode, the
        // layer shows results and the expected answer is not being forced on screen.
        if (recognizeRegion.forceShowAnswer
                || !getLayer().isShowResult()
                || !recognizeRegion.needRecognize
                || !recognizeRegion.isSubmit()
                || isEdit()
                || TextUtils.isEmpty(recognizeRegion.userAnswer.trim())) {
            return;
        }
        // Correctness is an exact, case-sensitive string match. Trimming only decides whether
        // anything is drawn, not how the answers compare.
        boolean isRight = recognizeRegion.userAnswer.equals(recognizeRegion.answer);
        if (isRight) {
            // The triangle is equilateral with side 20. Its height is sqrt(20^2 - 10^2), about
            // 17.32, so the apex sits 10 in from the right edge on the top line, and the base runs
            // from right - 20 to right at top + 17.32.
            double pow = Math.pow(20, 2);
            double pow1 = Math.pow(10, 2);
            double v = Math.sqrt(pow - pow1);
            PointF topV = new PointF(rectF.right - 10, rectF.top);
            PointF tl = new PointF(rectF.right - 20, (float) (rectF.top + v));
            PointF tr = new PointF(rectF.right, (float) (rectF.top + v));
            if (rightPaint == null) {
                rightPaint = new Paint();
                rightPaint.setStyle(Paint.Style.FILL);
                rightPaint.setColor(Color.GREEN);
            }
            Path path = new Path();
            path.moveTo(topV.x, topV.y);
            path.lineTo(tl.x, tl.y);
            path.lineTo(tr.x, tr.y);
            path.close();
            canvas.drawPath(path, rightPaint);
        } else {
            if (wrongPaint == null) {
                wrongPaint = new Paint();
                wrongPaint.setStyle(Paint.Style.STROKE);
                wrongPaint.setColor(Color.RED);
                wrongPaint.setStrokeWidth(3);
            }
            // A wrong answer gets a red stroke rising from left to right. In a region 100 tall
            // starting at 0, it runs from (left, 66.7) to (right, 33.3).
            Path path = new Path();
            path.moveTo(rectF.left, rectF.top + rectF.height() / 3 * 2);
            path.lineTo(rectF.right, rectF.top + rectF.height() / 3);
            canvas.drawPath(path, wrongPaint);
        }
    }

    private void drawUserAnswer(Canvas canvas, RectF rectF) {
        // Only one text is drawn. If the answer is forced, the expected answer is drawn in red.
        // Otherwise the user's answer is drawn in black, but only when userAnswerSource is 1 and
        // the region is not being edited.
        String answer = recognizeRegion.answer;
        if (recognizeRegion.forceShowAnswer && !TextUtils.isEmpty(answer)) {
            Rect rect = new Rect();
            answerPaint.getTextBounds(answer, 0, answer.length(), rect);
            // Centers the text: x starts half the text width left of the middle, and the baseline
            // sits half the bounds height below it. For a region at 0 of size 100 and text bounds
            // of 40 by 30, x is 30 and the baseline is 65.
            int x_left = (int) (rectF.left + rectF.width() / 2 - rect.width() / 2);
            int y_bottom = (int) (rectF.top + rectF.height() / 2 + rect.height() / 2);
            // answerPaint is shared by both branches, so its color is set on every draw.
            answerPaint.setColor(Color.RED);
            canvas.drawText(answer, x_left, y_bottom, answerPaint);
        } else {
            String userAnswer = recognizeRegion.userAnswer;
            if (!TextUtils.isEmpty(userAnswer) && recognizeRegion.userAnswerSource == 1 &&
                    !isEdit()) {
                Rect rect = new Rect();
                answerPaint.setColor(Color.BLACK);
                answerPaint.getTextBounds(userAnswer, 0, userAnswer.length(), rect);
                int x_left = (int) (rectF.left + rectF.width() / 2 - rect.width() / 2);
                int y_bottom = (int) (rectF.top + rectF.height() / 2 + rect.height() / 2);
                canvas.drawText(userAnswer, x_left, y_bottom, answerPaint);
            }
        }
    }

    private void drawLittleRects(Canvas canvas, RectF rectF) {
        // Lines start one step in and stop before the far edge; a 100-unit side gets lines at 20,
        // 40, 60 and 80, but none at 100.
        float divideBottom = rectF.top + LINE_DIVIDE_HEIGHT;
        while (divideBottom < rectF.bottom) {
            canvas.drawLine(rectF.left, divideBottom, rectF.right, divideBottom, insetRectsPaint);
            divideBottom += LINE_DIVIDE_HEIGHT;
        }
        float divideRight = rectF.left + LINE_DIVIDE_HEIGHT;
        while (divideRight < rectF.right) {
            canvas.drawLine(divideRight, rectF.top, divideRight, rectF.bottom, insetRectsPaint);
            divideRight += LINE_DIVIDE_HEIGHT;
        }
    }

    public RecognizeWidget(RecognizeLayer currentLayer, RecognizeRegion recoRegion) {
        super(currentLayer);
        this.recognizeRegion = recoRegion;
    }

    @Override
    protected void initPaint() {
        // The null check on mPaint guards creation of all these paints, so they are built once.
        // rightPaint and wrongPaint are made lazily where they are used instead.
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.parseColor("#30000000"));
            answerPaint = new TextPaint();
            answerPaint.setColor(Color.BLACK);
            answerPaint.setTextSize(60);

            insetRectsPaint = new Paint();
            insetRectsPaint.setStyle(Paint.Style.STROKE);
            insetRectsPaint.setColor(Color.parseColor("#30000000"));
            insetRectsPaint.setAntiAlias(true);

            optionsTextPaint = new TextPaint();
            optionsTextPaint.setAntiAlias(true);
            optionsTextPaint.setTextSize(TEXT_SIZE);
            optionsTextPaint.setColor(Color.WHITE);
        }
    }

    @Override
    protected void layout(float left, float top, float right, float down) {
        // left and top are truncated first, so width and height are measured from the stored
        // integers. For example, layout(10.7, 10, 40, 200) stores left 10, width max(30, 60) = 60
        // and height 190.
        recognizeRegion.left = (int) left;
        recognizeRegion.top = (int) top;

        recognizeRegion.width = (int) Math.max((right - recognizeRegion.left), REGION_MIN_WIDTH);
        recognizeRegion.height = (int) Math.max((down - recognizeRegion.top), REGION_MIN_HEIGHT);
    }

    @Override
    protected void setHeight(float height) {
        recognizeRegion.height = (int) Math.max(height, REGION_MIN_HEIGHT);
    }

    @Override
    protected void setWidth(float width) {
        recognizeRegion.width = (int) Math.max(width, REGION_MIN_WIDTH);
    }

    @Override
    protected void setTop(int top) {
        recognizeRegion.top = top;
    }

    @Override
    protected void setLeft(int left) {
        recognizeRegion.left = left;
    }

    @Override
    public int left() {
        return recognizeRegion.left;
    }

    @Override
    public int top() {
        return recognizeRegion.top;
    }

    /**
     * right and bottom are derived from the model's size, so they follow any setWidth or setHeight
     * clamp.
     */
    @Override
    public int right() {
        return recognizeRegion.left + recognizeRegion.width;
    }

    @Override
    public int bottom() {
        return recognizeRegion.top + recognizeRegion.height;
    }

    public RecognizeRegion getRecognizeRegion() {
        return recognizeRegion;
    }

    /**
     * Swaps the model this widget edits and draws, then requests a redraw.
     */
    public void setRecognizeRegion(RecognizeRegion recognizeRegion) {
        this.recognizeRegion = recognizeRegion;
        invalidateNew();
    }

    /**
     * While the panel takes writing, a region that is not being edited lets the touch through, so
     * ink written in it reaches the pen layers and the recognizer (see
     * DrawPanelView.isWritingEnabled); taps and long presses reach it when writing is off.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEdit() && getDrawPanelView().isWritingEnabled()) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void handleClick(MotionEvent e) {
        RecognizeLayer.OnRegionClickListener onRegionClickListener
                = getLayer().getOnRegionClickListener();
        if (onRegionClickListener != null) {
            onRegionClickListener.onRegionClick(getDrawPanelView(), this);
        }
    }

    @Override
    protected boolean handleLongClick(MotionEvent e) {
        RecognizeLayer.OnRegionClickListener onRegionClickListener
                = getLayer().getOnRegionClickListener();
        if (onRegionClickListener != null) {
            onRegionClickListener.onRegionLongClick(getDrawPanelView(), this);
        }
        // Returns true only when a listener took the long press.
        return onRegionClickListener != null;
    }

}
