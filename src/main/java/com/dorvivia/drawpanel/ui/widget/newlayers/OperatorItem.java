/*
 * Lays out and draws a row or column of icon buttons, each with a caption, inside a box given by
 * startX, startY, width and height in layer coordinates, and reports which icon a tap or long
 * press hits. Resource ids, captions and loaded drawables are kept as three parallel lists matched
 * by index. The drawables only exist after initDrawable loads them from the panel's resources,
 * which also fixes the minimum icon size and positions them. setDrawablePosition does the layout
 * and is rerun by initDrawable, addImageResId and the float size setters, while the touch handlers
 * map each icon's bounds through the panel's layer matrix before testing the touch point.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.dorvivia.drawpanel.modules.BaseLayerModule;
import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OperatorItem extends AbsWidget<AudioPlayLayer> implements Cloneable {
    /**
     * Fraction of the panel width used as the smallest icon side; initDrawable converts it to
     * pixels into MIN_SINGLE_WIDTH and MIN_SINGLE_HEIGHT, so both stay 0 until then.
     */
    private static final float MIN_SINGLE_WIDTH_FLOAT = 0.05f;
    private static final float MIN_SINGLE_HEIGHT_FLOAT = 0.05f;
    private int MIN_SINGLE_WIDTH;
    private int MIN_SINGLE_HEIGHT;
    /**
     * Side of each icon as computed by setDrawablePosition; width and height are forced equal to
     * the smaller of the two candidates, so icons are always square.
     */
    public int singleWidth;
    public int singleHeight;

    public enum Orientation{
        HORIZONTAL,
        VERTICAL
    };

    /**
     * Upper cap in pixels for the spacing between icons; the evenly spread spacing is used only
     * when it is smaller.
     */
    private static final int GAP_SIZE = 5;
    public String extraStr;

    /**
     * Kept the same length as strings by the add and remove methods so captions line up with icons
     * by index; drawables is rebuilt from this list.
     */
    private final List<Integer> drawableResIds = new ArrayList<>();
    private final List<String> strings = new ArrayList<>();
    private Orientation orientation = Orientation.HORIZONTAL;
    private final List<Drawable> drawables = new ArrayList<>();
    private String id = UUID.randomUUID().toString();

    private OnDrawPanelOperatorItemClickedListner onDrawPanelOperatorItemClickedListner;
    private AudioPlayLayer operatorLayer;
    public String text;
    public int startX;//相对坐标系
    public int startY;//相对坐标系
    public int height;
    public int width;
    public BaseLayerModule baseLayerModule;

    public OperatorItem(AudioPlayLayer parent) {
        super(parent);
    }


    @Override
    protected void initPaint() {
        textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(20);
    }

    private TextPaint textPaint;

    private Context mContext;
    /**
     * Must run before drawing or hit testing, since drawables stays empty until here. Example: a
     * 1000 px wide panel gives a minimum icon side of 50 px. Every drawable is reloaded from its
     * resource id, then laid out.
     */
    public void initDrawable(DrawPanel drawPanel, AudioPlayLayer operatorLayer) {
        mContext = drawPanel.getContext();
        this.operatorLayer = operatorLayer;
        MIN_SINGLE_WIDTH = MIN_SINGLE_HEIGHT = (int) (drawPanel.getWidth() * MIN_SINGLE_WIDTH_FLOAT);
        drawables.clear();
        for (int id : drawableResIds) {
            drawables.add(mContext.getResources().getDrawable(id, null));
        }
        setDrawablePosition();
    }

    @Override
    public int right() {
        return startX + width;
    }

    public int realLeft() {
        return startX;
    }

    public int realTop() {
        return startY;
    }

    @Override
    public int left() {
        return startX;
    }

    @Override
    public int top() {
        return startY;
    }

    @Override
    public int bottom() {
        return startY + height;
    }

    @Override
    protected void setTop(int top) {
        startY = top;
    }

    @Override
    protected void setLeft(int left) {
        startX = left;
    }

    /**
     * Grows the box to fit the minimum icon size, picks a square icon side and places each
     * drawable. Example, horizontal with three icons, minimum 50, width 400, height 60: side is
     * min(400/3, 60) = 60, vertical offset (60-60)/2 = 0, even gap (400-180)/4 = 55 capped to 5,
     * so icons start at startX+5, +70 and +135. Returns with nothing placed when there are no
     * resource ids.
     */
    void setDrawablePosition(){
        int l = startX;
        int t = startY;
        if(drawableResIds.isEmpty()) return;
        int heightH = 0;
        if(orientation == Orientation.HORIZONTAL){
            width = Math.max(width, MIN_SINGLE_WIDTH * drawableResIds.size());
            height = Math.max(height, MIN_SINGLE_HEIGHT);
            singleWidth = width / drawableResIds.size();
            singleHeight = height;
            singleHeight = singleWidth = Math.min(singleWidth, singleHeight);
            heightH = (height - singleHeight) / 2;
            int gap = (width - singleWidth * drawableResIds.size()) / (drawableResIds.size() + 1);
            gap = Math.min(gap, GAP_SIZE);
            l += gap;
            t += heightH;
            for (Drawable drawable : drawables) {
                drawable.setBounds(l, t, l + singleWidth, t + singleHeight);
                l = l + singleWidth + gap;
            }
        }else{
            width = Math.max(width, MIN_SINGLE_WIDTH);
            height = Math.max(height, MIN_SINGLE_HEIGHT * drawableResIds.size());
            singleWidth = width;
            singleHeight = height / drawableResIds.size();
            singleHeight = singleWidth = Math.min(singleWidth, singleHeight);
            heightH = Math.min((height - singleHeight * drawableResIds.size()) / (drawableResIds.size() + 1), GAP_SIZE);
            int widthH = (width - singleWidth) / 2;
            l += widthH;
            t += heightH;
            for (Drawable drawable : drawables) {
                drawable.setBounds(l, t, l + singleWidth, t + singleHeight);
                t = t + singleHeight + heightH;
            }
        }
    }

    @Override
    public boolean onDraw(Canvas canvas) {
        DrawPanel drawPanel = getDrawPanel();
        Matrix layerMatrix = drawPanel.getLayerMatrix();
        RectF rectF = new RectF(left(), top(), right(), bottom());
        RectF canvasRect = new RectF(0,0,drawPanel.getWidth(),drawPanel.getHeight());
        RectF dest = new RectF();
        layerMatrix.mapRect(dest,rectF);
        if(!canvasRect.intersect(dest)){
            return false;
        }
        for (int i = 0; i < drawables.size(); i++) {
            Drawable drawable = drawables.get(i);
            // Captions are read by drawable position, relying on the parallel lists having equal
            // length.
            String str = strings.get(i);
            drawable.draw(canvas);
            StaticLayout staticLayout = new StaticLayout(str, textPaint, drawable.getIntrinsicWidth(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
            // save and restore keep this caption's translation from shifting the icons and
            // captions drawn after it.
            canvas.save();
            canvas.translate(drawable.getBounds().left,drawable.getBounds().top);
            staticLayout.draw(canvas);
            canvas.restore();
        }
        return true;
    }


    @Override
    protected void setWidth(float width) {
        // Clamps to the minimum icon width and relays out; the int overload further down only
        // stores the value without any relayout.
        this.width = (int) Math.max(width, MIN_SINGLE_WIDTH);
        setDrawablePosition();
    }

    @Override
    protected void setHeight(float height){
        // The floor is the minimum height times the icon count in either orientation, e.g. three
        // icons at 50 px give at least 150.
        this.height = (int) Math.max(height, MIN_SINGLE_HEIGHT * drawableResIds.size());
        setDrawablePosition();
    }

    @Override
    protected boolean handleLongClick(MotionEvent e) {
        if(isEdit()){
            return false;
        }
        for (Drawable drawable : drawables) {
            RectF dst = new RectF(drawable.getBounds());
            getDrawPanel().getLayerMatrix().mapRect(dst);
            if(dst.contains((int) e.getX(), (int) e.getY())){
                onDrawPanelOperatorItemClickedListner.onDrawPanelOperatorItemLongClicked(this, id, drawables.indexOf(drawable), operatorLayer.getOperatorItemList().indexOf(this));
                return true;
            }
        }
        return false;
    }

    @Override
    protected void handleClick(MotionEvent e) {
        // Same hit test as the long press, but there is no result to signal whether the event was
        // used.
        if(isEdit()){
            return;
        }
        for (Drawable drawable : drawables) {
            RectF dst = new RectF(drawable.getBounds());
            getDrawPanel().getLayerMatrix().mapRect(dst);
            if(dst.contains((int) e.getX(), (int) e.getY())){
                onDrawPanelOperatorItemClickedListner.onDrawPanelOperatorItemClicked(this, id, drawables.indexOf(drawable), operatorLayer.getOperatorItemList().indexOf(this));
                return;
            }
        }
    }

    public void setOnDrawPanelOperatorItemClickedListner(OnDrawPanelOperatorItemClickedListner onDrawPanelOperatorItemClickedListner) {
        this.onDrawPanelOperatorItemClickedListner = onDrawPanelOperatorItemClickedListner;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OperatorItem that = (OperatorItem) o;

        // Identity is the id alone: two items are equal only when they share a non-null id, and a
        // new item starts with a random UUID.
        return id != null && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Adds an empty caption in step so indexes stay aligned; when attached to a panel all
     * drawables are reloaded, otherwise they wait for initDrawable.
     */
    public void addImageResId(int resId){
        drawableResIds.add(resId);
        strings.add("");
        DrawPanel drawPanel = getDrawPanel();
        if(drawPanel != null){
            initDrawable(drawPanel, operatorLayer);
        }
        setDrawablePosition();
    }

    public void removeResId(Integer resId){
        // The index is looked up first because remove with an Integer argument removes the first
        // equal id by value, and the parallel lists need the position.
        int index = drawableResIds.indexOf(resId);
        drawableResIds.remove(resId);
        if(index >= 0){
            drawables.remove(index);
            strings.remove(index);
        }
    }

    public void removeResIndex(int index){
        // Positional removal from all three lists, guarded only against an index past the end of
        // the resource ids.
        if(drawableResIds.size() > index){
            drawableResIds.remove(index);
            drawables.remove(index);
            strings.remove(index);
        }
    }

    public void setStringByIndex(int index, String str){
        if(strings.size() > index){
            strings.set(index, str);
        }
    }

    public void setResIndex(int index, Integer resId){
        // Replaces one resource id; the shown icon changes only once drawables are reloaded, which
        // happens here only when attached to a panel.
        if(drawableResIds.size() > index){
            drawableResIds.set(index, resId);
            DrawPanel drawPanel = getDrawPanel();
            if(drawPanel != null){
                initDrawable(drawPanel, operatorLayer);
            }
        }
    }

    public interface OnDrawPanelOperatorItemClickedListner {
        void onDrawPanelOperatorItemClicked(OperatorItem operatorItem, String id, int drawableIndex, int indexInList);
        void onDrawPanelOperatorItemLongClicked(OperatorItem operatorItem, String id, int drawableIndex, int indexInList);
    }
}
