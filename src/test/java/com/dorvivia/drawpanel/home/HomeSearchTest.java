/*
 * Drives the toolbar search action on two home tabs and follows the SearchResultActivity it
 * starts. On the local tab, the query travels with type 0 and the result screen lists matching
 * local courses with covers. On the store tab, it travels with type 1, and the result screen asks
 * the server, whose answer arrives as a toast. search expands the menu item, submits the query and
 * idles, so the started Intent can be read right after.
 */
package com.dorvivia.drawpanel.home;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.store.StoreCourses;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.SearchResultActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The toolbar search: local courses on 本地, store courses on 商城. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {

    @After
    public void closeScreens() {
        HomeTests.closeAll();
    }

    @Test
    public void searchOnLocalTabListsMatchingLocalCourses() {
        User me = HomeTests.device("searcher");
        // One course matches 分数 and one does not, so the result list must hold exactly one row.
        StoreCourses.localCourse(me, "分数加法");
        HomeTests.course("c-find-2", "小数乘法", me, 0);
        NewHomeActivity home = HomeTests.home(2).get();

        // An empty query starts no result screen.
        search(home, "");
        assertNull(shadowOf(home).getNextStartedActivity());
        search(home, "分数");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("分数", started.getStringExtra("key"));
        assertEquals(0, started.getIntExtra("type", -1));

        SearchResultActivity result = HomeTests.started(Robolectric.buildActivity(SearchResultActivity.class, started).setup()).get();
        HomeTests.idle();
        RecyclerView list = result.findViewById(R.id.result_list);
        assertEquals(1, list.getChildCount());
        assertEquals("主题：分数加法", ((TextView) list.getChildAt(0).findViewById(R.id.course_name)).getText().toString());
        ImageView cover = list.getChildAt(0).findViewById(R.id.course_image);
        // The cover is loaded after the row is bound, so the test waits for it.
        AppTests.waitFor("the cover", () -> cover.getDrawable() != null);
    }

    /**
     * Store search: the query goes out with type 1 and the result screen asks the server for the store's
     * courses with the key (GET Courseware/all/0, k) and shows its answer: no match gives 没有找到相关课程, and a
     * server without the store's routes names the path it was asked for.
     */
    @Test
    public void searchOnStoreTabAsksTheServer() {
        HomeTests.device("store-searcher");
        NewHomeActivity home = HomeTests.home(0).get();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        // Tab index 2 is the store tab, whose search sends type 1.
        tabs.getTabAt(2).select();
        HomeTests.idle();

        search(home, "没有这门课");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("没有这门课", started.getStringExtra("key"));
        assertEquals(1, started.getIntExtra("type", -1));
        // Clearing earlier toasts makes the wait below end only on the result screen's own toast.
        ShadowToast.reset();
        HomeTests.started(Robolectric.buildActivity(SearchResultActivity.class, started).setup());
        AppTests.waitFor("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        String answer = ShadowToast.getTextOfLatestToast();
        // Either answer passes: the no-match message, or the route-not-found message naming GET
        // Courseware/all/0.
        assertTrue(answer, Arrays.asList("没有找到相关课程", "接口不存在: GET Courseware/all/0").contains(answer));
    }

    private static void search(NewHomeActivity home, String query) {
        MenuItem item = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.ab_search);
        // The assertion fails if the item cannot be expanded, and passing true to setQuery submits
        // the query.
        assertTrue(item.expandActionView());
        ((SearchView) item.getActionView()).setQuery(query, true);
        // Idling lets the submit start the result screen before callers read the next Intent.
        HomeTests.idle();
    }
}
