/*
 * Renders a stack of layers onto a TextureView from a background HandlerThread and routes touch
 * events to those layers. invalidate drops any pending message and posts one, so a burst of
 * requests collapses into a single redraw. That redraw clears the canvas to white and draws every
 * layer in ascending getOrder. The thread and its handler exist only between the surface becoming
 * available and being destroyed, so invalidate must not be called before the first availability
 * callback. layerList is locked while it is drawn or changed, and each ACTION_DOWN is offered to
 * the layers in list order.
 */
package com.dorvivia.drawpanel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.TextureView;

import com.dorvivia.drawpanel.modules.CanvasProerties;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;
import com.dorvivia.drawpanel.ui.widget.newlayers.AbsLayer;
import com.dorvivia.drawpanel.ui.widget.newlayers.AbsWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrawPanelImpl implements TextureView.SurfaceTextureListener, DrawPanel {
    private final TextureView textureView;

    /**
     * Kept sorted by getOrder on each add. The lowest order is drawn first, so it ends up
     * underneath, and it is also asked first on a touch.
     */
    private final List<AbsLayer> layerList = new ArrayList<>();
    /**
     * Set in the availability callback and cleared in the destroy callback; draw checks it before
     * locking the canvas.
     */
    private boolean isSurfaceTextureAvailible;

    //生成一个后台线程，需要绘制时，把任务交由后台线程处理
    private Handler invalidateHandler;
    private HandlerThread invalidateThread;

    //最后点击的图层
    private AbsLayer lastTouchedLayer;

    //图层变换矩阵
    private Matrix layerMatrix;

    public DrawPanelImpl(TextureView textureView) {
        this.textureView = textureView;
        layerMatrix = new Matrix();
        textureView.setSurfaceTextureListener(this);
        initTouchEvent();
    }

    private void initTouchEvent() {
        textureView.setOnTouchListener((v, event) -> onTouchEvent(event));
    }

    @Override
    public void invalidate() {
        // Clearing pending messages first means that several calls made before the thread runs
        // produce one draw, not several.
        invalidateHandler.removeCallbacksAndMessages(null);
        invalidateHandler.sendEmptyMessage(0);
    }

    @Override
    public Matrix getLayerMatrix() {
        return layerMatrix;
    }

    @Override
    public int getWidth() {
        return textureView.getMeasuredWidth();
    }

    @Override
    public int getHeight() {
        return textureView.getMeasuredHeight();
    }

    @Override
    public Context getContext() {
        return textureView.getContext();
    }

    /**
     * On down, the layers are asked in order over a copy of the list, and the first one returning
     * true captures the gesture. Later events go only to that layer and are reported as consumed
     * whatever it returns. When no layer captured the down, they are refused.
     */
    private boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchedLayer = null;
            boolean b = false;
            if (layerList.size() > 0) {
                for (AbsLayer value : new ArrayList<>(layerList)) {
                    boolean b1 = value.onTouchEvent(motionEvent);
                    if (b1) {
                        b = true;
                        lastTouchedLayer = value;
                        break;
                    }
                }
            }
            return b;
        } else {
            if (lastTouchedLayer != null) {
                lastTouchedLayer.onTouchEvent(motionEvent);
                return true;
            }
            return false;
        }
    }

    private void draw() {
        // Skips the frame when the surface is gone or lockCanvas yields null; once a canvas is
        // locked, it is always posted back.
        if (!isSurfaceTextureAvailable()) return;
        Canvas canvas = textureView.lockCanvas();
        if (canvas == null) return;
        // The filter clears no paint flags and sets antialiasing and bitmap filtering on every
        // paint the layers draw with.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The canvas is cleared to white each frame, so every layer redraws its full content on
        // each pass.
        canvas.drawRGB(255, 255, 255);
        synchronized (layerList) {
            for (AbsLayer layer : layerList) {
                layer.draw(canvas);
            }
        }
        textureView.unlockCanvasAndPost(canvas);
    }

    @Override
    public boolean isSurfaceTextureAvailable() {
        return isSurfaceTextureAvailible;
    }

    @Override
    public void release() {
        for (AbsLayer layer : layerList) {
            layer.release();
        }
    }

    @Override
    public void addLayer(AbsLayer layer) {
        synchronized (layerList) {
            layerList.add(layer);
            // Sorting inside the lock keeps draw from iterating a half-sorted list.
            sortLayers();
        }
    }

    private void sortLayers() {
        Collections.sort(layerList, (o1, o2) -> o1.getOrder() - o2.getOrder());
    }

    @Override
    public void focusOnWidget(AbsWidget widget) {

    }

    @Override
    public List<RecognizeRegion> getRecognizeRegion() {
        return null;
    }

    @Override
    public CanvasProerties getCanvasProperty() {
        return null;
    }

    @Override
    public float[] getScreenCenterPosition() {
        return new float[2];
    }

    @Override
    public String getOperateId() {
        return null;
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        // Only layers already in the list receive the surface size here.
        isSurfaceTextureAvailible = true;
        for (AbsLayer layer : layerList) {
            layer.setDimen(i, i1);
        }
        // A thread is created only when none exists, so repeated callbacks reuse the running one.
        initDrawChildThread();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
        initDrawChildThread();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        isSurfaceTextureAvailible = false;
        // Quitting the looper discards messages still queued. Nulling the thread lets a later
        // availability callback start a fresh one.
        invalidateThread.quit();
        invalidateThread = null;
        invalidateHandler.removeCallbacksAndMessages(null);
        // true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    private void initDrawChildThread() {
        if (invalidateThread == null) {
            invalidateThread = new HandlerThread("updateCanvase");
            invalidateThread.start();
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing here.
            this.invalidateHandler = new Handler(invalidateThread.getLooper(), msg -> {
                draw();
                return false;
            });
        }
    }
}
