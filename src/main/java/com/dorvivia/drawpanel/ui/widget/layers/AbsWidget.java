package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import com.dorvivia.drawpanel.common.WeakHandler;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 对应Layer中的一个元素. Bounds are in content (layer) coordinates; touches arrive in view
 * coordinates and are compared through the panel's layer matrix.
 */
public abstract class AbsWidget<T extends AbsLayer> {
    /**
     * Side length of each corner resize handle, in layer coordinates.
     */
    private static final int HOT_POINT_WIDTH = 30;
    /**
     * The border is drawn this far outside the widget bounds on every side.
     */
    private static final int GAP_SIZE = 5;
    private static final int LONG_PRESS = 1;
    private static final long LONG_PRESS_TIME = 1000;//距离按下后多少毫秒后就算长按事件
    /**
     * A gesture that travels further than this (view px, larger axis) is neither a click nor a
     * long press.
     */
    private static final float CLICK_DISTANCE_MAX = 15;

    private final T absLayer;
    final List<OperatorItemOption> options = new ArrayList<>();
    private boolean isEdit;
    private boolean drawHotPoints = true;
    private boolean paintInited;
    private Paint borderPaint;
    private RectF rectF;
    /**
     * Rebuilt on every edit-mode draw, so touches are tested against the last drawn handles.
     */
    private List<RectF> hotPoints = new ArrayList<>();
    private WeakHandler longPressHandler;

    /**
     * State of the gesture in progress. -1 means no corner handle is being dragged; 0 to 3 are
     * top-left, top-right, bottom-right, bottom-left.
     */
    private int hotPointIndex = -1;
    private OperatorItemOption currentOperationItem;
    private boolean longPressHandled;
    private float downX, downY, lastX, lastY;
    private RectF downRect;

    /**
     * initPaint is not called here: subclasses fill their fields after this constructor, so it
     * runs before the first draw instead.
     */
    protected AbsWidget(T layer) {
        this.absLayer = layer;
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(1f);
        borderPaint.setStyle(Paint.Style.STROKE);
        initGuesture();
    }

    public T getLayer() {
        return absLayer;
    }

    public DrawPanelView getDrawPanelView() {
        return absLayer == null ? null : absLayer.getDrawPanelView();
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
        invalidateNew();
    }

    public abstract int right();

    public abstract int left();

    public abstract int top();

    public abstract int bottom();

    protected abstract void initPaint();

    protected abstract void setTop(int top);

    protected abstract void setLeft(int left);

    /**
     * setHeight and setWidth do nothing by default, so only subclasses that override them can be
     * resized.
     */
    protected void setHeight(float height) {

    }

    protected void setWidth(float width) {

    }

    /**
     * Moves and resizes the widget to the given content rect; moving and corner dragging both go
     * through here. Subclasses that keep their bounds elsewhere override it.
     */
    protected void layout(float left, float top, float right, float bottom) {
        setLeft((int) left);
        setTop((int) top);
        setWidth(right - left);
        setHeight(bottom - top);
    }

    public abstract boolean onDraw(Canvas canvas);

    /**
     * 子类可以重写该方法
     */
    public void resetOptionsState() {

    }

    /**
     * The result tells the layer whether this widget is a touch candidate. The border, handles and
     * options are drawn only in edit mode and only when onDraw returned true.
     */
    public boolean draw(Canvas canvas) {
        if (!paintInited) {
            initPaint();
            paintInited = true;
        }
        boolean draw = this.onDraw(canvas);
        if (draw && isEdit) {//如果是可编辑模式，那么要做一些处理
            drawBoarderAndHotPoints(canvas);
            resetOptionsState();
            drawOptions(canvas);
        }
        return draw;
    }

    //画边框和4个角的小正方形
    private void drawBoarderAndHotPoints(Canvas canvas) {
        List<RectF> points = new ArrayList<>();
        Rect rect = new Rect(left() - GAP_SIZE, top() - GAP_SIZE, right() + GAP_SIZE, bottom() + GAP_SIZE);
        canvas.drawRect(rect, borderPaint);
        if (drawHotPoints) {
            points.add(new RectF(rect.left - HOT_POINT_WIDTH, rect.top - HOT_POINT_WIDTH, rect.left, rect.top));
            points.add(new RectF(rect.right, rect.top - HOT_POINT_WIDTH, rect.right + HOT_POINT_WIDTH, rect.top));
            points.add(new RectF(rect.right, rect.bottom, rect.right + HOT_POINT_WIDTH, rect.bottom + HOT_POINT_WIDTH));
            points.add(new RectF(rect.left - HOT_POINT_WIDTH, rect.bottom, rect.left, rect.bottom + HOT_POINT_WIDTH));
            for (RectF point : points) {
                canvas.drawRect(point, borderPaint);
            }
        }
        hotPoints = points;
    }

    /**
     * 绘制Widget的各个option. Each option is laid out after the previous one, so list order is
     * layout order.
     */
    private void drawOptions(Canvas canvas) {
        RectF widgetRectF = new RectF(getRectF());
        Rect lastRect = null;
        for (OperatorItemOption option : new ArrayList<>(options)) {
            option.setHost(this);
            lastRect = option.layout(widgetRectF, lastRect);
            option.setLayerMatrix(getDrawPanelView().getLayerMatrix());
            option.draw(canvas);
        }
    }

    public void addOperatorItemOption(OperatorItemOption option) {
        options.add(option);
    }

    public List<OperatorItemOption> getOptions() {
        return options;
    }

