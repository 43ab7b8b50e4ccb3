/*
 * One element of a layer whose bounds come from the subclass's left, top, right and bottom. The
 * subclass draws it, and in edit mode it is also framed with a gray border, four corner handles
 * and its operation options. In edit mode a touch goes first to an option that claims the down,
 * then to a grabbed corner handle for resizing, and otherwise to ClickUtil for click and long
 * press and to MoveUtil for dragging; outside edit mode only ClickUtil runs. Handle rectangles are
 * filled only by an edit-mode draw, so handle hits depend on the last frame. MoveUtil accumulates
 * moveDistanceX and moveDistanceY, and ClickUtil reads them to drop a click or long press once the
 * finger has strayed too far.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.dorvivia.drawpanel.common.WeakHandler;
import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * 对应Layer中的一个元素
 */
public abstract class AbsWidget<T extends AbsLayer> {
    /**
     * Owning layer; getDrawPanel dereferences it, so drawing and touch handling need it to be set.
     */
    private T absLayer;

    public T getLayer() {
        return absLayer;
    }

    public void setLayer(T absLayer) {
        this.absLayer = absLayer;
    }

    /**
     * Side of each corner handle square, in layer coordinates; touch tests map the handles through
     * the layer matrix.
     */
    private static final int HOT_POINT_WIDTH = 30;
    private RectF mappedRectF;
    private boolean isEdit;
    private Paint borderPaint;
    /**
     * The border is drawn this far outside the bounds. Example: bounds 100,50 to 200,150 give a
     * border of 95,45 to 205,155 and a top-left handle of 65,15 to 95,45.
     */
    private static final int GAP_SIZE = 5;
    private AbsWidget<T>.ClickUtil clickUtil;
    private AbsWidget<T>.MoveUtil moveUtil;
    final List<OperatorItemOption> options = new ArrayList<>();
    /**
     * Rebuilt on each edit-mode draw in the order top-left, top-right, bottom-right, bottom-left,
     * which is the index order that touchHotPoint switches on.
     */
    private final List<RectF> hotPoints = new ArrayList<>();
    /**
     * Index into hotPoints of the handle being dragged, or -1 when none is.
     */
    private int hotPointIndex = -1;
    private boolean drawHotPoints = true;

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
        invalidate();
    }

    /**
     * 累计距离
     */
    private float moveDistanceX = 0, moveDistanceY = 0;

    /**
     * Last pointer position seen by touchHotPoint. It is updated on every event it receives, the
     * down included, so the first move is measured from the down point.
     */
    private float lastTouchedX, lastTouchedY;

    protected AbsWidget(T layer) {
        this.absLayer = layer;
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(1f);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Both calls run inside this constructor, so a subclass's initPaint runs before that
        // subclass's own field initializers.
        initGuesture();
        initPaint();
    }

    public abstract int right();

    public abstract int left();

    public abstract int top();

    public abstract int bottom();

    public boolean onTouchEvent(MotionEvent event) {
        if (isEdit()) {//编辑模式的情况下
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                currentOperationItem = null;
                hotPointIndex = -1;
                // Iterates over a copy so an option that edits the list while handling the touch
                // cannot break the loop; the first option that claims the down takes the gesture.
                List<OperatorItemOption> cloneList = new ArrayList<>(getOptions());
                for (OperatorItemOption flashOption : cloneList) {
                    if (flashOption.onTouch(event)) {
                        currentOperationItem = flashOption;
                        return true;
                    }
                }
                List<RectF> hotPoints = getHotPoints();
                // There is no break, so where handles overlap the last match in the list wins.
                for (RectF rectF : hotPoints) {
                    RectF mappedRectF = new RectF();
                    getDrawPanel().getLayerMatrix().mapRect(mappedRectF, rectF);
                    if (mappedRectF.contains(event.getX(), event.getY())) {
                        hotPointIndex = hotPoints.indexOf(rectF);
                    }
                }
            }
            // Reset before dispatch, so the up or cancel that ends a handle drag is passed to the
            // click and move helpers instead.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                hotPointIndex = -1;
            }

            if (currentOperationItem != null) {//如果有打开的選項，那么事件由選項來消費
                // The option receives every event of the gesture, and its return value is ignored.
                currentOperationItem.onTouch(event);
                return true;
            } else if (hotPointIndex != -1) {
                return touchHotPoint(event);//当前选中了一个小点
            } else {
                // Both helpers are called before the results are combined, so MoveUtil sees every
                // event. ClickUtil runs first, so it reads the drag distance before MoveUtil
                // zeroes it on up.
                boolean click = clickUtil.handleEvent(event);
                boolean move = moveUtil.handleEvent(event);
                return click || move;
            }
        } else {
            //普通模式的时候，没有选中任何区域，直接返回false
            if (event.getAction() == MotionEvent.ACTION_DOWN && !isTouchInWidget(event)) {
                return false;
            }
            return clickUtil.handleEvent(event);
        }
    }


    private OperatorItemOption currentOperationItem;

    /**
     * Example with 100x50 bounds: dragging the bottom-right handle by xDiff 10 and yDiff 5
     * requests 110x55. Dragging the top-left handle by the same amounts moves left and top by 10
     * and 5 and requests 90x45, keeping the opposite corner fixed. It always returns true, so the
     * handle keeps the gesture.
     */
    private boolean touchHotPoint(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float xDiff = event.getX() - lastTouchedX;
            float yDiff = event.getY() - lastTouchedY;
            float originalWidth = getRectF().width();
            float originalHeight = getRectF().height();
            switch (hotPointIndex) {
                case 0://左上角
                    setLeft((int) (left() + xDiff));
                    setTop((int) (top() + yDiff));
                    setWidth(originalWidth - xDiff);
                    setHeight(originalHeight - yDiff);
                    break;
                case 1://右上角
                    setTop((int) (top() + yDiff));
                    setWidth(originalWidth + xDiff);
                    setHeight(originalHeight - yDiff);
                    break;
                case 2://右下角
                    setWidth(originalWidth + xDiff);
                    setHeight(originalHeight + yDiff);
                    break;
                case 3://左下角
                // Any index other than 0, 1 or 2 is treated as the bottom-left handle.
                default:
                    setLeft((int) (left() + xDiff));
                    setWidth(originalWidth - xDiff);
                    setHeight(originalHeight + yDiff);
                    break;
            }
        }
        lastTouchedX = event.getX();
        lastTouchedY = event.getY();
        invalidate();
        return true;
    }

    protected abstract void initPaint();


    /**
     * Does nothing here, so for a subclass that overrides neither setWidth nor setHeight, handle
     * drags only move left and top.
     */
    protected void setHeight(float height) {

    }

    protected void setWidth(float width) {

    }

    protected abstract void setTop(int top);

    protected abstract void setLeft(int left);

    /**
     * Returns whether the widget drew; draw adds the border, handles and options only when this is
     * true.
     */
    public abstract boolean onDraw(Canvas canvas);

    /**
     * 子类可以重写该方法
     */
    public void resetOptionsState() {

    }

    public boolean draw(Canvas canvas) {
        boolean draw = this.onDraw(canvas);
        if (draw) {
            if (isEdit) {//如果是可编辑模式，那么要做一些处理
                drawBoarderAndHotPoints(canvas);
                resetOptionsState();
                drawOptions(canvas);
            }
        }
        return draw;
    }

    public DrawPanel getDrawPanel() {
        return absLayer.getDrawPanel();
    }

    //画边框和4个角的小正方形
    private void drawBoarderAndHotPoints(Canvas canvas) {
        // Cleared before the early return, so with drawHotPoints off the list stays empty and no
        // handle can be grabbed.
        hotPoints.clear();
        Rect rect = new Rect(left() - GAP_SIZE, top() - GAP_SIZE, right() + GAP_SIZE, bottom() + GAP_SIZE);
        //画边框
        canvas.drawRect(rect, borderPaint);
        if (!isDrawHotPoints()) {
            return;
        }
        //画左上角小正方形
        RectF rectF1 = new RectF(rect.left - HOT_POINT_WIDTH, rect.top - HOT_POINT_WIDTH, rect.left, rect.top);
        hotPoints.add(rectF1);
        canvas.drawRect(rectF1, borderPaint);

        //画右上角的小正方形
        RectF rectF2 = new RectF(rect.right + HOT_POINT_WIDTH, rect.top - HOT_POINT_WIDTH, rect.right, rect.top);
        canvas.drawRect(rectF2, borderPaint);
        hotPoints.add(rectF2);

        //画右下角的小正方形
        RectF rectF4 = new RectF(rect.right, rect.bottom, rect.right + HOT_POINT_WIDTH, rect.bottom + HOT_POINT_WIDTH);
        canvas.drawRect(rectF4, borderPaint);
        hotPoints.add(rectF4);


        //画左下角的小正方形
        RectF rectF3 = new RectF(rect.left - HOT_POINT_WIDTH, rect.bottom, rect.left, rect.bottom + HOT_POINT_WIDTH);
        canvas.drawRect(rectF3, borderPaint);
        hotPoints.add(rectF3);
    }


    /**
     * 绘制Widget的各个option
     */
    public void drawOptions(Canvas canvas) {
        // Copied because getRectF returns one shared instance that is rewritten on each call.
        RectF widgetRectF = new RectF(getRectF());
        List<OperatorItemOption> list = new ArrayList<>(options);
        Rect lastRect = null;
        for (int i = 0; i < list.size(); i++) {
            OperatorItemOption option = list.get(i);

            //先设置好host,即option的宿主
            option.setHost(this);

            // Each option is laid out against the previous option's rectangle, and the first
            // against null, so list order sets their placement.
            lastRect = option.layout(widgetRectF, lastRect);

            option.setLayerMatrix(getDrawPanel().getLayerMatrix());

            option.draw(canvas);
        }
    }

    public void addOperatorItemOption(OperatorItemOption option) {
        options.add(option);
    }

    public List<OperatorItemOption> getOptions() {
        return options;
    }

    protected List<RectF> getHotPoints() {
        return hotPoints;
    }

    /**
     * 获取Widget所在区域
     */
    public RectF getRectF() {
        // Lazily creates one RectF and refreshes it from the bounds on each call; callers that
        // keep it must copy it.
        if (rectF == null) {
            rectF = new RectF();
        }
        rectF.top = top();
        rectF.left = left();
        rectF.right = right();
        rectF.bottom = bottom();
        return rectF;
    }

    private RectF rectF;


    /**
     * Widget是否在屏幕内
     */
    public boolean isInScreen() {
        Matrix matrix = getDrawPanel().getLayerMatrix();
        RectF rectF = new RectF(left(), top(), right(), bottom());
        matrix.mapRect(rectF);
        RectF drawRectF = new RectF(0, 0, getDrawPanel().getWidth(), getDrawPanel().getHeight());
        // RectF.intersects needs an overlap of positive area, so a widget that meets the panel
        // only along an edge counts as off screen.
        return RectF.intersects(rectF, drawRectF);
    }

    /**
     * 点击否在Widget区域内
     */
    protected boolean isTouchOnCurrentWidget(MotionEvent event) {
        RectF rectF = getRectF();
        Matrix layerMatrix = getDrawPanel().getLayerMatrix();
        RectF mappedRectF = new RectF();
        layerMatrix.mapRect(mappedRectF, rectF);
        return mappedRectF.contains(event.getX(), event.getY());
    }

    /**
     * 用户是否点击了处于当前Widget上的一个操作选项
     */
    protected boolean isTouchOnCurrentWidgetsOption(MotionEvent event) {
        // Stops at the first option whose area contains the touch; the result is false when there
        // are no options.
        boolean touched = false;
        List<OperatorItemOption> temporyList = new ArrayList<>(options);
        for (OperatorItemOption option : temporyList) {
            touched = option.isTouchInRect(event);
            if (touched) break;
        }
        return touched;
    }

    protected void handleClick(MotionEvent event) {

    }

    /**
     * Returns the first option with the id in list order, or null when none matches.
     */
    public OperatorItemOption findOptionsById(int id) {
        for (OperatorItemOption option : options) {
            if (option.getId() == id) {
                return option;
            }
        }
        return null;
    }

    boolean isDrawHotPoints() {
        return drawHotPoints;
    }

    void setDrawHotPoints(boolean drawHotPoints) {
        this.drawHotPoints = drawHotPoints;
    }

    public RectF getMappedRectF() {
        return mappedRectF;
    }

    void initGuesture() {
        clickUtil = new ClickUtil();
        moveUtil = new MoveUtil();
    }

    protected void onTouchEnd() {

    }

    protected boolean handleLongClick(MotionEvent event) {
        // Returns whether the long press was consumed; true stops the following up from also
        // producing a click.
        return false;
    }

    public void invalidate() {
        getDrawPanel().invalidate();
    }

    class ClickUtil {

        private static final int LONG_PRESS = 1;
        private static final long PERIOD_TIME = 1000;//距离按下后多少毫秒后就算长按事件
        private static final long DISTANCE_MAX = 15;//按下和抬起之间阀值
        private WeakHandler handler;
        long downTime = 0;//用来记录按下时的时间戳
        boolean isLongPress = false;
        boolean longPressHandled = false;//如果长按事件被消费,那么抬起时不再触发单击
        boolean upOrCanceled = false;//一次点击事件的up或者cancel

        ClickUtil() {
            handler = new WeakHandler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Runs one second after a down unless it was removed first. Example: a drag of
                    // 20 on x gives a max of 20, which is over 15, so the long press is skipped.
                    if (Math.max(Math.abs(moveDistanceX), Math.abs(moveDistanceY)) > DISTANCE_MAX) {
                        return false;
                    } else {
                        // The event is a copy made with MotionEvent.obtain at the down, since the
                        // framework reuses the original event object.
                        MotionEvent event = (MotionEvent) msg.obj;
                        longPressHandled = handleLongClick(event);
                        return true;
                    }
                }
            });
        }

        boolean handleEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!isTouchInWidget(event)) {
                        return false;
                    }
                    downTime = event.getDownTime();
                    isLongPress = false;
                    longPressHandled = false;
                    Message message = new Message();
                    message.what = LONG_PRESS;
                    message.obj = MotionEvent.obtain(event);
                    upOrCanceled = false;
                    // The pending long press is removed on any up and on cancel.
                    handler.sendMessageDelayed(message, PERIOD_TIME);
                    return true;
                case MotionEvent.ACTION_UP:
                    // Removed before the bounds check, so releasing outside the widget still
                    // cancels a pending long press.
                    handler.removeMessages(LONG_PRESS);
                    if (!isTouchInWidget(event)) {
                        return false;
                    }
                    // Uses the same 15 threshold as the long press, so a release after a longer
                    // drag is not a click.
                    if (Math.max(Math.abs(moveDistanceX), Math.abs(moveDistanceY)) > DISTANCE_MAX) {
                        return false;
                    }
                    handler.removeMessages(LONG_PRESS);
                    if (!longPressHandled) {//长按消费了事件，那么单击就不处理了。
                        handleClick(event);
                    }
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                    upOrCanceled = true;
                    handler.removeMessages(LONG_PRESS);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isTouchInWidget(event)) {
                        return false;
                    }
                    break;
            }
            // Only a down inside the widget returns true; up, cancel and move always report false
            // here.
            return false;
        }

    }

    protected boolean isTouchInWidget(MotionEvent event) {
        // Copied so that mapRect, which works in place, does not overwrite the shared rectangle
        // from getRectF.
        RectF rectF = new RectF(getRectF());
        Matrix layerMatrix = getDrawPanel().getLayerMatrix();
        layerMatrix.mapRect(rectF);
        return rectF.contains(event.getX(), event.getY());
    }

    class MoveUtil {
        /**
         * True only between a down inside the widget and the next up or cancel; moves without it
         * are ignored.
         */
        boolean moveHere = false;

        float lastX, lastY;

        boolean handleEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!isTouchInWidget(event)) {
                        return false;
                    }
                    moveHere = true;
                    lastX = event.getX();
                    lastY = event.getY();
                    // The distance starts at zero on each down, so ClickUtil compares only the
                    // current gesture's drag.
                    moveDistanceX = 0;
                    moveDistanceY = 0;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    moveDistanceX = 0;
                    moveDistanceY = 0;
                    if (moveHere) {
                        moveHere = false;
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (moveHere) {
                        // Example: lastX of 100 and a move to 112 shift left by 12 and add 12 to
                        // moveDistanceX; lastX becomes 112 for the next move.
                        float xDiff = event.getX() - lastX;
                        float yDiff = event.getY() - lastY;
                        moveDistanceX += xDiff;
                        moveDistanceY += yDiff;
                        setLeft((int) (left() + xDiff));
                        setTop((int) (top() + yDiff));
                        invalidate();
                        lastX = event.getX();
                        lastY = event.getY();
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }
    }
}
