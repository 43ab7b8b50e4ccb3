/*
 * Keeps the panel's image widgets and their ImageProfile entries in two lists, and the add, delete
 * and move methods change both lists together by index. Adding an image reads any missing size
 * from the file; for PDF page images it also sets a scale that fits the panel width. Widgets
 * decode their bitmaps on this layer's pool of five threads. In text-choosing mode the layer takes
 * every touch to drag a rectangle, renders itself to a bitmap, crops that rectangle, runs English
 * Tesseract OCR on it and passes the text to a listener.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.exifinterface.media.ExifInterface;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.dorvivia.drawpanel.modules.ImageProfile;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TouchImageLayer extends WidgetLayer<TouchImageWidget> {

    public interface OnOcrResultListener {
        void onOcrResult(String result, int errorCode);
    }

    /**
     * Runs in parallel with widgets: entry i belongs to widget i. The move methods rely on this
     * when they swap both lists at the same indices.
     */
    private final List<ImageProfile> imageProfiles = new ArrayList<>();
    /**
     * TouchImageWidget queues its bitmap decoding on this pool; shutdownNow in release stops it
     * for good.
     */
    private final ExecutorService executorService;
    private boolean chooseTextMode = false;
    /**
     * The selection rectangle, in view coordinates, set by touches in text-choosing mode.
     */
    private RectF ocrRectF = new RectF();

    /**
     * Created on the first OCR run, not in the constructor.
     */
    private TessBaseAPI tessBaseAPI;
    private OnImageWidgetClickedListener coverWidgetClickedListener;
    private OnOcrResultListener ocrResultListener;

    public TouchImageLayer(DrawPanelView drawPanelView) {
        super(drawPanelView);
        executorService = Executors.newFixedThreadPool(5);
    }

    ExecutorService getExecutorService() {
        return executorService;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While text is being chosen, every event is consumed and none reaches the widgets.
        if (chooseTextMode) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // Starts as a 1x1 rectangle at the touch point, so a tap with no move still
                    // has a positive size.
                    ocrRectF.left = event.getX();
                    ocrRectF.top = event.getY();
                    ocrRectF.right = event.getX() + 1;
                    ocrRectF.bottom = event.getY() + 1;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    ocrRectF.right = event.getX();
                    ocrRectF.bottom = event.getY();
                    break;
                }
                // Dragging up or left leaves right or bottom smaller than left or top, and the
                // size check in recoText then rejects the selection.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    ocrRectF.right = event.getX();
                    ocrRectF.bottom = event.getY();
                    // OCR runs right here, on the thread that delivers the touch.
                    recoText();
                    break;
                }
            }
            // Redraws so the outline follows the finger.
            getDrawPanelView().invalidateNew();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onTouchEnd() {
        for (TouchImageWidget touchImageWidget : widgets) {
            // Once a gesture ends, off-screen widgets give up their bitmaps; each decodes again
            // when drawn on screen.
            if (!touchImageWidget.isInScreen()) {
                touchImageWidget.releaseResource();
            }
        }
    }

    /**
     * Builds a new one-pixel black stroke paint on every call.
     */
    private void drawOCRRect(Canvas canvas) {
        //画矩形
        Paint ocrRectPaint = new Paint();
        //设置画笔宽度
        ocrRectPaint.setStrokeWidth(1);
        //设置画笔风格
        ocrRectPaint.setStyle(Paint.Style.STROKE);
        //设置画笔颜色
        ocrRectPaint.setColor(Color.BLACK);
        canvas.drawRect(ocrRectF, ocrRectPaint);
    }

    public void chooseTextMode(boolean mode) {
        this.chooseTextMode = mode;
    }

    public boolean isChooseText() {
        return chooseTextMode;
    }

    /**
     * Removes the widget and its profile from both lists by object, so no list position is needed.
     */
    public void deleteImage(TouchImageWidget imageWidget) {
        widgets.remove(imageWidget);
        imageProfiles.remove(imageWidget.getImageProfile());
        getDrawPanelView().invalidateNew();
    }

    public void setClickListener(OnImageWidgetClickedListener listener) {
        this.coverWidgetClickedListener = listener;
    }

    public OnImageWidgetClickedListener getClickedListener() {
        return coverWidgetClickedListener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Collections.sort is stable, so entries whose isPdfImage is false move ahead of those
        // where it is true, and each group keeps its order. The sort runs after drawing, so the
        // new order applies from the next call on.
        Collections.sort(currentPageWidgets, (w1, w2) -> {
            ImageProfile i1 = w1.getImageProfile();
            ImageProfile i2 = w2.getImageProfile();
            return (i1.isPdfImage ? 1 : 0) - (i2.isPdfImage ? 1 : 0);
        });
        if (chooseTextMode) {
            drawOCRRect(canvas);
        }
    }

    private void recoText() {
        if (tessBaseAPI == null) {
            tessBaseAPI = new TessBaseAPI();
            File sd = getDrawPanelView().getContext().getExternalCacheDir();
            String dir = sd.getPath();
            // Tesseract reads its English data from the app's external cache directory.
            tessBaseAPI.init(dir, "eng");
        }

        // Rejects empty or inverted selections, such as those made by dragging up or left.
        if (ocrRectF.width() <= 0 || ocrRectF.height() <= 0) {
            return;
        }

        try {
            // Draws only this layer into a bitmap the size of the panel, so the crop uses the same
            // coordinates as the touches.
            Bitmap drawPanel = Bitmap.createBitmap(getDrawPanelView().getMeasuredWidth(), getDrawPanelView().getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(drawPanel);
            onDraw(canvas);
            // If the rectangle reaches past the bitmap, createBitmap throws, and the catch below
            // reports an empty result.
            Bitmap ocrBitmap = Bitmap.createBitmap(drawPanel, (int) ocrRectF.left, (int) ocrRectF.top, (int) ocrRectF.width(), (int) ocrRectF.height());
            // Only the cropped copy is kept; the full-panel bitmap is freed at once.
            drawPanel.recycle();

            //设置识别图片
            tessBaseAPI.setImage(ocrBitmap);

            String text = tessBaseAPI.getUTF8Text();
            if (ocrResultListener != null) {
                // A success and a caught failure both report code 0; a failure sends empty text.
                ocrResultListener.onOcrResult(text, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (ocrResultListener != null) {
                ocrResultListener.onOcrResult("", 0);
            }
        }

    }

    private void decodeImageDimen(ImageProfile imageProfile, String imagePath) {
        // A width or height of zero or less means the size is unknown. A bounds-only decode reads
        // just the header and allocates no pixels.
        if (imageProfile.width <= 0 || imageProfile.height <= 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            imageProfile.width = options.outWidth;
            imageProfile.height = options.outHeight;
        }

        // If the bounds decode also failed, the EXIF tags are tried. A missing tag gives 1, and a
        // read error leaves the values unchanged.
        if (imageProfile.width <= 0 || imageProfile.height <= 0) {
            //尝试使用exif判断图片
            try {
                ExifInterface exifInterface = new ExifInterface(imagePath);
                int width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
                int height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
                imageProfile.width = width;
                imageProfile.height = height;
            } catch (Exception ex) {

            }
        }

        // PDF page images get one uniform scale that fits the panel width: a 2160px page in a
        // 1080px panel gets 0.5.
        if (imageProfile.isPdfImage) {
            imageProfile.scaleX = getDrawPanelView().getMeasuredWidth() * 1.0f / imageProfile.width;
            imageProfile.scaleY = imageProfile.scaleX;
        }
    }

    @Override
    public void release() {
        // Frees the bitmaps and lists first, then stops the pool: queued tasks are dropped and
        // running ones are interrupted.
        clearData();
        executorService.shutdownNow();
        if (tessBaseAPI != null) {
            // Frees the native engine; setting it to null lets a later recoText create a new one.
            tessBaseAPI.end();
            tessBaseAPI = null;
        }
    }

    /**
     * Recycles every widget bitmap, then empties both lists and the current-page list.
     */
    public void clearData() {
        for (TouchImageWidget touchImageWidget : widgets) {
            touchImageWidget.releaseResource();
        }
        widgets.clear();
        imageProfiles.clear();
        currentPageWidgets.clear();
    }

    public void addImage(ImageProfile imageProfile, boolean edit) {
        imageProfiles.add(imageProfile);
        TouchImageWidget touchImageWidget = new TouchImageWidget(this, imageProfile, getDrawPanelView());
        addOperationToWidgets(touchImageWidget);
        // Builds the path the same way the widget's decode does: prefix, path and name joined by
        // slashes.
        String imagePath = imageProfile.pathPrefix + "/" + imageProfile.path + "/" + imageProfile.name;
        // Runs after the widget exists but before it joins widgets, so its size is set before it
        // can be drawn.
        decodeImageDimen(imageProfile, imagePath);
        // For PDF images the widget turns this into false.
        touchImageWidget.setEdit(edit);
        widgets.add(touchImageWidget);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ImageProfile> getImageProfiles() {
        return imageProfiles;
    }

    @Override
    public void clear() {

    }

    @Override
    public void onFling() {

    }

    @Override
    public void scale(ScaleGestureDetector scaleGestureDetector) {

    }

    @Override
    public void scroll(float distanceX, float distanceY) {

    }

    public ImageProfile deleteImage(int position) {
        List<ImageProfile> imageProfiles = getImageProfiles();
        // The index is checked against imageProfiles. The profile is then found again with
        // indexOf, which returns the first equal entry.
        if (position >= 0 && position <= imageProfiles.size() - 1) {
            ImageProfile imageProfile = imageProfiles.get(position);
            int realPosition = this.imageProfiles.indexOf(imageProfile);
            this.imageProfiles.remove(realPosition);
            // The widget is removed at the same position, so the two lists stay aligned; no redraw
            // is requested.
            widgets.remove(position);
            return imageProfile;
        } else {
            return null;
        }
    }

    public void turnUp(int position) {
        List<ImageProfile> imageProfiles = getImageProfiles();
        // The last index is excluded because there is no next entry to swap with.
        if (position >= 0 && position < this.imageProfiles.size() - 1) {
            //上移
            ImageProfile imageProfile = imageProfiles.get(position);
            int realPosition = this.imageProfiles.indexOf(imageProfile);
            // Swaps with the next entry in both lists, so at position 2 the items at 2 and 3 trade
            // places.
            Collections.swap(this.imageProfiles, realPosition, realPosition + 1);
            Collections.swap(widgets, realPosition, realPosition + 1);
            getDrawPanelView().invalidateNew();
        }
    }

    public void turnDown(int position) {
        List<ImageProfile> imageProfiles = getImageProfiles();
        // Index 0 is excluded because there is no earlier entry.
        if (position >= 1 && position < imageProfiles.size()) {
            //下移
            ImageProfile imageProfile = imageProfiles.get(position);
            int realPosition = this.imageProfiles.indexOf(imageProfile);
            Collections.swap(this.imageProfiles, realPosition, realPosition - 1);
            Collections.swap(widgets, realPosition, realPosition - 1);
            getDrawPanelView().invalidateNew();
        }
    }

    public void turnToTop(int position) {
        if (position >= 0 && position < imageProfiles.size()) {
            //移到顶部
            imageProfiles.add(imageProfiles.remove(position));
            widgets.add(widgets.remove(position));
        }
    }

    public void turnToBottom(int position) {
        if (position >= 1 && position < imageProfiles.size()) {
            //移到底部
            imageProfiles.add(0, imageProfiles.remove(position));
            widgets.add(0, widgets.remove(position));
        }
    }

    public void setOcrResultListener(OnOcrResultListener ocrResultListener) {
        this.ocrResultListener = ocrResultListener;
    }

    public interface OnImageWidgetClickedListener {

        /**
         * Both callbacks receive the widget and its panel.
         */
        void onImageWidgetLongClick(TouchImageWidget imageWidget, DrawPanelView drawPanelView);

        void onImageWidgetClicekd(TouchImageWidget imageWidget, DrawPanelView drawPanelView);
    }
}
