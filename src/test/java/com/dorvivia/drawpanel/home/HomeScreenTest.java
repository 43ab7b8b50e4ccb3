/*
 * Covers the home screen from its arrival after login through drawer navigation, back handling and
 * the local course list. The first test starts at SplashActivity, waits for it to start
 * NewHomeActivity, then switches pages through drawer entries. drawerEntry, openDrawer and idle
 * step the drawer's animation by hand, so open and closed states are real before they are
 * asserted. The second test writes a complete course with a cover plus an incomplete folder, then
 * checks that opening home removes the incomplete one and lists the complete one with its cover.
 */
package com.dorvivia.drawpanel.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.CourseRecordeComponent;
import com.dorvivia.drawpanel.common.CourseUtil;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.db.CoursesWriter;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.ui.mvp.activities.BoughtCouseListFragment;
import com.dorvivia.drawpanel.ui.mvp.activities.DownloadManagerFragment;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.SplashActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.UserCourseFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: drawer pages with their titles, back handling, and the local course list. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @After
    public void closeScreens() {
        HomeTests.closeAll();
    }

    @Test
    public void homeOpensAfterLoginDrawerSwitchesPagesAndBackStepsOut() {
        HomeTests.device("drawer1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the Intent it polled, since a lambda can only
        // capture effectively final locals.
        AppTests.waitFor("the home screen", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(NewHomeActivity.class.getName(), next[0].getComponent().getClassName());
        ActivityController<NewHomeActivity> controller = HomeTests.started(Robolectric.buildActivity(NewHomeActivity.class, next[0]).setup());
        NewHomeActivity home = controller.get();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertEquals("课程", toolbar.getTitle());
        // On the default courses page, the fab and the nav_uploaded entry are both gone.
        assertEquals(View.GONE, home.findViewById(R.id.fab).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.nav_uploaded).getVisibility());

        drawerEntry(home, R.id.nav_bought);
        assertEquals("我购买的", toolbar.getTitle());
        assertShown(home, BoughtCouseListFragment.class);
        // Choosing an entry also closes the drawer.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        drawerEntry(home, R.id.nav_downloadManager);
        assertEquals("下载管理", toolbar.getTitle());
        assertShown(home, DownloadManagerFragment.class);
        drawerEntry(home, R.id.nav_user_course);
        assertEquals("课程", toolbar.getTitle());
        assertShown(home, UserCourseFragment.class);

        drawerEntry(home, R.id.nav_bought);
        // Back with the drawer open only closes the drawer and leaves the current page in place.
        openDrawer(home);
        home.onBackPressed();
        idle(home);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertShown(home, BoughtCouseListFragment.class);
        // The next back returns from the bought page to the courses page and restores its title.
        home.onBackPressed();
        idle(home);
        assertShown(home, UserCourseFragment.class);
        assertEquals("课程", toolbar.getTitle());
        // On the courses page, the first back only shows a toast; a second one right after
        // finishes the activity.
        home.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void localCoursesAreScannedAndListedAndIncompleteFoldersRemoved() {
        User me = HomeTests.device("lister");
        Course course = HomeTests.course("c-list-1", "分数加法", me, 0);
        coverOf(course);
        // A course cache folder holding just an img subfolder and no course.db is expected to be
        // deleted once home scans the cache.
        File partial = new File(PathUtil.getCourseCache(), "c-partial");
        assertTrue(new File(partial, "img").mkdirs());

        ActivityController<NewHomeActivity> controller = HomeTests.home(1);
        AppTests.waitFor("the incomplete folder removed", () -> !partial.exists());
        View row = HomeTests.row(controller.get(), "分数加法");
        assertEquals("主题：分数加法", ((TextView) row.findViewById(R.id.course_name)).getText().toString());
        assertEquals("作者：lister", ((TextView) row.findViewById(R.id.recorder)).getText().toString());
        assertEquals("共3页,02:05分钟", ((TextView) row.findViewById(R.id.rec_duration)).getText().toString());
        ImageView cover = row.findViewById(R.id.course_image);
        // The cover is loaded after the row is bound, so the test waits for the ImageView to get a
        // drawable.
        AppTests.waitFor("the cover", () -> cover.getDrawable() != null);
        // The complete course keeps its course.db after the scan.
        assertTrue(new File(course.getFilePath(), "course.db").exists());
    }

    /** The cover as the editor makes it: a page screenshot saved by CourseRecordeComponent. */
    private static void coverOf(Course course) {
        // One base page is added first, so the recorder has a current page whose screenshot path
        // can be computed.
        CoursesWriter writer = new CoursesWriter(course, RuntimeEnvironment.getApplication());
        ClassPage page = new ClassPage();
        page.setClassId(course.getCourseId());
        page.setPageId(course.getCourseId() + "-p1");
        page.setBasePage(true);
        writer.addPage(page);
        CourseRecordeComponent recorder = new CourseRecordeComponent(RuntimeEnvironment.getApplication(), course,
                writer, new CoursesReader(course), false, null);
        // A 40 by 30 ARGB bitmap is saved as that page's screenshot, and saveCoverImage then
        // builds the cover. The writer is released last.
        recorder.saveFile(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888),
                CourseUtil.getPageScreenshotFilePath(course, recorder.getCurrentPage()));
        recorder.saveCoverImage();
        writer.release();
    }

    private static void drawerEntry(NewHomeActivity home, int id) {
        openDrawer(home);
        // The click only happens after the drawer has been fully opened and checked.
        home.findViewById(id).performClick();
        idle(home);
    }

    private static void openDrawer(NewHomeActivity home) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        idle(home);
        // Fails early if the drawer did not reach the open state after the animation steps.
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    /** Runs the main looper for a second, with the drawer's animation steps that drawing would run. */
    private static void idle(NewHomeActivity home) {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Fifty steps of 20 ms advance the main looper by 1000 ms. computeScroll after each step
        // moves the drawer's settling on, since no frames are drawn here.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private static void assertShown(NewHomeActivity home, Class<? extends Fragment> page) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.container) {
                // Every fragment in the container must be hidden exactly when its class differs
                // from page; the failure message names the fragment.
                assertEquals(f.getClass().getSimpleName(), f.getClass() != page, f.isHidden());
            }
        }
    }
}
