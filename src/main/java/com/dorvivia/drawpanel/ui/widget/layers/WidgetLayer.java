/*
 * Hosts a list of widgets on one layer, drawing them under the layer matrix and sending each touch
 * gesture to whichever widget claims its down event. Every onDraw rebuilds currentPageWidgets from
 * the widgets whose draw returned true, so only widgets drawn in the last frame are hit-tested.
 * Option prototypes passed to addOptionItem are cloned onto the existing widgets and kept, so
 * addOperationToWidgets can clone them onto widgets added later.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 该图层适用于layer图层上展示多个widget
 */
public abstract class WidgetLayer<T extends AbsWidget> extends AbsLayer<AbsWidget> {
    protected final List<T> widgets = new ArrayList<>();
    /**
     * Widgets that reported being drawn in the last onDraw, in draw order; it is empty until the
     * first draw.
     */
    final List<T> currentPageWidgets = new ArrayList<>();
    /**
     * Option prototypes; widgets only ever receive clones, each with its own host.
     */
    final List<OperatorItemOption> operatorItemOptions = new ArrayList<>();
    /**
     * Widget that consumed the last down event. It receives every later event of that gesture;
     * null means the rest of the gesture is refused.
     */
    private AbsWidget lastTouchedWidget = null;

    protected WidgetLayer(DrawPanelView drawPanelView) {
        super(drawPanelView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchedWidget = null;
            // Iterates over a copy so a widget that changes the list while handling the event
            // cannot break the loop; the first widget in list order that returns true wins.
            List<T> list = new ArrayList<>(currentPageWidgets);
            for (AbsWidget widget : list) {
                if (widget != null && widget.onTouchEvent(event)) {
                    lastTouchedWidget = widget;
                    return true;
                }
            }
        } else if (lastTouchedWidget != null) {
            return lastTouchedWidget.onTouchEvent(event);
        }
        return false;
    }

    /**
     * 绘制图层
     */
    public void draw(Canvas canvas, Matrix layerMatrix) {
        if (!isEnabled()) {
            return;
        }
        canvas.save();
        // setMatrix replaces the canvas matrix rather than concatenating onto it, and save/restore
        // keeps it from carrying into later drawing.
        canvas.setMatrix(layerMatrix);
        onDraw(canvas);
        canvas.restore();
    }


    /**
     * 当手抬起时调用
     */
    @Override
    public void onTouchEnd() {
        for (T widget : widgets) {
            widget.onTouchEnd();
        }
    }


    /**
     * 清空该图层界面
     */
    @Override
    void clear() {
        // Option prototypes survive this; only release drops them.
        widgets.clear();
        currentPageWidgets.clear();
    }

    @Override
    public void onDraw(Canvas canvas) {
        currentPageWidgets.clear();
        List<T> listClone = new ArrayList<>(widgets);
        for (T widget : listClone) {
            if (widget.draw(canvas)) {
                currentPageWidgets.add(widget);
            }
        }
    }

    @Override
    public void release() {
        for (T widget : widgets) {
            if (widget != null) {
                widget.release();
            }
        }
        widgets.clear();
        currentPageWidgets.clear();
        operatorItemOptions.clear();
    }

    public void setEditMode(AbsWidget widget, boolean editMode) {
        if (widget == null) {
            for (T absWidget : widgets) {
                absWidget.setEdit(editMode);
            }
        } else {
            widget.setEdit(editMode);
        }
        drawPanelView.invalidateNew();
    }

    public void addOptionItem(OperatorItemOption option) {
        List<T> list = new ArrayList<T>(widgets);
        for (T absWidget : list) {
            try {
                // If cloning fails, the error is printed and only that widget misses the option;
                // the prototype is still stored.
                OperatorItemOption itemOption = (OperatorItemOption) option.clone();
                itemOption.setHost(absWidget);
                absWidget.addOperatorItemOption(itemOption);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        operatorItemOptions.add(option);
    }

    public void addOperationToWidgets(T widget) {
        // The try encloses the loop, so one failed clone skips the remaining options for this
        // widget.
        try {
            List<OperatorItemOption> operatorItemOptions1 = new ArrayList<>(operatorItemOptions);
            for (OperatorItemOption operatorItemOption : operatorItemOptions1) {
                OperatorItemOption itemOption = (OperatorItemOption) operatorItemOption.clone();
                itemOption.setHost(widget);
                widget.addOperatorItemOption(itemOption);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }
}
