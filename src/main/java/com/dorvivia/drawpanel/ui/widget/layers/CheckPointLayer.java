/*
 * Shows check points as star icons on the panel. Each CheckPoint goes into a list and is paired
 * with one CheckPointWidget in a map, and the map stops a second widget being built for the same
 * point. Widgets draw in canvas coordinates under the panel transform with one shared star
 * drawable, and clicks go to a listener the host registers. Points added one at a time start
 * editable, while points from showCheckPoints start read-only.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.CheckPoint;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckPointLayer extends WidgetLayer<CheckPointWidget> {
    private final List<CheckPoint> checkPoints = new ArrayList<>();
    private final Map<CheckPoint, CheckPointWidget> checkPointWidgetMap = new HashMap<>();
    private Drawable starDrawable;

    public CheckPointLayer(DrawPanelView view) {
        super(view);
        // One drawable instance serves every star, so each widget sets its bounds immediately
        // before drawing it.
        starDrawable = view.getContext().getDrawable(R.drawable.ic_black_star);
    }

    @Override
    void scroll(float distanceX, float distanceY) {

    }

    @Override
    void scale(ScaleGestureDetector detector) {

    }

    @Override
    public void draw(Canvas canvas, Matrix transform) {
        // save and restore around setMatrix keep this transform from carrying over to whatever is
        // drawn after this layer.
        canvas.save();
        canvas.setMatrix(transform);
        onDraw(canvas);
        canvas.restore();
    }

    @Override
    public void onFling() {

    }

    @Override
    public void release() {

    }

    public void addCheckPoint(CheckPoint checkPoint) {
        // The point is appended before the null and duplicate checks. The list may therefore hold
        // nulls or repeats, while the map holds at most one widget per point.
        checkPoints.add(checkPoint);
        if (checkPoint != null && !checkPointWidgetMap.containsKey(checkPoint)) {
            CheckPointWidget checkPointWidget = new CheckPointWidget(this, checkPoint);
            widgets.add(checkPointWidget);
            checkPointWidget.setEdit(true);
            checkPointWidgetMap.put(checkPoint, checkPointWidget);
            addOperationToWidgets(checkPointWidget);
            drawPanelView.invalidateNew();
        }
    }

    public Drawable getStarDrawable() {
        return starDrawable;
    }

    public void removeCheckPoint(CheckPoint checkPoint) {
        // This drops one list entry, so extra copies added earlier stay in the list.
        checkPoints.remove(checkPoint);
        CheckPointWidget checkPointWidget = checkPointWidgetMap.remove(checkPoint);
        widgets.remove(checkPointWidget);
        getDrawPanelView().invalidateNew();
    }

    private OnCheckPointWidgetClickListner onCheckPointLayerListner;

    protected OnCheckPointWidgetClickListner getOnCheckPointLayerListner() {
        return onCheckPointLayerListner;
    }

    public void setOnCheckPointWidgetClickListner(OnCheckPointWidgetClickListner onCheckPointLayerListner) {
        this.onCheckPointLayerListner = onCheckPointLayerListner;
    }

    public void showCheckPoints(List<CheckPoint> checkPoints) {
        List<CheckPoint> checkPointsCopy = new ArrayList<>(checkPoints);
        for (CheckPoint checkPoint : checkPointsCopy) {
            this.checkPoints.add(checkPoint);
            if (checkPoint != null && !checkPointWidgetMap.containsKey(checkPoint)) {
                CheckPointWidget checkPointWidget = new CheckPointWidget(this, checkPoint);
                widgets.add(checkPointWidget);
                // Bulk-shown points are read-only, unlike points added through addCheckPoint.
                checkPointWidget.setEdit(false);
                checkPointWidgetMap.put(checkPoint, checkPointWidget);
                addOperationToWidgets(checkPointWidget);
            }
        }
        // A single redraw is requested after the whole batch rather than one per point.
        drawPanelView.invalidateNew();
    }


    public interface OnCheckPointWidgetClickListner {
        void onCheckPointWidgetClick(DrawPanelView view, CheckPointWidget checkPointWidget);

        void onCheckPointWidgetLongClick(DrawPanelView view, CheckPointWidget checkPointWidget);
    }
}
