package com.dorvivia.drawpanel.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.drawpanel.common.PathUtils;
import com.dorvivia.drawpanel.common.WeakHandler;
import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.modules.CanvasProerties;
import com.dorvivia.drawpanel.modules.CheckPoint;
import com.dorvivia.drawpanel.modules.ChoiceItem;
import com.dorvivia.drawpanel.modules.Direction;
import com.dorvivia.drawpanel.modules.ImageProfile;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.modules.SpeakScore;
import com.dorvivia.drawpanel.modules.TextRegion;
import com.dorvivia.drawpanel.modules.TouchEvent;
import com.dorvivia.drawpanel.modules.VideoProfile;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.MoveGestureDetector;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;
import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;
import com.dorvivia.drawpanel.ui.widget.layers.AbsWidget;
import com.dorvivia.drawpanel.ui.widget.layers.AudioPlayLayer;
import com.dorvivia.drawpanel.ui.widget.layers.CheckPointLayer;
import com.dorvivia.drawpanel.ui.widget.layers.ChooseLayer;
import com.dorvivia.drawpanel.ui.widget.layers.CoverLayer;
import com.dorvivia.drawpanel.ui.widget.layers.CoverWidget;
import com.dorvivia.drawpanel.ui.widget.layers.HandWritingLayer;
import com.dorvivia.drawpanel.ui.widget.layers.InfoWindowAdapter;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItem;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItemOption;
import com.dorvivia.drawpanel.ui.widget.layers.PageWidget;
import com.dorvivia.drawpanel.ui.widget.layers.RecognizeLayer;
import com.dorvivia.drawpanel.ui.widget.layers.RecognizeWidget;
import com.dorvivia.drawpanel.ui.widget.layers.SearchedResultLayer;
import com.dorvivia.drawpanel.ui.widget.layers.SpeakExamLayer;
import com.dorvivia.drawpanel.ui.widget.layers.SpeakScoreWidget;
import com.dorvivia.drawpanel.ui.widget.layers.TextLayer;
import com.dorvivia.drawpanel.ui.widget.layers.TextWidget;
import com.dorvivia.drawpanel.ui.widget.layers.TitleLayer;
import com.dorvivia.drawpanel.ui.widget.layers.TouchImageLayer;
import com.dorvivia.drawpanel.ui.widget.layers.VideoLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DrawPanelView extends TextureView implements TextureView.SurfaceTextureListener, PageWidget.OnPageChangeListener {


    /**
     * Bounds that onScaleEnd snaps mScaleFactor back into after each pinch, so the zoom settles
     * between 1x and 2x.
     */
    public static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 2f;
    /**
     * Holds the canvas locked by the current updateCanvas pass so drawPageDivider can draw on it;
     * it is only valid while that pass is running on the redraw thread.
     */
    private Canvas cacheCanvase;

    public void setNextBitmap(Bitmap next) {

    }

    /**
     * Forwards to the audio operator layer and does nothing if that layer has not been created
     * yet.
     */
    public void clearOperators(boolean clearRecording) {
        if (operatorLayer != null) {
            operatorLayer.clear(clearRecording);
        }
    }

    public interface OnReachBottomListener {
        void onReachBottom();
    }

    /**
     * When resetTransiate is true, the stored focus is reset to the canvas centre first, for
     * example (540, 1200) for a 1080x2400 canvas; the dimensions are then pushed to the layers.
     */
    public void setCanvasDimension(CanvasProerties props, boolean resetTransiate) {
        this.canvasProerties = props;
        if (resetTransiate) {
            mFocusX = canvasProerties.getWidth() / 2;
            mFocusY = canvasProerties.getHeight() / 2;
        }
        updateCanvasDimension(canvasProerties);
    }

    /**
     * Only handwriting layers that already exist are updated; a layer created later gets the
     * dimensions only where its creating call runs updateCanvaseDimen itself.
     */
    public void updateCanvasDimension(CanvasProerties props) {
        this.canvasProerties = props;
        if (handWritingLayer != null) {
            handWritingLayer.updateCanvaseDimen(props);
        }

        if (teacherNoteLayer != null) {
            teacherNoteLayer.updateCanvaseDimen(canvasProerties);
        }
        if (studentNotelayer != null) {
            studentNotelayer.updateCanvaseDimen(canvasProerties);
        }
        invalidateNew();
    }

    /**
     * Carrier handed to updateCanvas: drawType is the message's what, offsetMatrix refers to the
     * live layerMatrix rather than a copy, and obj is the message payload.
     */
    static class Event {
        MotionEvent motionEvent;
        int drawType;
        android.graphics.Matrix offsetMatrix;
        Object obj;
        boolean force = false;
    }

    public void setOnReachBottomListener(OnReachBottomListener onReachBottomListener) {
        this.onReachBottomListener = onReachBottomListener;
    }

    /**
     * Notified from onMoveEnd when a drag leaves the content's bottom edge at or above the view's
     * bottom.
     */
    private OnReachBottomListener onReachBottomListener;
    /**
     * While true, updateCanvas draws only the page-turn widget instead of the layers; pageChanged
     * and onNoChange clear it.
     */
    private boolean isPointerTouch = false;
    private OnChangePageGuestureTiggeredListner onChangePageGuestureTiggeredListner;
    private boolean isImageTouchFromDown = false;
    /**
     * When true, onTouchEvent skips every interactive layer except the cover layer and returns
     * false for any touch the gesture detectors do not consume, so nothing is written.
     */
    private boolean onlyEnableGeusture = false;
    /**
     * Kept here so that student and teacher layers set up later by editStudentNote or stopRedord
     * receive the same observer.
     */
    private HandWritingLayer.DataPersistantObserver dataPersistantObserver;

    /**
     * Jumps to page pageIndex at scale 1. y is the summed height of the pages above it. The
     * resulting offset is -y, clamped to [view height - canvas height, 0]. Example: canvas 2400,
     * view 800: page 1 gives -800, and page 3 gives -2400, clamped to -1600. canvasProerties must
     * be set, because the loop and the translate read it. The page-change callback follows 50 ms
     * later through onTouchEnd, which compares the new centre page with the one selected before.
     */
    public void selectPage(int pageIndex) {

        int y = 0;
        for (int i = 0; i < pageIndex && i < canvasProerties.pageCount(); i++) {
            y += canvasProerties.getHeight(i);
        }
        mScaleFactor = 1;
        mFocusX = (canvasProerties == null ? getMeasuredWidth() : canvasProerties.getWidth()) / 2;
        int scrollY = (canvasProerties == null ? getMeasuredHeight() : canvasProerties.getHeight())
                / 2;
        mFocusY = Math.min(Math.max(
                (canvasProerties == null
                        ? getMeasuredHeight() - getMeasuredHeight() * mScaleFactor
                        + getMeasuredHeight() * mScaleFactor / 2
                        : getMeasuredHeight() - canvasProerties.getHeight() * mScaleFactor
                        + canvasProerties.getHeight() * mScaleFactor / 2),
                scrollY - y), (canvasProerties == null ? getMeasuredHeight() : canvasProerties.getHeight()) * mScaleFactor / 2);

        // setTranslate replaces the whole matrix, so the scale set on the previous line does not
        // carry over; since mScaleFactor is 1 here, the result is a pure vertical translation.
        layerMatrix.setScale(mScaleFactor, mScaleFactor);
        // mFocusY is the on-screen y of the canvas centre; with canvas 2400 and view 800, page 1
        // gives 1200 - 800 = 400, so the translate is 400 - 1200 = -800.
        layerMatrix.setTranslate(0, mFocusY - canvasProerties.getHeight() / 2);
        invalidateNew();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                onTouchEnd();
            }
        }, 50);
    }

    /**
     * Only TEACHER, RECORD and STUDENT reach a layer; other types only trigger a redraw. Of the
     * three, only a newly created student layer gets the canvas dimensions here.
     */
    public void setLayerEnabled(OperatorType type, boolean enabled) {
        if (type == OperatorType.TEACHER) {
            if (teacherNoteLayer == null) {
                teacherNoteLayer = new HandWritingLayer(this, OperatorType.TEACHER);
            }
            teacherNoteLayer.setEnabled(enabled);
        }
        if (type == OperatorType.RECORD) {
            if (handWritingLayer == null) {
                handWritingLayer = new HandWritingLayer(this, OperatorType.RECORD);
            }
            handWritingLayer.setEnabled(enabled);
        }
        if (type == OperatorType.STUDENT) {
            if (studentNotelayer == null) {
                studentNotelayer = new HandWritingLayer(this, OperatorType.STUDENT);
                studentNotelayer.updateCanvaseDimen(canvasProerties);
            }
            studentNotelayer.setEnabled(enabled);
        }
        invalidateNew();
    }

    /**
     * Creates the recognition layer on first use and returns the widget for the new region with
     * the given key.
     */
    public RecognizeWidget addRecognizeRegion(String key) {
        if (recognizeLayer == null) {
            recognizeLayer = new RecognizeLayer(this);
        }
        return recognizeLayer.addRecognizeRegion(key);
    }

    /**
     * Returns a fresh empty list when no recognition layer exists, so callers never get null.
     */
    public List<RecognizeRegion> getRecognizeRegion() {
        if (recognizeLayer == null) {
            return new ArrayList<>();
        }
        return recognizeLayer.getAllRecoRegion();
    }

    /**
     * Requires the recognition layer to exist, for example after addRecognizeRegion or
     * showRecRegions; otherwise the call throws NullPointerException.
     */
    public void exitRecoRegionEditMode(RecognizeWidget widget) {
        recognizeLayer.setEditMode(widget, false);
    }

    public void setRecoRegionEditMode(RecognizeWidget widget) {
        recognizeLayer.setEditMode(widget, true);
    }

    /**
     * Clears before showing, so the given regions replace any shown before; the student layer then
     * regroups its paths against the new regions.
     */
    public void showRecRegions(List<RecognizeRegion> regions) {
        if (recognizeLayer == null) {
            recognizeLayer = new RecognizeLayer(this);
        }
        recognizeLayer.clear();
        recognizeLayer.showRecognizeRegions(regions);
        if (studentNotelayer != null) {
            studentNotelayer.groupRegionAndPaths();
        }
    }

    /**
     * Page-turn widget created once in onSurfaceTextureAvailable; it reports swipe progress back
     * through the OnPageChangeListener methods below.
     */
    private PageWidget pageWidget;

    /**
     * When false, touches only pan and zoom, and a fast release starts an inertial scroll; when
     * true, a finished drag stops at once.
     */
    private boolean writingEnabled = true;

    private HandlerThread playThread;

    /**
     * Page layout of the content: total width and height plus each page's height. A single page of
     * surface size is created in onSurfaceTextureAvailable if none was set before.
     */
    private CanvasProerties canvasProerties;
    /**
     * Running product of pinch factors; onScaleEnd clamps it to [MIN_SCALE, MAX_SCALE], and
     * selectPage and resetMatrix set it back to 1.
     */
    private float mScaleFactor = 1.0f;

    /**
     * Focus values that scroll accumulates and several resets recompute; within this class only
     * selectPage reads mFocusY back to build its translation.
     */
    private float mFocusX = 0.0f;
    private float mFocusY = 0.0f;

    private boolean editVideo = false;

    public boolean isEditVideo() {
        return editVideo;
    }

    private boolean isRecording = false;
    private boolean isShowTitle;

    /**
     * When true, pen input and the tool setters (colour, widths, line, circle, erase) go to the
     * student layer instead of the record and teacher layers.
     */
    private boolean editStudentNote = false;

    float downX;
    float downY;

    /**
     * pageChanged hands a snapshot of the current frame to the page widget only while this is
     * true.
     */
    boolean isDoublePointTouchPageEnbabled = true;
    private boolean hasLongClick = false;


    private InputMethodManager input;

    /**
     * Playback gate: the play handler drops each message while this is false, so pause stops the
     * chain even if a message is already queued.
     */
    private boolean isPlay = false;

    private ScaleGestureDetector scaleGestureDetectorCompat;

    private MoveGestureDetector moveGuestureDetector;

    /**
     * True from onSurfaceTextureAvailable until onSurfaceTextureDestroyed; onTouchEvent ignores
     * touches and updateCanvas does not draw while it is false.
     */
    private boolean isCreated = false;

    /**
     * Handler on invalidateThread; each message it handles produces one full redraw through
     * updateCanvas.
     */
    private WeakHandler invalidateHandler;

    private HandlerThread invalidateThread;

    private PlayHandler playHandler;

    private boolean isSurfaceTextureAvailable = false;

    /**
     * Shared content-to-screen transform for pan and zoom. It is null until the surface is
     * available, so scroll, zoom, selectPage and updateCanvas need the surface first.
     */
    private Matrix layerMatrix;

    private Bitmap cachedBitmap;

    /**
     * BOTH lets fingers write as well as the pen and turns single move off in the move detector;
     * PEN turns it on. The move detector must already exist, which the constructors ensure.
     */
    public void setInputSwitch(InputSwitCh inputSwitch) {
        this.inputSwitch = inputSwitch;
        if (inputSwitch == InputSwitCh.BOTH) {
            moveGuestureDetector.setSingleMove(false);
        } else {
            moveGuestureDetector.setSingleMove(true);
        }
    }

    /**
     * Default PEN: only stylus touches write, and finger touches go to pan and zoom.
     */
    private InputSwitCh inputSwitch = InputSwitCh.PEN;

    /**
     * Each constant carries a numeric code that differs from its declaration order, for example
     * TEACHER is 0 and STUDENT is 2.
     */
    public static enum OperatorType {
        STUDENT(2), TEACHER(0), RECORD(1), PLAY(3), ANSWER(4), ANSWER_PLAY(5), PRE_PATH(6);

        public int type;

        OperatorType(int type) {
            this.type = type;
        }
    }

    /**
     * Operate id of the point most recently replayed by the play handler.
     */
    private String operateId;

    /**
     * Bare Handler bound to the play thread's looper; the replay logic lives in the anonymous
     * subclass created in initPlayHandler.
     */
    static class PlayHandler extends Handler {

        PlayHandler(Looper looper) {
            super(looper);
        }

    }

    public enum InputSwitCh {
        BOTH, PEN
    }

    /**
     * Created by every constructor and set as the default currentOperatorLayer, so pen input lands
     * here until startRedord or startPlay switch layers.
     */
    private HandWritingLayer teacherNoteLayer;

    /**
     * Layer that receives pen input in drawWriting and the shape, highlight and undo calls;
     * startRedord, stopRedord, startPlay and setPathes reassign it.
     */
    private HandWritingLayer currentOperatorLayer;

    private HandWritingLayer studentNotelayer;

    /**
     * Layer for recorded strokes and their replay; the play handler feeds points into it and
     * clearPlayLayer empties it.
     */
    private HandWritingLayer handWritingLayer;

    private ChooseLayer chooseLayer;

    private TextLayer textLayer;

    private SpeakExamLayer speakExamLayer;

    private RecognizeLayer recognizeLayer;
    private TitleLayer titleLayer;

    private TouchImageLayer touchImageLayer;

    /**
     * Audio operator layer; touches it consumes also reset the move detector.
     */
    private AudioPlayLayer operatorLayer;

    private CoverLayer coverLayer;

    private CheckPointLayer checkPointLayer;

    private VideoLayer videoLayer;

    private SearchedResultLayer searchedResultLayer;


    /**
     * Every constructor builds the teacher layer as the current writing layer and the image layer,
     * sets up the gesture detectors and registers for surface callbacks. Nothing is drawn until
     * the surface becomes available.
     */
    public DrawPanelView(Context context) {
        super(context);

        teacherNoteLayer = new HandWritingLayer(this, OperatorType.TEACHER);
        currentOperatorLayer = teacherNoteLayer;
        touchImageLayer = new TouchImageLayer(this);
        teacherNoteLayer.setDataPersistantObserver(dataPersistantObserver);
        initGestures(context);
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    public DrawPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        teacherNoteLayer = new HandWritingLayer(this, OperatorType.TEACHER);
        currentOperatorLayer = teacherNoteLayer;
        touchImageLayer = new TouchImageLayer(this);
        setOpaque(false);
        setSurfaceTextureListener(this);
        initGestures(context);
    }

    public DrawPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        teacherNoteLayer = new HandWritingLayer(this, OperatorType.TEACHER);
        touchImageLayer = new TouchImageLayer(this);
        currentOperatorLayer = teacherNoteLayer;
        setOpaque(false);
        setSurfaceTextureListener(this);
        initGestures(context);
    }

    public InfoWindowAdapter getWindowAdapter() {
        return windowAdapter;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter windowAdapter) {
        this.windowAdapter = windowAdapter;
    }

    private InfoWindowAdapter windowAdapter;

    /**
     * Creates the choice layer on first use, so mode calls can be made before any items are added.
     */
    public void setChoiceItemsTeacherMode() {
        if (chooseLayer == null) {
            chooseLayer = new ChooseLayer(this);
        }
        chooseLayer.setTeacherMode();
    }

    public void setChoiceItemsStudentMode() {
        if (chooseLayer == null) {
            chooseLayer = new ChooseLayer(this);
        }
        chooseLayer.setStudentMode();
    }

    public void setOnlyEnableGeusture(boolean onlyEnableGeusture) {
        this.onlyEnableGeusture = onlyEnableGeusture;
    }

    public void setChooseLayerAlert() {
        if (chooseLayer == null) {
            chooseLayer = new ChooseLayer(this);
        }
        chooseLayer.alert();
    }

    public void setOnChangePageGuestureTiggeredListner(OnChangePageGuestureTiggeredListner onChangePageGuestureTiggeredListner) {
        this.onChangePageGuestureTiggeredListner = onChangePageGuestureTiggeredListner;
    }

    /**
     * Reports the page direction opposite to the swipe: a DOWN drag from the page widget is passed
     * on as UP, and a LEFT drag as RIGHT.
     */
    @Override
    public void onPageChanged(PageWidget.Direction direction) {
        if (onChangePageGuestureTiggeredListner != null) {
            Direction changedDirection = null;
            switch (direction) {
                case DOWN:
                    changedDirection = Direction.UP;
                    break;
                case LEFT:
                    changedDirection = Direction.RIGHT;
                    break;
                case UP:
                    changedDirection = Direction.DOWN;
                    break;
                case RIGHT:
                    changedDirection = Direction.LEFT;
                    break;
            }
            onChangePageGuestureTiggeredListner.onChangePageGuestureTiggered(this, changedDirection);
        }
    }

    /**
     * Ends the page-turn display and gives the page widget a snapshot of the current frame from
     * getBitmap as its new current bitmap.
     */
    public void pageChanged() {
        isPointerTouch = false;
        if (isDoublePointTouchPageEnbabled && pageWidget != null) {
            pageWidget.setBitmaps(getBitmap(), null);
        }
        invalidateNew();
    }

    /**
     * A swipe that did not turn the page: drop the page-widget display and redraw the layers.
     */
    @Override
    public void onNoChange() {
        isPointerTouch = false;
        if (onChangePageGuestureTiggeredListner != null) {
            onChangePageGuestureTiggeredListner.onNochange();
        }
        invalidateNew();
    }

    /**
     * Same reversed direction mapping as onPageChanged, but sent when a swipe starts.
     */
    @Override
    public void onStartChange(PageWidget.Direction direction) {
        if (onChangePageGuestureTiggeredListner != null) {
            Direction changedDirection = null;
            switch (direction) {
                case DOWN:
                    changedDirection = Direction.UP;
                    break;
                case LEFT:
                    changedDirection = Direction.RIGHT;
                    break;
                case UP:
                    changedDirection = Direction.DOWN;
                    break;
                case RIGHT:
                    changedDirection = Direction.LEFT;
                    break;
            }
            onChangePageGuestureTiggeredListner.startChange(this, changedDirection);
        }
    }

    /**
     * Returns a new empty list on every call.
     */
    public List<VideoProfile> getVideoProfiles() {
        return new ArrayList<VideoProfile>();
    }


    /**
     * Builds two detectors: the move detector turns drags into clamped scrolls and, on release, an
     * inertial fling; the scale detector zooms layerMatrix and then snaps the zoom and position
     * back into range.
     */
    private void initGestures(final Context context) {
        input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        moveGuestureDetector = new MoveGestureDetector(
                new MoveGestureDetector.SimpleOnMoveGestureListener() {

                    // Set by onMove so onMoveEnd runs its end-of-drag logic only after a real move
                    // and not after a bare tap.
                    private boolean isMoved = false;

                    @Override
                    public boolean onMove(MoveGestureDetector detector) {

                        // Layers and the fling listener are told of the movement before each
                        // scroll step.
                        onFling();
                        PointF p = detector.getFocusDelta();
                        scroll(p.x, p.y);


                        isMoved = true;
                        return true;
                    }

                    @Override
                    public boolean onMoveBegin(MoveGestureDetector detector) {
                        return super.onMoveBegin(detector);
                    }


                    @Override
                    public void onMoveEnd(MoveGestureDetector detector) {
                        // Resetting the flag here means each drag produces at most one end-of-drag
                        // pass.
                        if (!isMoved) return;
                        isMoved = false;
                        // A drag that leaves the content's bottom edge on the view's bottom has
                        // reached the end: the listener may add a page below.
                        if (onReachBottomListener != null && getRectf(layerMatrix).bottom <= getMeasuredHeight()) {
                            onReachBottomListener.onReachBottom();
                        }
                        // With writing enabled there is no inertial scroll; the drag just ends and
                        // the page check runs.
                        if (writingEnabled) {
                            onTouchEnd();
                            return;
                        }
                        PointF p = detector.getFocusDelta();
                        System.out.println(p);

                        // Velocity in pixels per second, with each axis capped at 1000, so a 1500
                        // px/s swipe reports 1000.
                        velocityTracker
                                .computeCurrentVelocity(1000, 1000);

                        float vy = velocityTracker.getYVelocity();
                        float vx = velocityTracker.getXVelocity();
                        // fast release keeps the content sliding
                        if (Math.abs(vy) > 200 || Math.abs(vx) > 200) {
                            // A release at, for example, 300 px/s passes the 200 threshold and
                            // starts the fling; one at 150 ends at once.
                            initAnimation(vy, vx);
                        } else {

                            onTouchEnd();
                        }
                        super.onMoveEnd(detector);
                    }
                });
        scaleGestureDetectorCompat = new ScaleGestureDetector(
                context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {

                    // Lets onScaleEnd skip the clamp when no onScale step ran in this gesture.
                    boolean isScaled = false;

                    @Override
                    public boolean onScale(
                            ScaleGestureDetector detector) {
                        isScaled = true;
                        onFling();
                        // Zooms around the pinch focus, and mScaleFactor keeps the running
                        // product: steps of 1.2 and then 1.1 give 1.32.
                        layerMatrix.postScale(detector.getScaleFactor(),
                                detector.getScaleFactor(),
                                detector.getFocusX(),
                                detector.getFocusY());
                        mScaleFactor *= detector.getScaleFactor();

                        // Passes the same detector on so the layers that keep their own zoom state
                        // can follow.
                        DrawPanelView.this.onScale(detector);
                        return true;
                    }

                    @Override
                    public void onScaleEnd(
                            ScaleGestureDetector detector) {
                        if (!isScaled) return;
                        isScaled = false;
                        // A factor of 1 and zero offsets mean no correction when the zoom and
                        // position are already in range.
                        float scaleFactor = 1, dx = 0, dy = 0;
                        // clamp the zoom between MIN_SCALE and MAX_SCALE
                        if (mScaleFactor < MIN_SCALE) {
                            // A correction factor brings the product exactly to the bound: 0.8
                            // needs 1.25 to reach 1, and 2.5 needs 0.8 to reach 2.
                            scaleFactor = MIN_SCALE / mScaleFactor;
                            mScaleFactor = MIN_SCALE;
                        }
                        if (mScaleFactor > MAX_SCALE) {
                            scaleFactor = MAX_SCALE / mScaleFactor;
                            mScaleFactor = MAX_SCALE;
                        }
                        // Applies the correction around the detector's last focus, so the point
                        // under the fingers stays roughly in place.
                        layerMatrix.postScale(scaleFactor, scaleFactor,
                                scaleGestureDetectorCompat.getFocusX(),
                                scaleGestureDetectorCompat.getFocusY());
                        // Bounds are measured again after the zoom correction so the pan
                        // correction uses the final size.
                        RectF r = getRectf(layerMatrix);
                        float h = getMeasuredHeight();
                        float w = getMeasuredWidth();
                        // Content at least as tall as the view must cover it: a top gap moves it
                        // up and a bottom gap moves it down. With h 800, top 50 and bottom 1650,
                        // dy is -50.
                        if (r.height() >= h) {

                            if (r.top > 0)
                                dy = -r.top;
                            if (r.bottom < h)
                                dy = h - r.bottom;


                        }

                        if (r.width() >= w) {
                            if (r.left > 0)
                                dx = -r.left;
                            if (r.right < w)
                                dx = w - r.right;
                        }

                        // Narrower content is centred instead: dx = w/2 minus the content centre,
                        // so with w 1000 and content from 100 to 700 (centre 400) dx is 100.
                        if (r.width() < w) {
                            dx = w / 2 - r.right + r.width() / 2;
                        }

                        // Same centring vertically when the content is shorter than the view.
                        if (r.height() < h) {
                            dy = h / 2 - r.bottom + r.height() / 2;
                        }

                        layerMatrix.postTranslate(dx, dy);
                        r = getRectf(layerMatrix);

                        // Stores half the scaled content size, for example 750 and 1800 for
                        // 1000x2400 content at 1.5x.
                        mFocusX = r.width() / 2;
                        mFocusY = r.height() / 2;

                        // Runs the page-change check now; the redraw is repeated 50 ms later,
                        // after the layers have processed the end of the gesture.
                        onTouchEnd();
                        DrawPanelView.this.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                invalidateNew();

                            }
                        }, 50);
                        super.onScaleEnd(detector);
                    }

                });

    }

    /**
     * Only the image, three handwriting, recognition, operator and speak-exam layers get this
     * call; the other layers take the zoom from the matrix they receive when drawn.
     */
    private void onScale(ScaleGestureDetector detector) {
        if (touchImageLayer != null) {
            touchImageLayer.scale(detector);
        }

        if (handWritingLayer != null) {
            handWritingLayer.scale(detector);
        }
        if (teacherNoteLayer != null) {
            teacherNoteLayer.scale(detector);
        }
        if (studentNotelayer != null) {
            studentNotelayer.scale(detector);
        }

        if (recognizeLayer != null) {
            recognizeLayer.scale(detector);
        }

        if (operatorLayer != null) {
            operatorLayer.scale(detector);
        }


        if (speakExamLayer != null) {
            speakExamLayer.scale(detector);
        }

    }

    /**
     * Clamps the requested delta against the content edges before applying it. For example, with a
     * view height of 800, content bottom at 850 and dy -100, dy becomes -50, so the bottom stops
     * exactly at the view edge.
     */
    private void scroll(float dx, float dy) {
        RectF rectf = getRectf(layerMatrix);
        if (dx > 0) {
            if (rectf.left >= 0 || rectf.left + dx >= 0)
                dx = 0;

        } else if (dx < 0) {
            if (rectf.right <= getMeasuredWidth()
                    || rectf.right + dx < getMeasuredWidth()) {
                dx = getMeasuredWidth() - rectf.right;
            }
        }
        if (dy > 0) {
            if (rectf.top >= 0
                    || rectf.top + dy >= 0) {
                dy = -rectf.top;
            }
        } else if (dy < 0) {
            if (rectf.bottom <= getMeasuredHeight()
                    || rectf.bottom + dy < getMeasuredHeight()) {
                dy = getMeasuredHeight() - rectf.bottom;
            }
        }
        // The focus moves by the clamped delta, not the requested one.
        mFocusX += dx;
        mFocusY += dy;
        // The matrix and every listed layer receive the same clamped delta, keeping the layers'
        // own offsets in step with layerMatrix.
        layerMatrix.postTranslate(dx, dy);

        if (touchImageLayer != null) {
            touchImageLayer.scroll(dx, dy);
        }

        if (handWritingLayer != null) {
            handWritingLayer.scroll(dx, dy);
        }
        if (teacherNoteLayer != null) {
            teacherNoteLayer.scroll(dx, dy);
        }
        if (studentNotelayer != null) {
            studentNotelayer.scroll(dx, dy);
        }
        if (recognizeLayer != null) {
            recognizeLayer.scroll(dx, dy);
        }

        if (operatorLayer != null) {
            operatorLayer.scroll(dx, dy);
        }
        if (speakExamLayer != null) {
            speakExamLayer.scroll(dx, dy);
        }
    }

    /**
     * Called at every scroll, zoom and fling frame, so image and handwriting layers and the
     * external fling listener hear about each movement.
     */
    private void onFling() {
        if (touchImageLayer != null) {
            touchImageLayer.onFling();
        }

        if (teacherNoteLayer != null) {
            teacherNoteLayer.onFling();
        }
        if (handWritingLayer != null) {
            handWritingLayer.onFling();
        }
        if (studentNotelayer != null) {
            studentNotelayer.onFling();
        }
        if (flingListener != null) flingListener.onFling();
    }

    /**
     * Maps the canvas bounds through the given matrix to get the content's on-screen rectangle;
     * canvasProerties must be set.
     */
    private RectF getRectf(Matrix matrix) {
        RectF r = new RectF();
        r.set(0, 0, canvasProerties.getWidth(), canvasProerties.getHeight());
        matrix.mapRect(r);
        return r;
    }


    /**
     * Runs when any pan, zoom, fling or page jump finishes. It compares the page under the view
     * centre with the last one reported, for example 0 and then 2, calls onPageChanged(0, 2) and
     * stores 2.
     */
    private void onTouchEnd() {
        if (touchImageLayer != null) {
            touchImageLayer.onTouchEnd();
        }
        if (teacherNoteLayer != null) {
            teacherNoteLayer.onTouchEnd();
        }
        if (handWritingLayer != null) {
            handWritingLayer.onTouchEnd();
        }
        if (studentNotelayer != null) {
            studentNotelayer.onTouchEnd();
        }
        int centerIndex = getCenterPageIndex();
        if (selectePageIndex != centerIndex) {
            onPageChanged(selectePageIndex, centerIndex);
            selectePageIndex = centerIndex;
        }
        if (flingListener != null) flingListener.onFling();
    }

    private void onPageChanged(int preIndex, int currentIndex) {
        if (onChangePageGuestureTiggeredListner != null) {
            onChangePageGuestureTiggeredListner.onPageChanged(this, preIndex, currentIndex);
        }
    }

    /**
     * Creates the student layer, with the canvas dimensions, on first use so the listener can be
     * attached before any drawing.
     */
    public void setStudentLayerDeleteTrigger(HandWritingLayer.OnDeleteTrigeredListner listener) {

        if (studentNotelayer == null) {
            studentNotelayer = new HandWritingLayer(this, OperatorType.STUDENT);
            studentNotelayer.updateCanvaseDimen(canvasProerties);
        }
        studentNotelayer.setOnDeleteTrigeredListner(listener);
    }

    public void setTeacherLeyerDeleteTrigger(HandWritingLayer.OnDeleteTrigeredListner listener) {

        if (teacherNoteLayer == null) {
            teacherNoteLayer = new HandWritingLayer(this, OperatorType.TEACHER);
            teacherNoteLayer.updateCanvaseDimen(canvasProerties);
        }
        teacherNoteLayer.setOnDeleteTrigeredListner(listener);
    }

    public void setRecordLeyerDeleteTrigger(HandWritingLayer.OnDeleteTrigeredListner listener) {
        if (handWritingLayer == null) {
            handWritingLayer = new HandWritingLayer(this, OperatorType.RECORD);
            handWritingLayer.updateCanvaseDimen(canvasProerties);
        }
        handWritingLayer.setOnDeleteTrigeredListner(listener);
    }


    /**
     * Resetting playIndex makes the next replay start from the first recorded point.
     */
    public void clearPlayLayer() {
        if (handWritingLayer != null) {
            handWritingLayer.clearAll();
        }

        playIndex = 0;

        invalidateNew();
    }


    /**
     * Removes matching paths from the record and teacher layers only; student notes are left
     * alone.
     */
    public void clearPathByIds(List<String> idlist) {
        if (handWritingLayer != null) {
            handWritingLayer.clearPathByIds(idlist);
        }
        if (teacherNoteLayer != null) {
            teacherNoteLayer.clearPathByIds(idlist);
        }
    }

    /**
     * Same as clearPlayLayer but without resetting playIndex or requesting a redraw, for callers
     * that redraw afterwards.
     */
    public void clearPlayLayerWithoutRefresh() {
        if (handWritingLayer != null) {
            handWritingLayer.clearAll();
        }
    }

    /**
     * 清除老师的
     */
    public void clearTeacherNote() {
        if (teacherNoteLayer != null) {
            teacherNoteLayer.clearAll();
        }
    }

    public void clearStudentNote() {
        if (studentNotelayer != null) {
            studentNotelayer.clearAll();
        }
    }

    /**
     * Play data and playIndex are always reset, but the layers are cleared only once the view has
     * been measured.
     */
    public void clear() {
        if (playData != null) playData.clear();
        LogUtil.e("clear", "clear------------");
        playIndex = 0;
        if (getMeasuredHeight() != 0 && getMeasuredWidth() != 0) {
            if (handWritingLayer != null) {
                handWritingLayer.clearAll();
            }
            if (teacherNoteLayer != null) {
                teacherNoteLayer.clearAll();
            }
            if (studentNotelayer != null) {
                studentNotelayer.clearAll();
            }
            if (touchImageLayer != null) {
                touchImageLayer.clearData();
            }
        }
        invalidateNew();
    }

    /**
     * Returns to identity: scale 1 and no offset; the focus is reset to the canvas centre, or to
     * the view centre when no canvas properties exist.
     */
    public void resetMatrix() {

        this.resetDimension();
        mScaleFactor = 1;
        if (layerMatrix != null) {
            layerMatrix.reset();
        }
        if (handWritingLayer != null) {
            this.handWritingLayer.resetMatrix();
        }
        if (teacherNoteLayer != null) {
            this.teacherNoteLayer.resetMatrix();
        }
        if (studentNotelayer != null) {
            this.studentNotelayer.resetMatrix();
        }
    }

    private void resetDimension() {
        mFocusX = (canvasProerties == null ? getMeasuredWidth() : canvasProerties.getWidth()) / 2;
        mFocusY = (canvasProerties == null ? getMeasuredHeight() : canvasProerties.getHeight()) / 2;
    }


    /**
     * Drops any queued redraw before queuing a new one, so a burst of calls leaves at most one
     * pending frame. It does nothing before the surface is available, and after release, because
     * the handler is null then.
     */
    public void invalidateNew() {
        if (invalidateHandler != null) {
            invalidateHandler.removeCallbacksAndMessages(null);
            invalidateHandler.sendEmptyMessage(1);
        }
    }

    /**
     * In student edit mode only the student layer switches to line drawing; otherwise both the
     * record and teacher layers switch.
     */
    public void drawLine() {
        if (editStudentNote && studentNotelayer != null) {
            studentNotelayer.drawLine();
        } else {
            if (handWritingLayer != null) {
                handWritingLayer.drawLine();
            }
            if (teacherNoteLayer != null) {
                teacherNoteLayer.drawLine();
            }
        }
    }

    public void drawCircle() {
        if (editStudentNote && studentNotelayer != null) {
            studentNotelayer.drawCircle();
        } else {
            if (handWritingLayer != null) {
                handWritingLayer.drawCircle();
            }
            if (teacherNoteLayer != null) {
                teacherNoteLayer.drawCircle();
            }
        }
    }

    public void setImageOcrResultListener(TouchImageLayer.OnOcrResultListener imageOcrResultListener) {
        if (touchImageLayer == null) {
            touchImageLayer = new TouchImageLayer(this);
        }
        touchImageLayer.setOcrResultListener(imageOcrResultListener);
    }

    public void addImageLayerOption(OperatorItemOption option) {
        if (touchImageLayer == null) {
            touchImageLayer = new TouchImageLayer(this);
        }
        touchImageLayer.addOptionItem(option);
    }

    public void addImage(ImageProfile profile, boolean needPost) {
        if (touchImageLayer == null) {
            touchImageLayer = new TouchImageLayer(this);
        }
        touchImageLayer.addImage(profile, needPost);
    }

    public void addRecognizeLayerItemOption(OperatorItemOption option) {
        if (recognizeLayer == null) {
            recognizeLayer = new RecognizeLayer(this);
        }
        recognizeLayer.addOptionItem(option);
    }

    public void showRecoResult(boolean show) {
        if (recognizeLayer == null) {
            recognizeLayer = new RecognizeLayer(this);
        }
        recognizeLayer.setShowResult(show);
    }

    public void addOperator(OperatorItem item) {
        if (operatorLayer == null) {
            operatorLayer = new AudioPlayLayer(this);
        }
        this.operatorLayer.addOpertorItem(item);
    }

    public List<OperatorItem> getAllOperatorItems() {
        if (operatorLayer == null) {
            return new ArrayList<>();
        }
        return operatorLayer.getOperatorItemList();
    }

    public void removeOperator(OperatorItem item) {
        if (operatorLayer != null) {
            operatorLayer.removeOpertorItem(item);
        }
    }

    public List<ImageProfile> getImageProfiles() {
        if (touchImageLayer != null) {
            return touchImageLayer.getImageProfiles();
        }
        return new ArrayList<ImageProfile>();
    }

    /**
     * Makes the record layer the writing target, stops any replay on it, attaches the observer and
     * applies the current paint colour with the line tool.
     */
    public void startRedord(HandWritingLayer.DataPersistantObserver observer) {
        if (handWritingLayer == null) {
            handWritingLayer = new HandWritingLayer(this, OperatorType.RECORD);
            handWritingLayer.updateCanvaseDimen(canvasProerties);
        }
        handWritingLayer.stopPlay();
        handWritingLayer.setDataPersistantObserver(observer);
        currentOperatorLayer = handWritingLayer;
        currentOperatorLayer.setColor(mPaintColor);
        currentOperatorLayer.drawLine();
    }

    /**
     * The teacher layer is made the writing target again; the stopPlay and observer setup run only
     * when it has to be created here.
     */
    public void stopRedord() {
        if (teacherNoteLayer == null) {
            teacherNoteLayer = new HandWritingLayer(this, OperatorType.TEACHER);
            teacherNoteLayer.stopPlay();
            teacherNoteLayer.setDataPersistantObserver(dataPersistantObserver);
        }

        currentOperatorLayer = teacherNoteLayer;
    }

    /**
     * Gives all existing handwriting layers the current dimensions and shared observer, then
     * routes later pen input and tool settings to the student layer.
     */
    public void editStudentNote() {
        if (studentNotelayer == null) {
            studentNotelayer = new HandWritingLayer(this, OperatorType.STUDENT);
            studentNotelayer.updateCanvaseDimen(canvasProerties);
        }
        studentNotelayer.setDataPersistantObserver(dataPersistantObserver);
        studentNotelayer.stopPlay();
        if (teacherNoteLayer != null) {
            teacherNoteLayer.updateCanvaseDimen(canvasProerties);
            teacherNoteLayer.setDataPersistantObserver(dataPersistantObserver);
        }
        if (handWritingLayer != null) {
            handWritingLayer.updateCanvaseDimen(canvasProerties);
            handWritingLayer.setDataPersistantObserver(dataPersistantObserver);
        }

        editStudentNote = true;
    }

    public void stopEditStudentNote() {
        editStudentNote = false;
    }

    public void startPlay() {
        currentOperatorLayer = handWritingLayer;
    }

    /**
     * The shape tools here act on the current writing layer only, unlike drawLine and drawCircle,
     * which also follow student edit mode.
     */
    public void drawRec() {
        currentOperatorLayer.drawRec();
    }

    public void drawRandom() {
        currentOperatorLayer.drawStraightLine();
    }

    public void drawTriangle() {
        currentOperatorLayer.drawTriangle();
    }

    /**
     * Student edit mode deletes lines on the student layer; otherwise the record layer uses erase
     * and the teacher layer uses deleteLine.
     */
    public void erase() {
        if (editStudentNote && studentNotelayer != null) {
            studentNotelayer.deleteLine();
        } else {
            if (handWritingLayer != null) {
                handWritingLayer.erase();
            }
            if (teacherNoteLayer != null) {
                teacherNoteLayer.deleteLine();
            }
        }
    }

    public void setRecordLayerDeleteLine() {
        if (handWritingLayer != null) {
            handWritingLayer.deleteLine();
        }
    }

    public void eraseStudentNote() {
        if (studentNotelayer != null) {
            studentNotelayer.erase();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * @param isDoublePointTouchPageEnbabled the isDoublePointTouchPageEnbabled to set
     */
    public void setDoublePointTouchPageEnbabled(
            boolean isDoublePointTouchPageEnbabled) {
        this.isDoublePointTouchPageEnbabled = isDoublePointTouchPageEnbabled;
    }

    public void editOperatorLayer(OperatorItem item, boolean interceptTouch) {
        if (operatorLayer != null) {
            operatorLayer.setEditMode(item, interceptTouch);
        }
    }

    public void useHighLight(int col, int lw) {

        currentOperatorLayer.useHighLight(col, lw);

    }

    /**
     * Receives only events that the gesture detectors consume, and is cleared at every first or
     * extra finger down, so the fling velocity covers the current gesture only.
     */
    VelocityTracker velocityTracker = VelocityTracker.obtain();

    /**
     * Routes a touch in priority order: recognition, choice, text, speak exam, check point, video,
     * operator and image layers (skipped in gesture-only mode), then the cover layer, then the pan
     * and zoom detectors, and finally the writing layer. The first layer that returns true
     * consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        int pointCount = ev.getPointerCount();
        if (!isCreated) {
            return false;
        }

        // A new touch stops any running fling and starts the move detector and velocity tracking
        // fresh.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
            moveGuestureDetector.resetState();
            velocityTracker.clear();
        }
        // The mask strips the pointer index from the action, so a second finger landing is
        // recognised whatever its index.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {

            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
            moveGuestureDetector.resetState();
            velocityTracker.clear();
        }
        if (!onlyEnableGeusture) {
            if (recognizeLayer != null) {
                boolean ret = recognizeLayer.onTouchEvent(ev);
                if (ret) {
                    return true;
                }
            }

            if (chooseLayer != null) {
                boolean ret = chooseLayer.onTouchEvent(ev);
                if (ret) {
                    return true;
                }
            }

            if (textLayer != null) {
                boolean ret = textLayer.onTouchEvent(ev);

                if (ret) {
                    return true;
                }
            }

            if (speakExamLayer != null) {
                boolean ret = speakExamLayer.onTouchEvent(ev);
                if (ret) {
                    return true;
                }
            }

            if (checkPointLayer != null) {
                boolean ret = checkPointLayer.onTouchEvent(ev);
                if (ret) {
                    return true;
                }
            }

            if (videoLayer != null) {
                boolean ret = videoLayer.onTouchEvent(ev);
                if (ret) {
                    return true;
                }
            }

            // A consumed touch resets the move detector so a later drag does not continue a stale
            // gesture.
            if (operatorLayer != null) {
                boolean ret = operatorLayer.onTouchEvent(ev);
                if (ret) {
                    moveGuestureDetector.resetState();
                }
                if (ret) return ret;
            }

            if (touchImageLayer != null) {
                boolean ret = touchImageLayer.onTouchEvent(ev);
                if (ret) {
                    return true;
                }
            }
        }

        if (coverLayer != null) {
            boolean ret = coverLayer.onTouchEvent(ev);
            if (ret) {
                moveGuestureDetector.resetState();
                return ret;
            }
        }

        // The tool type of the first pointer decides between pen and finger handling for the whole
        // event.
        int deviceType = ev.getToolType(0);

        // finger input drives scaling and scrolling unless both inputs may write
        if (!writingEnabled || inputSwitch != InputSwitCh.BOTH && deviceType == MotionEvent.TOOL_TYPE_FINGER) {

            // The scale detector is called first and both detectors always see the event, so a
            // pinch and a drag can be tracked from the same stream.
            boolean consume = scaleGestureDetectorCompat.onTouchEvent(ev);
            if (moveGuestureDetector.onTouchEvent(ev) || consume) {
                velocityTracker.addMovement(ev);
                invalidateNew();
                return true;
            }
        }

        if (onlyEnableGeusture) return false;


        // With writing off, touches the detectors did not take are still consumed so the view
        // keeps receiving the gesture.
        if (!writingEnabled) {

            return true;
        }

        // In PEN mode, any tool other than a stylus is left unhandled here.
        if (inputSwitch == InputSwitCh.PEN && deviceType != MotionEvent.TOOL_TYPE_STYLUS) {
            return false;
        }


        // Student edit mode sends pen input straight to the student layer and redraws, bypassing
        // currentOperatorLayer.
        if (!isRecording && editStudentNote && studentNotelayer != null && writingEnabled) {
            boolean consume = studentNotelayer.onTouchEvent(ev);
            invalidateNew();
            return consume;
        }

        boolean consume = writingEnabled ? drawWriting(ev) : false;


        // A pending long click is settled when the touch ends by undoing the current layer's last
        // operation.
        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
                && hasLongClick) {
            hasLongClick = false;
            currentOperatorLayer.undo();
        }
        return consume;
    }

    /**
     * Last animated fraction, so each fling frame scrolls only the increment since the previous
     * frame; it is reset to 0 when the animation ends or is cancelled.
     */
    private float lastFloat = 0;
    private FlingListener flingListener;

    public interface FlingListener {
        public void onFling();
    }


    /**
     * The eased fraction increments sum to 1 over 500 ms, so the total fling distance equals the
     * velocity in pixels before clamping: vy 600 moves the content 600 px.
     */
    private void initAnimation(float vy, final float vx) {

        scrollAnimator = ValueAnimator.ofFloat(0, 1);
        scrollAnimator.setDuration(500);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Skips updates delivered after the animator has stopped.
                if (!animation.isRunning()) {
                    return;
                }
                Float f = (Float) animation.getAnimatedValue();

                float dy = f - lastFloat;
                scroll(vx * dy, vy * dy);
                onFling();
                invalidateNew();
                lastFloat = f.floatValue();
            }
        });
        scrollAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {


            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancellation by a new touch-down also runs the end-of-gesture page check and
                // resets the fraction.
                onTouchEnd();
                lastFloat = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onTouchEnd();
                lastFloat = 0;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scrollAnimator.start();
    }

    /**
     * Leaves the move detector's single-move setting as disableWriting or setInputSwitch last set
     * it.
     */
    public void enableWriting() {
        writingEnabled = true;
    }

    public void disableWriting() {
        writingEnabled = false;
        moveGuestureDetector.setSingleMove(true);
    }

    public boolean isWritingEnabled() {
        return writingEnabled;
    }

    private DrawPanel drawPanel;
    /**
     * Starts as a non-null animator so the cancel on touch-down is harmless before any fling;
     * initAnimation replaces it.
     */
    private ValueAnimator scrollAnimator = ValueAnimator.ofInt(0, 100);

    /**
     * 核心的获取DrawPanel
     */
    public DrawPanel getDrawPanelObject() {
        return drawPanel;
    }

    /**
     * Order matters: the matrix and isCreated come first, then the redraw and play threads, the
     * page widget and default page size, and last the one-shot listeners, which may already call
     * into the view.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        layerMatrix = new Matrix();
        isSurfaceTextureAvailable = true;
        mFocusX = (canvasProerties == null ? getMeasuredWidth() : canvasProerties.getWidth()) / 2;
        mFocusY = (canvasProerties == null ? getMeasuredHeight() : canvasProerties.getHeight()) / 2;
        this.setKeepScreenOn(true);
        isCreated = true;
        initPlayHandler();
        // onSurfaceTextureDestroyed sets the thread to null, so a newly available surface gets a
        // new redraw thread and handler.
        if (invalidateThread == null) {
            invalidateThread = new HandlerThread("updateCanvase");
            invalidateThread.start();
            invalidateHandler = new WeakHandler(invalidateThread.getLooper(), new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    Event event = new Event();
                    event.drawType = msg.what;
                    event.offsetMatrix = layerMatrix;
                    event.obj = msg.obj;
                    updateCanvas(event);
                    return false;
                }
            });

        }
        if (pageWidget == null) {
            pageWidget = new PageWidget(this);
            pageWidget.setScreen(width, height);
            pageWidget.setOnPageChangeListener(this);
        }
        // The guard inside initPlayHandler makes this second call do nothing when the first one
        // already created the handler.
        initPlayHandler();

        // With no layout set, the content is one page the size of the surface, for example a
        // single 1920-high page on a 1080x1920 surface.
        if (canvasProerties == null) {
            canvasProerties = new CanvasProerties();
            canvasProerties.setHeight(height);
            canvasProerties.setSingleWidth(width);
            canvasProerties.setSingleHeight(height);
            canvasProerties.addHeight(height);
            canvasProerties.setWidth(width);
        }

        if (onSurfaceCreatedListeners != null) {
            // Iterating over a copy lets a listener remove itself; the list is then cleared, so
            // each listener fires once, and any added later wait for the next surface.
            for (OnSurfaceCreatedListener surfaceCreatedListener : new ArrayList<>(onSurfaceCreatedListeners)) {
                surfaceCreatedListener.onSurfaceCreated(this, canvasProerties);
            }
            onSurfaceCreatedListeners.clear();
        }


    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        if (pageWidget != null) {
            pageWidget.setScreen(width, height);
        }
    }

    /**
     * Quits both loopers when the view leaves the window; any exception thrown while doing so is
     * caught and ignored.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (invalidateHandler != null) {
                invalidateHandler.removeCallbacksAndMessages(null);
                invalidateHandler.getLooper().quit();

            }
            if (playThread != null) {
                playHandler.removeCallbacksAndMessages(null);
                playThread.quitSafely();
            }
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // isCreated is cleared first so a redraw in progress on the other thread skips
        // unlockCanvasAndPost.
        isSurfaceTextureAvailable = false;
        isCreated = false;
        if (invalidateHandler != null) {
            invalidateHandler.removeCallbacksAndMessages(null);
            invalidateHandler.getLooper().quit();
        }
        if (invalidateThread != null) {
            try {
                invalidateThread.quitSafely();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.setKeepScreenOn(false);
        if (playHandler != null) {
            playHandler.removeCallbacksAndMessages(null);
        }
        if (playThread != null) {
            playThread.quitSafely();
        }
        invalidateThread = null;
        // Setting the play handler to null lets initPlayHandler build a new play thread when a
        // surface becomes available again.
        playHandler = null;
        surface.release();
        // Returning false tells TextureView not to release the SurfaceTexture, which this method
        // already released itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Colour that startRedord applies to the record layer; setPaintColor also pushes it to the
     * active layers.
     */
    private int mPaintColor = Color.BLUE;


    /**
     * Follows the same routing as the other tool setters: the student layer in student edit mode,
     * otherwise the record and teacher layers.
     */
    public void setPaintColor(int mPaintColor) {
        this.mPaintColor = mPaintColor;
        if (editStudentNote && studentNotelayer != null) {
            studentNotelayer.setColor(mPaintColor);
        } else {
            if (handWritingLayer != null) {
                handWritingLayer.setColor(mPaintColor);
            }
            if (teacherNoteLayer != null) {
                teacherNoteLayer.setColor(mPaintColor);
            }
        }
    }

    public void ereaseWith(float width) {
        if (editStudentNote && studentNotelayer != null) {
            studentNotelayer.setEreaseWidth(width);
        } else {
            if (handWritingLayer != null) {
                handWritingLayer.setEreaseWidth(width);
            }
            if (teacherNoteLayer != null) {
                teacherNoteLayer.setEreaseWidth(width);
            }
        }
    }

    public void setStrokeWidth(float width) {
        if (editStudentNote && studentNotelayer != null) {
            studentNotelayer.setStrokeWidth(width);
        } else {
            if (handWritingLayer != null) {
                handWritingLayer.setStrokeWidth(width);
            }
            if (teacherNoteLayer != null) {
                teacherNoteLayer.setStrokeWidth(width);
            }

        }
    }

    public void setStudentNoteLayerMode(HandWritingLayer.Drawtype dt) {
        if (studentNotelayer != null) {
            studentNotelayer.setDt(dt);
        }
    }

    public void setTitle(String title) {
        if (titleLayer == null) {
            titleLayer = new TitleLayer(this);
        }
        titleLayer.setTitle(title);
        invalidateNew();
    }

    public void addVideo(VideoProfile profile) {
        if (videoLayer == null) {
            videoLayer = new VideoLayer(this);
        }

        videoLayer.addVedio(profile);
    }

    public void addVideoLayerOption(OperatorItemOption option) {
        if (videoLayer == null) {
            videoLayer = new VideoLayer(this);
        }

        videoLayer.addOptionItem(option);
    }

    public void setVideoWidgetClickListener(VideoLayer.OnVideoWidgetClickListener videoWidgetClickListener) {
        if (videoLayer == null) {
            videoLayer = new VideoLayer(this);
        }

        videoLayer.setOnVideoWidgetClickListener(videoWidgetClickListener);
    }

    public void removeRecoRegion(RecognizeWidget widget) {
        if (recognizeLayer != null) {
            recognizeLayer.removeRecoRegion(widget);
        }
    }

    public VideoProfile deleteVideo(int index) {
        return null;
    }

    public void showVideos(List<VideoProfile> videoProfiles) {
        if (videoLayer == null) {
            videoLayer = new VideoLayer(this);
        }

        videoLayer.showVideos(videoProfiles);
    }

    /**
     * Inverse-maps the view centre into content coordinates: with a -800 vertical translation at
     * scale 1 and a 1080x1920 view, the centre (540, 960) maps to (540, 1760).
     */
    public float[] getScreenCenterPosition() {


        float[] values = new float[9];
        Matrix matrix = getLayerMatrix();
        matrix.getValues(values);

        float[] position = new float[2];
        Matrix invertMatrix = new Matrix();
        matrix.invert(invertMatrix);
        int screenCenterX = getMeasuredWidth() / 2;
        int screenCenterY = getMeasuredHeight() / 2;

        invertMatrix.mapPoints(position, new float[]{screenCenterX, screenCenterY});
        return position;
    }

    public boolean isShowTitle() {
        return isShowTitle;
    }

    public void setShowTitle(boolean isShowTitle) {
        this.isShowTitle = isShowTitle;
        invalidateNew();
    }

    public CanvasProerties getCanvasProperty() {
        return canvasProerties;
    }

    /**
     * Page i spans from the sum of the earlier page heights to that sum plus its own height, at
     * the measured view width, mapped to the screen. With two 1920 pages and a -1000 offset, page
     * 0 covers -1000..920 and page 1 covers 920..2840.
     */
    public List<RectF> getPageRects() {
        List<RectF> rects = new ArrayList<RectF>();
        int y = 0;
        for (int i = 0; i < canvasProerties.pageCount(); i++) {
            int height = canvasProerties.getHeight(i);
            RectF shapeRect = new RectF(0, y, getMeasuredWidth(), y + height);

            RectF rect = new RectF();
            Matrix matrix = layerMatrix;
            y += height;
            matrix.mapRect(rect, shapeRect);
            rects.add(rect);
        }
        return rects;
    }

    /**
     * Same rectangles in content coordinates, without the pan and zoom transform.
     */
    public List<RectF> getPageRectsWithoutOffset() {
        List<RectF> rects = new ArrayList<RectF>();
        int y = 0;
        for (int i = 0; i < canvasProerties.pageCount(); i++) {
            int height = canvasProerties.getHeight(i);
            RectF shapeRect = new RectF(0, y, getMeasuredWidth(), y + height);
            y += height;
            rects.add(shapeRect);
        }
        return rects;
    }

    public boolean isSurfaceTextureAvailable() {
        return isSurfaceTextureAvailable;
    }

    /**
     * One-shot listeners fired and cleared in onSurfaceTextureAvailable; duplicates are refused on
     * add.
     */
    private List<OnSurfaceCreatedListener> onSurfaceCreatedListeners = new ArrayList<>();

    public void removeOnSurfaceCreatedListener(OnSurfaceCreatedListener listener) {
        if (onSurfaceCreatedListeners.contains(listener)) {
            onSurfaceCreatedListeners.remove(listener);
        }
    }

    public void addOnSurfaceCreatedListener(OnSurfaceCreatedListener listener) {
        if (!onSurfaceCreatedListeners.contains(listener)) {
            onSurfaceCreatedListeners.add(listener);
        }
    }

    public void addSpeakExam(SpeakScore score) {
        if (speakExamLayer == null) {
            speakExamLayer = new SpeakExamLayer(this);
        }
        speakExamLayer.addSpeakScore(score);
    }

    public void setSpeakExamLayerRegionClickListener(SpeakExamLayer.OnRegionClickListener regionClickListener) {
        if (speakExamLayer == null) {
            speakExamLayer = new SpeakExamLayer(this);
        }
        speakExamLayer.setOnRegionClickListener(regionClickListener);
    }

    public void addSpeakExamOptions(OperatorItemOption option) {
        if (speakExamLayer == null) {
            speakExamLayer = new SpeakExamLayer(this);
        }
        speakExamLayer.addOptionItem(option);
    }

    public void setSpeakExamLayerEdit(boolean editMode, SpeakScore score) {
        if (speakExamLayer == null) {
            return;
        }
        speakExamLayer.setInEditMode(editMode, score);
    }

    public void addSpeakExam(List<SpeakScore> scores) {
        if (speakExamLayer == null) {
            speakExamLayer = new SpeakExamLayer(this);
        }
        speakExamLayer.addSpeakScores(scores);
    }

    public List<SpeakScore> getSpeakScores() {
        if (speakExamLayer != null) {
            return speakExamLayer.getSpeakScores();
        }
        return new ArrayList<>();
    }

    public List<SpeakScoreWidget> getSpeakScoreWidgets() {
        if (speakExamLayer == null) {
            return new ArrayList<>();
        }
        return speakExamLayer.getSpeakScoreWidgets();
    }

    public void setRegionClickListener(RecognizeLayer.OnRegionClickListener onSelectListener) {
        if (recognizeLayer == null) {
            recognizeLayer = new RecognizeLayer(this);
        }
        recognizeLayer.setonRegionClickListener(onSelectListener);
    }


    /**
     * Does nothing without an image layer; otherwise it disables the record, teacher, operator,
     * recognition, choice and text layers while text is being chosen on images, and enables them
     * again when choose is false.
     */
    public void chooseTextMode(boolean choose) {
        if (touchImageLayer == null) return;
        if (handWritingLayer != null) {
            handWritingLayer.setEnabled(!choose);
        }
        if (teacherNoteLayer != null) {
            teacherNoteLayer.setEnabled(!choose);
        }
        if (operatorLayer != null) {
            operatorLayer.setEnabled(!choose);
        }
        if (recognizeLayer != null) {
            recognizeLayer.setEnabled(!choose);
        }
        if (chooseLayer != null) {
            chooseLayer.setEnabled(!choose);
        }
        if (textLayer != null) {
            textLayer.setEnabled(!choose);
        }
        if (touchImageLayer != null) {
            touchImageLayer.chooseTextMode(choose);
        }

        invalidateNew();
    }

    public boolean isChooseTextMode() {
        if (touchImageLayer != null) {
            return touchImageLayer.isChooseText();
        }
        return false;
    }

    public void setRecoLayerShowNet(boolean show) {
        if (recognizeLayer == null) {
            recognizeLayer = new RecognizeLayer(this);
        }
        recognizeLayer.showNet(show);
    }

    public void addChooseItems(List<ChoiceItem> items, boolean drawNumber, boolean drawBorder) {
        if (chooseLayer == null) {
            chooseLayer = new ChooseLayer(this);
        }
        chooseLayer.addChooseItems(items, drawNumber, drawBorder);
    }

    public void addChooseLayerOption(OperatorItemOption option) {
        if (chooseLayer == null) {
            chooseLayer = new ChooseLayer(this);
        }


        chooseLayer.addOptionItem(option);
    }

    public List<ChoiceItem> getAllChooseItems() {
        if (chooseLayer == null) {
            return new ArrayList<>();
        }
        return chooseLayer.getAllChooseItems();
    }

    public void setChooseItemCheckedListener(ChooseLayer.OnCheckedChangedListener onCheckedChangedListener) {
        if (chooseLayer == null) {
            chooseLayer = new ChooseLayer(this);
        }
        chooseLayer.setOnCheckedChangedListener(onCheckedChangedListener);
    }

    public void addTextlayerOptions(OperatorItemOption options) {
        if (textLayer == null) {
            textLayer = new TextLayer(this);
        }
        textLayer.addOptions(options);
    }

    public void addTextRegions(List<TextRegion> regions) {
        if (textLayer == null) {
            textLayer = new TextLayer(this);
        }
        textLayer.addTexts(regions, false);
    }

    public List<TextRegion> getTextRegions() {
        if (textLayer == null) {
            return new ArrayList<>();
        }
        return textLayer.getTextRegions();
    }

    public void removeTextRegion(TextWidget widget) {
        if (textLayer != null) {
            textLayer.removeTextRegion(widget);
        }

    }

    public void setOnTextWidgetClickListener(TextLayer.OnTextWidgetClickListener onTextWidgetClickListener) {
        if (textLayer == null) {
            textLayer = new TextLayer(this);
        }
        textLayer.setOnTextWidgetClickListener(onTextWidgetClickListener);
    }

    public void addText(TextRegion region, boolean bringToFirst) {
        if (textLayer == null) {
            textLayer = new TextLayer(this);
        }
        textLayer.addText(region, bringToFirst);
        invalidateNew();
    }

    public void clearSpeakScores() {
        if (speakExamLayer != null) {
            speakExamLayer.clear();
        }
    }

    public void stopPlayUserSpeak() {
        if (speakExamLayer != null) {
            speakExamLayer.stopPlay();
        }
    }

    public void stopRecordUserSpeak() {
        if (speakExamLayer != null) {
            speakExamLayer.stopRecord();
        }
    }

    public ImageProfile deleteImage(int fileId) {
        if (touchImageLayer != null) {
            ImageProfile profile = touchImageLayer.deleteImage(fileId);
            if (profile != null) {
                invalidateNew();
            }
            return profile;
        }
        return null;
    }

    public void removeSpeakScore(SpeakScore score) {
        if (speakExamLayer != null) {
            speakExamLayer.removeSpeakScore(score);
        }
    }

    public void turnUp(int fileId) {
        if (touchImageLayer != null) {
            touchImageLayer.turnUp(fileId);
        }
        invalidateNew();
    }

    public void turnDown(int fileId) {
        if (touchImageLayer != null) {
            touchImageLayer.turnDown(fileId);
        }
        invalidateNew();
    }

    public void turnToTop(int fileId) {
        if (touchImageLayer != null) {
            touchImageLayer.turnToTop(fileId);
        }
        invalidateNew();
    }

    public void turnToBottom(int fileId) {
        if (touchImageLayer != null) {
            touchImageLayer.turnToBottom(fileId);
        }
        invalidateNew();
    }

    public void addTapReadArea(AudioProfile audioProfile) {
        if (coverLayer == null) {
            coverLayer = new CoverLayer(this);
        }
        coverLayer.addWidget(audioProfile);
        invalidateNew();
    }


    public void setDrawCoverBoarder(boolean draw) {
        if (coverLayer == null) {
            coverLayer = new CoverLayer(this);
        }
        coverLayer.setDrawBorder(draw);
        invalidateNew();
    }

    public void addCoverLayerOption(OperatorItemOption option) {
        if (coverLayer == null) {
            coverLayer = new CoverLayer(this);
        }
        coverLayer.addOptionItem(option);
        invalidateNew();
    }

    public void setCoverLayerClickListener(CoverWidget.OnCoverWidgetClickedListener onCoverWidgetClickedListener) {
        if (coverLayer == null) {
            coverLayer = new CoverLayer(this);
        }
        coverLayer.setOnCoverWidgetClickedListener(onCoverWidgetClickedListener);
    }

    public List<AudioProfile> getAllCoverLayerAudios() {
        if (coverLayer == null) {
            return new ArrayList<>();
        }
        return coverLayer.getAudioProfiles();
    }

    public void showCoverAudios(List<AudioProfile> profiles) {
        if (coverLayer == null) {
            coverLayer = new CoverLayer(this);
        }
        coverLayer.addAudioProfiles(profiles);
    }

    public void stopEditCoverAudios() {
        if (coverLayer == null) {
            return;
        }
        coverLayer.stopEdit();
    }

    /**
     * Only the cover and speak-exam layers are searched; widgets from other layers never appear in
     * the result.
     */
    public List<AbsWidget> getAllWidgetContainsKey(String key) {
        List<AbsWidget> widgets = new ArrayList<>();
        if (coverLayer != null) {
            widgets.addAll(coverLayer.widgetsModuleContainsKey(key));
        }
        if (speakExamLayer != null) {
            widgets.addAll(speakExamLayer.widgetsModuleContainsKey(key));
        }
        return widgets;
    }

    /**
     * Replaces the highlighted results; nextResult and lastResult step through them, and the show
     * and hide calls toggle the layer.
     */
    public void setSearchedResult(List<AbsWidget> results) {
        if (searchedResultLayer == null) {
            searchedResultLayer = new SearchedResultLayer(this);
        }
        searchedResultLayer.setResults(results);
        invalidateNew();
    }

    public void nextResult() {
        if (searchedResultLayer == null) {
            return;
        }
        searchedResultLayer.next();
    }

    public void lastResult() {
        if (searchedResultLayer == null) {
            return;
        }
        searchedResultLayer.last();
    }

    public void hideSearchResult() {
        if (searchedResultLayer == null) {
            return;
        }
        searchedResultLayer.setEnabled(false);
    }

    public void showSearchResult() {
        if (searchedResultLayer == null) {
            return;
        }
        searchedResultLayer.setEnabled(true);
    }

    public RecognizeLayer getRecognizeLayer() {
        if (recognizeLayer == null) {
            recognizeLayer = new RecognizeLayer(this);
        }
        return recognizeLayer;
    }

    public AudioPlayLayer getAudioLayer() {
        if (operatorLayer == null) {
            operatorLayer = new AudioPlayLayer(this);
        }
        return operatorLayer;
    }

    public void setImageLayerClickListener(TouchImageLayer.OnImageWidgetClickedListener listener) {
        if (touchImageLayer == null) {
            touchImageLayer = new TouchImageLayer(this);
        }
        touchImageLayer.setClickListener(listener);
    }

    public void addCheckPoint(CheckPoint point) {
        if (checkPointLayer == null) {
            checkPointLayer = new CheckPointLayer(this);
        }
        checkPointLayer.addCheckPoint(point);
    }

    public void addCheckPointLayerOption(OperatorItemOption option) {
        if (checkPointLayer == null) {
            checkPointLayer = new CheckPointLayer(this);
        }
        checkPointLayer.addOptionItem(option);
    }

    public void setCheckPointWidgetClickListener(CheckPointLayer.OnCheckPointWidgetClickListner listener) {
        if (checkPointLayer == null) {
            checkPointLayer = new CheckPointLayer(this);
        }
        checkPointLayer.setOnCheckPointWidgetClickListner(listener);
    }

    public void showCheckPoints(List<CheckPoint> points) {
        if (checkPointLayer == null) {
            checkPointLayer = new CheckPointLayer(this);
        }
        checkPointLayer.showCheckPoints(points);
    }

    /**
     * Picks or creates the layer for the type: RECORD and PRE_PATH share the record layer. Any
     * other type leaves layer null, so addDrawPaths throws NullPointerException.
     */
    public void drawPath(final List<TouchEvent> datas, OperatorType type) {
        HandWritingLayer layer = null;
        switch (type) {
            case STUDENT:
                if (studentNotelayer == null) {
                    studentNotelayer = new HandWritingLayer(this, type);
                    studentNotelayer.updateCanvaseDimen(canvasProerties);
                    studentNotelayer.stopPlay();
                }
                layer = studentNotelayer;
                break;
            case TEACHER:
                if (teacherNoteLayer == null) {
                    teacherNoteLayer = new HandWritingLayer(this, type);
                    teacherNoteLayer.updateCanvaseDimen(canvasProerties);
                    teacherNoteLayer.stopPlay();
                }
                layer = teacherNoteLayer;
                break;
            case RECORD:
            case PRE_PATH:
                if (handWritingLayer == null) {
                    handWritingLayer = new HandWritingLayer(this, type);
                    handWritingLayer.updateCanvaseDimen(canvasProerties);
                    handWritingLayer.stopPlay();
                }
                layer = handWritingLayer;
                break;
        }

        // Sorts the given list in place by event time; when setPathes passes a subList, this
        // reorders that range of the caller's list.
        Collections.sort(datas, (o1, o2) -> Long.compare(o1.getEventTime(), o2.getEventTime()));


        final Object[] pathResult = PathUtils.convertPointToPath(datas);
        // The first two entries of the converter's result are handed to the layer as its paths and
        // their companion map.
        layer.addDrawPaths((List) pathResult[0], (Map) pathResult[1]);
        layer.stopPlay();
    }

    public String getOperateId() {
        return operateId;
    }

    /**
     * Creates the play thread once. Each message carries the index of the point to draw in arg1
     * and, in arg2, the playback position in ms it started from, which the timing below uses.
     */
    public void initPlayHandler() {
        if (playHandler != null) return;
        playThread = new HandlerThread("playThread");
        playThread.start();
        playHandler = new PlayHandler(playThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (playData == null || playData.isEmpty()) return;
                if (!isPlay) return;
                // The message's index replaces playIndex, so after a pause, play resumes from the
                // last point handled.
                playIndex = msg.arg1;

                TouchEvent event = playData.get(playIndex);
                int action = event.getAction();
                // the last point of a stroke ends it
                if (playIndex < playData.size() - 2) {
                    // A change of operate id from this point to the next marks this point as the
                    // stroke's last and turns it into an up event; this check runs only for
                    // indexes below size - 2.
                    if (!event.getOperateId().equals(playData.get(playIndex + 1).getOperateId())) {
                        action = MotionEvent.ACTION_UP;
                    }
                }
                MotionEvent motionEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), action,
                        event.getX(), event.getY(), 0);

                // The first recorded point is always forced to a down event so the layer starts a
                // stroke.
                if (playIndex == 0) {
                    motionEvent.setAction(MotionEvent.ACTION_DOWN);
                }
                if (handWritingLayer == null) return;

                // The colour is stored as a decimal string; 0 selects the eraser with the stored
                // width, and any other value draws a line with that colour and width. A
                // non-numeric string throws NumberFormatException.
                int color = Integer.parseInt(event.getColor());
                if (color == 0) {
                    handWritingLayer.erase();
                    handWritingLayer.setEreaseWidth(event.getWidth());
                } else {
                    handWritingLayer.drawLine();
                    handWritingLayer.setColor(color);
                    handWritingLayer.setStrokeWidth(event.getWidth());
                }

                HandWritingLayer.Drawtype type = getDrawtype(event);

                operateId = event.getOperateId();
                handWritingLayer.setDt(type);
                Event event1 = new Event();
                event1.offsetMatrix = layerMatrix;
                event1.drawType = 1;
                event1.motionEvent = motionEvent;
                if (playIndex == playData.size() - 1) {
                    event1.force = true;
                }
                handWritingLayer.playPoint(event1.motionEvent);
                invalidateNew();
                if (playIndex < playData.size() - 1) {

                    TouchEvent event2 = playData.get(playIndex + 1);
                    Message msg1 = new Message();
                    msg1.arg1 = playIndex + 1;
                    msg1.arg2 = msg.arg2;
                    MotionEvent m2 = MotionEvent.obtain(event2.getDownTime(), event2.getEventTime(),
                            event2.getAction(), event2.getX(), event2.getY(), 0);
                    // schedule the next point, compensating for the time already elapsed
                    long realPlay = System.currentTimeMillis() - startplayTime - (event.getTime() - msg.arg2);
                    // realPlay is how far wall-clock playback has drifted from the recording.
                    // Starting at position 5000, with this point at 5300 and 320 ms gone, realPlay
                    // is 20; a next point 40 ms later is then sent after 20 ms, and any gap under
                    // 10 ms is sent at once.
                    long playInterval = (m2.getEventTime() - event1.motionEvent.getEventTime()) - realPlay;
                    if (playInterval < 10) {
                        sendMessage(msg1);
                    } else {
                        sendMessageDelayed(msg1, (long) (playInterval / 1.f));
                    }
                } else {
                    // After the last point, replay stops and the student layer's paint is made
                    // opaque again.
                    handWritingLayer.stopPlay();
                    isPlay = false;
                    if (studentNotelayer != null) {
                        studentNotelayer.setPaintTranslucent(false);
                    }
                }
            }
        };
    }

    /**
     * Maps the stored point type codes 0 to 7 to drawing types; any other code falls back to
     * zhixian.
     */
    private HandWritingLayer.Drawtype getDrawtype(TouchEvent event) {
        HandWritingLayer.Drawtype type = HandWritingLayer.Drawtype.zhixian;
        switch (event.getPointType()) {

            case 0:
                type = HandWritingLayer.Drawtype.yuan;
                break;
            case 1:
                type = HandWritingLayer.Drawtype.zhixian;
                break;
            case 2:
                type = HandWritingLayer.Drawtype.xian;
                break;
            case 3:
                type = HandWritingLayer.Drawtype.juxing;
                break;
            case 4:
                type = HandWritingLayer.Drawtype.sanjiao;
                break;
            case 5:
                type = HandWritingLayer.Drawtype.chexiao;
                break;
            case 6:
                type = HandWritingLayer.Drawtype.xiangpi;
                break;
            case 7:
                type = HandWritingLayer.Drawtype.delete;
                break;
        }
        return type;
    }

    /**
     * Releases each layer and stops both handlers. The handwriting and image layers and both
     * handlers are set to null, so invalidateNew and playback do nothing afterwards.
     */
    public void release() {


        if (recognizeLayer != null) {
            recognizeLayer.release();
        }
        if (handWritingLayer != null) {
            handWritingLayer.release();
            handWritingLayer = null;
        }
        if (teacherNoteLayer != null) {
            teacherNoteLayer.release();
            teacherNoteLayer = null;
        }
        if (studentNotelayer != null) {
            studentNotelayer.release();
            studentNotelayer = null;
        }

        if (touchImageLayer != null) {
            touchImageLayer.release();
            touchImageLayer = null;
        }

        if (invalidateHandler != null) {
            invalidateHandler.removeCallbacksAndMessages(null);
            invalidateHandler = null;
        }

        if (playHandler != null) {
            playHandler.removeCallbacksAndMessages(null);
            playHandler = null;
        }

        if (speakExamLayer != null) {
            speakExamLayer.release();
        }

        if (searchedResultLayer != null) {
            searchedResultLayer.release();
        }
        if (chooseLayer != null) {
            chooseLayer.release();
        }

        if (operatorLayer != null) {
            operatorLayer.release();
        }

        if (checkPointLayer != null) {
            checkPointLayer.release();
        }

        if (videoLayer != null) {
            videoLayer.release();
        }

        if (coverLayer != null) {
            coverLayer.release();
        }


        this.dataPersistantObserver = null;
        scaleGestureDetectorCompat = null;

        playData.clear();

        if (cachedBitmap != null) {
            cachedBitmap.recycle();
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Replay state: playData in time order, playIndex the next point, startplayTime the wall-clock
     * start in ms, and radioTime the playback position in ms used to time the first point.
     */
    private List<TouchEvent> playData = new ArrayList<>();
    private int playIndex = 0;
    private long startplayTime;
    private int radioTime = 0;

    /**
     * Pauses, resets the record layer for playback, draws every point recorded before radioTime at
     * once and, if play is true, schedules the first remaining point. With times 100, 200 and 300
     * and radioTime 250, two points are drawn and the third follows after 50 ms.
     */
    public void setPathes(List<TouchEvent> playDatas, int radioTime, boolean play) {

        pause();
        isPlay = play;
        this.radioTime = radioTime;
        if (handWritingLayer == null) {
            handWritingLayer = new HandWritingLayer(this, OperatorType.TEACHER);
            handWritingLayer.updateCanvaseDimen(canvasProerties);

        }
        // A null list stops here, after the pause and layer creation.
        if (playDatas == null) return;
        clearPlayLayerWithoutRefresh();
        currentOperatorLayer = handWritingLayer;
        currentOperatorLayer.drawLine();
        currentOperatorLayer.setPlay();
        // points before the current position are drawn at once
        int radioIndex = 0;
        // Counting stops at the first point at or after radioTime, so the list must already be in
        // time order.
        for (TouchEvent event : playDatas) {
            if (event.getTime() < radioTime) {
                radioIndex++;
            } else {
                break;
            }
        }
        drawPath(playDatas.subList(0, radioIndex), OperatorType.RECORD);
        if (!isPlay) return;
        playData = playDatas;
        playIndex = radioIndex;
        // Needs the play handler from the surface callback; arg2 is filled in below.
        Message message = playHandler.obtainMessage(0, playIndex, 0);
        if (playData == null || playData.isEmpty()) return;
        startplayTime = System.currentTimeMillis();
        LogUtil.d("startTime", "" + startplayTime);
        if (playIndex < playDatas.size()) {
            TouchEvent event = playData.get(playIndex);
            message.arg2 = radioTime;
            playHandler.sendMessageDelayed(message, event.getTime() - radioTime);
        }
    }

    /**
     * Resumes from playIndex. A position from setCurrentPosition is used once and then zeroed:
     * position 4000 with the next point at 4200 gives a 200 ms delay. Removing queued messages
     * first keeps two replay chains from running together.
     */
    public void play() {

        startplayTime = System.currentTimeMillis();
        System.out.println("playtime=" + startplayTime);
        if (playData == null || playData.isEmpty()) {
            return;
        }
        isPlay = true;
        if (studentNotelayer != null) {
            studentNotelayer.setPaintTranslucent(true);
        }
        Message message = playHandler.obtainMessage(0, playIndex, 0);
        if (playIndex >= playData.size()) {
            pause();
            return;
        }
        TouchEvent event = playData.get(playIndex);
        // With no position given mid-list, the current point's own time is used, so it plays at
        // once.
        if (radioTime == 0 && playIndex > 0) {
            radioTime = (int) event.getTime();
        }
        message.arg2 = radioTime;
        playHandler.removeMessages(0);
        long delay = event.getTime() - radioTime;
        playHandler.sendMessageDelayed(message, delay);
        radioTime = 0;
    }

    /**
     * Negative positions are ignored and 0 rewinds to the first point; a positive position only
     * sets the time the next play call uses and leaves playIndex as it is.
     */
    public void setCurrentPosition(int position) {
        if (position < 0) return;
        if (position == 0) {
            playIndex = 0;
        }
        LogUtil.e("setCurrentPosition", position + "-------------");
        radioTime = position;
    }

    public void pause() {
        isPlay = false;
        if (playHandler != null) playHandler.removeMessages(0);
        if (handWritingLayer != null) {
            handWritingLayer.stopPlay();
        }
        if (studentNotelayer != null) {
            studentNotelayer.setPaintTranslucent(false);
        }
    }

    /**
     * Replaces the replay data but keeps playIndex unless it is at or past the last point: with 10
     * points an index of 9 goes back to 0, and an empty list also gives 0.
     */
    public void setPathes(List<TouchEvent> playDatas) {
        if (handWritingLayer == null) {
            handWritingLayer = new HandWritingLayer(this, OperatorType.RECORD);
            handWritingLayer.updateCanvaseDimen(canvasProerties);
        }
        handWritingLayer.drawLine();
        handWritingLayer.setPlay();
        playData = playDatas;
        if (playIndex >= playData.size() - 1) {
            playIndex = 0;
        }
    }

    /**
     * Redraws through the same coalescing as invalidateNew, but only once the surface exists,
     * since the handler is null before that.
     */
    private boolean drawWriting(MotionEvent ev) {

        boolean ret = currentOperatorLayer.onTouchEvent(ev);

        if (isCreated) {
            invalidateHandler.removeCallbacksAndMessages(null);
            invalidateHandler.sendEmptyMessage(1);
        }
        return ret;
    }

    /**
     * Needs the redraw handler, so it must not be called before the surface is available or after
     * release; the redraw is queued without dropping earlier ones.
     */
    public void undo() {
        currentOperatorLayer.undo();
        invalidateHandler.sendEmptyMessage(1);
    }

    /**
     * Clears only the current writing layer, and only after the view has been measured.
     */
    public void clearAll() {
        if (getMeasuredHeight() > 0 && getMeasuredWidth() > 0) {
            currentOperatorLayer.clearAll();
            invalidateHandler.removeCallbacksAndMessages(null);
            invalidateHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Pushed to every handwriting layer that exists now and stored for layers that editStudentNote
     * or stopRedord set up later.
     */
    public void setDataPersistantObserver(HandWritingLayer.DataPersistantObserver dataPersistantObserver) {
        this.dataPersistantObserver = dataPersistantObserver;
        if (handWritingLayer != null) {
            handWritingLayer.setDataPersistantObserver(dataPersistantObserver);
        }
        if (teacherNoteLayer != null) {
            teacherNoteLayer.setDataPersistantObserver(dataPersistantObserver);
        }
        if (studentNotelayer != null) {
            studentNotelayer.setDataPersistantObserver(dataPersistantObserver);
        }
    }

    boolean canDragToLeft = true;
    boolean canDragToRight = true;
    boolean canDragToUp = true;
    boolean canDragToDown = true;

    public boolean canDragToLeft() {
        return canDragToLeft;
    }

    public boolean canDragToRight() {
        return canDragToRight;
    }

    public boolean canDragToUp() {
        return canDragToUp;
    }

    public boolean canDragToDown() {
        return canDragToDown;
    }

    public void setCanDragToDown(boolean canDragToDown) {
        this.canDragToDown = canDragToDown;
    }

    public void setCanDragToLeft(boolean canDragToLeft) {
        this.canDragToLeft = canDragToLeft;
    }

    public void setCanDragToRight(boolean canDragToRight) {
        this.canDragToRight = canDragToRight;
    }

    public void setCanDragToUp(boolean canDragToUp) {
        this.canDragToUp = canDragToUp;
    }

    public Matrix getLayerMatrix() {
        return this.layerMatrix;
    }

    /**
     * Runs on the redraw thread. The matrix is copied first so a scroll on the UI thread cannot
     * change the transform halfway through a frame; this requires layerMatrix to be set. Layers
     * drawn later cover earlier ones.
     */
    public void updateCanvas(final Event batch) {

        Matrix matrix = new Matrix(layerMatrix);

        if (!isCreated) {
            return;
        }
        Canvas canvase = lockCanvas(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()));
        if (canvase == null) {
            return;
        }
        // Adds anti-aliasing and bitmap filtering to every paint used on this frame.
        canvase.setDrawFilter(
                new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // A white fill wipes the previous frame, since the whole view is redrawn each time.
        canvase.drawRGB(255, 255, 255);
        cacheCanvase = canvase;
        try {
            // During a page-turn swipe only the page widget is drawn.
            if (isPointerTouch) {
                pageWidget.draw(canvase);
            } else {
                long l = System.currentTimeMillis();


                if (touchImageLayer != null) {
                    touchImageLayer.draw(cacheCanvase, matrix);
                }

                if (teacherNoteLayer != null) {
                    teacherNoteLayer.draw(cacheCanvase, matrix);
                }

                if (handWritingLayer != null) {
                    handWritingLayer.draw(cacheCanvase, matrix);
                }

                if (coverLayer != null) {
                    coverLayer.draw(cacheCanvase, matrix);
                }

                if (speakExamLayer != null) {
                    speakExamLayer.draw(cacheCanvase, matrix);
                }

                if (recognizeLayer != null) {
                    recognizeLayer.draw(cacheCanvase, matrix);
                }

                if (chooseLayer != null) {
                    chooseLayer.draw(cacheCanvase, matrix);
                }

                if (checkPointLayer != null) {
                    checkPointLayer.draw(cacheCanvase, matrix);
                }

                if (videoLayer != null) {
                    videoLayer.draw(cacheCanvase, matrix);
                }

                if (studentNotelayer != null) {
                    studentNotelayer.draw(cacheCanvase, matrix);
                }


                if (textLayer != null) {
                    textLayer.draw(cacheCanvase, matrix);
                }

                if (operatorLayer != null) {
                    operatorLayer.draw(cacheCanvase, matrix);
                }

                if (searchedResultLayer != null) {
                    searchedResultLayer.draw(cacheCanvase, matrix);
                }

                // The title layer is created on the first frame if setTitle never created it.
                if (titleLayer == null) {
                    titleLayer = new TitleLayer(this);
                    titleLayer.setTitle(title);
                }
                if (isShowTitle) {
                    titleLayer.draw(cacheCanvase);
                }

                // Draws a page counter such as 2/5, based on the page under the view centre, at
                // text size 20, centred 50 px above the bottom.
                if (pageIndexEnabled) {
                    String num = (getCenterPageIndex() + 1) + "/" + canvasProerties.pageCount();
                    TextPaint tp = new TextPaint();
                    tp.setTextSize(20);
                    float measureText = tp.measureText(num);
                    cacheCanvase.drawText(num, (getMeasuredWidth() - measureText) / 2, getMeasuredHeight() - 50, tp);
                }
                drawPageDivider(matrix);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The surface may be destroyed between lock and post; the canvas is posted only while
            // the view still counts as created.
            if (isCreated) {
                unlockCanvasAndPost(canvase);
            }
        }

    }

    /**
     * Created once at the measured size of the first call; later size changes do not resize it.
     */
    public Bitmap getCachedBitmap() {
        if (cachedBitmap == null) {
            cachedBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        }
        return cachedBitmap;
    }

    private Paint dividerPaint;

    /**
     * Draws a line at each page boundary in content coordinates under the given matrix, skipping
     * boundaries above the view and stopping at the first below it. With two 1920 pages and a
     * -1000 offset, the boundary at 1920 shows at 920 and the one at 3840 ends the loop.
     */
    private void drawPageDivider(Matrix matrix) {
        if (dividerPaint == null) {
            initDividerPaint();
        }

        if (canvasProerties == null) return;
        cacheCanvase.save();
        // setMatrix replaces the canvas transform; save and restore put back the state from before
        // the dividers.
        cacheCanvase.setMatrix(matrix);
        int height = 0;
        for (int h : canvasProerties.getPageHeights()) {
            height += h;
            float[] point = new float[]{0, height};
            matrix.mapPoints(point);
            float y = point[1];
            if (y > getMeasuredHeight()) {
                break;

            } else if (y < 0) {
                continue;
            }
            Path path = new Path();
            path.moveTo(0, height);
            path.lineTo(getMeasuredWidth(), height);
            cacheCanvase.drawPath(path, dividerPaint);
        }

        cacheCanvase.restore();
    }

    /**
     * Thin stroke-only paint for the page dividers, created on first use.
     */
    private void initDividerPaint() {
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(2);
        dividerPaint.setStyle(Paint.Style.STROKE);
        int color = Color.parseColor("#12333333");
        dividerPaint.setColor(color);
    }

    private String title;
    private boolean pageIndexEnabled = true;
    /**
     * Last centre page reported through onPageChanged; onTouchEnd compares it with the current
     * centre page.
     */
    private int selectePageIndex = 0;

    public void setPageIndexEnabled(boolean enabled) {
        this.pageIndexEnabled = enabled;
    }

    /**
     * Returns the first page whose on-screen rectangle contains the view centre, or 0 when none
     * does, for example while the centre lies outside all page rectangles.
     */
    public int getCenterPageIndex() {
        int index = 0;
        List<RectF> pageRects = getPageRects();
        for (int i = 0; i < pageRects.size(); i++) {
            RectF rectF = pageRects.get(i);
            if (rectF.contains(getMeasuredWidth() / 2, getMeasuredHeight() / 2)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Puts the widget's top edge at the middle of the view at scale 1. With view 800, canvas 2400
     * and top 1500, the offset is -1100; a top of 200 gives 0, and the lowest offset, -2000,
     * brings the canvas bottom to mid-view.
     */
    public void focusOnWidget(AbsWidget widget) {
        int top = widget.top();
        layerMatrix.reset();
        mScaleFactor = 1;
        layerMatrix.postScale(1, 1);
        int offsetTop = Math.max(-(top - getMeasuredHeight() / 2), -(canvasProerties.getHeight() - getMeasuredHeight() / 2));
        offsetTop = Math.min(0, offsetTop);
        layerMatrix.postTranslate(0, offsetTop);
        onTouchEnd();
        invalidateNew();
    }

    public void setFlingListener(FlingListener flingListener) {
        this.flingListener = flingListener;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return false;
    }

    /**
     * onChangePageGuestureTiggered and startChange carry the reversed swipe direction from the
     * page widget, onNochange reports a cancelled swipe, and onPageChanged reports a new centre
     * page after scrolling.
     */
    public interface OnChangePageGuestureTiggeredListner {
        void onChangePageGuestureTiggered(View view, Direction direction);

        void onNochange();

        void onPageChanged(DrawPanelView panel, int preIndex, int currentIndex);

        void startChange(DrawPanelView panel, Direction direction);
    }
}
