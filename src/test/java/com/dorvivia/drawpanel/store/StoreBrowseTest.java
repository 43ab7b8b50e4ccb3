package com.dorvivia.drawpanel.store;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.StoreCourseFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Store browsing: the 商城 tab, a tab per project with its subjects, the subject's courses and paging. */
@RunWith(RobolectricTestRunner.class)
public class StoreBrowseTest {
    @After
    public void finish() {
        StoreCourses.finish();
    }

    @Test
    public void projectTabListsTheFirstSubjectsCoursesWithTheirStatus() {
        User author = StoreCourses.author("browse_author");
        StoreCourses.upload(author, "静夜思", 0, 101, 0);
        StoreCourses.upload(author, "画鸡蛋", 12.5, 101, 0);
        StoreCourses.upload(author, "加法练习", 0, 102, 0);
        AppTests.loggedIn("browse_user");

        StoreCourseFragment page = StoreCourses.storePage(StoreCourses.home(), 1, "静夜思", "画鸡蛋");

        List<String> topics = StoreCourses.topics(page);
        assertTrue(topics.indexOf("画鸡蛋") < topics.indexOf("静夜思"));
        assertFalse(topics.contains("加法练习"));
        assertEquals(12.5, StoreCourses.listed(page, "画鸡蛋").getPrice(), 0);
        assertEquals(0, StoreCourses.listed(page, "画鸡蛋").getStatus());
        assertEquals(0, StoreCourses.listed(page, "静夜思").getStatus());
        View row = StoreCourses.rows(page).findViewHolderForAdapterPosition(topics.indexOf("画鸡蛋")).itemView;
        assertEquals("画鸡蛋", ((TextView) row.findViewById(R.id.course_name)).getText().toString());
        assertEquals("￥：12.5", ((TextView) row.findViewById(R.id.author_view)).getText().toString());

        RecyclerView chips = page.getView().findViewById(R.id.subject_list);
        chips.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppTests.waitFor("the 数学 courses", () -> StoreCourses.topics(page).contains("加法练习"));
        assertFalse(StoreCourses.topics(page).contains("静夜思"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        User author = StoreCourses.author("paging_author");
        RequestCourseItem first = StoreCourses.upload(author, "第1课", 0, 301, 0);
        for (int i = 2; i <= 37; i++) {
            StoreCourses.submit(author, "paging" + i, "第" + i + "课", 0, 301, first.getFile());
        }
        AppTests.loggedIn("paging_user");
        StoreCourseFragment page = StoreCourses.storePage(StoreCourses.home(), 3, "第37课");
        RecyclerView rows = StoreCourses.rows(page);
        assertEquals(36, rows.getAdapter().getItemCount());

        rows.smoothScrollToPosition(35);

        AppTests.waitFor("the next page", () -> rows.getAdapter().getItemCount() == 37);
        assertEquals("第1课", StoreCourses.listed(page).get(36).getTopic());
    }
}
