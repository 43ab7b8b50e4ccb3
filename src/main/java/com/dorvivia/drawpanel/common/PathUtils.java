/*
 * Turns a recorded list of touch events into HandWritingLayer.DrawPath objects, each with its own
 * round-capped stroke Paint. The result comes back as a two-slot Object array that callers cast by
 * position.
 */
package com.dorvivia.drawpanel.common;

import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import com.dorvivia.drawpanel.modules.TouchEvent;
import com.dorvivia.drawpanel.ui.widget.layers.HandWritingLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PathUtils {

    /**
     * Same stroke building as PageRender.convertPointToPath, without scaling: each DOWN starts a
     * path, MOVE and UP add a quad curve from the previous point to the midpoint, and only strokes
     * ending in UP are kept. Returns [0] List<HandWritingLayer.DrawPath> in stroke order and
     * [1] Map<String, HandWritingLayer.DrawPath> from operateId to its stroke.
     */
    public static Object[] convertPointToPath(List<TouchEvent> touchEvents) {
        List<HandWritingLayer.DrawPath> paths = new ArrayList<>();
        Map<String, HandWritingLayer.DrawPath> pathMap = new HashMap<>();
        // path is non-null only while a stroke is open. ox and oy hold the previous handled
        // event's point; a MOVE or UP skipped by continue leaves them unchanged.
        Path path = null;
        float ox = 0, oy = 0;
        HandWritingLayer.DrawPath drawPath = null;
        for (int i = 0; i < touchEvents.size(); i++) {
            TouchEvent event = touchEvents.get(i);
            float x = event.getX();
            float y = event.getY();
            // A DOWN while a stroke is still open drops that unfinished stroke, since the new path
            // replaces it before any UP arrives.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path = new Path();
                path.moveTo(x, y);
                drawPath = new HandWritingLayer.DrawPath();
                drawPath.path = path;
                drawPath.strokeWidth = event.getWidth();
                // The colour is read as a base-10 int string, for example "-16777216" for opaque
                // black; a non-numeric value throws NumberFormatException out of the method.
                drawPath.color = Integer.parseInt(event.getColor());
                drawPath.operateId = event.getOperateId();
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(drawPath.color);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(event.getWidth());
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                drawPath.paint = paint;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (path == null)
                    continue;
                // The previous point is the control point and the midpoint is the end point. From
                // (0,0) to (10,4), the curve ends at (5,2), and the next segment starts there,
                // which smooths the corners.
                path.quadTo(ox, oy, (x + ox) / 2, (y + oy) / 2);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (path == null)
                    continue;
                // UP also ends at the midpoint, so the drawn stroke stops halfway to the last
                // point before it is kept.
                path.quadTo(ox, oy, (x + ox) / 2, (y + oy) / 2);
                paths.add(drawPath);
                // A later stroke with the same operateId replaces the earlier one in the map,
                // while both stay in the list.
                pathMap.put(drawPath.operateId, drawPath);
                path = null;
            }
            ox = x;
            oy = y;
        }
        return new Object[]{paths, pathMap};
    }
}
