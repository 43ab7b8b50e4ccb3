/*
 * Shows one image file at the position and size given by its ImageProfile, decoding it at full
 * size on the layer's executor only while the widget's mapped bounds overlap the panel. Each
 * onDraw decides visibility and sets the volatile draw flag. The background task reads that flag
 * before and after decoding, so it can drop a bitmap whose widget went off screen in the meantime.
 * Reads and writes of mBitmap in onDraw, decodeHiqualityBitmap and recycleBitmap take the widget's
 * own monitor.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dorvivia.drawpanel.modules.ImageProfile;

import java.util.concurrent.ExecutorService;

public class TouchImageWidget extends AbsWidget<TouchImageLayer> {
    private ImageProfile imageProfile;
    private Bitmap mBitmap;

    private TouchImageLayer touchImageLayer;
    /**
     * Written by the drawing thread and read by the executor task, hence volatile. It is true when
     * the last onDraw found the widget on screen.
     */
    volatile boolean draw = false;

    protected TouchImageWidget(TouchImageLayer layer, ImageProfile imageProfile) {
        super(layer);
        this.touchImageLayer = layer;
        this.imageProfile = imageProfile;
    }


    @Override
    public boolean onDraw(Canvas canvas) {
        // Both rectangles are compared in panel coordinates: the widget bounds go through the
        // layer matrix, the panel rectangle does not.
        RectF defaultRC = new RectF(0, 0, getDrawPanel().getWidth(), getDrawPanel().getHeight());
        RectF wrc = new RectF(left(), top(), right(), bottom());
        getDrawPanel().getLayerMatrix().mapRect(wrc);
        boolean intersects = RectF.intersects(defaultRC, wrc);
        // For example, bounds 0..100 under a matrix that shifts x by -200 map to -200..-100 and
        // miss 0..width. The cache is then freed and false is returned, so WidgetLayer leaves the
        // widget out of currentPageWidgets.
        if (!intersects) {
            // off-screen: free the cached bitmap
            synchronized (this) {
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
            }
            draw = false;
            return false;
        }
        draw = true;
        synchronized (this) {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                Paint paint = new Paint();
                canvas.drawBitmap(mBitmap, left(), top(), paint);
                return true;
            }
        }
        // No usable bitmap yet, so a decode is scheduled and nothing is drawn this frame. It still
        // returns true, so the widget counts as on the page and can take touches.
        caculateCache();
        return true;
    }


    public void caculateCache() {
        ExecutorService executorService = touchImageLayer.getExecutorService();
        // draw is checked twice: the decode is skipped if the widget left the screen before the
        // task ran, and the result is recycled if it left during decoding. Otherwise invalidate
        // asks for a redraw that takes the cached-bitmap branch.
        executorService.execute(() -> {
            if (draw) {
                decodeHiqualityBitmap();
                if (draw && mBitmap != null && !mBitmap.isRecycled()) {
                    invalidate();
                } else {
                    recycleBitmap();
                }
            } else {
                recycleBitmap();
            }
        });
    }

    @Override
    protected void initPaint() {

    }

    private void decodeHiqualityBitmap() {
        // The path joins the profile's prefix, path and name with slashes.
        String file = imageProfile.pathPrefix + "/" + imageProfile.path + "/" + imageProfile.name;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution.
        options.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeFile(file, options);
        // A failed decode leaves mBitmap as it was.
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Only PDF-derived images are scaled by the profile's scaleX and scaleY. Others get an
        // identity scale, for which createBitmap can return the source object itself.
        if (imageProfile.isPdfImage) {
            matrix.postScale(imageProfile.scaleX, imageProfile.scaleY);
        } else {
            matrix.postScale(1, 1);
        }
        Bitmap target = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // The source is recycled only when createBitmap made a new bitmap; recycling it when it is
        // the same object would destroy the result.
        if (!bitmap.equals(target)&&!bitmap.isRecycled()){
            bitmap.recycle();
        }
        // Assigned under the same lock that onDraw holds while it checks and draws the bitmap.
        synchronized (this) {
            mBitmap = target;
        }
    }


    /**
     * Synchronized so that recycling cannot run in the middle of onDraw's drawBitmap. The
     * reference stays set, and onDraw's isRecycled check then leads to a fresh decode.
     */
    public synchronized void recycleBitmap() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();

        }
    }

    @Override
    public int left() {
        return (int) imageProfile.startX;
    }

    @Override
    public int top() {
        return (int) imageProfile.startY;
    }

    /**
     * Position comes only from the profile, so requests to move are ignored.
     */
    @Override
    protected void setLeft(int left) {
    }

    @Override
    protected void setTop(int top) {
    }

    @Override
    public int right() {
        // Adds the profile width to the truncated start: startX 10.7 with width 100 gives 10..110.
        return left() + imageProfile.width;
    }

    @Override
    public int bottom() {
        return top() + imageProfile.height;
    }
}
