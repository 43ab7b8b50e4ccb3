/*
 * Places, draws and edits images on a draw panel's canvas, including images that came from a PDF,
 * and runs text recognition on a rectangle the user drags over the rendered layer. Each image
 * added through setImgBm gets a profile, a Matrix and an ImagePosition. Drawing reads each matrix
 * back into its profile's start and scale, culls to the visible area and draws the decoded bitmap
 * or a white placeholder. A background task in caculateCache decodes visible images into
 * highQualityBitmap, moves hidden ones into recycledCache for reuse, and posts an invalidate
 * through the handler. Touches are mapped into canvas coordinates, and pinch, move and corner-drag
 * gestures edit an ImagePosition that is then turned back into that image's matrix.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.view.MotionEvent;

import androidx.exifinterface.media.ExifInterface;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.dorvivia.baseframe.common.ThreadPoolManager;
import com.dorvivia.drawpanel.modules.CanvasProerties;
import com.dorvivia.drawpanel.modules.ImageProfile;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.MoveGestureDetector;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;
import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * imageProfiles and imagePositionList are parallel lists that share indexes, while matrixList and
 * highQualityBitmap are keyed by the profile itself. Every add, delete and reorder therefore has
 * to move the two lists together, but it never needs to touch the maps.
 */
public class TouchImageLayer extends AbsLayer {
    /**
     * Bounds used to limit dragging. When this is null, the move listener falls back to the
     * panel's own width and height.
     */
    private CanvasProerties canvasProerties;
    //当前正在操作的Bitmap
    private Bitmap selectedBitmap;
    private Paint borderPaint;
    private Paint cornerPaint;
    /**
     * The image being manipulated by the current gesture. It is set on ACTION_DOWN together with
     * currentMatrix, currentPosition and selectedBitmap, and all four are cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    private ImageProfile mImageProfile;
    private ImageProfile tempProfile;
    private ScaleGestureDetector scaleGestureDetectorCompat;
    private MoveGestureDetector gestureDetector;
    //白纸矩阵
    private Matrix rootMatrix;
    //当前操作的矩阵(matrixList中一个)
    private Matrix currentMatrix;
    /**
     * Uniform scale and centre point of the selected image in canvas coordinates. Gestures change
     * this object, and the image's matrix is then rebuilt from it.
     */
    private ImagePosition currentPosition;
    //拖动角时判断根据x还是y缩放
    private enum ScaleDirect {
        X, Y, Z
    }

    /**
     * Picked on the first move of a corner drag and kept until ACTION_UP or ACTION_CANCEL resets
     * it to null, so a single drag never switches the axis it measures.
     */
    private ScaleDirect scaleDirect = null;

    /**
     * Corner hit zones of the selected image in canvas coordinates, listed in getHotPoints order.
     * On ACTION_DOWN, leftTop is non-null only when a corner zone was hit, because UP and CANCEL
     * clear all four.
     */
    private RectF leftTop;
    private RectF rightTop;
    private RectF leftBottom;
    private RectF rightBottom;

    /**
     * While this is true, touch events are handled only by the corner-drag code and are not passed
     * to the move or scale detectors.
     */
    private boolean isScaleByDragCorner;

    /**
     * anchorX and anchorY hold the corner opposite the dragged one, which stays fixed while the
     * image resizes. downX and downY hold the touch-down point in canvas coordinates.
     */
    private float anchorX;
    private float downX;
    private float anchorY;
    private float downY;

    /**
     * Right and bottom edges of the selected image, frozen at ACTION_DOWN. They act as the fixed
     * edges when the left-top or left-bottom corner is dragged.
     */
    private float endX;
    private float endY;
    //是否进入编辑模式
    private boolean isEdit = false;
    /**
     * List order is drawing order: a later entry is drawn over an earlier one, and hit testing on
     * touch-down searches from the end.
     */
    private final List<ImageProfile> imageProfiles = new ArrayList<>();
    /**
     * Written by the background cache task and read by drawing and touch handling on the UI
     * thread, which is why a concurrent map is used.
     */
    private final Map<ImageProfile, Bitmap> highQualityBitmap = new ConcurrentHashMap<>();
    private final Map<ImageProfile, Matrix> matrixList = new HashMap<>();
    private final List<ImagePosition> imagePositionList = new ArrayList<>();
    private final List<TouchImageWidget> imageWidgets = new ArrayList<>();
    private final List<TouchImageWidget> currentPageWidgets = new ArrayList<>();
    //最多5个线程
    private final ExecutorService executorService = Executors.newFixedThreadPool(5);
    private TextPaint optionsTextPaint;
    private Paint dividerPaint;
    private Paint optionsBgPaint;
    private List<String> optionsItems;
    /**
     * Rebuilt on every draw. Buttons are appended per drawn editable image and per option, so a
     * button's index divided by the option count gives the image, and the remainder gives the
     * option.
     */
    private List<RectF> operationRects = new ArrayList<>();
    /**
     * Smallest scale a corner drag can produce.
     */
    private static float MIN_SCALE = 0.3f;
    private RectF clickedRect;
    //拖动缩放时四个角的索引
    private int dragpointIndex = 0;
    /**
     * Half the side of a corner hit zone, so each zone is a 40 by 40 square centred on the corner.
     */
    private static int RECT_LENGTH = 20;
    private OnImageOptionsItemClickListener imageOptionsItemClickListener;
    protected ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * position counts images in the order their buttons were drawn in the last frame, and i is the
     * index into the option list.
     */
    public interface OnImageOptionsItemClickListener {
        void onImageOptionsItemClick(DrawPanel view, int position, int i);
    }

    /**
     * Padding around option labels inside their black boxes, in canvas units.
     */
    private static final float TEXT_PADDING_X = 5;
    private static final float TEXT_PADDING_Y = 5;
    private static final float TEXT_SIZE = 20;

    /**
     * Distance between the image edge and the grey border drawn in edit mode.
     */
    private static final int GAP_SIZE = 5;
    private boolean chooseTextMode = false;

    /**
     * The panel's context is cast to Activity, so a context of any other type throws
     * ClassCastException here.
     */
    public TouchImageLayer(DrawPanel drawViewHelper) {
        super(drawViewHelper);
        initBorders(((Activity) drawViewHelper.getContext()));
    }

