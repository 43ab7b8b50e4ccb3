/*
 * Base for a drawable layer that registers itself with its DrawPanel when constructed and draws
 * through the subclass's onDraw only while enabled. Enabling or disabling repaints the whole
 * panel; the order value is only stored and returned here.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.graphics.Canvas;

import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;
import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * 做核心绘制的图层，只要图层上的元素是可变的，那么都可以继承该类完成相应的布局
 */
public abstract class AbsLayer implements Layer {

    private int order;
    private boolean isEnabled = true;
    DrawPanel drawPanel;

    /**
     * addLayer runs before any subclass constructor body, so subclass fields are still unset when
     * the panel first receives this layer.
     */
    protected AbsLayer(DrawPanel drawPanel) {
        this.drawPanel = drawPanel;
        drawPanel.addLayer(this);
    }


    public int getOrder() {
        return order;
    }

    public void setOrder(int z) {
        this.order = z;
    }

    /**
     * 是否激活该图层，不激活的图层将不会被onDraw
     */
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
        invalidate();
    }

    void invalidate() {
        getDrawPanel().invalidate();
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    abstract void clear();

    abstract void onDraw(Canvas canvas);

    abstract void scale(ScaleGestureDetector detector);

    abstract void scroll(float distanceX, float distanceY);

    public abstract void setDimen(int width, int height);


    public void draw(Canvas canvas) {
        if (!isEnabled) {
            return;
        }
        onDraw(canvas);
    }

    /**
     * 获取图层模块中对应的key的集合
     *
     * @param key moduleName
     */
    public List<AbsWidget> widgetsModuleContainsKey(String key) {
        // The default returns a new empty list on each call; layers with keyed widgets override
        // it.
        return new ArrayList<>();
    }

    protected DrawPanel getDrawPanel() {
        return drawPanel;
    }

}
