package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dorvivia.drawpanel.modules.CanvasProerties;
import com.dorvivia.drawpanel.modules.EBEvent;
import com.dorvivia.drawpanel.modules.LayerProfile;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.modules.TouchEvent;
import com.dorvivia.drawpanel.service.RecoHelper;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * 笔迹图层. Strokes are kept in content coordinates and drawn through the panel matrix, so scrolling
 * and zooming need nothing here. Every finished stroke is handed to the DataPersistantObserver as
 * TouchEvents: x is a fraction of the page width, y is the page index plus the fraction of that
 * page's height (page of the stroke's first point), color is the decimal ARGB ("0" for the
 * eraser) and pointType is the Drawtype ordinal. Shapes are stored as points along their outline,
 * so loading and replaying rebuild them like any hand-drawn stroke.
 */
public class HandWritingLayer extends AbsLayer<AbsWidget> {

    /**
     * The order is the stored pointType 0 to 7 (DrawPanelView.getDrawtype): 圆, 直线, 线(笔),
     * 矩形, 三角, 撤销, 橡皮, 删除.
     */
    public enum Drawtype {
        yuan, zhixian, xian, juxing, sanjiao, chexiao, xiangpi, delete
    }

    public interface DataPersistantObserver {
        /**
         * All points of one finished stroke.
         */
        void save(ArrayList<LayerProfile> layerProfiles);

        /**
         * Each point as it is recorded.
         */
        void saveSingle(LayerProfile layerProfile);
    }

    /**
     * Called when strokes are removed by the delete pen or by undo: one id, or all ids of a delete
     * gesture that removed several strokes.
     */
    public interface OnDeleteTrigeredListner {
        void onDeleteTiggered(String operateId);

        void onDeletePaths(List<String> operateIds);
    }

    public static class DrawPath {
        public Path path;
        public Paint paint;
        public int color;
        public MaskFilter mf;
        public float strokeWidth;
        public String operateId;
        private float lastX, lastY;
    }

    /**
     * Spacing of the points stored along a shape outline and of the points sampled from a stroke.
     */
    private static final float POINT_STEP = 4;
    private static final int TRANSLUCENT_ALPHA = 0x55;

    private final DrawPanelView.OperatorType operatorType;
    /**
     * Guards the stroke lists: touches, replay, loading and drawing run on different threads.
     */
    private final List<DrawPath> drawPaths = new ArrayList<>();
    private DrawPath current;
    private DrawPath replayPath;
    private Drawtype dt = Drawtype.xian;
    private int color = Color.BLUE;
    private float strokeWidth = 5;
    private float ereaseWidth = 30;
    private boolean isPlay;
    private boolean translucent;
    private CanvasProerties canvasProerties;
    private DataPersistantObserver dataPersistantObserver;
    private OnDeleteTrigeredListner onDeleteTrigeredListner;

    private ArrayList<LayerProfile> points = new ArrayList<>();
    private long downTime;
    private float downX, downY;
    private int pageIndex;
    private float pageTop, pageWidth, pageHeight;
    private final List<String> deletedIds = new ArrayList<>();
    /**
     * Student strokes grouped by the recognize region they were written in. recoRegion is the
     * region whose strokes the recognizer currently holds; null makes the next stroke in a region
     * restart the recognizer with that region's strokes.
     */
    private final Map<RecognizeRegion, List<DrawPath>> regionPaths = new HashMap<>();
    private RecognizeRegion recoRegion;
    private RecognizeRegion strokeRegion;

    public HandWritingLayer(DrawPanelView drawPanelView, DrawPanelView.OperatorType operatorType) {
        super(drawPanelView);
        this.operatorType = operatorType;
    }

    public void drawLine() {
        dt = Drawtype.xian;
    }

    public void drawCircle() {
        dt = Drawtype.yuan;
    }

    public void drawRec() {
        dt = Drawtype.juxing;
    }

    public void drawStraightLine() {
        dt = Drawtype.zhixian;
    }

    public void drawTriangle() {
        dt = Drawtype.sanjiao;
    }

    /**
     * 橡皮: eraser strokes are recorded and clear this layer's ink under them.
     */
    public void erase() {
        dt = Drawtype.xiangpi;
    }

