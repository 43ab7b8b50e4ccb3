package com.dorvivia.drawpanel.home;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.db.CoursesWriter;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home-screen test support: the device state the home screen expects, local courses, the home screen. */
final class HomeTests {
    private HomeTests() {
    }

    /**
     * A device as the app finds it: storage mounted and granted, Picasso's provider installed (Android
     * does that from the manifest before the app starts), and a signed-in user.
     */
    static User device(String userName) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(PicassoProvider.class);
        return AppTests.loggedIn(userName);
    }

    /** A course folder under the course cache with its course.db, written by the app's CoursesWriter. */
    static Course course(String id, String name, User recorder, int subjectId) {
        Course course = new Course();
        course.setCourseId(id);
        course.setCourseName(name);
        course.setRecorderId(recorder.getUserId());
        course.setRecorderName(recorder.getNickName());
        course.setSubjectId(subjectId);
        course.setRecTime(System.currentTimeMillis());
        course.setDuration(125_000);
        course.setPageSize(3);
        course.setFilePath(PathUtil.getCourseCache() + id);
        CoursesWriter writer = new CoursesWriter(course, RuntimeEnvironment.getApplication());
        writer.saveCourse();
        writer.release();
        return course;
    }

    /** The home screen, as the splash screen opens it for a stored user, once it lists this many courses. */
    static ActivityController<NewHomeActivity> home(int courses) {
        ActivityController<NewHomeActivity> home = started(Robolectric.buildActivity(NewHomeActivity.class).setup());
        AppTests.waitFor("the local course list", () -> rows(home.get()).size() == courses);
        return home;
    }

    /** The course names the local list shows, top to bottom. */
    static List<String> rows(NewHomeActivity home) {
        List<String> names = new ArrayList<>();
        RecyclerView list = home.findViewById(R.id.courses_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.course_name)).getText().toString());
        }
        return names;
    }

    static View row(NewHomeActivity home, String courseName) {
        RecyclerView list = home.findViewById(R.id.courses_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.course_name)).getText().toString().equals("主题：" + courseName)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + courseName + " in " + rows(home));
    }

    /** The subject chip with this name (scrolled into view), or null. */
    static View chip(NewHomeActivity home, String subjectName) {
        RecyclerView chips = home.findViewById(com.chuanjieguodu.studyroom.student.R.id.subject_list);
        for (int at = 0; at < chips.getAdapter().getItemCount(); at++) {
            chips.scrollToPosition(at);
            idle();
            for (int i = 0; i < chips.getChildCount(); i++) {
                if (((TextView) chips.getChildAt(i)).getText().toString().equals(subjectName)) {
                    return chips.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Idles the main looper, so clicks, layout and posted work are done. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Clicks a view as a tap does, then lets the app react. */
    static void tap(View view) {
        assertTrue(view.performClick());
        idle();
    }

    static void longPress(View view) {
        assertTrue(view.performLongClick());
        idle();
    }

    /** Picks a toolbar menu entry, as the user taps it. */
    static void menu(NewHomeActivity home, int itemId) {
        MenuItem item = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(itemId);
        assertTrue(item.getTitle() + " is shown", item.isVisible());
        assertTrue(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0));
        idle();
    }

    static boolean menuShows(NewHomeActivity home, int itemId) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(itemId).isVisible();
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** A screen the test started; closeAll() closes it after the test, as leaving the app does. */
    static <T extends ActivityController<?>> T started(T controller) {
        screens.add(controller);
        return controller;
    }

    static void closeAll() {
        for (ActivityController<?> controller : screens) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        screens.clear();
        idle();
    }
}
