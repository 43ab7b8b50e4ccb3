package com.dorvivia.drawpanel.editor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.alvovan.android.recotest.RecognizerService;
import com.dorvivia.baseframe.common.ThreadPoolManager;
import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.HomeFragment;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;

import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.layers.AbsWidget;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItem;
import com.dorvivia.drawpanel.ui.widget.layers.SpeakScoreWidget;
import com.dorvivia.drawpanel.ui.widget.layers.WidgetLayer;
import com.squareup.picasso.Picasso;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** Editor test support: opens the editor as the system would, with its recogniser service bound. */
final class EditorTests {
    private static ActivityController<NewHomeActivity> home;
    private static ActivityController<EditAndPlayPortritActivity> editor;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private EditorTests() {
    }

    /**
     * Picasso set up the way its library manifest's provider does it on a device (that provider
     * is not in this app's manifest).
     */
    private static void picasso() {
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
            // set up by an earlier test in this JVM
        }
    }

    /** Home as the app starts it after log in, with storage granted. */
    static NewHomeActivity home() {
        return home(null);
    }

    static NewHomeActivity home(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        picasso();
        if (home != null) {
            home.pause().stop().destroy();  // left behind, as the one home screen is left for the next
        }
        home = Robolectric.buildActivity(NewHomeActivity.class, intent).setup();
        opened.add(home);
        return home.get();
    }

    /**
     * Each test is one run of the app: what the app keeps for its process is cleared around it,
     * its background work ends with it, and a crash on a background thread fails it (instead of
     * the crash reporter ending the test JVM).
     */
    static final class Process extends ExternalResource {
        private final List<Throwable> crashes = new ArrayList<>();

        @Override
        protected void before() {
            clear();
            Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> {
                crash.printStackTrace();
                crashes.add(crash);
            });
        }

        @Override
        protected void after() {
            backgroundDone();
            for (ActivityController<?> screen : opened) {
                if (!screen.get().isDestroyed()) {
                    screen.pause().stop().destroy();  // its panel's render thread ends with it
                }
            }
            clear();
            if (!crashes.isEmpty()) {
                throw new AssertionError("the app crashed on a background thread", crashes.get(0));
            }
        }

        private static void clear() {
            opened.clear();
            home = null;
            editor = null;
            freshProcess(UserManager.class, "userManager");
            freshProcess(UserManager.class, "user");
            freshProcess(HomeFragment.class, "thisFragment");
        }
    }

    /** A static the app keeps for its process. */
    private static void freshProcess(Class<?> owner, String field) {
        try {
            Field kept = owner.getDeclaredField(field);
            kept.setAccessible(true);
            kept.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static ActivityController<EditAndPlayPortritActivity> open(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        picasso();
        RecognizerService service = Robolectric.buildService(RecognizerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecognizerService.class), service.onBind(intent));
        ActivityController<EditAndPlayPortritActivity> c =
                Robolectric.buildActivity(EditAndPlayPortritActivity.class, intent).setup();
        // The panel's surface comes with the first hardware-drawn frame, which the JVM host never draws.
        DrawPanelView panel = c.get().findViewById(R.id.draw_panel_view);
        panel.onSurfaceTextureAvailable(new SurfaceTexture(0), panel.getWidth(), panel.getHeight());
        settle();
        editor = c;
        opened.add(c);
        return c;
    }

    /** Back pressed in the editor (it saves), then its closing as the framework drives it. */
    static void back(EditAndPlayPortritActivity activity) {
        activity.onBackPressed();
        AppTests.waitFor("the editor to close", activity::isFinishing);
        editor.pause().stop().destroy();
    }

    /** A small PDF made with PDFBox: the given title and page count, a filled square on each page. */
    static File pdf(String title, int pages) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), title + ".pdf");
        try (PDDocument document = new PDDocument()) {
            document.getDocumentInformation().setTitle(title);
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(PDRectangle.A6);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.addRect(20 + 40 * i, 20, 100, 100);
                    content.fill();
                }
            }
            document.save(file);
        }
        return file;
    }

    /**
     * A new course as the (hidden) home fab starts it: the editor with a subject, titled through
     * its title dialog. Record and storage permissions are granted.
     */
    static ActivityController<EditAndPlayPortritActivity> newCourse(String title) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ActivityController<EditAndPlayPortritActivity> c =
                open(new Intent(app, EditAndPlayPortritActivity.class).putExtra("subject", 1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.subject_name_input_view)).setText(title);
        dialog.findViewById(R.id.ok).performClick();
        settle();
        return c;
    }

    /** The editor's first second, in which it settles on its page, as a user would wait for it. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        backgroundDone();
    }

    /** Waits for the app's background pool (pages are prepared there) and what it hands back. */
    private static void backgroundDone() {
        try {
            Field running = ThreadPoolManager.class.getDeclaredField("running");
            running.setAccessible(true);
            Set<?> tasks = (Set<?>) running.get(ThreadPoolManager.getInstance());
            AppTests.waitFor("the background work", tasks::isEmpty);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DrawPanelView panel(Activity activity) {
        return activity.findViewById(R.id.draw_panel_view);
    }

    /** A finger down, moves through the points and up, on the panel, as the touch screen sends it. */
    static void touch(View view, float... xy) {
        AppTests.frameDrawn((DrawPanelView) view, () -> HostShadows.Surface.frames(view));
        long t = SystemClock.uptimeMillis();
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            send(view, t, t + i * 10L, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        send(view, t, t + xy.length * 10L, MotionEvent.ACTION_UP, xy[last], xy[last + 1]);
        drawn(view);
    }

    private static void send(View view, long down, long time, int action, float x, float y) {
        MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
        finger.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = x;
        at.y = y;
        MotionEvent event = MotionEvent.obtain(down, time, action, 1, new MotionEvent.PointerProperties[]{finger},
                new MotionEvent.PointerCoords[]{at}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        AppTests.betweenFrames((DrawPanelView) view, () -> view.dispatchTouchEvent(event));
        event.recycle();
    }

    /** Lets the panel's render thread draw a whole frame begun after the last change. */
    static void drawn(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        backgroundDone();
        for (int i = 0; i < 2; i++) {  // the first may be a frame already under way
            int before = HostShadows.Surface.frames(view);
            ((DrawPanelView) view).invalidateNew();
            AppTests.waitFor("a frame drawn", () -> HostShadows.Surface.frames(view) > before);
        }
    }

    /** Taps image i (of n, stacked top to bottom) of an audio button, on screen. */
    static void tapImage(DrawPanelView panel, OperatorItem item, int i, int n) {
        float[] at = {item.startX + item.width / 2f, item.startY + (i + 0.5f) * item.height / n};
        panel.getLayerMatrix().mapPoints(at);
        touch(panel, at[0], at[1]);
    }

    /** Back to a fresh home, and the course's row in 本地 tapped: the intent that starts its player. */
    static Intent openFromLocal(String courseName) {
        View row = localRow(courseName);
        row.performClick();
        return shadowOf(home.get()).getNextStartedActivity();
    }

    /** The course's row in 本地 on a fresh home. */
    static View localRow(String courseName) {
        RecyclerView list = home().findViewById(R.id.courses_list);
        AppTests.waitFor("the course in 本地", () -> row(list, courseName) != null);
        return row(list, courseName);
    }

    private static View row(RecyclerView list, String courseName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.course_name);
            if (name.getText().toString().equals("主题：" + courseName)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps a widget's option (shown above it while it is being edited), once it is drawn. */
    static void tapOption(DrawPanelView panel, AbsWidget<?> widget, int optionId) {
        drawn(panel);
        RectF at = new RectF(widget.findOptionsById(optionId).getRect());
        panel.getLayerMatrix().mapRect(at);
        touch(panel, at.centerX(), at.centerY());
    }

    /** The widgets a panel layer shows (the layers keep them to themselves; the screen shows them). */
    @SuppressWarnings("unchecked")
    static <T extends AbsWidget<?>> List<T> widgets(DrawPanelView panel, String layer) {
        try {
            Field layerField = DrawPanelView.class.getDeclaredField(layer);
            layerField.setAccessible(true);
            Field widgets = WidgetLayer.class.getDeclaredField("widgets");
            widgets.setAccessible(true);
            Object shown = layerField.get(panel);
            return shown == null ? new ArrayList<>() : new ArrayList<>((List<T>) widgets.get(shown));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finger drag from one point to another of the content, on screen. */
    static void drag(DrawPanelView panel, float fromX, float fromY, float toX, float toY) {
        float[] at = {fromX, fromY, (fromX + toX) / 2, (fromY + toY) / 2, toX, toY};
        panel.getLayerMatrix().mapPoints(at);
        touch(panel, at);
    }

    /** The add-page menu's item (page_up or page_down) chosen. */
    static void addPage(EditAndPlayPortritActivity editor, int where) {
        editor.findViewById(R.id.add_page_btn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(where));
        drawn(panel(editor));
    }

    /** The latest alert's positive button. */
    static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A speak item added at the screen's centre, its text typed through its content option. */
    static SpeakScoreWidget addSpeakItem(EditAndPlayPortritActivity editor, String text) {
        DrawPanelView panel = panel(editor);
        int before = widgets(panel, "speakExamLayer").size();
        editor.findViewById(R.id.menu_add_speak_score).performClick();
        SpeakScoreWidget speak = EditorTests.<SpeakScoreWidget>widgets(panel, "speakExamLayer").get(before);
        tapOption(panel, speak, R.id.content);
        type(editor, "InputSpeakExam", text);
        tapOption(panel, speak, R.id.ok);
        return speak;
    }

    /** A tap at a widget's centre, on screen. */
    static void tap(DrawPanelView panel, AbsWidget<?> widget) {
        float x = (widget.left() + widget.right()) / 2f;
        float y = (widget.top() + widget.bottom()) / 2f;
        drag(panel, x, y, x, y);
    }

    /** A widget being edited dragged by its centre to the given point (widgets start at the centre). */
    static void move(DrawPanelView panel, AbsWidget<?> widget, float x, float y) {
        drawn(panel);
        drag(panel, (widget.left() + widget.right()) / 2f, (widget.top() + widget.bottom()) / 2f, x, y);
    }

    /** A finger held on a point of the content until the press counts as long. */
    static void hold(DrawPanelView panel, float x, float y) {
        float[] at = {x, y};
        panel.getLayerMatrix().mapPoints(at);
        AppTests.frameDrawn(panel, () -> HostShadows.Surface.frames(panel));
        long t = SystemClock.uptimeMillis();
        send(panel, t, t, MotionEvent.ACTION_DOWN, at[0], at[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        send(panel, t, t + 1500, MotionEvent.ACTION_UP, at[0], at[1]);
        drawn(panel);
    }

    /** The input dialog shown under the tag, its text typed and confirmed. */
    static void type(EditAndPlayPortritActivity editor, String tag, String text) {
        Dialog dialog = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        ((TextView) dialog.findViewById(R.id.subject_name_input_view)).setText(text);
        dialog.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
