/*
 * Tests the store's browsing screens. In each test an author uploads or submits courses through
 * StoreCourses, a user logs in, and the home screen opens. The lists fill asynchronously, so the
 * tests wait on them with AppTests.waitFor rather than reading them at once. The project tab's
 * subject chips switch which courses are listed. Course lists load 36 rows per page and fetch the
 * next page when scrolled to the end, and the bought list shows only courses the user claimed or
 * paid for.
 */
package com.dorvivia.drawpanel.store;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.activities.BoughtCouseListFragment;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.StoreAdapter;
import com.dorvivia.drawpanel.ui.mvp.activities.StoreCourseFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store browsing: a tab per project with its subjects, the subject's courses, paging; the bought list. */
@RunWith(RobolectricTestRunner.class)
public class StoreBrowseTest {
    /**
     * JUnit runs this after each test, whether it passed or failed; all teardown is left to
     * StoreCourses.finish.
     */
    @After
    public void finish() {
        StoreCourses.finish();
    }

    @Test
    public void projectTabListsTheFirstSubjectsCoursesWithTheirStatus() {
        User author = StoreCourses.author("browse_author");
        // Two courses share 101 and one uses 102; at first the page is expected to list only the
        // pair.
        StoreCourses.upload(author, "静夜思", 0, 101, 0);
        StoreCourses.upload(author, "画鸡蛋", 12.5, 101, 0);
        StoreCourses.upload(author, "加法练习", 0, 102, 0);
        AppTests.loggedIn("browse_user");

        StoreCourseFragment page = StoreCourses.storePage(StoreCourses.home(), 1, "静夜思", "画鸡蛋");

        List<String> topics = StoreCourses.topics(page);
        // The later upload, 画鸡蛋, must come before 静夜思, so the list is expected newest first; 加法练习,
        // uploaded with 102, belongs to another subject chip.
        assertTrue(topics.indexOf("画鸡蛋") < topics.indexOf("静夜思"));
        assertFalse(topics.contains("加法练习"));
        // The price 12.5 comes through unchanged, and both courses report status 0 to a user who
        // holds neither.
        assertEquals(12.5, StoreCourses.listed(page, "画鸡蛋").getPrice(), 0);
        assertEquals(0, StoreCourses.listed(page, "画鸡蛋").getStatus());
        assertEquals(0, StoreCourses.listed(page, "静夜思").getStatus());
        View row = StoreCourses.rows(page).findViewHolderForAdapterPosition(topics.indexOf("画鸡蛋")).itemView;
        assertEquals("画鸡蛋", ((TextView) row.findViewById(R.id.course_name)).getText().toString());
        // The row shows the price as ￥： followed by the number, so 12.5 reads ￥：12.5.
        assertEquals("￥：12.5", ((TextView) row.findViewById(R.id.author_view)).getText().toString());

        RecyclerView chips = page.getView().findViewById(R.id.subject_list);
        // Tapping the second chip switches the subject; the list refreshes asynchronously, so the
        // test waits for 加法练习 before checking that 静夜思 is gone.
        chips.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppTests.waitFor("the 数学 courses", () -> StoreCourses.topics(page).contains("加法练习"));
        assertFalse(StoreCourses.topics(page).contains("静夜思"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        User author = StoreCourses.author("paging_author");
        // The first upload supplies a file that the 36 further submissions reuse, giving 37
        // courses in all.
        RequestCourseItem first = StoreCourses.upload(author, "第1课", 0, 301, 0);
        for (int i = 2; i <= 37; i++) {
            StoreCourses.submit(author, "paging" + i, "第" + i + "课", 0, 301, first.getFile());
        }
        AppTests.loggedIn("paging_user");
        StoreCourseFragment page = StoreCourses.storePage(StoreCourses.home(), 3, "第37课");
        RecyclerView rows = StoreCourses.rows(page);
        // Only the first page has loaded: 36 of the 37 rows.
        assertEquals(36, rows.getAdapter().getItemCount());

        // Scrolling to position 35, the last loaded row, triggers the next request; the one
        // remaining course, the oldest, 第1课, arrives as row 36.
        rows.smoothScrollToPosition(35);

        AppTests.waitFor("the next page", () -> rows.getAdapter().getItemCount() == 37);
        assertEquals("第1课", StoreCourses.listed(page).get(36).getTopic());
    }

    @Test
    public void boughtListShowsTheUsersCoursesPageByPage() {
        User author = StoreCourses.author("bought_author");
        // Two courses must stay out of the bought list: one is never claimed, and the other is
        // ordered but never paid.
        RequestCourseItem notGot = StoreCourses.upload(author, "未领取", 0, 102, 0);
        RequestCourseItem unpaid = StoreCourses.upload(author, "未付款", 8, 102, 0);
        User me = AppTests.loggedIn("bought_user");
        StoreCourses.order(me, unpaid);
        for (int i = 0; i < 36; i++) {
            RequestCourseItem free = StoreCourses.submit(author, "free" + i, "领取课" + i, 0, 102, notGot.getFile());
            // Each free course is claimed for the user directly through the network client,
            // blocking until the response arrives, so all 36 claims exist before the screen opens.
            RetrofitManager.byCourse("" + free.getCourseWareId(), com.dorvivia.drawpanel.common.Utils.getSignHeaders(null, me)).blockingFirst();
        }
        RequestCourseItem paid = StoreCourses.upload(author, "已付款", 8, 102, 0);
        // The paid course is ordered last, which makes it the newest entry and puts it at the head
        // of the list.
        StoreCourses.markPaid(StoreCourses.order(me, paid));
        NewHomeActivity home = StoreCourses.home();

        home.findViewById(R.id.nav_bought).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BoughtCouseListFragment bought = StoreCourses.fragment(home.getSupportFragmentManager(), BoughtCouseListFragment.class);
        assertTrue(bought.isVisible());
        assertEquals("我购买的", home.getSupportActionBar().getTitle());
        RecyclerView list = bought.getView().findViewById(R.id.list);
        // 37 entries are expected in all: 36 on the first page, and the 37th, the earliest claim
        // 领取课0, arrives only after scrolling.
        AppTests.waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 36);
        list.smoothScrollToPosition(35);
        AppTests.waitFor("the next page", () -> list.getAdapter().getItemCount() == 37);
        List<String> topics = new ArrayList<>();
        for (RequestCourseItem item : ((StoreAdapter) list.getAdapter()).getList()) {
            topics.add(item.getTopic());
        }
        assertEquals("已付款", topics.get(0));
        assertEquals("领取课0", topics.get(36));
        assertFalse(topics.contains("未领取"));
        assertFalse(topics.contains("未付款"));

        RequestCourseItem later = StoreCourses.submit(author, "later", "后领取", 0, 102, notGot.getFile());
        RetrofitManager.byCourse("" + later.getCourseWareId(), com.dorvivia.drawpanel.common.Utils.getSignHeaders(null, me)).blockingFirst();
        // Switching to another tab and back makes the bought list load again, and that reload is
        // how the later claim is expected to appear.
        home.findViewById(R.id.nav_user_course).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.nav_bought).performClick();
        AppTests.waitFor("the later claim listed", () -> StoreCourses.topics(bought).contains("后领取"));
    }
}