    /**
     * 删除: touching a stroke removes it whole and reports it to the OnDeleteTrigeredListner.
     */
    public void deleteLine() {
        dt = Drawtype.delete;
    }

    public void setDt(Drawtype dt) {
        this.dt = dt;
    }

    public void useHighLight(int color, int width) {
        drawLine();
        setColor(color);
        setStrokeWidth(width);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setEreaseWidth(float ereaseWidth) {
        this.ereaseWidth = ereaseWidth;
    }

    /**
     * Dims the whole layer, e.g. student notes while a recording replays.
     */
    public void setPaintTranslucent(boolean translucent) {
        this.translucent = translucent;
        drawPanelView.invalidateNew();
    }

    public void setDataPersistantObserver(DataPersistantObserver dataPersistantObserver) {
        this.dataPersistantObserver = dataPersistantObserver;
    }

    public void setOnDeleteTrigeredListner(OnDeleteTrigeredListner onDeleteTrigeredListner) {
        this.onDeleteTrigeredListner = onDeleteTrigeredListner;
    }

    /**
     * Page sizes used to turn content coordinates into page fractions. Without them the panel's
     * own properties are used.
     */
    public void updateCanvaseDimen(CanvasProerties canvasProerties) {
        this.canvasProerties = canvasProerties;
    }

    /**
     * Replay mode: points arrive through playPoint and touches are ignored.
     */
    public void setPlay() {
        isPlay = true;
        cancelStroke();
    }

    public void stopPlay() {
        isPlay = false;
    }

    /**
     * Adds finished strokes (content coordinates), e.g. from PathUtils.convertPointToPath. The map
     * indexes the same strokes by operateId; each DrawPath carries its id, so the list suffices.
     */
    public void addDrawPaths(List<DrawPath> paths, Map<String, DrawPath> pathMap) {
        List<RecognizeRegion> regions = operatorType == DrawPanelView.OperatorType.STUDENT
                ? drawPanelView.getRecognizeRegion() : null;
        synchronized (drawPaths) {
            for (DrawPath path : paths) {
                if (path.paint == null) {
                    path.paint = newPaint(path.color, path.strokeWidth);
                } else if (path.color == 0) {
                    path.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                drawPaths.add(path);
                if (regions != null) {
                    group(path, regions);
                }
            }
        }
        drawPanelView.invalidateNew();
    }

    public void clearAll() {
        synchronized (drawPaths) {
            drawPaths.clear();
            regionPaths.clear();
            current = null;
            replayPath = null;
        }
        points = new ArrayList<>();
        recoRegion = null;
        drawPanelView.invalidateNew();
    }

    public void clearPathByIds(List<String> ids) {
        synchronized (drawPaths) {
            for (DrawPath path : new ArrayList<>(drawPaths)) {
                if (ids.contains(path.operateId)) {
                    removePath(path);
                }
            }
        }
        drawPanelView.invalidateNew();
    }

    /**
     * Removes the last stroke and reports it like a deleted one, so its stored points go too.
     */
    public void undo() {
        DrawPath last;
        synchronized (drawPaths) {
            if (drawPaths.isEmpty()) {
                return;
            }
            last = drawPaths.get(drawPaths.size() - 1);
            removePath(last);
        }
        drawPanelView.invalidateNew();
        if (onDeleteTrigeredListner != null && last.operateId != null) {
            onDeleteTrigeredListner.onDeleteTiggered(last.operateId);
        }
    }

    /**
     * The panel matrix was reset: a stroke in progress was mapped with the old one, so it is
     * dropped.
     */
    public void resetMatrix() {
        cancelStroke();
    }

    /**
     * Groups the strokes by the recognize regions now on the panel, and makes the recognizer start
     * over with the region written in next.
     */
    public void groupRegionAndPaths() {
        List<RecognizeRegion> regions = drawPanelView.getRecognizeRegion();
        synchronized (drawPaths) {
            regionPaths.clear();
            for (DrawPath path : drawPaths) {
                group(path, regions);
            }
        }
        recoRegion = null;
    }

    /**
     * One replayed point in content coordinates, drawn in the current mode, colour and width.
     * The stroke takes the panel's current operate id.
     */
    public void playPoint(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getActionMasked();
        synchronized (drawPaths) {
            if (action == MotionEvent.ACTION_DOWN || replayPath == null) {
                if (replayPath != null) {
                    drawPaths.add(replayPath);
                }
                replayPath = newStroke(x, y, drawPanelView.getOperateId());
            } else {
                trace(replayPath, x, y);
            }
            if (action == MotionEvent.ACTION_UP) {
                replayPath.path.lineTo(x, y);
                drawPaths.add(replayPath);
                replayPath = null;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || isPlay) {
            return false;
        }
        Matrix inverse = new Matrix();
        if (drawPanelView.getLayerMatrix() != null) {
            drawPanelView.getLayerMatrix().invert(inverse);
        }
        MotionEvent e = MotionEvent.obtain(event);
        e.transform(inverse);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The new stroke is recorded under the lock: clearAll may drop it from another thread.
                synchronized (drawPaths) {
                    touchDown(e);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (dt == Drawtype.delete) {
                    deleteMove(e);
                } else {
                    // Checked and used under the lock: clearAll may drop the stroke from another thread.
                    synchronized (drawPaths) {
                        if (current != null) {
                            strokeMove(e);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dt == Drawtype.delete) {
                    reportDeleted();
                } else {
                    cancelStroke();
                }
                break;
        }
        e.recycle();
        return true;
    }

    /**
     * A drag or pinch took over: the stroke it began with is dropped.
     */
    @Override
    public void onFling() {
        cancelStroke();
    }

    @Override
    public void onTouchEnd() {
    }

    @Override
    public void release() {
        clearAll();
        dataPersistantObserver = null;
        onDeleteTrigeredListner = null;
    }

    @Override
    void clear() {
        clearAll();
    }

    @Override
    public void scale(ScaleGestureDetector detector) {
    }

    @Override
    public void scroll(float distanceX, float distanceY) {
    }

    /**
     * Eraser strokes and translucency need an offscreen layer, so the eraser clears only this
     * layer's ink and the alpha applies to the layer as a whole.
     */
    @Override
    void onDraw(Canvas canvas) {
        synchronized (drawPaths) {
            List<DrawPath> all = new ArrayList<>(drawPaths);
            if (current != null) {
                all.add(current);
            }
            if (replayPath != null) {
                all.add(replayPath);
            }
            boolean offscreen = translucent;
            for (DrawPath path : all) {
                offscreen |= path.color == 0;
            }
            int count = offscreen ? canvas.saveLayerAlpha(null, translucent ? TRANSLUCENT_ALPHA : 0xFF) : 0;
            for (DrawPath path : all) {
                canvas.drawPath(path.path, path.paint);
            }
            if (offscreen) {
                canvas.restoreToCount(count);
            }
        }
    }

    private void touchDown(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        if (dt == Drawtype.delete) {
            deletedIds.clear();
            deleteAt(x, y);
            return;
        }
        locatePage(y);
        downTime = e.getDownTime();
        downX = x;
        downY = y;
        points = new ArrayList<>();
        synchronized (drawPaths) {
            current = newStroke(x, y, UUID.randomUUID().toString());
        }
        strokeRegion = null;
        if (!isShape()) {
            record(MotionEvent.ACTION_DOWN, x, y, e.getEventTime());
            if (operatorType == DrawPanelView.OperatorType.STUDENT && dt == Drawtype.xian) {
                strokeRegion = regionAt(drawPanelView.getRecognizeRegion(), x, y);
            }
        }
        if (strokeRegion != null) {
            // Writing goes on, so a pending commit of the region's previous answer must wait.
            EBEvent.CancelSaveRecoRegionEvent cancel = new EBEvent.CancelSaveRecoRegionEvent();
            cancel.recognizeRegion = strokeRegion;
            EventBus.getDefault().post(cancel);
            if (!strokeRegion.equals(recoRegion)) {
                RecoHelper.getInstance().cleanView(true);
                recoRegion = strokeRegion;
                List<DrawPath> written;
                synchronized (drawPaths) {
                    written = new ArrayList<>(regionList(strokeRegion));
                }
                for (DrawPath path : written) {
                    feedRecognizer(path);
                }
            }
            RecoHelper.getInstance().onTouchEvent(e, strokeRegion);
        }
    }

    private void strokeMove(MotionEvent e) {
        boolean up = e.getActionMasked() == MotionEvent.ACTION_UP;
        if (isShape()) {
            List<PointF> outline = shapePoints(e.getX(), e.getY());
            synchronized (drawPaths) {
                current.path = polyline(outline);
            }
            if (up) {
                for (int i = 0; i < outline.size(); i++) {
                    int action = i == 0 ? MotionEvent.ACTION_DOWN
                            : i == outline.size() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                    record(action, outline.get(i).x, outline.get(i).y, e.getEventTime() + i);
                }
            }
        } else {
            int history = e.getHistorySize();
            for (int i = 0; i <= history; i++) {
                float x = i < history ? e.getHistoricalX(i) : e.getX();
                float y = i < history ? e.getHistoricalY(i) : e.getY();
                long time = i < history ? e.getHistoricalEventTime(i) : e.getEventTime();
                synchronized (drawPaths) {
                    trace(current, x, y);
                }
                record(up && i == history ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y, time);
            }
            if (up) {
                // A tap without movement still leaves a dot.
                float x = e.getX() == downX && e.getY() == downY ? e.getX() + 1 : e.getX();
                synchronized (drawPaths) {
                    current.path.lineTo(x, e.getY());
                }
            }
            if (strokeRegion != null) {
                RecoHelper.getInstance().onTouchEvent(e, strokeRegion);
            }
        }
        if (up) {
            finishStroke();
        }
    }

    private void finishStroke() {
        synchronized (drawPaths) {
            drawPaths.add(current);
            if (strokeRegion != null) {
                regionList(strokeRegion).add(current);
            }
            current = null;
        }
        ArrayList<LayerProfile> stroke = points;
        points = new ArrayList<>();
        if (dataPersistantObserver != null && !stroke.isEmpty()) {
            dataPersistantObserver.save(stroke);
        }
    }

    private void cancelStroke() {
        synchronized (drawPaths) {
            current = null;
        }
        points = new ArrayList<>();
    }

    private void deleteMove(MotionEvent e) {
        int history = e.getHistorySize();
        for (int i = 0; i < history; i++) {
            deleteAt(e.getHistoricalX(i), e.getHistoricalY(i));
        }
        deleteAt(e.getX(), e.getY());
        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            reportDeleted();
        }
    }

    /**
     * Reports the strokes the delete gesture removed: one id alone, several as a list.
     */
    private void reportDeleted() {
        if (onDeleteTrigeredListner != null && !deletedIds.isEmpty()) {
            if (deletedIds.size() == 1) {
                onDeleteTrigeredListner.onDeleteTiggered(deletedIds.get(0));
            } else {
                onDeleteTrigeredListner.onDeletePaths(new ArrayList<>(deletedIds));
            }
        }
        deletedIds.clear();
    }

    /**
     * Removes every visible stroke within half the eraser width of the point. Eraser strokes are
     * left alone.
     */
    private void deleteAt(float x, float y) {
        synchronized (drawPaths) {
            for (DrawPath path : new ArrayList<>(drawPaths)) {
                if (path.color != 0 && hit(path, x, y, ereaseWidth / 2)) {
                    removePath(path);
                    if (!deletedIds.contains(path.operateId)) {
                        deletedIds.add(path.operateId);
                    }
                }
            }
        }
    }

    /**
     * Distance from the point to the stroke's centre line, against the eraser radius plus half
     * the stroke width.
     */
    private static boolean hit(DrawPath path, float x, float y, float radius) {
        float r = radius + path.strokeWidth / 2;
        RectF bounds = new RectF();
        path.path.computeBounds(bounds, true);
        bounds.inset(-r, -r);
        if (!bounds.contains(x, y)) {
            return false;
        }
        float[] line = linePoints(path.path);
        for (int i = 0; i < line.length; i += 2) {
            int a = Math.max(0, i - 2);
            if (distanceToSegment(x, y, line[a], line[a + 1], line[i], line[i + 1]) <= r) {
                return true;
            }
        }
        return false;
    }

    /**
     * The stroke as a polyline of x, y pairs (a stroke is a single contour).
     */
    private static float[] linePoints(Path path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // (fraction, x, y) triples
            float[] approximated = path.approximate(0.5f);
            float[] line = new float[approximated.length / 3 * 2];
            for (int i = 0, j = 0; i < approximated.length; i += 3) {
                line[j++] = approximated[i + 1];
                line[j++] = approximated[i + 2];
            }
            return line;
        }
        PathMeasure measure = new PathMeasure(path, false);
        float length = measure.getLength();
        int n = (int) (length / POINT_STEP) + 1;
        float[] line = new float[2 * n + 2];
        float[] pos = new float[2];
        for (int i = 0; i <= n; i++) {
            measure.getPosTan(Math.min(i * POINT_STEP, length), pos, null);
            line[2 * i] = pos[0];
            line[2 * i + 1] = pos[1];
        }
        return line;
    }

    private static double distanceToSegment(float x, float y, float ax, float ay, float bx, float by) {
        float dx = bx - ax;
        float dy = by - ay;
        float lengthSquared = dx * dx + dy * dy;
        float t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / lengthSquared));
        return Math.hypot(x - (ax + t * dx), y - (ay + t * dy));
    }

    private void removePath(DrawPath path) {
        synchronized (drawPaths) {
            drawPaths.remove(path);
            for (List<DrawPath> written : regionPaths.values()) {
                if (written.remove(path)) {
                    recoRegion = null;
                }
            }
        }
    }

    private DrawPath newStroke(float x, float y, String operateId) {
        DrawPath drawPath = new DrawPath();
        boolean eraser = dt == Drawtype.xiangpi;
        drawPath.operateId = operateId;
        drawPath.color = eraser ? 0 : color;
        drawPath.strokeWidth = eraser ? ereaseWidth : strokeWidth;
        drawPath.paint = newPaint(drawPath.color, drawPath.strokeWidth);
        drawPath.path = new Path();
        drawPath.path.moveTo(x, y);
        drawPath.lastX = x;
        drawPath.lastY = y;
        return drawPath;
    }

    /**
     * Colour 0 is the eraser.
     */
    private static Paint newPaint(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (color == 0) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return paint;
    }

    /**
     * Quad curve with the previous point as control and the midpoint as end, as PageRender and
     * PathUtils rebuild stored strokes.
     */
    private static void trace(DrawPath drawPath, float x, float y) {
        drawPath.path.quadTo(drawPath.lastX, drawPath.lastY, (x + drawPath.lastX) / 2, (y + drawPath.lastY) / 2);
        drawPath.lastX = x;
        drawPath.lastY = y;
    }

    private boolean isShape() {
        return dt == Drawtype.yuan || dt == Drawtype.zhixian || dt == Drawtype.juxing || dt == Drawtype.sanjiao;
    }

    /**
     * Outline from the down point to (x, y), with points every POINT_STEP: a circle centred on the
     * down point, a straight line, or the rectangle or triangle spanned by the two points.
     */
    private List<PointF> shapePoints(float x, float y) {
        List<PointF> outline = new ArrayList<>();
        if (dt == Drawtype.yuan) {
            float r = (float) Math.hypot(x - downX, y - downY);
            int n = Math.max(24, (int) (2 * Math.PI * r / POINT_STEP));
            for (int i = 0; i <= n; i++) {
                double a = 2 * Math.PI * i / n;
                outline.add(new PointF(downX + r * (float) Math.cos(a), downY + r * (float) Math.sin(a)));
            }
            return outline;
        }
        PointF[] corners;
        if (dt == Drawtype.juxing) {
            corners = new PointF[]{new PointF(downX, downY), new PointF(x, downY), new PointF(x, y),
                    new PointF(downX, y), new PointF(downX, downY)};
        } else if (dt == Drawtype.sanjiao) {
            PointF apex = new PointF((downX + x) / 2, downY);
            corners = new PointF[]{apex, new PointF(x, y), new PointF(downX, y), apex};
        } else {
            corners = new PointF[]{new PointF(downX, downY), new PointF(x, y)};
        }
        for (int i = 0; i < corners.length - 1; i++) {
            PointF a = corners[i];
            PointF b = corners[i + 1];
            int n = Math.max(1, (int) (Math.hypot(b.x - a.x, b.y - a.y) / POINT_STEP));
            for (int j = 0; j < n; j++) {
                outline.add(new PointF(a.x + (b.x - a.x) * j / n, a.y + (b.y - a.y) * j / n));
            }
        }
        outline.add(corners[corners.length - 1]);
        return outline;
    }

    private static Path polyline(List<PointF> outline) {
        Path path = new Path();
        path.moveTo(outline.get(0).x, outline.get(0).y);
        for (int i = 1; i < outline.size(); i++) {
            path.lineTo(outline.get(i).x, outline.get(i).y);
        }
        return path;
    }

    /**
     * Finds the page under the stroke's first point; all its points are stored relative to it.
     */
    private void locatePage(float y) {
        CanvasProerties props = canvasProerties != null ? canvasProerties : drawPanelView.getCanvasProperty();
        pageIndex = 0;
        pageTop = 0;
        pageWidth = drawPanelView.getMeasuredWidth();
        pageHeight = drawPanelView.getMeasuredHeight();
        if (props != null) {
            pageWidth = props.getWidth();
            pageHeight = props.getHeight();
            float top = 0;
            for (int i = 0; i < props.pageCount(); i++) {
                pageIndex = i;
                pageTop = top;
                pageHeight = props.getHeight(i);
                if (y < top + pageHeight) {
                    break;
                }
                top += pageHeight;
            }
        }
        pageWidth = Math.max(pageWidth, 1);
        pageHeight = Math.max(pageHeight, 1);
    }

    /**
     * One point of the current stroke, from content coordinates; time is wall-clock ms of the
     * event.
     */
    private void record(int action, float x, float y, long eventTime) {
        if (dataPersistantObserver == null) {
            return;
        }
        TouchEvent event = new TouchEvent();
        event.setOperateId(current.operateId);
        event.setType(operatorType.type);
        event.setX(x / pageWidth);
        event.setY(pageIndex + (y - pageTop) / pageHeight);
        event.setAction(action);
        event.setDownTime(downTime);
        event.setEventTime(eventTime);
        event.setTime(System.currentTimeMillis() - (SystemClock.uptimeMillis() - eventTime));
        event.setWidth(current.strokeWidth);
        event.setColor(String.valueOf(current.color));
        event.setPointType(dt.ordinal());
        points.add(event);
        dataPersistantObserver.saveSingle(event);
    }

    /**
     * The recognize region containing the point, among those that take part in recognition.
     */
    private static RecognizeRegion regionAt(List<RecognizeRegion> regions, float x, float y) {
        for (RecognizeRegion region : regions) {
            if (region.needRecognize && region.getRectF().contains(x, y)) {
                return region;
            }
        }
        return null;
    }

    private void group(DrawPath path, List<RecognizeRegion> regions) {
        RectF bounds = new RectF();
        path.path.computeBounds(bounds, true);
        RecognizeRegion region = regionAt(regions, bounds.centerX(), bounds.centerY());
        if (region != null) {
            regionList(region).add(path);
        }
    }

    private List<DrawPath> regionList(RecognizeRegion region) {
        List<DrawPath> written = regionPaths.get(region);
        if (written == null) {
            written = new ArrayList<>();
            regionPaths.put(region, written);
        }
        return written;
    }

    /**
     * Replays a stored stroke into the recognizer along its line.
     */
    private void feedRecognizer(DrawPath path) {
        float[] line = linePoints(path.path);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < line.length; i += 2) {
            sendToRecognizer(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, line[i], line[i + 1], time);
        }
        if (line.length > 0) {
            sendToRecognizer(MotionEvent.ACTION_UP, line[line.length - 2], line[line.length - 1], time);
        }
    }

    private void sendToRecognizer(int action, float x, float y, long time) {
        MotionEvent point = MotionEvent.obtain(time, time, action, x, y, 0);
        RecoHelper.getInstance().onTouchEvent(point, recoRegion);
        point.recycle();
    }
}
