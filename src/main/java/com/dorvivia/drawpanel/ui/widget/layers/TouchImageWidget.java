/*
 * Shows one image from an ImageProfile on the panel. It decodes the full-size bitmap on the
 * layer's thread pool only while the widget is on screen, and recycles the bitmap when it leaves.
 * The profile's start position, size and scale give the widget's bounds; layout and moves update
 * them, and they feed the matrix used to draw. The draw flag and the synchronized methods
 * coordinate the UI thread with the decode task. PDF page images take no touches, cannot be
 * edited, and carry their scale in the decoded pixels rather than in the matrix.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.dorvivia.drawpanel.modules.ImageProfile;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

public class TouchImageWidget extends AbsWidget<TouchImageLayer> {
    /**
     * onDraw sets this on the UI thread and the decode task reads it; volatile lets the task see
     * the latest value.
     */
    volatile boolean draw = false;
    /**
     * Holds the scale and offset used to draw mBitmap; it is replaced while the object lock is
     * held.
     */
    private final Matrix bitmapMatrix = new Matrix();
    /**
     * The lower limit for the fit scale worked out in setNewMatrix.
     */
    private static float MIN_SCALE = 0.3f;
    private ImageProfile imageProfile;
    private Bitmap mBitmap;
    private TouchImageLayer touchImageLayer;
    private DrawPanelView drawPanelView;

    TouchImageWidget(TouchImageLayer touchImageLayer, ImageProfile imageCacheProfile, DrawPanelView drawPanelView) {
        super(touchImageLayer);
        this.touchImageLayer = touchImageLayer;
        this.imageProfile = imageCacheProfile;
        this.drawPanelView = drawPanelView;
    }

    public ImageProfile getImageProfile() {
        return imageProfile;
    }

    @Override
    public synchronized boolean onDraw(Canvas canvas) {
        // When the widget is off screen, the bitmap is freed and the flag cleared, so a pending
        // decode throws its result away.
        if (!isInScreen()) {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            draw = false;
            return false;
        }
        draw = true;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, bitmapMatrix, new Paint());
            return true;
        }
        // There is no usable bitmap yet, so nothing is drawn this pass; a decode is queued, and it
        // asks for a redraw when done.
        caculateCache();
        return true;
    }

    @Override
    public void addOperatorItemOption(OperatorItemOption operatorItemOption) {
        super.addOperatorItemOption(operatorItemOption);
    }

    private void caculateCache() {
        //计算缓存
        touchImageLayer.getExecutorService().execute(() -> {
            // The flag is checked again after decoding, because the widget may have left the
            // screen in the meantime; in that case the new bitmap is freed instead of shown.
            if (draw) {
                decodeHiqualityBitmap();
                if (draw) {
                    drawPanelView.invalidateNew();
                } else {
                    recycleBitmap();
                }
            } else {
                recycleBitmap();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (imageProfile.isPdfImage) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    private void decodeHiqualityBitmap() {
        String imagePath = imageProfile.pathPrefix + "/" + imageProfile.path + "/" + imageProfile.name;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution.
        options.inSampleSize = 1;
        Bitmap originalBitmap = BitmapFactory.decodeFile(imagePath, options);
        if (originalBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        int bitmapWidth = originalBitmap.getWidth();
        int bitmapHeight = originalBitmap.getHeight();
        Matrix drawMatrix = new Matrix();
        // PDF images have the scale baked into their pixels and are drawn unscaled. Other images
        // keep their original pixels and are scaled through drawMatrix.
        if (imageProfile.isPdfImage) {
            matrix.postScale(imageProfile.scaleX, imageProfile.scaleY);
            drawMatrix.postScale(1, 1);
        } else {
            matrix.postScale(1, 1);
            drawMatrix.postScale(imageProfile.scaleX, imageProfile.scaleY);
        }
        drawMatrix.postTranslate(imageProfile.startX, imageProfile.startY);
        // The bounds follow the scaled size: a 2000x1000 bitmap at scale 0.5 gives width 1000 and
        // height 500.
        imageProfile.width = (int) (imageProfile.scaleX * bitmapWidth);
        imageProfile.height = (int) (imageProfile.scaleY * bitmapHeight);

        Bitmap bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        // The matrix and bitmap are swapped together under the lock that onDraw holds, so a draw
        // never sees one without the other.
        synchronized (this) {
            bitmapMatrix.set(drawMatrix);
            recycleBitmap();
            mBitmap = bitmap;
        }
        // createBitmap can return the same object when the matrix is identity and the whole bitmap
        // is taken. So the source is recycled only if a new bitmap was made.
        if (!originalBitmap.equals(bitmap) && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
    }

    @Override
    protected void initPaint() {

    }

    @Override
    protected boolean handleLongClick(MotionEvent ev) {
        // A long press is consumed only when the layer has a listener.
        if (getLayer().getClickedListener() != null) {
            getLayer().getClickedListener().onImageWidgetLongClick(this, getDrawPanelView());
            return true;
        }
        return false;
    }

    @Override
    protected void handleClick(MotionEvent ev) {
        super.handleClick(ev);
    }

    private synchronized void recycleBitmap() {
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

    @Override
    public int right() {
        // Right and bottom come from the profile size, so they change with layout and with each
        // decode.
        return left() + imageProfile.width;
    }

    @Override
    public int bottom() {
        return top() + imageProfile.height;
    }

    @Override
    public DrawPanelView getDrawPanelView() {
        return drawPanelView;
    }

    @Override
    protected void setTop(int top) {
        imageProfile.startY = top;
        setNewMatrix();
    }

    @Override
    protected void setLeft(int left) {
        imageProfile.startX = left;
        setNewMatrix();
    }

    @Override
    public void setEdit(boolean edit) {
        // PDF images stay non-editable whatever value is passed.
        super.setEdit(!imageProfile.isPdfImage && edit);
    }

    @Override
    protected void layout(float left, float top, float right, float bottom) {
        //计算大小
        imageProfile.startX = (int) left;
        imageProfile.startY = (int) top;
        // The size is the rectangle's span measured from the truncated start.
        imageProfile.width = (int) (right - imageProfile.startX);
        imageProfile.height = (int) (bottom - imageProfile.startY);
        setNewMatrix();
    }

    private synchronized void setNewMatrix() {
        // Without a decoded bitmap nothing is recomputed; the next decode builds its matrix from
        // the profile.
        if (mBitmap != null) {
            float bitmapWidth = mBitmap.getWidth();
            float bitmapHeight = mBitmap.getHeight();
            float scaleX = imageProfile.width / bitmapWidth;
            float scaleY = imageProfile.height / bitmapHeight;
            // Keeps the aspect ratio by taking the smaller ratio: a 400x200 bitmap in a 200x200
            // box gives min(0.5, 1.0) = 0.5.
            float scale = scaleX < scaleY ? scaleX : scaleY;
            scale = Math.max(scale, MIN_SCALE);
            imageProfile.scaleY = scale;
            imageProfile.scaleX = scale;
            bitmapMatrix.reset();
            bitmapMatrix.postScale(scale, scale);
            bitmapMatrix.postTranslate(left(), top());
        }
    }

    public void delete() {
        getLayer().deleteImage(this);
    }

    synchronized void releaseResource() {
        // mBitmap stays set but recycled; onDraw then treats it as unusable and decodes again.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }
}
