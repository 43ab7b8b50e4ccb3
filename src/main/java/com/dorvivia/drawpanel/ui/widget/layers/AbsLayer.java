package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * 做核心绘制的图层，只要图层上的元素是可变的，那么都可以继承该类完成相应的布局。
 * The panel owns the layers as fields and calls them itself; a layer does not register anywhere.
 */
public abstract class AbsLayer<T> implements Layer {

    private boolean isEnabled = true;
    final DrawPanelView drawPanelView;

    protected AbsLayer(DrawPanelView drawPanelView) {
        this.drawPanelView = drawPanelView;
    }

    public DrawPanelView getDrawPanelView() {
        return drawPanelView;
    }

    /**
     * 是否激活该图层，不激活的图层将不会被onDraw
     */
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
        drawPanelView.invalidateNew();
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    abstract void clear();

    abstract void onDraw(Canvas canvas);

    abstract void scale(ScaleGestureDetector detector);

    abstract void scroll(float distanceX, float distanceY);

    /**
     * Draws in the canvas's current coordinates.
     */
    public void draw(Canvas canvas) {
        if (!isEnabled) {
            return;
        }
        onDraw(canvas);
    }

    /**
     * 绘制图层. The panel's layer matrix replaces the canvas matrix, so the layer draws in content
     * coordinates; save/restore hands the previous matrix back to the layers drawn after it.
     */
    public void draw(Canvas canvas, Matrix matrix) {
        if (!isEnabled) {
            return;
        }
        canvas.save();
        canvas.setMatrix(matrix);
        onDraw(canvas);
        canvas.restore();
    }

    /**
     * 获取图层模块中对应的key的集合. By default no widget matches.
     *
     * @param key moduleName
     */
    public List<AbsWidget> widgetsModuleContainsKey(String key) {
        return new ArrayList<>();
    }
}