    /**
     * Canvas properties are read only when the panel's surface already exists; otherwise
     * canvasProerties stays null until updateCanvaseDimen supplies it. The detectors and paints
     * are created in either case.
     */
    private void initBorders(final Activity activity) {
        if(getDrawPanel().isSurfaceTextureAvailable()) {
            caculateDimen();
        }
        gestureDetector = new MoveGestureDetector(new MoveGestureDetector.SimpleOnMoveGestureListener() {
            @Override
            public boolean onMove(MoveGestureDetector detector) {
                // The focus moves only in directions that keep the image within the canvas bounds
                // or bring it back. With a canvas width of 1000 and an image spanning 900 to 1100,
                // a drag of +10 matches none of the three X checks and is ignored, while -10
                // matches the second check and is applied.
                PointF d = detector.getFocusDelta();
                if (mImageProfile == null) {
                    return true;
                }
                // Refreshes the profile's start and scale from currentMatrix, so the edge checks
                // below use where the image is drawn now.
                getmImageProfile();
                float startXx = mImageProfile.startX + selectedBitmap.getWidth() * mImageProfile.scaleX;
                float startYy = mImageProfile.startY + selectedBitmap.getHeight() * mImageProfile.scaleY;
                if(mImageProfile.startX <= 0 && d.x > 0) {
                    currentPosition.focusX += d.x;
                }
                if((canvasProerties == null ? getDrawPanel().getWidth() : canvasProerties.getWidth()) <= startXx && d.x < 0) {
                    currentPosition.focusX += d.x;
                }
                if(mImageProfile.startX >= 0 && startXx <= (canvasProerties == null ? getDrawPanel().getWidth() : canvasProerties.getWidth())) {
                    currentPosition.focusX += d.x;
                }
                if(mImageProfile.startY <= 0 && d.y > 0) {
                    currentPosition.focusY += d.y;
                }
                if((canvasProerties == null ? getDrawPanel().getHeight() : canvasProerties.getHeight()) <= startYy && d.y < 0) {
                    currentPosition.focusY += d.y;
                }
                if(mImageProfile.startY >= 0 && startYy <= (canvasProerties == null ? getDrawPanel().getHeight() : canvasProerties.getHeight())) {
                    currentPosition.focusY += d.y;
                }
                return true;
            }
        });
        gestureDetector.setSingleMove(true);
        scaleGestureDetectorCompat = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The profile is synced first because scaleImage compares the image's current
                // edges with the panel size.
                getmImageProfile();
                scaleImage(detector);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                super.onScaleEnd(detector);
            }
        });
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(1F);
        borderPaint.setStyle(Paint.Style.STROKE);
        cornerPaint = new Paint();
        cornerPaint.setAntiAlias(true);
        cornerPaint.setColor(Color.GRAY);
        cornerPaint.setStrokeWidth(1F);
    }

    /**
     * When the image touches or crosses any panel edge, only shrinking factors are applied. For
     * example, with startX at -5 a factor of 1.1 is ignored and 0.9 is applied. An image fully
     * inside the panel accepts any factor.
     */
    private void scaleImage(ScaleGestureDetector detector) {
        if (selectedBitmap != null && mImageProfile != null) {
            float startXx = mImageProfile.startX + selectedBitmap.getWidth() * mImageProfile.scaleX;
            float startYy = mImageProfile.startY + selectedBitmap.getHeight() * mImageProfile.scaleY;
            if ((mImageProfile.startX <= 0 || startXx >= getDrawPanel().getWidth()) || (mImageProfile.startY <= 0 || startYy >= getDrawPanel().getHeight())) {
                if (detector.getScaleFactor() < 1) {
                    currentPosition.scale *= detector.getScaleFactor();
                }
            } else {
                currentPosition.scale *= detector.getScaleFactor();
            }
        }
    }

    /**
     * In edit mode, drawing adds option buttons, a border and corner squares to each non-PDF
     * image, and touch-down tests option buttons and corner zones.
     */
    public void edit(boolean edit) {
        this.isEdit = edit;
        invalidate();
    }

    private void caculateDimen() {
        canvasProerties = getDrawPanel().getCanvasProperty();
    }

    /**
     * Returns non-PDF images keyed by integer bounds. Through getRect it also writes each image's
     * current translation and scale into its profile. Because keys are Rect values, two images
     * with identical truncated bounds share one entry and only the later one is kept.
     */
    public Map<Rect, ImageProfile> getAllImageRectFProfileMap() {
        Map<Rect, ImageProfile> mapRectImageProfile = new HashMap<>();
        for(int i = 0; i < imageProfiles.size(); i++) {
            ImageProfile profile = imageProfiles.get(i);
            if(profile.isPdfImage) {
                continue;
            }
            // Width and height are read from the file only while they are not yet positive, so the
            // file is opened at most until a size is found.
            decodeImageDimen(profile, new StringBuilder().append(profile.pathPrefix).append("/").
                    append(profile.path).append("/").append(profile.name).toString());
            mapRectImageProfile.put(getRect(profile), profile);
        }
        return mapRectImageProfile;
    }

    /**
     * Same as getAllImageRectFProfileMap, but for PDF images only. draw uses it to paint them
     * first.
     */
    private  Map<Rect, ImageProfile> getAllPdfImageRect() {
        Map<Rect, ImageProfile> rectImageProfileMap = new HashMap<>();
        for(int i = 0; i < imageProfiles.size(); i++) {
            ImageProfile profile = imageProfiles.get(i);
            if(!profile.isPdfImage) {
                continue;
            }
            decodeImageDimen(profile, new StringBuilder().append(profile.pathPrefix).append("/").
                    append(profile.path).append("/").append(profile.name).toString());
            rectImageProfileMap.put(getRect(profile), profile);
        }
        return rectImageProfileMap;
    }

    /**
     * Requires a matrix for the profile. For example, a 400 by 300 image with translate (10, 20)
     * and scale 0.5 yields Rect(10, 20, 210, 170). The start and scale values are also stored back
     * into the profile.
     */
    private Rect getRect(ImageProfile profile) {
        int srcW = profile.width;
        int srcH = profile.height;
        float[] values = new float[9];
        matrixList.get(profile).getValues(values);
        profile.startX = values[Matrix.MTRANS_X];
        profile.startY = values[Matrix.MTRANS_Y];
        profile.scaleX = values[Matrix.MSCALE_X];
        profile.scaleY = values[Matrix.MSCALE_Y];
        float endX = profile.startX + srcW * profile.scaleX;
        float endY = profile.startY + srcH * profile.scaleY;
        return new Rect((int) profile.startX, (int) profile.startY, (int) endX, (int) endY);
    }

    /**
     * Float bounds for every image, PDF ones included, used by the background cache task. Profiles
     * without a matrix are skipped instead of failing.
     */
    private Map<RectF, ImageProfile> getAllImageRect() {
        Map<RectF, ImageProfile> rectImageProfileMap = new HashMap<>();
        for(int i = 0; i < imageProfiles.size(); i++) {
            ImageProfile profile = imageProfiles.get(i);
            decodeImageDimen(profile, new StringBuilder().append(profile.pathPrefix).append("/").
                    append(profile.path).append("/").append(profile.name).toString());
            int srcW = profile.width;
            int srcH = profile.height;
            float[] values = new float[9];
            // With no matrices at all no bounds can be built, so the loop ends.
            if(matrixList.size() == 0) {
                break;
            }
            Matrix matrix = matrixList.get(profile);
            //有可能matrix未被取出而导致crash
            if(matrix != null) {
                matrix.getValues(values);
                profile.startX = values[Matrix.MTRANS_X];
                profile.startY = values[Matrix.MTRANS_Y];
                profile.scaleX = values[Matrix.MSCALE_X];
                profile.scaleY = values[Matrix.MSCALE_Y];
                float endX = profile.startX + srcW * profile.scaleX;
                float endY = profile.startY + srcH * profile.scaleY;
                rectImageProfileMap.put(new RectF(profile.startX, profile.startY, endX, endY), profile);
            }
        }
        return rectImageProfileMap;
    }

    @Override
    public void onFling() {

    }

    @Override
    public void scroll(float x, float y) {

    }

    @Override
    public void setDimen(int width, int height) {

    }

    /**
     * Draws with the panel's current layer matrix and, because isViewInit is true, also draws the
     * text-selection rectangle.
     */
    @Override
    public void onDraw(Canvas canvas) {
        draw(canvas, getDrawPanel().getLayerMatrix(), true);
    }

    /**
     * Evicted bitmaps are recycled only once the touch ends, after which the cache is recomputed
     * for the new view position.
     */
    @Override
    public void onTouchEnd() {
        // decodeHiqualityBitmap takes bitmaps out of this list under the same lock, so a bitmap
        // that has been claimed for reuse is never recycled here.
        synchronized (recycledCache) {
            for (Bitmap b : recycledCache) {
                b.recycle();
            }
            recycledCache.clear();
        }
        caculateCache();
    }

    @Override
    public void scale(ScaleGestureDetector detector) {

    }

    /**
     * PDF images are drawn first so they lie beneath the other images. operationRects is cleared
     * first so that only this frame's option buttons can be hit. Passing false for isViewInit, as
     * recoText does, leaves out the selection rectangle.
     */
    public void draw(Canvas canvas, Matrix rootMatrix, boolean isViewInit) {
        this.rootMatrix = rootMatrix;
        operationRects.clear();
        canvas.save();
        // Images are positioned in canvas coordinates, and the root matrix maps them to the
        // screen.
        canvas.setMatrix(this.rootMatrix);
        //pdf解析上去的图片优先渲染在底层
        drawImages(getAllPdfImageRect(), canvas);
        drawImages(getAllImageRectFProfileMap(), canvas);
        // The matrix is restored before drawing the selection rectangle because ocrRectF holds raw
        // screen touch coordinates.
        canvas.restore();
        if (isViewInit) {
            drawOCRRect(canvas);
        }
    }

    private void drawOCRRect(Canvas canvas) {
        if (chooseTextMode) {
            Paint rectPaint = new Paint();
            rectPaint.setStrokeWidth(1);
            rectPaint.setStyle(Paint.Style.STROKE);
            rectPaint.setColor(Color.BLACK);
            canvas.drawRect(ocrRectF, rectPaint);
        }
    }

    /**
     * The panel's screen rectangle is mapped through the inverse root matrix to find the visible
     * canvas area. For example, a root matrix that scales by 2 turns a 1080 by 1920 panel into
     * canvas 0..540 by 0..960, and only images whose bounds intersect that area are drawn.
     */
    private void drawImages(Map<Rect, ImageProfile> rectImageProfileMap, Canvas canvas) {
        //保证只绘制可视区域内的图片
        RectF rectF = new RectF(0, 0, getDrawPanel().getWidth(), getDrawPanel().getHeight());
        Matrix matrix = new Matrix();
        rootMatrix.invert(matrix);
        matrix.mapRect(rectF);
        Rect rect = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        List<ImageProfile> neeDrawRects = new ArrayList<>();
        for(Rect singleRect : rectImageProfileMap.keySet()) {
            if(Rect.intersects(singleRect, rect)) {
                neeDrawRects.add(rectImageProfileMap.get(singleRect));
            }
        }
        if(!neeDrawRects.isEmpty()) {
            // Non-PDF images are sorted by their index in getImageProfiles so that later images
            // are drawn on top. PDF images keep the map's iteration order.
            if(!neeDrawRects.get(0).isPdfImage) {
                final List<ImageProfile> currentProfiles = getImageProfiles();
                Collections.sort(neeDrawRects, (imageProfile, anotherProfile)->{
                    int start = currentProfiles.indexOf(imageProfile);
                    int end = currentProfiles.indexOf(anotherProfile);
                    return start - end;
                });
            }
        }
        for(int i = 0; i < neeDrawRects.size(); i++) {
            ImageProfile profile = neeDrawRects.get(i);
            Bitmap bitmap;
            // The full-quality decode is used when it is present and not recycled. Otherwise
            // getBitmap supplies a shared white placeholder of the same drawn size.
            Bitmap temp = highQualityBitmap.get(profile);
            if(temp == null || temp.isRecycled()) {
                if (temp == null || temp.isRecycled()) {
                    bitmap = getBitmap(profile);
                } else {
                    bitmap = temp;
                }
            } else {
                bitmap = temp;
            }
            if (isEdit && !profile.isPdfImage) {
                initOptionsPaint();
                // For non-PDF images the bitmap and the placeholder both have the native size, so
                // width times scale gives the drawn right and bottom edges.
                float endX = profile.startX + bitmap.getWidth() * profile.scaleX;
                float endY = profile.startY + bitmap.getHeight() * profile.scaleY;
                if (optionsItems != null && !optionsItems.isEmpty()) {
                    float start = 0;
                    for(int j = 0; j < optionsItems.size(); j++) {
                        String text = optionsItems.get(j);
                        int textWidth = getTextWidth(optionsTextPaint, text);
                        // Each button is a box textWidth plus 10 units on each side, ending 5
                        // units above the image. For example, with textWidth 40 the first box
                        // spans startX to startX + 50 horizontally and startY - 55 to startY - 5
                        // vertically.
                        RectF optionItemRect = new RectF(profile.startX + start,
                                profile.startY - TEXT_PADDING_Y - textWidth - TEXT_PADDING_Y * 2,
                                profile.startX + start + textWidth + TEXT_PADDING_X * 2,
                                profile.startY - TEXT_PADDING_Y);
                        canvas.drawRect(optionItemRect, optionsBgPaint);
                        // The next button starts where this one ends, so the buttons form one row
                        // from the image's left edge.
                        start += optionItemRect.right - optionItemRect.left;
                        operationRects.add(optionItemRect);
                        // The baseline is centred by hand. For example, with textWidth 40 and text
                        // size 20 the baseline is startY - 10 - 10, which is startY - 20.
                        canvas.drawText(text, optionItemRect.left + TEXT_PADDING_X,
                                profile.startY - TEXT_PADDING_Y - TEXT_PADDING_Y - (textWidth - optionsTextPaint.getTextSize()) / 2,
                                optionsTextPaint);
                    }
                }
                //外边框
                canvas.drawRect(profile.startX - GAP_SIZE, profile.startY - GAP_SIZE, endX + GAP_SIZE, endY + GAP_SIZE, borderPaint);
                //四个拖动角
                canvas.drawRect(profile.startX - 10, profile.startY - 10, profile.startX, profile.startY, cornerPaint);
                canvas.drawRect(endX, profile.startY - 10, endX + 10, profile.startY, cornerPaint);
                canvas.drawRect(profile.startX - 10, endY, profile.startX, endY + 10, cornerPaint);
                canvas.drawRect(endX, endY, endX + 10, endY + 10, cornerPaint);
            }
            Matrix currentMatrix = matrixList.get(profile);
            //Pdf图片按照初始化的转换矩阵进行转换
            if(profile.isPdfImage) {
                float[] values = new float[9];
                currentMatrix.getValues(values);
                currentMatrix = new Matrix();
                currentMatrix.postTranslate(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
            }
            //绘制的是临时占位图时重新计算高清图缓存
            if(cachTempBitmap.values().contains(bitmap)) {
                caculateCache();
            }
            canvas.drawBitmap(bitmap, currentMatrix, new Paint());
        }
    }

    /**
     * Adds up the rounded-up width of each character, so the result is never smaller than the
     * summed widths. Null or empty text gives 0.
     */
    private static int getTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    /**
     * The paints are created on first use and then reused on every later draw.
     */
    private void initOptionsPaint() {
        if (optionsTextPaint == null) {
            optionsTextPaint = new TextPaint();
            optionsTextPaint.setAntiAlias(true);
            optionsTextPaint.setTextSize(TEXT_SIZE);
            optionsTextPaint.setColor(Color.WHITE);
        }
        if (optionsBgPaint == null) {
            optionsBgPaint = new Paint();
            optionsBgPaint.setStyle(Paint.Style.FILL);
            optionsBgPaint.setColor(Color.BLACK);
            optionsBgPaint.setAntiAlias(true);
        }
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setAntiAlias(true);
            dividerPaint.setColor(Color.WHITE);
        }
    }

    /**
     * While this is on, touches draw the recognition rectangle instead of moving or scaling
     * images.
     */
    public void chooseTextMode(boolean choose) {
        this.chooseTextMode = choose;
    }

    public boolean isChooseText() {
        return chooseTextMode;
    }

    /**
     * Held in screen coordinates, since it is filled from raw event positions and drawn after the
     * canvas matrix is restored.
     */
    private RectF ocrRectF = new RectF();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On DOWN the rectangle is 1 by 1 so that it has a positive size even if no move follows.
        // Dragging up or to the left gives a negative width or height, which recoText rejects.
        if (chooseTextMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ocrRectF.left = event.getX();
                    ocrRectF.top = event.getY();
                    ocrRectF.right = event.getX() + 1;
                    ocrRectF.bottom = event.getY() + 1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    ocrRectF.right = event.getX();
                    ocrRectF.bottom = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ocrRectF.right = event.getX();
                    ocrRectF.bottom = event.getY();
                    // Text recognition runs synchronously on the thread that delivers touch
                    // events.
                    recoText();
                    break;
            }
            invalidate();
            return true;
        }
        // The touch point is mapped through the inverse of the layer matrix so it can be compared
        // with image bounds in canvas coordinates. The copied event carries those coordinates to
        // the detectors, leaving the original event unchanged.
        rootMatrix = getDrawPanel().getLayerMatrix();
        float[] src = new float[2];
        src[0] = event.getX();
        src[1] = event.getY();
        float[] dst = new float[2];
        Matrix matrix = new Matrix();
        float[] values = new float[9];
        rootMatrix.getValues(values);
        rootMatrix.invert(matrix);
        matrix.mapPoints(dst, src);
        float x = dst[0];
        float y = dst[1];
        MotionEvent rawEvent = MotionEvent.obtain(event);
        rawEvent.setLocation(x, y);
        // Until at least one image has been decoded, the layer does not consume touches.
        if(highQualityBitmap.isEmpty()) {
            return false;
        }
        switch (rawEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // An option button hit is remembered and reported on ACTION_UP. Corner zones are
                // then searched over non-PDF images in list order, and the first image with a zone
                // under the finger becomes the selection.
                if (isEdit) {
                    for (RectF rect : operationRects) {
                        if (rect != null && rect.contains(rawEvent.getX(), rawEvent.getY())) {
                            clickedRect = rect;
                            break;
                        }
                    }
                    images:
                    for (int i = 0; i < imageProfiles.size(); i++) {
                        if (imageProfiles.get(i).isPdfImage) {
                            continue;
                        }
                        ImageProfile profile = imageProfiles.get(i);
                        Bitmap bitmap;
                        Bitmap temp = highQualityBitmap.get(profile);
                        // Zones are computed from the same bitmap dimensions used for drawing,
                        // falling back to the placeholder size.
                        if(temp == null || temp.isRecycled()) {
                            bitmap = getBitmap(profile);
                        } else {
                            bitmap = temp;
                        }
                        List<RectF> rects = getHotPoints(profile, bitmap);
                        for (RectF hotRect : rects) {
                            if (hotRect.contains(rawEvent.getX(), rawEvent.getY())) {
                                leftTop = rects.get(0);
                                rightTop = rects.get(1);
                                leftBottom = rects.get(2);
                                rightBottom = rects.get(3);
                                currentMatrix = matrixList.get(profile);
                                // The same index i works for imagePositionList because it is kept
                                // parallel to imageProfiles.
                                currentPosition = imagePositionList.get(i);
                                mImageProfile = imageProfiles.get(i);
                                selectedBitmap = bitmap;
                                break images;
                            }
                        }
                    }
                    if (leftTop != null) {
                        tempProfile = mImageProfile;
                        endX = tempProfile.startX + selectedBitmap.getWidth() * mImageProfile.scaleX;
                        endY = tempProfile.startY + selectedBitmap.getHeight() * mImageProfile.scaleY;
                        // The four tests run independently. When zones overlap on an image smaller
                        // than 40 units, a later test overrides an earlier one, so the
                        // right-bottom corner wins.
                        if (leftTop.contains(rawEvent.getX(), rawEvent.getY())) {
                            dragpointIndex = 0;
                            isScaleByDragCorner = true;
                            anchorX = endX;
                            anchorY = endY;
                        }
                        if (rightTop.contains(rawEvent.getX(), rawEvent.getY())) {
                            isScaleByDragCorner = true;
                            dragpointIndex = 1;
                            anchorX = tempProfile.startX;
                            anchorY = endY;
                        }
                        if (leftBottom.contains(rawEvent.getX(), rawEvent.getY())) {
                            isScaleByDragCorner = true;
                            dragpointIndex = 2;
                            anchorX = endX;
                            anchorY = tempProfile.startY;
                        }
                        if (rightBottom.contains(rawEvent.getX(), rawEvent.getY())) {
                            isScaleByDragCorner = true;
                            dragpointIndex = 3;
                            anchorX = tempProfile.startX;
                            anchorY = tempProfile.startY;
                        }
                        downX = rawEvent.getX();
                        downY = rawEvent.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The axis is chosen once from the first move. The scale is the distance from the
                // fixed anchor along that axis divided by the bitmap size. For example, in the Y
                // branch with anchorY 100, a finger at y 400 and a bitmap height of 600, the scale
                // is 0.5.
                if (leftTop != null && isScaleByDragCorner) {
                    float distanceX = rawEvent.getX() - downX;
                    float distanceY = rawEvent.getY() - downY;
                    if (scaleDirect == null) {
                        //通过移动距离判断根据x还是y缩放
                        if (Math.abs(distanceX) > Math.abs(distanceY)) {
                            scaleDirect = ScaleDirect.Y;
                        } else {
                            scaleDirect = ScaleDirect.X;
                        }
                    }
                    if (scaleDirect == ScaleDirect.Y) {
                        distanceY = rawEvent.getY() - anchorY;
                        distanceY = distanceY / selectedBitmap.getHeight();
                    } else {
                        distanceY = rawEvent.getX() - anchorX;
                        distanceY = distanceY / selectedBitmap.getWidth();
                    }
                    float scale = Math.abs(distanceY);
                    // The bounds used here are those frozen at ACTION_DOWN. An image lying fully
                    // inside the panel takes any scale, while one touching an edge takes only
                    // scales below 1.
                    if (!((mImageProfile.startX <= 0 || endX >= getDrawPanel().getWidth())
                            || (mImageProfile.startY <= 0 || endY >= getDrawPanel().getHeight()))) {
                        currentPosition.scale = scale;
                    } else if(scale < 1) {
                        currentPosition.scale = scale;
                    }
                    if(currentPosition.scale < MIN_SCALE) {
                        currentPosition.scale = MIN_SCALE;
                    }
                    // The matrix is rebuilt so that the opposite corner stays at the anchor. For
                    // example, when dragging corner 0 with endX 500, a bitmap width of 400 and a
                    // scale of 0.5, the new startX is 300.
                    currentMatrix.reset();
                    float startX;
                    float startY;
                    if (dragpointIndex == 0) {
                        startX = endX - selectedBitmap.getWidth() * currentPosition.scale;
                        startY = endY - selectedBitmap.getHeight() * currentPosition.scale;
                    } else if (dragpointIndex == 1) {
                        startX = anchorX;
                        startY = endY - selectedBitmap.getHeight() * currentPosition.scale;
                    } else if (dragpointIndex == 2) {
                        startX = endX - selectedBitmap.getWidth() * currentPosition.scale;
                        startY = anchorY;
                    } else if (dragpointIndex == 3) {
                        startX = anchorX;
                        startY = anchorY;
                    } else {
                        return true;
                    }
                    currentMatrix.preScale(currentPosition.scale, currentPosition.scale);
                    currentMatrix.postTranslate(startX, startY);
                    // The profile and the focus are synced to the new centre, so a later pinch or
                    // move continues from the resized image.
                    ImageProfile profile = getmImageProfile();
                    currentPosition.focusY = profile.startY + selectedBitmap.getHeight() * profile.scaleY / 2f;
                    currentPosition.focusX = profile.startX + selectedBitmap.getWidth() * profile.scaleX / 2f;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clearing the selection means the next ACTION_DOWN must hit an image again before
                // any gesture has effect.
                isScaleByDragCorner = false;
                currentMatrix = null;
                currentPosition = null;
                mImageProfile = null;
                selectedBitmap = null;
                leftTop = null;
                rightTop = null;
                leftBottom = null;
                rightBottom = null;
                //重置缩放方向
                scaleDirect = null;
                if (isEdit && clickedRect != null) {
                    // For example, with three options, button index 4 gives image position 1 and
                    // option 1.
                    int index = operationRects.indexOf(clickedRect);
                    int position = index / optionsItems.size();
                    int i = index % optionsItems.size();
                    if (imageOptionsItemClickListener != null) {
                        imageOptionsItemClickListener.onImageOptionsItemClick(getDrawPanel(), position, i);
                    }
                    clickedRect = null;
                }
        }
        // A corner drag consumes the event, so the move and scale detectors never see it.
        if (isScaleByDragCorner) {
            return true;
        }
        int pointerCount = rawEvent.getPointerCount();
        //手指按下重新找到当前操作的Bitmap,然后取出它的Matrix
        if (rawEvent.getAction() == MotionEvent.ACTION_DOWN) {
            PointF[] fingerPointers = new PointF[pointerCount];
            for (int i = 0; i < pointerCount; i++) {
                PointF pointer = new PointF(rawEvent.getX(i), rawEvent.getY(i));
                fingerPointers[i] = pointer;
            }
            Map<Rect, ImageProfile> rectMap = getAllImageRectFProfileMap();
            List<Rect> rectFList = new ArrayList<>(rectMap.keySet());
            //倒序查找所有手指都落在其区域内的图片
            Collections.sort(rectFList, (a, b) ->
                    imageProfiles.indexOf(rectMap.get(b)) - imageProfiles.indexOf(rectMap.get(a)));
            for (Rect rect : rectFList) {
                boolean next = false;
                for (int i = 0; i < pointerCount; i++) {
                    PointF pointerCoords = fingerPointers[i];
                    if (!rect.contains((int) pointerCoords.x, (int) pointerCoords.y)) {
                        next = true;
                        break;
                    }
                }
                if (next) continue;

                ImageProfile profile = rectMap.get(rect);
                int index = imageProfiles.indexOf(profile);
                currentPosition = imagePositionList.get(index);
                mImageProfile = imageProfiles.get(index);
                currentMatrix = matrixList.get(mImageProfile);
                Bitmap decoded = highQualityBitmap.get(mImageProfile);
                // For non-PDF images the placeholder has the same size as the decoded bitmap, so
                // either one gives the right bounds.
                selectedBitmap = (decoded == null || decoded.isRecycled()) ? getBitmap(mImageProfile) : decoded;
                break;
            }
        }
        // Both detectors see every event. When either one reports handling and an image is
        // selected, the matrix becomes a uniform scale around the focus. For example, a 400 by 300
        // bitmap at scale 0.5 with focus (500, 400) is translated to (400, 325).
        boolean multiTouch = scaleGestureDetectorCompat.onTouchEvent(rawEvent);
        boolean single = gestureDetector.onTouchEvent(rawEvent);
        if((single || multiTouch) && currentMatrix != null) {
            float halfWidth = selectedBitmap.getWidth() * currentPosition.scale / 2;
            float halfHeight = selectedBitmap.getHeight() * currentPosition.scale / 2;
            currentMatrix.reset();
            currentMatrix.postScale(currentPosition.scale, currentPosition.scale);
            float dx = currentPosition.focusX - halfWidth;
            float dy = currentPosition.focusY - halfHeight;
            currentMatrix.postTranslate(dx, dy);
            invalidate();
        }
        return true;
    }

    /**
     * Created on the first recognition and ended in release.
     */
    private TessBaseAPI tessBaseAPI;

    /**
     * Tesseract is initialised once with English data under the app's external cache directory.
     * The layer is rendered offscreen at panel size with the last root matrix, the selection is
     * cropped and recognised, and the text is reported. Any exception reports an empty string.
     * locWidth is always 0 here.
     */
    private void recoText() {
        if (tessBaseAPI == null) {
            tessBaseAPI = new TessBaseAPI();
            String language = "eng";
            String pathName = getDrawPanel().getContext().getExternalCacheDir().getPath();
            tessBaseAPI.init(pathName, language);
        }
        // An empty or inverted selection is skipped before any bitmap is allocated.
        if (ocrRectF.width() <= 0 || ocrRectF.height() <= 0)
            return;
        Bitmap bitmap;

        try {
            bitmap = Bitmap.createBitmap(getDrawPanel().getWidth(), getDrawPanel().getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            draw(canvas, rootMatrix, false);

            // A crop that reaches past the panel bitmap makes createBitmap throw
            // IllegalArgumentException, which ends in the catch and an empty result.
            Bitmap ocrBitmap = Bitmap.createBitmap(bitmap, (int) ocrRectF.left, (int) ocrRectF.top, (int) ocrRectF.width(), (int) ocrRectF.height());
            bitmap.recycle();

            tessBaseAPI.setImage(ocrBitmap);
            String result = tessBaseAPI.getUTF8Text();
            if (ocrResultListener != null) {
                ocrResultListener.onOcrResult(result, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ocrResultListener != null) {
                ocrResultListener.onOcrResult("", 0);
            }
        }
    }

    /**
     * Returns a white RGB_565 placeholder at the size the image is drawn from: for PDF images
     * width × scaleX by height × scaleY, truncated to int; for other images the native size, which
     * their matrix scales. All images with the same rounded size share one instance through the
     * "w*h" key. For example, an 800×600 PDF image at scale 0.5 uses key "400*300".
     */
    private Bitmap getBitmap(ImageProfile profile) {
        int decodeWidth;
        int decodeHeight;
        decodeImageDimen(profile, new StringBuilder().append(profile.pathPrefix).append("/").
                append(profile.path).append("/").append(profile.name).toString());
        decodeWidth = profile.isPdfImage ? (int) (profile.width * profile.scaleX) : profile.width;
        decodeHeight = profile.isPdfImage ? (int) (profile.height * profile.scaleY) : profile.height;
        String szKey = new StringBuilder().append(decodeWidth).append("*").append(decodeHeight).toString();
        Bitmap bitmap = cachTempBitmap.get(szKey);
        if(bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(decodeWidth, decodeHeight, Bitmap.Config.RGB_565);
            bitmap.eraseColor(Color.WHITE);
            cachTempBitmap.put(szKey, bitmap);
        }
        return bitmap;
    }

    /**
     * Decoding only the bounds reads the size without allocating pixels. When that fails, outWidth
     * is -1, so the EXIF tags are tried with a default of 1. An exception from that read is
     * ignored, and the size stays non-positive.
     */
    private void decodeImageDimen(ImageProfile profile, String path) {
        if(profile.width <= 0 || profile.height <= 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            profile.width = options.outWidth;
            profile.height = options.outHeight;
        }
        if(profile.width <= 0 || profile.height <= 0) {
            try {
                ExifInterface exifInterface = new ExifInterface(path);
                profile.width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
                profile.height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Replaces the selected bitmap with a blank one the size of the panel. The image lists and
     * caches are left unchanged.
     */
    @Override
    public void clear() {
        Bitmap oldBitmap = selectedBitmap;
        // The new bitmap is set before the old one is recycled, so selectedBitmap never refers to a
        // recycled bitmap.
        selectedBitmap = Bitmap.createBitmap(getDrawPanel().getWidth(), getDrawPanel().getHeight(), Bitmap.Config.ARGB_8888);
        invalidate();
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }
    }

    /**
     * After release the executor is shut down and the layer should not be reused. The OCR engine
     * is ended and dropped, so a later recognition would create a new one.
     */
    @Override
    public void release() {
        resetMatrix();
        clearData();
        executorService.shutdownNow();
        if (tessBaseAPI != null) {
            tessBaseAPI.end();
            tessBaseAPI = null;
        }
    }

    /**
     * Recycles the evicted and the decoded bitmaps and empties the image structures together, so
     * no list is left pointing at a profile another has dropped. The shared placeholders in
     * cachTempBitmap are not touched.
     */
    public void clearData() {
        synchronized (recycledCache) {
            for (Bitmap bitmap : recycledCache) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            recycledCache.clear();
        }
        imageWidgets.clear();
        for (Map.Entry<ImageProfile, Bitmap> bitmapEntry : highQualityBitmap.entrySet()) {
            Bitmap bitmap = bitmapEntry.getValue();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        highQualityBitmap.clear();
        imageProfiles.clear();
        matrixList.clear();
        imagePositionList.clear();
        for(TouchImageWidget child : new ArrayList<>(currentPageWidgets)) {
            child.recycleBitmap();
        }
    }

    /**
     * Resets whichever matrix draw or onTouchEvent last stored in rootMatrix. Before either has
     * run it does nothing.
     */
    public void resetMatrix() {
        if (rootMatrix != null) {
            this.rootMatrix.reset();
        }
    }

    public Matrix getMatrix() {
        return rootMatrix;
    }

    /**
     * The translation is divided by the scale before the scale is applied, so the net offset
     * equals the start. For example, startX 100 at scaleX 0.5 is translated to 200 and then scaled
     * back to 100. scaleX must be non-zero. The focus is set to the image's centre.
     */
    private void addImage(ImageProfile profile) {
        if (profile != null) {
            Matrix matrix = new Matrix();
            matrix.postTranslate(profile.startX / profile.scaleX, profile.startY / profile.scaleX);
            matrix.postScale(profile.scaleX, profile.scaleY);
            ImagePosition position = new ImagePosition();
            position.scale = profile.scaleX;
            float width = profile.width * profile.scaleX / 2;
            float height = profile.height * profile.scaleX / 2;
            position.focusX = profile.startX + width;
            position.focusY = profile.startY + height;
            imagePositionList.add(position);
            imageProfiles.add(profile);
            matrixList.put(profile, matrix);
        }
        imageWidgets.add(new TouchImageWidget(this, profile));
        // Schedules a decode so the new image is replaced by its real bitmap once the background
        // task finishes.
        caculateCache();
    }

    /**
     * The handler is bound to the looper of the thread that constructs the layer, so background
     * work can trigger a redraw on that thread.
     */
    private Handler handler = new Handler((msg)-> {
            invalidate();
            return true;
    });

    private void invalidateFromChildThread() {
        // Pending messages are removed first, so a burst of requests collapses into a single
        // invalidate.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(0);
    }

    public void setImgBm(ImageProfile imageProfile) {
        addImage(imageProfile);
    }

    /**
     * Returns only non-PDF profiles in drawing order, but first syncs every profile, PDF ones
     * included, from its matrix. It therefore needs a matrix for each entry. Deletion, reordering
     * and drawing use its indexes as the image position.
     */
    public List<ImageProfile> getImageProfiles() {
        if(imageProfiles.isEmpty()) {
            return new ArrayList<>();
        }
        List<ImageProfile> profiles = new ArrayList<>();
        for(int i = 0; i < imageProfiles.size(); i++) {
            ImageProfile profile = imageProfiles.get(i);
            if(!profile.isPdfImage) {
                profiles.add(profile);
            }
            float[] values = new float[9];
            matrixList.get(profile).getValues(values);
            profile.startX = values[Matrix.MTRANS_X];
            profile.startY = values[Matrix.MTRANS_Y];
            profile.scaleX = values[Matrix.MSCALE_X];
            profile.scaleY = values[Matrix.MSCALE_Y];
        }
        return profiles;
    }

    /**
     * The zones are returned in left-top, right-top, left-bottom, right-bottom order. onTouchEvent
     * relies on this order when it assigns the four corner fields.
     */
    private List<RectF> getHotPoints(ImageProfile profile, Bitmap bitmap) {
        int srcW = bitmap.getWidth();
        int srcH = bitmap.getHeight();
        float endX = profile.startX + srcW * profile.scaleX;
        float endY = profile.startY + srcH * profile.scaleY;
        //添加四个拖动点, 用来缩放图片
        RectF leftTop = new RectF(profile.startX - RECT_LENGTH, profile.startY - RECT_LENGTH,
                profile.startX + RECT_LENGTH, profile.startY + RECT_LENGTH);
        RectF rightTop = new RectF(endX - RECT_LENGTH, profile.startY - RECT_LENGTH,
                endX + RECT_LENGTH, profile.startY + RECT_LENGTH);
        RectF leftBottom = new RectF(profile.startX - RECT_LENGTH, endY - RECT_LENGTH,
                profile.startX + RECT_LENGTH, endY + RECT_LENGTH);
        RectF rightBottom = new RectF(endX - RECT_LENGTH, endY - RECT_LENGTH,
                endX + RECT_LENGTH, endY + RECT_LENGTH);
        List<RectF> result = new ArrayList<>();
        result.add(leftTop);
        result.add(rightTop);
        result.add(leftBottom);
        result.add(rightBottom);
        return result;
    }

    /**
     * Syncs the selected profile from currentMatrix and rebuilds the corner zones. Whenever
     * mImageProfile is set, currentMatrix and selectedBitmap must be set too.
     */
    public ImageProfile getmImageProfile() {
        if(mImageProfile == null) {
            return null;
        }
        //转换矩阵获取图片绘制位置信息
        float[] f = new float[9];
        currentMatrix.getValues(f);
        mImageProfile.startX = f[Matrix.MTRANS_X];
        mImageProfile.startY = f[Matrix.MTRANS_Y];
        mImageProfile.scaleX = f[Matrix.MSCALE_X];
        mImageProfile.scaleY = f[Matrix.MSCALE_Y];
        float endX = mImageProfile.startX + selectedBitmap.getWidth() * mImageProfile.scaleX;
        float endY = mImageProfile.startY + selectedBitmap.getHeight() * mImageProfile.scaleY;
        //添加四个拖动点, 用来缩放图片
        leftTop = new RectF(mImageProfile.startX - RECT_LENGTH, mImageProfile.startY - RECT_LENGTH,
                mImageProfile.startX + RECT_LENGTH, mImageProfile.startY + RECT_LENGTH);
        rightTop = new RectF(endX - RECT_LENGTH, mImageProfile.startY - RECT_LENGTH,
                endX + RECT_LENGTH, mImageProfile.startY + RECT_LENGTH);
        leftBottom = new RectF(mImageProfile.startX - RECT_LENGTH, endY - RECT_LENGTH,
                mImageProfile.startX + RECT_LENGTH, endY + RECT_LENGTH);
        rightBottom = new RectF(endX - RECT_LENGTH, endY - RECT_LENGTH,
                endX + RECT_LENGTH, endY + RECT_LENGTH);
        return mImageProfile;
    }

    /**
     * Options are drawn left to right above each image in edit mode. A null or empty list shows no
     * buttons, so no click is ever reported.
     */
    public void setImageOptionItems(List<String> optionsItems, OnImageOptionsItemClickListener imageOptionsItemClickListener) {
        this.optionsItems = optionsItems;
        this.imageOptionsItemClickListener = imageOptionsItemClickListener;
    }

    //删除图片
    public ImageProfile deleteImage(int position) {
        List<ImageProfile> currentImageProfile = getImageProfiles();
        if(position >= 0 && position <= currentImageProfile.size() - 1) {
            ImageProfile profile = currentImageProfile.get(position);
            int i = imageProfiles.indexOf(profile);
            imageProfiles.remove(i);
            Bitmap removed = highQualityBitmap.remove(profile);
            if (removed != null && !removed.isRecycled()) {
                recycledCache.add(removed);
            }
            matrixList.remove(profile);
            imagePositionList.remove(i);
            return profile;
        }
        return null;
    }

    //上移
    public void turnUp(int position) {
        List<ImageProfile> currentImageProfile = getImageProfiles();
        if(position >= 0 && position < currentImageProfile.size() - 1) {
            ImageProfile profile = currentImageProfile.get(position);
            int i = imageProfiles.indexOf(profile);
            Collections.swap(imageProfiles, i, i + 1);
            Collections.swap(imagePositionList, i, i + 1);
            invalidate();
        }
    }

    //下移
    public void turnDown(int position) {
        List<ImageProfile> currentImageProfile = getImageProfiles();
        if(position >= 1 && position < currentImageProfile.size()) {
            ImageProfile profile = currentImageProfile.get(position);
            int i = imageProfiles.indexOf(profile);
            Collections.swap(imageProfiles, i, i - 1);
            Collections.swap(imagePositionList, i, i - 1);
            invalidate();
        }
    }

    //置顶
    public void turnToTop(int position) {
        if(position >= 0 && position < imageProfiles.size()) {
            imageProfiles.add(imageProfiles.remove(position));
            imagePositionList.add(imagePositionList.remove(position));
        }
    }

    //置底
    public void turnToBottom(int position) {
        if(position >= 1 && position < imageProfiles.size()) {
            imageProfiles.add(0, imageProfiles.remove(position));
            imagePositionList.add(0, imagePositionList.remove(position));
        }
    }

    /**
     * Changes the limits the move listener uses to keep images within the canvas.
     */
    public void updateCanvaseDimen(CanvasProerties dimen) {
        this.canvasProerties = dimen;
    }

    /**
     * Runs on the cache thread. To save memory, the first evicted bitmap that can hold the image
     * is reused as inBitmap: above Lollipop any bitmap at least as large, otherwise only one of
     * exactly the same size. It is taken out of recycledCache under the lock.
     */
    private void decodeHiqualityBitmap(ImageProfile profile) {
        String path = new StringBuilder().append(profile.pathPrefix).append("/").
                append(profile.path).append("/").append(profile.name).toString();
        BitmapFactory.Options options = new BitmapFactory.Options();
        List<Bitmap> tempBitmap = new ArrayList<>();
        synchronized (recycledCache) {
            if(!recycledCache.isEmpty()) {
                List<Bitmap> tempRecycledCache = new ArrayList<>(recycledCache);
                for(Bitmap temp : tempRecycledCache) {
                    if(temp == null) {
                        continue;
                    }
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        if(temp.getWidth() >= profile.width && temp.getHeight() >= profile.height) {
                            options.inBitmap = temp;
                            tempBitmap.add(temp);
                            break;
                        }
                    } else {
                        if(temp.getWidth() == profile.width && temp.getHeight() == profile.height) {
                            options.inBitmap = temp;
                            tempBitmap.add(temp);
                            break;
                        }
                    }
                }
            }
            recycledCache.removeAll(tempBitmap);
        }

        // A sample size of 1 decodes at full resolution.
        options.inSampleSize = 1;
        Bitmap srcBitmap = BitmapFactory.decodeFile(path, options);
        // When decoding into a reused bitmap fails, the bitmap is returned to the cache and the
        // file is decoded again without reuse.
        if(srcBitmap == null && options.inBitmap != null) {
            recycledCache.addAll(tempBitmap);
            options.inBitmap = null;
            srcBitmap = BitmapFactory.decodeFile(path, options);
        }
        // An unreadable file leaves no cache entry, so drawing keeps using the placeholder.
        if(srcBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        int srcW = srcBitmap.getWidth();
        int srcH = srcBitmap.getHeight();
        // PDF bitmaps are scaled to their drawn size here, which is why drawImages applies only
        // their translation.
        if(profile.isPdfImage) {
            matrix.postScale(profile.scaleX, profile.scaleY);
        } else {
            //pdf图片需要缩放，否则非PDF图片高分辨率等量缩放
            matrix.postScale(1, 1);
        }
        Bitmap bitmap = Bitmap.createBitmap(srcBitmap,0,0, srcW, srcH, matrix,true);
        // The source is recycled only when createBitmap produced a separate bitmap.
        if(!srcBitmap.equals(bitmap) && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }
        highQualityBitmap.put(profile, bitmap);
    }

    /**
     * On a pooled thread, each image's bounds are mapped through the layer matrix and compared
     * with the panel rectangle. For example, with a root matrix that scales by 2, an image at
     * canvas 600..700 maps to 1200..1400 and falls outside a 1080-wide panel. Visible images that
     * are not yet decoded get decoded, hidden ones are evicted to recycledCache, and a redraw is
     * posted.
     */
    private void caculateCache() {
        ThreadPoolManager.getInstance().push(()-> {
                Map<RectF, ImageProfile> rectImageProfileMap = getAllImageRect();
                if(rectImageProfileMap.size() <= 0) {
                    return;
                }
                //只缓存可视区域内的图片
                rootMatrix = getDrawPanel().getLayerMatrix();
                List<RectF> needDrawRects = new ArrayList<>(rectImageProfileMap.keySet());
                RectF whitePaper = new RectF(0, 0, getDrawPanel().getWidth(), getDrawPanel().getHeight());
                List<ImageProfile> filterRectES = new ArrayList<>();
                for(int i = 0; i < needDrawRects.size(); i++) {
                    RectF inner = needDrawRects.get(i);
                    RectF out = new RectF();
                    rootMatrix.mapRect(out, inner);
                    // RectF.intersect overwrites out with the overlap, which is why a fresh
                    // rectangle is mapped for each image.
                    if(out.intersect(whitePaper)) {
                        filterRectES.add(rectImageProfileMap.get(inner));
                    }
                }
                // The loop works on a copy, so it does not iterate the list the UI thread changes.
                List<ImageProfile> profilesCopy = new ArrayList<>(imageProfiles);
                for(ImageProfile profile : profilesCopy) {
                    if(filterRectES.contains(profile)) {
                        if(!highQualityBitmap.containsKey(profile)) {
                            decodeHiqualityBitmap(profile);
                        }
                    } else {
                        Bitmap tempRemove = highQualityBitmap.get(profile);
                        if(tempRemove != null && !tempRemove.isRecycled()) {
                            recycledCache.add(tempRemove);
                        }
                        highQualityBitmap.remove(profile);
                    }
                }
                invalidateFromChildThread();
        });
    }

    private OnOcrResultListener ocrResultListener;

    public void setOcrResultListener(OnOcrResultListener ocrResultListener) {
        this.ocrResultListener = ocrResultListener;
    }

    /**
     * result is the recognised text, or an empty string when recognition failed.
     */
    public interface OnOcrResultListener {
        void onOcrResult(String result, int locWidth);
    }

    /**
     * White placeholders keyed by "w*h", shared by all images drawn at that size and kept across
     * clearData.
     */
    private final Map<String, Bitmap> cachTempBitmap = new HashMap<>();
    /**
     * Bitmaps evicted from highQualityBitmap. They are reused as inBitmap or recycled at the end
     * of a touch; taking one for reuse and recycling them hold its lock.
     */
    private final List<Bitmap> recycledCache = new CopyOnWriteArrayList<>();

    /**
     * The matrix is rebuilt as a uniform scale followed by a translation of the focus minus half
     * the scaled bitmap size, so the focus stays at the image centre.
     */
    class ImagePosition {
        float scale;

        float focusX;

        float focusY;

    }
}
