/*
 * Lays out a row or column of icons loaded from resource IDs, each with a text caption, inside a
 * box given by startX, startY, width and height, and turns taps on an icon into listener calls.
 * drawableResIds and strings grow and shrink together by index, and drawables mirrors them once
 * loaded. initDrawable has to run once the panel is measured, because it loads the drawables and
 * sets the minimum sizes; until then those minimums are 0. layout, setWidth(float) and
 * setHeight(float) rerun setDrawablePosition, which fits square icons into the box, and onDraw
 * paints each icon with its caption over it.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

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
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 *
 * 操作列表项
 */

public class OperatorItem extends AbsWidget<AudioPlayLayer> implements Cloneable {
    private Context mContext;
    private AudioPlayLayer operatorLayer;

    private static final float MIN_SINGLE_WIDTH_FLOAT = 0.05f;
    private static final float MIN_SINGLE_HEIGHT_FLOAT = 0.05f;

    /**
     * Both minimums are scaled by the panel's width, so the minimum icon area is square; e.g. a
     * 1000 px panel gives 50 × 50.
     */
    private int MIN_SINGLE_WIDTH;//保证一张图片的最小宽度,根据屏幕宽度进行一次计算
    private int MIN_SINGLE_HEIGHT;
    public int width, height;
    public int startX, startY;
    public String extraStr;
    /**
     * Upper bound on the space between icons; the actual gap can be smaller when the box is tight.
     */
    private static final int GAP_SIZE = 5;
    private OnDrawPanelOperatorItemClickedListner onDrawPanelOperatorItemClickedListner;
    private TextPaint textPaint;
    public String text;

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    public interface OnDrawPanelOperatorItemClickedListner {
        void onDrawPanelOperatorItemClicked(OperatorItem operatorItem, String id, int drawableResIndex, int operatorItemIndex);

        void onDrawPanelOperatorItemLongClicked(OperatorItem operatorItem, String id, int drawableResIndex, int operatorItemIndex);
    }

    public BaseLayerModule baseLayerModule;
    public int singleWidth, singleHeight;
    private final List<Integer> drawableResIds = new ArrayList<>();
    private final List<String> strings = new ArrayList<>();
    private final List<Drawable> drawables = new ArrayList<>();
    /**
     * Random per instance unless replaced by setId; equals and hashCode use only this value.
     */
    private String id = UUID.randomUUID().toString();
    private Orientation orientation = Orientation.HORIZONTAL;

    public OperatorItem(AudioPlayLayer layer) {
        super(layer);
    }

    @Override
    protected void initPaint() {
        textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(20);
    }

