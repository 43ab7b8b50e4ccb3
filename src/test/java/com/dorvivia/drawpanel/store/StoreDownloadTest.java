package com.dorvivia.drawpanel.store;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.ui.mvp.activities.CourseDetailActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.StoreCourseFragment;
import com.huxq17.download.Pump;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading a held course: unpacking into the course cache, 本地, opening it, and the rows' status after. */
@RunWith(RobolectricTestRunner.class)
public class StoreDownloadTest {
    @After
    public void finish() {
        StoreCourses.finish();
    }

    @Test
    public void heldCourseDownloadsUnpacksShowsInLocalAndOpens() {
        User author = StoreCourses.author("held_author");
        RequestCourseItem course = StoreCourses.upload(author, "春晓", 9.9, 101, 0);
        User me = AppTests.loggedIn("held_user");
        StoreCourses.markPaid(StoreCourses.order(me, course));
        NewHomeActivity home = StoreCourses.home();
        StoreCourseFragment page = StoreCourses.storePage(home, 1, "春晓");
        assertEquals(4, StoreCourses.listed(page, "春晓").getStatus());
        CourseDetailActivity detail = StoreCourses.openRow(page, "春晓");
        assertEquals("下载", StoreCourses.text(detail, R.id.download_btn));

        detail.findViewById(R.id.download_btn).performClick();

        AppTests.waitFor("the course unpacked", () -> StoreCourses.shown(detail, R.id.open_btn));
        assertTrue(new File(StoreCourses.cached(course), "course.db").exists());
        detail.findViewById(R.id.open_btn).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditAndPlayPortritActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(course.getCourseCreateId(), ((Course) open.getParcelableExtra("answerTouchEvents")).getCourseId());
        StoreCourses.back(detail);
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(0).select();
        assertTrue(StoreCourses.localCourses(home).contains("主题：春晓"));
    }

    @Test
    public void courseIdLeavingTheCacheIsNotUnpacked() {
        User author = StoreCourses.author("escape_author");
        RequestCourseItem real = StoreCourses.upload(author, "正常课", 0, 102, 0);
        StoreCourses.submit(author, "../escaped", "越界课", 0, 101, real.getFile());
        AppTests.loggedIn("escape_user");
        CourseDetailActivity detail = StoreCourses.openRow(StoreCourses.storePage(StoreCourses.home(), 1, "越界课"), "越界课");

        detail.findViewById(R.id.download_btn).performClick();

        AppTests.waitFor("the download", () -> Pump.getDownloadInfoById("../escaped") != null
                && Pump.getDownloadInfoById("../escaped").isFinished());
        StoreCourses.finish();
        assertFalse(new File(PathUtil.getMainPath(), "escaped").exists());
        assertFalse(StoreCourses.shown(detail, R.id.open_btn));
    }

    @Test
    public void rowStatusFollowsOwnershipLocalCopyAndDownloadRecord() {
        User author = StoreCourses.author("status_author");
        RequestCourseItem course = StoreCourses.upload(author, "荷塘月色", 0, 101, 0);
        User me = AppTests.loggedIn("status_user");
        StoreCourses.upload(me, "我的课", 0, 101, 0);
        StoreCourseFragment page = StoreCourses.storePage(StoreCourses.home(), 1, "荷塘月色", "我的课");
        assertEquals(5, StoreCourses.listed(page, "我的课").getStatus());
        CourseDetailActivity detail = StoreCourses.openRow(page, "荷塘月色");
        detail.findViewById(R.id.download_btn).performClick();
        AppTests.waitFor("the course unpacked", () -> StoreCourses.shown(detail, R.id.open_btn));

        reload(page);
        AppTests.waitFor("downloaded", () -> StoreCourses.listed(page, "荷塘月色").getStatus() == 2);
        StoreCourses.update(author, course);
        reload(page);
        AppTests.waitFor("an update", () -> StoreCourses.listed(page, "荷塘月色").getStatus() == 3);
    }

    /** Taps the page's selected subject chip, which lists its courses again. */
    private static void reload(StoreCourseFragment page) {
        RecyclerView chips = page.getView().findViewById(R.id.subject_list);
        shadowOf(Looper.getMainLooper()).idle();
        chips.findViewHolderForAdapterPosition(0).itemView.performClick();
    }
}
