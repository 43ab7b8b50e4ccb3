package com.dorvivia.drawpanel.player;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Driving the player: opening a course, the user's touches on its panel, what the panel shows. */
final class PlayerTests {
    private static long clock;
    private static final List<ActivityController<EditAndPlayPortritActivity>> opened = new ArrayList<>();
    private static final List<AssertionError> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();

    private PlayerTests() {
    }

    /** Opens the course as the 本地 list does, for the user now logged in, and puts its panel on screen. */
    static ActivityController<EditAndPlayPortritActivity> open(Course course) {
        return show(intent(course));
    }

    /** The intent the 本地 list starts the player with for the course. */
    static Intent intent(Course course) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditAndPlayPortritActivity.class);
        intent.putExtra("answerTouchEvents", (Parcelable) course);
        return intent;
    }

    /**
     * Starts the player with the intent, puts its panel on screen and waits for the page labels.
     * The intent goes through a parcel, as it does on its way to the system.
     */
    static ActivityController<EditAndPlayPortritActivity> show(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        ActivityController<EditAndPlayPortritActivity> controller =
                Robolectric.buildActivity(EditAndPlayPortritActivity.class, delivered).setup();
        opened.add(controller);
        PanelDisplay.show(panel(controller.get()));
        AppTests.waitFor("the page labels", () -> text(controller.get(), R.id.page_view).contains("/"));
        idle(300);
        return controller;
    }

    /**
     * An exception a background thread of the app does not catch ends the app: the app's crash
     * reporter (Bugly) would end the test run with it, so here it fails the test instead.
     */
    static void catchCrashes() {
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(new AssertionError("crash in " + thread, e)));
    }

    /**
     * Leaves the players a test opened that are still up, as the user leaving them would: a
     * player stays subscribed to the app's events, and only a destroyed one ignores them.
     */
    static void closeAll() {
        for (ActivityController<EditAndPlayPortritActivity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
        // Their last loads and saves finish before the test's databases close.
        idle(1000);
        if (!crashes.isEmpty()) {
            throw crashes.get(0);
        }
    }

    static DrawPanelView panel(EditAndPlayPortritActivity activity) {
        return activity.findViewById(R.id.draw_panel_view);
    }

    static String text(EditAndPlayPortritActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets ms pass on the main looper and for the app's threads. */
    static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** What the panel's last frame drew. */
    static ShadowLegacyCanvas frame(DrawPanelView panel) {
        Canvas canvas = PanelDisplay.frame(panel);
        return canvas == null ? null : Shadow.extract(canvas);
    }

    /** Whether the last frame drew text. */
    static boolean drewText(DrawPanelView panel, String text) {
        ShadowLegacyCanvas frame = frame(panel);
        for (int i = 0; frame != null && i < frame.getTextHistoryCount(); i++) {
            if (text.equals(frame.getDrawnTextEvent(i).text)) {
                return true;
            }
        }
        return false;
    }

    /** A finger tap at (x, y) on the page column (content pixels). */
    static void tap(DrawPanelView panel, float x, float y) {
        touch(panel, 50, x, y);
    }

    static void longPress(DrawPanelView panel, float x, float y) {
        touch(panel, 1200, x, y);
    }

    /**
     * Waits until the panel has stopped drawing, then for a whole frame begun after that: the
     * page's layers load on worker threads, and widgets take touches as the last frame laid them out.
     */
    static void settle(DrawPanelView panel) {
        for (int i = 0, frames = -1; i < 50 && (frames < 0 || frames != PanelDisplay.frames(panel)); i++) {
            frames = PanelDisplay.frames(panel);
            idle(150);
        }
        AppTests.frameDrawn(panel, () -> PanelDisplay.frames(panel));
    }

    private static void touch(DrawPanelView panel, long holdMs, float x, float y) {
        settle(panel);
        float[] p = onScreen(panel, x, y);
        long down = next(0);
        dispatch(panel, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        idle(holdMs);
        dispatch(panel, MotionEvent.obtain(down, next(holdMs), MotionEvent.ACTION_UP, p[0], p[1], 0));
        idle(100);
    }

    /** A finger stroke through the points (content pixels), as the panel gets it while writing or dragging. */
    static void stroke(DrawPanelView panel, float... xy) {
        settle(panel);
        long down = next(0);
        for (int i = 0; i < xy.length; i += 2) {
            float[] p = onScreen(panel, xy[i], xy[i + 1]);
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            dispatch(panel, MotionEvent.obtain(down, next(20), action, p[0], p[1], 0));
        }
        idle(200);
    }

    /**
     * A slow finger drag from (x, y0) to (x, y1) (content pixels) in 100 px steps, released without
     * a fling. Each step waits for the panel to draw it: the panel's thread copies the layer matrix
     * the drag moves, and Robolectric's matrix is not safe to copy while it changes.
     */
    static void drag(DrawPanelView panel, float x, float y0, float y1) {
        settle(panel);
        float[] p = onScreen(panel, x, y0);
        long down = next(0);
        dispatch(panel, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        float step = Math.signum(y1 - y0) * 100;
        for (float y = p[1] + step; Math.abs(y - p[1]) <= Math.abs(y1 - y0); y += step) {
            settle(panel);
            dispatch(panel, MotionEvent.obtain(down, next(700), MotionEvent.ACTION_MOVE, p[0], y, 0));
        }
        settle(panel);
        dispatch(panel, MotionEvent.obtain(down, next(700), MotionEvent.ACTION_UP, p[0], p[1] + y1 - y0, 0));
        settle(panel);
    }

    private static void dispatch(DrawPanelView panel, MotionEvent event) {
        AppTests.betweenFrames(panel, () -> panel.dispatchTouchEvent(event));
    }

    /** Event times keep rising from stroke to stroke, as on a device. */
    private static long next(long step) {
        clock = Math.max(clock + step, SystemClock.uptimeMillis());
        return clock;
    }

    private static float[] onScreen(DrawPanelView panel, float x, float y) {
        float[] p = {x, y};
        panel.getLayerMatrix().mapPoints(p);
        return p;
    }
}