    public void initDrawable(DrawPanelView drawPanelView, AudioPlayLayer operatorLayer) {
        this.mContext = drawPanelView.getContext();
        this.operatorLayer = operatorLayer;
        MIN_SINGLE_WIDTH = (int) (drawPanelView.getMeasuredWidth() * MIN_SINGLE_WIDTH_FLOAT);
        MIN_SINGLE_HEIGHT = (int) (drawPanelView.getMeasuredWidth() * MIN_SINGLE_HEIGHT_FLOAT);
        // Drawables are rebuilt from scratch on each call, so earlier bounds are lost until
        // setDrawablePosition below runs.
        drawables.clear();
        for (Integer resId : drawableResIds) {
            drawables.add(mContext.getResources().getDrawable(resId, null));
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
        return this.startY + this.height;
    }

    @Override
    protected void setTop(int top) {
        // Moving the box does not move the icons; their bounds change only when
        // setDrawablePosition runs again.
        this.startY = top;
    }

    @Override
    protected void setLeft(int left) {
        this.startX = left;
    }

    void setDrawablePosition() {
        if (drawableResIds.isEmpty()) {
            return;
        }
        // Local copies shadow the fields, so the centering offsets below shift only the icons and
        // not the stored box origin.
        int startX = this.startX;
        int startY = this.startY;
        int gap = GAP_SIZE;
        if (orientation == Orientation.HORIZONTAL) {//横向排列
            // Example with 3 icons, minimum 50 and a 200 × 40 box: width stays 200, height grows
            // to 50, singleWidth 200 / 3 = 66 is cut to 50 so icons are 50 × 50, gap = min((200 −
            // 150) / 4 = 12, 5) = 5, and icons start at startX + 5, + 60 and + 115.
            width = Math.max(width, MIN_SINGLE_WIDTH * drawableResIds.size());
            height = Math.max(height, MIN_SINGLE_HEIGHT);
            singleWidth = width / drawableResIds.size();
            int minSize = Math.min(singleWidth, height);
            singleWidth = minSize;
            singleHeight = minSize;
            gap = Math.min((width - singleWidth * drawableResIds.size()) / (drawableResIds.size() + 1), GAP_SIZE);
            // Along the run icons start one gap from the edge and are not spread out, so leftover
            // space (35 px in the example) stays at the far end.
            startY += (height - singleHeight) / 2;
        } else {//纵向排列
            // In a column the box may grow to fit the count, and each icon is a square no larger
            // than the box width or height / count.
            width = Math.max(width, MIN_SINGLE_WIDTH);
            height = Math.max(height, MIN_SINGLE_HEIGHT * drawableResIds.size());
            singleWidth = width;
            singleHeight = height / drawableResIds.size();
            int minSize = Math.min(singleWidth, singleHeight);
            singleWidth = minSize;
            singleHeight = minSize;
            gap = Math.min((height - singleHeight * drawableResIds.size()) / (drawableResIds.size() + 1), GAP_SIZE);
            startX += (width - singleWidth) / 2;
        }
        // 间隔只加在排列方向上，另一方向居中
        int x;
        int y;
        if (orientation == Orientation.HORIZONTAL) {
            x = startX + gap;
            y = startY;
        } else {
            x = startX;
            y = startY + gap;
        }
        // Only loaded drawables are placed; before initDrawable this loop does nothing even when
        // resource IDs exist.
        for (Drawable drawable : drawables) {
            drawable.setBounds(x, y, x + singleWidth, y + singleHeight);
            if (orientation == Orientation.HORIZONTAL) {
                x += gap + singleWidth;
            } else {
                y += gap + singleHeight;
            }
        }
    }

    @Override
    protected void layout(float left, float top, float right, float bottom) {
        this.startX = (int) left;
        this.startY = (int) top;
        this.width = (int) (right - startX);
        this.height = (int) (bottom - startY);
        // These overwrite the plain assignments above with clamped values: width at least one icon
        // and height at least one icon per entry, whatever the orientation; setDrawablePosition
        // then widens a horizontal row to fit all icons.
        this.width = (int) Math.max(right - startX, MIN_SINGLE_WIDTH);//保证一张图片的最小宽度,根据屏幕宽度进行一次计算
        this.height = (int) Math.max(bottom - startY, MIN_SINGLE_HEIGHT * drawableResIds.size());
        setDrawablePosition();

    }


    @Override
    public boolean onDraw(Canvas canvas) {
        DrawPanelView drawPanelView = getDrawPanelView();
        Matrix matrix = drawPanelView.getLayerMatrix();
        RectF rectF = new RectF(left(), top(), right(), bottom());
        // The laid-out size, as in AbsWidget.isInScreen: a layout pass may measure the panel at 0.
        RectF panelFrame = new RectF(0, 0, drawPanelView.getWidth(), drawPanelView.getHeight());
        RectF rectF1 = new RectF();
        matrix.mapRect(rectF1, rectF);
        //只有不相交的模块不需要进行绘制
        boolean intersects = panelFrame.intersect(rectF1);
        if (intersects) {
            for (int i = 0; i < drawables.size(); i++) {
                Drawable drawable = drawables.get(i);
                // Captions are looked up by the same index as the drawable.
                String text = strings.get(i);
                drawable.draw(canvas);

                // Text wraps at the icon's intrinsic width and is drawn from the icon's top-left
                // corner, so it overlays the icon.
                StaticLayout layout = new StaticLayout(
                        text, textPaint, drawable.getIntrinsicWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                canvas.save();
                canvas.translate(drawable.getBounds().left, drawable.getBounds().top);
                layout.draw(canvas);
                canvas.restore();
            }
        }
        return intersects;
    }

    @Override
    protected void setWidth(float width) {
        this.width = (int) Math.max(width, MIN_SINGLE_WIDTH);
        setDrawablePosition();
    }

    @Override
    protected void setHeight(float height) {
        this.height = (int) Math.max(height, MIN_SINGLE_HEIGHT * drawableResIds.size());
        setDrawablePosition();
    }

    @Override
    protected boolean handleLongClick(MotionEvent event) {
        // In edit mode no listener is called and the event is not consumed.
        if (isEdit()) return false;
        for (Drawable drawable : drawables) {
            RectF rectF = new RectF(drawable.getBounds());
            getDrawPanelView().getLayerMatrix().mapRect(rectF);
            // Icon bounds are mapped through the layer matrix to match the touch point, whose
            // coordinates are truncated to whole pixels before the test.
            if (rectF.contains((int) event.getX(), (int) event.getY())) {
                // Reports the icon's index and this item's position in the layer's list; the first
                // hit wins and consumes the long click.
                onDrawPanelOperatorItemClickedListner.onDrawPanelOperatorItemLongClicked(this, id, drawables.indexOf(drawable), operatorLayer.getOperatorItemList().indexOf(this));
                return true;
            }
        }
        return false;
    }

    @Override
    protected void handleClick(MotionEvent event) {
        if (isEdit()) return;
        for (Drawable drawable : drawables) {
            RectF rectF = new RectF(drawable.getBounds());
            getDrawPanelView().getLayerMatrix().mapRect(rectF);
            if (rectF.contains((int) event.getX(), (int) event.getY())) {
                onDrawPanelOperatorItemClickedListner.onDrawPanelOperatorItemClicked(this, id, drawables.indexOf(drawable), operatorLayer.getOperatorItemList().indexOf(this));
                break;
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

    /**
     * Unlike setWidth(float), this overload neither clamps nor repositions the icons.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Unlike setHeight(float), this overload neither clamps nor repositions the icons.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OperatorItem that = (OperatorItem) o;

        // Two items are equal only when they share a non-null id, whatever their icons or text.
        return id != null && id.equals(that.id);

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public void addImageResId(int  resId) {
        // A new entry starts with an empty caption; when attached to a panel all drawables are
        // reloaded, otherwise they load at the next initDrawable.
        drawableResIds.add(resId);
        strings.add("");//添加对应的空文本
        DrawPanelView drawPanelView = getDrawPanelView();
        if (drawPanelView != null) {
            initDrawable(drawPanelView, operatorLayer);
        }
        setDrawablePosition();
    }

    public void removeResId(Integer resId) {
        int index = drawableResIds.indexOf(resId);
        // Passing an Integer selects List.remove(Object), which removes the first matching value,
        // the same entry indexOf found.
        drawableResIds.remove(resId);
        if (index >= 0) {
            // The remaining icons keep their old bounds; nothing here reruns setDrawablePosition.
            strings.remove(index);
            if (drawables.size() > index) {
                drawables.remove(index);
            }
        }
    }

    public void removeResIndex(int index) {
        if (drawableResIds.size() > index) {
            drawableResIds.remove(index);
            if (drawables.size() > index) {
                drawables.remove(index);
            }
            strings.remove(index);
        }
    }

    public void setStringByIndex(int index, String s) {
        // Indexes past the end are ignored.
        if (strings.size() > index) {
            strings.set(index, s);
        }
    }

    public void setResIndex(int index, Integer resId) {
        if (drawableResIds.size() > index) {
            drawableResIds.set(index, resId);
            DrawPanelView drawPanelView = getDrawPanelView();
            if (drawPanelView != null) {
                initDrawable(drawPanelView, operatorLayer);
            }
        }
        // Called whether or not the index was in range.
        invalidateNew();
    }
}
