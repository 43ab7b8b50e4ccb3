/*
 * Stand-in for the WritePad handwriting engine (a native library, not served): the small matcher
 * behind WritePadManager. It splits the ink into characters from left to right (strokes belong
 * together when the middle of the narrower horizontal span lies within the wider) and matches
 * each character as a point cloud (resampled to 32 points, scaled so its larger side is 1,
 * centred; stroke order and direction do not matter), plus the difference in proportions,
 * against the templates below: the digits 0-9 (1 plain or with a flag, 4 closed or open, 7 with
 * or without a bar) and the marks "+", "-" and "=". A character farther than REJECT from every
 * template is not recognised.
 */
package com.alvovan.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class InkMatcher {

    private static final int N = 32;
    private static final float REJECT = 2.5f;
    /** Weight of the difference in width and height (larger side 1) added to a match. */
    private static final float ASPECT_WEIGHT = 1.5f;
    private static final int MAX_ROWS = 5;

    private static final List<String> templateNames = new ArrayList<>();
    private static final List<float[]> templateClouds = new ArrayList<>();

    static {
        template("0", arc(0.5f, 0.5f, 0.3f, 0.5f, -90, 270));
        template("1", line(0.5f, 0, 0.5f, 1));
        template("1", poly(0.38f, 0.15f, 0.5f, 0, 0.5f, 1));
        template("2", concat(arc(0.5f, 0.28f, 0.3f, 0.28f, 200, 380), poly(0.2f, 1, 0.85f, 1)));
        template("3", concat(arc(0.5f, 0.25f, 0.3f, 0.25f, 210, 450), arc(0.5f, 0.75f, 0.32f, 0.25f, 270, 510)));
        template("4", poly(0.65f, 0, 0.1f, 0.7f, 0.9f, 0.7f), line(0.65f, 0, 0.65f, 1));
        template("4", poly(0.2f, 0, 0.2f, 0.6f, 0.85f, 0.6f), line(0.65f, 0.1f, 0.65f, 1));
        template("5", concat(poly(0.8f, 0, 0.25f, 0, 0.22f, 0.45f), arc(0.48f, 0.7f, 0.32f, 0.3f, 240, 510)));
        template("6", concat(poly(0.75f, 0.02f, 0.5f, 0.05f, 0.32f, 0.2f, 0.22f, 0.45f),
                arc(0.5f, 0.72f, 0.3f, 0.28f, 180, 540)));
        template("7", poly(0.15f, 0, 0.85f, 0, 0.4f, 1));
        template("7", poly(0.15f, 0, 0.85f, 0, 0.4f, 1), line(0.4f, 0.5f, 0.8f, 0.5f));
        template("8", arc(0.5f, 0.25f, 0.25f, 0.25f, 0, 360), arc(0.5f, 0.73f, 0.3f, 0.27f, 0, 360));
        template("9", concat(arc(0.45f, 0.28f, 0.3f, 0.28f, 0, 360), line(0.75f, 0.28f, 0.72f, 1)));
        template("+", line(0.5f, 0, 0.5f, 1), line(0, 0.5f, 1, 0.5f));
        template("-", line(0, 0.5f, 1, 0.5f));
        template("=", line(0, 0.3f, 1, 0.3f), line(0, 0.7f, 1, 0.7f));
    }

    /**
     * Readings of the whole ink, best first: row 0 takes each character's best match, each further
     * row swaps one character for its second-best match. Empty when the ink is empty or a
     * character matches nothing.
     */
    static List<String> recognize(List<float[]> strokes) {
        List<List<float[]>> characters = segment(strokes);
        if (characters.isEmpty()) {
            return Collections.emptyList();
        }
        StringBuilder best = new StringBuilder();
        final List<String> alternatives = new ArrayList<>();
        final List<Float> costs = new ArrayList<>();
        List<int[]> swaps = new ArrayList<>();
        for (int i = 0; i < characters.size(); i++) {
            String[] names = new String[2];
            float[] distances = new float[2];
            match(characters.get(i), names, distances);
            if (names[0] == null || distances[0] > REJECT) {
                return Collections.emptyList();
            }
            best.append(names[0]);
            if (names[1] != null && distances[1] <= REJECT) {
                costs.add(distances[1] - distances[0]);
                alternatives.add(names[1]);
                swaps.add(new int[]{i, swaps.size()});
            }
        }
        Collections.sort(swaps, new Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                return Float.compare(costs.get(a[1]), costs.get(b[1]));
            }
        });
        List<String> rows = new ArrayList<>();
        rows.add(best.toString());
        for (int[] swap : swaps) {
            if (rows.size() >= MAX_ROWS) {
                break;
            }
            StringBuilder row = new StringBuilder(best);
            row.replace(swap[0], swap[0] + 1, alternatives.get(swap[1]));
            rows.add(row.toString());
        }
        return rows;
    }

    /**
     * Groups strokes into characters from left to right. A stroke joins a character when the
     * middle of the narrower of the two horizontal spans lies within the wider one.
     */
    private static List<List<float[]>> segment(List<float[]> strokes) {
        List<float[]> sorted = new ArrayList<>();
        for (float[] stroke : strokes) {
            if (stroke.length >= 2) {
                sorted.add(stroke);
            }
        }
        Collections.sort(sorted, new Comparator<float[]>() {
            @Override
            public int compare(float[] a, float[] b) {
                return Float.compare(bounds(a)[0], bounds(b)[0]);
            }
        });
        List<List<float[]>> groups = new ArrayList<>();
        List<float[]> spans = new ArrayList<>();
        for (float[] stroke : sorted) {
            float[] b = bounds(stroke);
            int target = -1;
            for (int g = 0; g < groups.size() && target < 0; g++) {
                float[] span = spans.get(g);
                boolean strokeNarrower = b[2] - b[0] <= span[1] - span[0];
                float mid = strokeNarrower ? (b[0] + b[2]) / 2 : (span[0] + span[1]) / 2;
                float from = strokeNarrower ? span[0] : b[0];
                float to = strokeNarrower ? span[1] : b[2];
                if (mid >= from && mid <= to) {
                    target = g;
                }
            }
            if (target < 0) {
                groups.add(new ArrayList<float[]>());
                spans.add(new float[]{b[0], b[2]});
                target = groups.size() - 1;
            }
            groups.get(target).add(stroke);
            float[] span = spans.get(target);
            span[0] = Math.min(span[0], b[0]);
            span[1] = Math.max(span[1], b[2]);
        }
        return groups;
    }

    /**
     * Fills the two best template names with their distances (each name once).
     */
    private static void match(List<float[]> strokes, String[] names, float[] distances) {
        float[] cloud = normalize(strokes);
        distances[0] = distances[1] = Float.MAX_VALUE;
        for (int t = 0; t < templateClouds.size(); t++) {
            String name = templateNames.get(t);
            float d = greedyMatch(cloud, templateClouds.get(t));
            if (name.equals(names[0])) {
                distances[0] = Math.min(distances[0], d);
            } else if (d < distances[0]) {
                names[1] = names[0];
                distances[1] = distances[0];
                names[0] = name;
                distances[0] = d;
            } else if (name.equals(names[1])) {
                distances[1] = Math.min(distances[1], d);
            } else if (d < distances[1]) {
                names[1] = name;
                distances[1] = d;
            }
        }
    }

    private static float greedyMatch(float[] a, float[] b) {
        int step = (int) Math.floor(Math.sqrt(N));
        float min = Float.MAX_VALUE;
        for (int start = 0; start < N; start += step) {
            min = Math.min(min, Math.min(cloudDistance(a, b, start), cloudDistance(b, a, start)));
        }
        return min + ASPECT_WEIGHT * (Math.abs(a[2 * N] - b[2 * N]) + Math.abs(a[2 * N + 1] - b[2 * N + 1]));
    }

    /**
     * Each point of a, from start on, takes the nearest unused point of b; earlier pairs weigh
     * more.
     */
    private static float cloudDistance(float[] a, float[] b, int start) {
        boolean[] used = new boolean[N];
        float sum = 0;
        for (int k = 0; k < N; k++) {
            int i = (start + k) % N;
            float min = Float.MAX_VALUE;
            int index = -1;
            for (int j = 0; j < N; j++) {
                if (!used[j]) {
                    float dx = a[2 * i] - b[2 * j];
                    float dy = a[2 * i + 1] - b[2 * j + 1];
                    float d = (float) Math.sqrt(dx * dx + dy * dy);
                    if (d < min) {
                        min = d;
                        index = j;
                    }
                }
            }
            used[index] = true;
            sum += (1 - (float) k / N) * min;
        }
        return sum;
    }

    /**
     * N points spread evenly along all strokes, scaled so the larger side is 1, centred on their
     * centroid; followed by the scaled width and height.
     */
    static float[] normalize(List<float[]> strokes) {
        float total = 0;
        for (float[] s : strokes) {
            total += length(s);
        }
        float[] out = new float[2 * N + 2];
        int count = 0;
        if (total == 0) {
            float[] s = strokes.get(0);
            for (; count < N; count++) {
                out[2 * count] = s[0];
                out[2 * count + 1] = s[1];
            }
        } else {
            float interval = total / (N - 1);
            float carried = 0;
            for (float[] s : strokes) {
                float px = s[0];
                float py = s[1];
                if (count == 0) {
                    out[0] = px;
                    out[1] = py;
                    count = 1;
                }
                for (int i = 2; i + 1 < s.length; i += 2) {
                    float qx = s[i];
                    float qy = s[i + 1];
                    float d = (float) Math.hypot(qx - px, qy - py);
                    while (carried + d >= interval && d > 0 && count < N) {
                        float t = (interval - carried) / d;
                        px = px + t * (qx - px);
                        py = py + t * (qy - py);
                        out[2 * count] = px;
                        out[2 * count + 1] = py;
                        count++;
                        d = (float) Math.hypot(qx - px, qy - py);
                        carried = 0;
                    }
                    carried += d;
                    px = qx;
                    py = qy;
                }
            }
            // Rounding can leave the last point unset: it is the end of the last stroke.
            float[] last = strokes.get(strokes.size() - 1);
            for (; count < N; count++) {
                out[2 * count] = last[last.length - 2];
                out[2 * count + 1] = last[last.length - 1];
            }
        }
        float[] b = bounds(Arrays.copyOf(out, 2 * N));
        float scale = Math.max(b[2] - b[0], b[3] - b[1]);
        if (scale == 0) {
            scale = 1;
        }
        float cx = 0;
        float cy = 0;
        for (int i = 0; i < N; i++) {
            cx += out[2 * i];
            cy += out[2 * i + 1];
        }
        cx /= N;
        cy /= N;
        for (int i = 0; i < N; i++) {
            out[2 * i] = (out[2 * i] - cx) / scale;
            out[2 * i + 1] = (out[2 * i + 1] - cy) / scale;
        }
        out[2 * N] = (b[2] - b[0]) / scale;
        out[2 * N + 1] = (b[3] - b[1]) / scale;
        return out;
    }

    /**
     * {minX, minY, maxX, maxY} of x,y pairs.
     */
    static float[] bounds(float[] xy) {
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i + 1 < xy.length; i += 2) {
            b[0] = Math.min(b[0], xy[i]);
            b[1] = Math.min(b[1], xy[i + 1]);
            b[2] = Math.max(b[2], xy[i]);
            b[3] = Math.max(b[3], xy[i + 1]);
        }
        return b;
    }

    static float length(float[] xy) {
        float sum = 0;
        for (int i = 2; i + 1 < xy.length; i += 2) {
            sum += (float) Math.hypot(xy[i] - xy[i - 2], xy[i + 1] - xy[i - 1]);
        }
        return sum;
    }

    private static void template(String name, float[]... strokes) {
        templateNames.add(name);
        templateClouds.add(normalize(Arrays.asList(strokes)));
    }

    private static float[] line(float x1, float y1, float x2, float y2) {
        return new float[]{x1, y1, x2, y2};
    }

    private static float[] poly(float... xy) {
        return xy;
    }

    /**
     * Ellipse arc, angles in degrees with y pointing down (90 is the bottom).
     */
    private static float[] arc(float cx, float cy, float rx, float ry, float from, float to) {
        int steps = 24;
        float[] xy = new float[2 * (steps + 1)];
        for (int i = 0; i <= steps; i++) {
            double t = Math.toRadians(from + (to - from) * i / steps);
            xy[2 * i] = cx + rx * (float) Math.cos(t);
            xy[2 * i + 1] = cy + ry * (float) Math.sin(t);
        }
        return xy;
    }

    private static float[] concat(float[] a, float[] b) {
        float[] xy = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, xy, a.length, b.length);
        return xy;
    }
}
