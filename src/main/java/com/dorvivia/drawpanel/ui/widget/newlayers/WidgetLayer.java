/*
 * Base for layers that own a list of widgets, draw them, and route touches only to those drawn on
 * the last frame. onDraw rebuilds currentPageWidgets from each widget's draw result, and
 * onTouchEvent reads only that list, so a widget must have been drawn before it can be touched.
 * Operator options registered on the layer are cloned per widget: addOptionItem covers existing
 * widgets, and addOperationToWidgets covers later ones.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;

import java.util.ArrayList;
import java.util.List;

public abstract class WidgetLayer<T extends AbsWidget> extends AbsLayer {
    /**
     * Every widget owned by the layer, in draw order.
     */
    protected final List<T> widgets = new ArrayList<>();
    /**
     * Widgets whose draw returned true in the latest onDraw, rebuilt on every frame.
     */
    final List<T> currentPageWidgets = new ArrayList<>();

    /**
     * Prototype options; each widget receives its own clone with itself set as host.
     */
    final List<OperatorItemOption> operatorItemOptions = new ArrayList<>();

    /**
     * The widget that accepted the current gesture's ACTION_DOWN; later events of that gesture go
     * only to it.
     */
    private AbsWidget lastTouchedWidget = null;

    protected WidgetLayer(DrawPanel host) {
        super(host);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a down event, widgets are tried in list order and the first to accept claims the
        // gesture. The loop walks a copy, so a handler that changes the list cannot break it.
        if (event.getAction()==MotionEvent.ACTION_DOWN){
            lastTouchedWidget = null;
            ArrayList<T> tmp = new ArrayList<>(currentPageWidgets);
            for (AbsWidget pageWidget : tmp) {
                if (pageWidget.onTouchEvent(event)){
                    lastTouchedWidget = pageWidget;
                    return true;
                }
            }
            return false;
        }else {
        // Moves and ups go only to the claiming widget. If no widget claimed the down, the event
        // is not consumed.
        if (lastTouchedWidget!=null){
           return  lastTouchedWidget.onTouchEvent(event);
        }
    }
        return false;
    }

    public void draw(Canvas canvas, Matrix matrix) {
        // A disabled layer skips onDraw, so currentPageWidgets keeps the previous frame's
        // contents.
        if (!isEnabled()) return;
        canvas.save();
        // setMatrix replaces the canvas matrix instead of combining with it; save and restore
        // bring back the earlier state.
        canvas.setMatrix(matrix);
        onDraw(canvas);
        canvas.restore();
    }


    @Override
    public void onTouchEnd() {
        // Every widget hears that the touch ended, not only those on the current page.
        for (T widget : widgets) {
            widget.onTouchEnd();
        }
    }

    @Override
    void clear() {
        widgets.clear();
        currentPageWidgets.clear();
    }

    @Override
    public void onDraw(Canvas canvas) {
        currentPageWidgets.clear();
        // Iterating a copy keeps the loop intact if widgets are added or removed while drawing.
        ArrayList<T> tmp = new ArrayList<>(widgets);
        for (AbsWidget widget : tmp) {
            if (widget.draw(canvas)) {
                currentPageWidgets.add((T) widget);
            }
        }
    }

    public void setEditMode(AbsWidget widget, boolean edit) {
        if (widget == null) {
            for (T w : widgets) {
                w.setEdit(edit);
            }
        } else {
            widget.setEdit(edit);
        }
        invalidate();
    }


    public void addOptionItem(OperatorItemOption item) {
        ArrayList<T> tmp = new ArrayList<>(widgets);
        for (AbsWidget widget : tmp) {
            try {
                // A failed clone is logged and only that widget is skipped; the prototype is still
                // stored for later widgets.
                OperatorItemOption clone = (OperatorItemOption) item.clone();
                clone.setHost(widget);
                widget.addOperatorItemOption(clone);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        operatorItemOptions.add(item);
    }

    /**
     * Does not add the widget to the list; it only attaches clones of the stored options. A clone
     * failure skips the rest of the options for this widget.
     */
    public void addOperationToWidgets(T widget) {
        try {
            List<OperatorItemOption> tmp = new ArrayList<>(operatorItemOptions);
            for (OperatorItemOption option : tmp) {
                OperatorItemOption clone = (OperatorItemOption) option.clone();
                clone.setHost(widget);
                widget.addOperatorItemOption(clone);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

}
