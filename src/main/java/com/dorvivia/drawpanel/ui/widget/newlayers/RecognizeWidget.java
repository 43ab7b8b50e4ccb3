/*
 * Draws one rectangular recognition region backed by a RecognizeRegion model and writes every move
 * and resize straight back into that model, so left(), top(), right() and bottom() always read
 * current model values. onDraw paints in a fixed order. First comes the right/wrong mark. When the
 * layer shows its net, it then adds the outline, a cross for regions excluded from recognition,
 * and a grid. The answer text goes last. The text and net paints come from initPaint, and onDraw
 * uses them without null checks, so initPaint must run before the first draw. Taps and long
 * presses are handed to the layer's region click listener.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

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
import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;

@DatabaseTable
public class RecognizeWidget extends AbsWidget<RecognizeLayer> {
    /**
     * Lower bounds applied in setWidth and setHeight: a resize to 40 is stored as 60.
     */
    private static final int REGION_MIN_WIDTH = 60;
    private static final int REGION_MIN_HEIGHT = 60;
    /**
     * Option labels use this size directly, while answer text uses three times it (60).
     */
    private static final float TEXT_SIZE = 20;
    /**
     * Spacing for both the horizontal and the vertical grid lines, despite the name.
     */
    private static final int LINE_DIVIDE_HEIGHT = 20;

    private RecognizeRegion recognizeRegion;
    /**
     * Written by layout(); stays at its last value until layout() runs again.
     */
    boolean isInScreen;
    private Paint mPaint;
    private Paint wrongPaint;
    private Paint rightPaint;
    private Paint answerPaint;
    private Paint insetRectsPaint;
    private TextPaint optionsTextPaint;

    public RecognizeWidget(RecognizeLayer recognizeLayer, RecognizeRegion recognizeRegion) {
        super(recognizeLayer);
        this.recognizeRegion = recognizeRegion;
    }

    @Override
    public boolean onDraw(Canvas canvas) {
        // Drawn first so the outline, grid and answer text end up on top of the mark.
        drawRightOrWrong(canvas);

        // 背景
        RectF rect = getRectF();

        if (getLayer().isShowNet()) {
            canvas.drawRect(rect, mPaint);
            // A region that does not need recognition gets both diagonals, crossing it out.
            if (!recognizeRegion.needRecognize) {
                canvas.drawLine(rect.left, rect.top, rect.right, rect.bottom, mPaint);
                canvas.drawLine(rect.left, rect.bottom, rect.right, rect.top, mPaint);
            }

            drawLittleRects(canvas, rect);
        }

        drawUserAnswer(canvas, rect);
        return true;
    }

    /**
     * 重新计算可见性
     */
    public void layout() {
        // Maps the widget's layer-space rect through the layer matrix into panel pixels and tests
        // it against the panel bounds. RectF.intersects uses strict comparisons, so a rect that
        // only touches the panel edge counts as off-screen.
        DrawPanel drawPanel = getDrawPanel();
        Matrix matrix = drawPanel.getLayerMatrix();
        RectF visitableRectF = new RectF(0, 0, drawPanel.getWidth(), drawPanel.getHeight());
        RectF widgetVisitableRect = new RectF();
        matrix.mapRect(widgetVisitableRect, getRectF());
        isInScreen = RectF.intersects(widgetVisitableRect, visitableRectF);
    }

    @Override
    public void resetOptionsState() {
        // Every checked-style option mirrors needRecognize; other option types are left untouched.
        for (int i = 0; i < getOptions().size(); i++) {
            OperatorItemOption option = getOptions().get(i);
            if (option instanceof CheckedOperatorItemOption) {
                ((CheckedOperatorItemOption)option).setChecked(recognizeRegion.needRecognize);
            }
        }
    }

    private void drawRightOrWrong(Canvas canvas) {
        RectF rectF = getRectF();
        // A forced answer is drawn by drawUserAnswer instead, so no mark is shown alongside it.
        if (recognizeRegion.forceShowAnswer) {
            return;
        }
        boolean showResult = getLayer().isShowResult();
        if (!showResult || !recognizeRegion.needRecognize || !recognizeRegion.isSubmit() || isEdit())
            return;

        // Comparison is exact and case-sensitive; an empty or null user answer always counts as
        // wrong.
        boolean isAnswerEquals = !TextUtils.isEmpty(recognizeRegion.userAnswer) && recognizeRegion.userAnswer.equals(recognizeRegion.answer);

        if (isAnswerEquals) {
            // v = sqrt(400 - 100) ≈ 17.32, the height of an equilateral triangle with side 20.
            // That gives a green triangle with its apex at (right - 10, top) and its base from
            // right - 20 to right, in the top-right corner.
            double v = Math.sqrt(Math.pow(20, 2) - Math.pow(10, 2));
            PointF p1 = new PointF(rectF.right - 10, rectF.top);
            PointF p2 = new PointF(rectF.right - 20, (float) (rectF.top + v));
            PointF p3 = new PointF(rectF.right, (float) (rectF.top + v));

            if (rightPaint == null) {
                rightPaint = new Paint();
                rightPaint.setStyle(Paint.Style.FILL);
                rightPaint.setColor(Color.GREEN);
            }
            Path path = new Path();
            path.moveTo(p1.x, p1.y);
            path.lineTo(p2.x, p2.y);
            path.lineTo(p3.x, p3.y);
            path.close();
            canvas.drawPath(path, rightPaint);
        } else {
            if (wrongPaint == null) {
                wrongPaint = new Paint();
                wrongPaint.setStyle(Paint.Style.STROKE);
                wrongPaint.setColor(Color.RED);
                wrongPaint.setStrokeWidth(3);
            }
            Path path = new Path();
            // Wrong answers get a red slash rising left to right: with top 0 and height 90 it runs
            // from (left, 60) to (right, 30).
            path.moveTo(rectF.left, rectF.top + rectF.height() / 3 * 2);
            path.lineTo(rectF.right, rectF.top + rectF.height() / 3);
            canvas.drawPath(path, wrongPaint);
        }
    }

    private void drawUserAnswer(Canvas canvas, RectF rect) {
        String answer = recognizeRegion.answer;
        // The forced correct answer is shown in red. Otherwise the user's answer appears in black,
        // only when its source is 1 and the widget is not being edited.
        if (recognizeRegion.forceShowAnswer && !TextUtils.isEmpty(answer)) {
            Rect textBounds = new Rect();
            answerPaint.getTextBounds(answer, 0, answer.length(), textBounds);
            // 让文本居中
            int x = (int) (rect.left + rect.width() / 2 - textBounds.width() / 2);
            int y = (int) (rect.top + rect.height() / 2 + textBounds.height() / 2);
            // Colour is set on every call because the same answerPaint serves both branches.
            answerPaint.setColor(Color.RED);
            canvas.drawText(answer, x, y, answerPaint);
        } else {
            String userAnswer = recognizeRegion.userAnswer;
            if (!TextUtils.isEmpty(userAnswer)
                    && recognizeRegion.userAnswerSource == 1
                    && !isEdit()) {
                Rect textBounds = new Rect();
                answerPaint.setColor(Color.BLACK);
                answerPaint.getTextBounds(userAnswer, 0, userAnswer.length(), textBounds);
                // 让文本居中
                int x = (int) (rect.left + rect.width() / 2 - textBounds.width() / 2);
                int y = (int) (rect.top + rect.height() / 2 + textBounds.height() / 2);
                canvas.drawText(userAnswer, x, y, answerPaint);
            }
        }
    }

    private void drawLittleRects(Canvas canvas, RectF rect) {
        // 绘制横线
        for (float h = rect.top + LINE_DIVIDE_HEIGHT; h < rect.bottom; h += LINE_DIVIDE_HEIGHT) {
            canvas.drawLine(rect.left, h, rect.right, h, insetRectsPaint);
        }
        // 绘制竖线
        for (float w = rect.left + LINE_DIVIDE_HEIGHT; w < rect.right; w += LINE_DIVIDE_HEIGHT) {
            canvas.drawLine(w, rect.top, w, rect.bottom, insetRectsPaint);
        }
    }

    @Override protected void initPaint() {
        // All four paints are created together on the first call; rightPaint and wrongPaint are
        // created lazily in drawRightOrWrong instead.
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.parseColor("#12000000"));

            answerPaint = new TextPaint();
            answerPaint.setColor(Color.BLACK);
            answerPaint.setTextSize(3 * TEXT_SIZE);

            insetRectsPaint = new Paint();
            insetRectsPaint.setStyle(Paint.Style.STROKE);
            insetRectsPaint.setColor(Color.parseColor("#15000000"));
            insetRectsPaint.setAntiAlias(true);

            optionsTextPaint = new TextPaint();
            optionsTextPaint.setAntiAlias(true);
            optionsTextPaint.setTextSize(TEXT_SIZE);
            optionsTextPaint.setColor(Color.WHITE);
        }
    }

    @Override protected void setHeight(float heightAfterScale) {
        float v = Math.max(heightAfterScale, REGION_MIN_HEIGHT);
        // Clamped, then truncated toward zero: 75.8 is stored as 75.
        recognizeRegion.height = (int) v;
    }

    @Override protected void setWidth(float widthAfterScale) {
        float v = Math.max(widthAfterScale, REGION_MIN_WIDTH);
        recognizeRegion.width = (int) v;
    }

    @Override protected void setTop(int top) {
        recognizeRegion.top = top;
    }

    @Override protected void setLeft(int left) {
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

    @Override
    public int right() {
        // Right and bottom are derived from the origin plus size, so moving via setLeft or setTop
        // keeps the size.
        return recognizeRegion.left + recognizeRegion.width;
    }

    @Override
    public int bottom() {
        return recognizeRegion.top + recognizeRegion.height;
    }

    public RecognizeRegion getRecognizeRegion() {
        return recognizeRegion;
    }

    public void setRecognizeRegion(RecognizeRegion recognizeRegion) {
        // Swaps the backing model and redraws; the geometry accessors follow the new model
        // immediately.
        this.recognizeRegion = recognizeRegion;
        invalidate();
    }

    @Override protected void handleClick(MotionEvent e) {
        RecognizeLayer.OnRegionClickListener onRegionClickListener = getLayer().getOnRegionClickListener();
        // Without a listener on the layer, taps are ignored.
        if (onRegionClickListener != null) {
            onRegionClickListener.onRegionClick(getDrawPanel(), this);
        }
    }

    @Override protected boolean handleLongClick(MotionEvent e) {
        RecognizeLayer.OnRegionClickListener onRegionClickListener = getLayer().getOnRegionClickListener();
        if (onRegionClickListener != null) {
            onRegionClickListener.onRegionLongClick(getDrawPanel(), this);
        }
        // The long press counts as handled only when a listener exists to receive it.
        return onRegionClickListener != null;
    }
}
