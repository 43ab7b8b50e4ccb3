/*
 * Stand-in for the WritePad handwriting engine (a native library, not served). It keeps the ink
 * (strokes of x,y points) for real and answers from it:
 * - recoGesture knows two single-stroke gestures, whatever the mask: GESTURE_SCRATCH, a zigzag with
 *   at least five turns back and forth that is four times as long as its larger side (and, when
 *   other ink exists, crosses that ink's bounds); and GESTURE_BACK, a straight horizontal line drawn
 *   right to left, at least 30 px long and three times as wide as high. Anything else is
 *   GESTURE_NONE (0).
 * - recoRecognize reads the ink as one word made of the digits 0-9 and the marks "+", "-" and "="
 *   (see InkMatcher); the language setting does not change that. Letters and other characters are
 *   not recognised: such ink gives no result.
 * The result is one column (the word) whose rows are its readings, best first.
 */
package com.alvovan.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WritePadManager {

    public static final int GESTURE_NONE = 0;
    /** Scratch-out: clears the ink. */
    public static final int GESTURE_SCRATCH = 2048;
    /** Back: removes the gesture and the stroke before it. */
    public static final int GESTURE_BACK = 4194304;

    private static final int SCRATCH_TURNS = 5;
    private static final float BACK_MIN_LENGTH = 30;

    private static final Object lock = new Object();
    /** Each stroke as x,y pairs; guarded by lock. */
    private static final List<float[]> strokes = new ArrayList<>();
    private static final List<Integer> sizes = new ArrayList<>();
    /** Rows of the single result column; replaced whole, never changed. */
    private static volatile List<String> resultRows = Collections.emptyList();
    private static volatile String languageName = "English";

    private WritePadManager() {
    }

    public static void recoResetInk() {
        synchronized (lock) {
            strokes.clear();
            sizes.clear();
            resultRows = Collections.emptyList();
        }
    }

    /**
     * Releases the ink and the results.
     */
    public static void recoFree() {
        recoResetInk();
    }

    /**
     * Opens a stroke and returns its index. Width and colour do not affect recognition.
     */
    public static int recoNewStroke(float width, int color) {
        synchronized (lock) {
            strokes.add(new float[16]);
            sizes.add(0);
            return strokes.size() - 1;
        }
    }

    public static void recoAddPixel(int stroke, float x, float y) {
        synchronized (lock) {
            if (stroke < 0 || stroke >= strokes.size()) {
                return;
            }
            float[] xy = strokes.get(stroke);
            int size = sizes.get(stroke);
            if (size + 2 > xy.length) {
                float[] grown = new float[xy.length * 2];
                System.arraycopy(xy, 0, grown, 0, size);
                xy = grown;
                strokes.set(stroke, xy);
            }
            xy[size] = x;
            xy[size + 1] = y;
            sizes.set(stroke, size + 2);
        }
    }

    public static int recoStrokeCount() {
        synchronized (lock) {
            return strokes.size();
        }
    }

    public static void recoDeleteLastStroke() {
        synchronized (lock) {
            if (!strokes.isEmpty()) {
                strokes.remove(strokes.size() - 1);
                sizes.remove(sizes.size() - 1);
            }
        }
    }

    /**
     * Whether the last stroke is a gesture; the mask is not consulted.
     */
    public static int recoGesture(int mask) {
        synchronized (lock) {
            if (strokes.isEmpty()) {
                return GESTURE_NONE;
            }
            List<float[]> ink = ink();
            float[] last = ink.remove(ink.size() - 1);
            if (last.length < 4) {
                return GESTURE_NONE;
            }
            float[] b = InkMatcher.bounds(last);
            float w = b[2] - b[0];
            float h = b[3] - b[1];
            float length = InkMatcher.length(last);
            if (Math.max(turns(last, 0, w), turns(last, 1, h)) >= SCRATCH_TURNS
                    && length >= 4 * Math.max(w, h) && (ink.isEmpty() || crosses(b, ink))) {
                return GESTURE_SCRATCH;
            }
            float dx = last[last.length - 2] - last[0];
            float dy = last[last.length - 1] - last[1];
            if (dx <= -BACK_MIN_LENGTH && w >= 3 * h
                    && Math.hypot(dx, dy) >= 0.9f * length) {
                return GESTURE_BACK;
            }
            return GESTURE_NONE;
        }
    }

    /**
     * Recognises the current ink, keeps the readings as the result and returns the best one, or
     * null when nothing was recognised.
     */
    public static String recoRecognize() {
        List<float[]> ink;
        synchronized (lock) {
            ink = ink();
        }
        List<String> rows = InkMatcher.recognize(ink);
        synchronized (lock) {
            resultRows = rows;
        }
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static int recoResultColumnCount() {
        return resultRows.isEmpty() ? 0 : 1;
    }

    public static int recoResultRowCount(int column) {
        return column == 0 ? resultRows.size() : 0;
    }

    public static String recoResultWord(int column, int row) {
        List<String> rows = resultRows;
        return column == 0 && row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    public static String getLanguageName() {
        return languageName;
    }

    /**
     * Selects the language and keeps it for the next start (see WritePadFlagManager).
     */
    public static void setLanguage(String name, Context context) {
        languageName = name;
        WritePadFlagManager.saveLanguage(context, name);
    }

    static void restoreLanguage(String name) {
        languageName = name;
    }

    /**
     * Copy of the ink, one trimmed array per stroke; caller holds lock.
     */
    private static List<float[]> ink() {
        List<float[]> copy = new ArrayList<>();
        for (int i = 0; i < strokes.size(); i++) {
            float[] xy = new float[sizes.get(i)];
            System.arraycopy(strokes.get(i), 0, xy, 0, xy.length);
            copy.add(xy);
        }
        return copy;
    }

    /**
     * Direction changes along one axis (0 x, 1 y); a change counts once the stroke has moved back
     * by a fifth of its extent on that axis.
     */
    private static int turns(float[] xy, int axis, float extent) {
        if (extent <= 0) {
            return 0;
        }
        float hysteresis = extent / 5;
        int turns = 0;
        int direction = 0;
        float extreme = xy[axis];
        for (int i = axis + 2; i < xy.length; i += 2) {
            float v = xy[i];
            if (direction == 0) {
                if (Math.abs(v - extreme) >= hysteresis) {
                    direction = v > extreme ? 1 : -1;
                    extreme = v;
                }
            } else if (direction > 0 ? v > extreme : v < extreme) {
                extreme = v;
            } else if (Math.abs(v - extreme) >= hysteresis) {
                turns++;
                direction = -direction;
                extreme = v;
            }
        }
        return turns;
    }

    private static boolean crosses(float[] b, List<float[]> ink) {
        for (float[] stroke : ink) {
            float[] o = InkMatcher.bounds(stroke);
            if (o[0] <= b[2] && b[0] <= o[2] && o[1] <= b[3] && b[1] <= o[3]) {
                return true;
            }
        }
        return false;
    }
}