    public OperatorItemOption findOptionsById(int id) {
        for (OperatorItemOption option : options) {
            if (option.getId() == id) {
                return option;
            }
        }
        return null;
    }

    /**
     * 获取Widget所在区域. The same cached instance is refreshed and returned on every call; copy it
     * before changing or mapping it.
     */
    public RectF getRectF() {
        if (rectF == null) {
            rectF = new RectF();
        }
        rectF.set(left(), top(), right(), bottom());
        return rectF;
    }

    /**
     * Widget是否在屏幕内: the bounds mapped to the view overlap the view area. The area is the laid
     * out size: the render thread asks this while a layout pass on the UI thread may have measured
     * the view at 0 for a moment.
     */
    public boolean isInScreen() {
        DrawPanelView view = getDrawPanelView();
        RectF mapped = new RectF(left(), top(), right(), bottom());
        view.getLayerMatrix().mapRect(mapped);
        return RectF.intersects(mapped, new RectF(0, 0, view.getWidth(), view.getHeight()));
    }

    void setDrawHotPoints(boolean drawHotPoints) {
        this.drawHotPoints = drawHotPoints;
    }

    /**
     * Creates the long-press timer. It runs on the main looper, where touches are delivered.
     */
    void initGuesture() {
        longPressHandler = new WeakHandler(Looper.getMainLooper(), msg -> {
            if (!isMoved()) {
                longPressHandled = handleLongClick((MotionEvent) msg.obj);
            }
            return true;
        });
    }

    protected void handleClick(MotionEvent event) {

    }

    protected boolean handleLongClick(MotionEvent event) {
        return false;
    }

    protected void onTouchEnd() {

    }

    public void release() {
        longPressHandler.removeCallbacksAndMessages(null);
    }

    public void invalidateNew() {
        DrawPanelView view = getDrawPanelView();
        if (view != null) {
            view.invalidateNew();
        }
    }

    /**
     * A down is taken when it hits an option (edit mode), a corner handle (edit mode) or the
     * widget itself. The rest of the gesture then goes to that option, resizes through the handle,
     * or moves the widget (edit mode only). An up that has not travelled is a click unless a long
     * press (held 1 s) was handled.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            currentOperationItem = null;
            hotPointIndex = -1;
            if (isEdit) {
                for (OperatorItemOption option : new ArrayList<>(options)) {
                    if (option.onTouch(event)) {
                        currentOperationItem = option;
                        return true;
                    }
                }
                List<RectF> points = hotPoints;
                for (int i = 0; i < points.size(); i++) {
                    RectF mapped = new RectF();
                    getDrawPanelView().getLayerMatrix().mapRect(mapped, points.get(i));
                    if (mapped.contains(event.getX(), event.getY())) {
                        hotPointIndex = i;
                    }
                }
            }
            if (hotPointIndex == -1 && !isTouchInWidget(event)) {
                return false;
            }
            downX = lastX = event.getX();
            downY = lastY = event.getY();
            downRect = new RectF(left(), top(), right(), bottom());
            longPressHandled = false;
            if (hotPointIndex == -1) {
                Message message = Message.obtain();
                message.what = LONG_PRESS;
                // The framework recycles the event after dispatch, so the timer keeps a copy.
                message.obj = MotionEvent.obtain(event);
                longPressHandler.sendMessageDelayed(message, LONG_PRESS_TIME);
            }
            return true;
        }
        lastX = event.getX();
        lastY = event.getY();
        if (currentOperationItem != null) {//如果有打开的選項，那么事件由選項來消費
            currentOperationItem.onTouch(event);
            return true;
        }
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (end) {
            longPressHandler.removeMessages(LONG_PRESS);
        }
        if (downRect == null) {
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE && (isEdit || hotPointIndex != -1)) {
            moveOrResize();
        } else if (action == MotionEvent.ACTION_UP && hotPointIndex == -1 && !isMoved()
                && !longPressHandled && isTouchInWidget(event)) {
            handleClick(event);
        }
        if (end) {
            hotPointIndex = -1;
            downRect = null;
        }
        return true;
    }

    /**
     * The finger's travel since the down, converted to content units, is applied to the rect the
     * widget had at the down, so no fraction is lost between events.
     */
    private void moveOrResize() {
        float[] values = new float[9];
        getDrawPanelView().getLayerMatrix().getValues(values);
        float scale = values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X];
        float dx = (lastX - downX) / scale;
        float dy = (lastY - downY) / scale;
        RectF r = downRect;
        switch (hotPointIndex) {
            case 0://左上角
                layout(r.left + dx, r.top + dy, r.right, r.bottom);
                break;
            case 1://右上角
                layout(r.left, r.top + dy, r.right + dx, r.bottom);
                break;
            case 2://右下角
                layout(r.left, r.top, r.right + dx, r.bottom + dy);
                break;
            case 3://左下角
                layout(r.left + dx, r.top, r.right, r.bottom + dy);
                break;
            default:
                layout(r.left + dx, r.top + dy, r.right + dx, r.bottom + dy);
                break;
        }
        invalidateNew();
    }

    private boolean isMoved() {
        return Math.max(Math.abs(lastX - downX), Math.abs(lastY - downY)) > CLICK_DISTANCE_MAX;
    }

    private boolean isTouchInWidget(MotionEvent event) {
        RectF mapped = new RectF(getRectF());
        getDrawPanelView().getLayerMatrix().mapRect(mapped);
        return mapped.contains(event.getX(), event.getY());
    }
}
