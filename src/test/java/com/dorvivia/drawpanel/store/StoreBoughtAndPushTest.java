package com.dorvivia.drawpanel.store;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.service.GetuiMessageService;
import com.dorvivia.drawpanel.ui.mvp.activities.BoughtCouseListFragment;
import com.dorvivia.drawpanel.ui.mvp.activities.CourseDetailActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.SplashActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.StoreAdapter;
import com.dorvivia.drawpanel.ui.widget.OrderQrCodeDialog;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's bought list, paged, and the payment push that unlocks a course on its open detail screen. */
@RunWith(RobolectricTestRunner.class)
public class StoreBoughtAndPushTest {
    @After
    public void finish() {
        StoreCourses.finish();
    }

    @Test
    public void boughtListShowsTheUsersCoursesPageByPage() {
        User author = StoreCourses.author("bought_author");
        RequestCourseItem notGot = StoreCourses.upload(author, "未领取", 0, 102, 0);
        RequestCourseItem unpaid = StoreCourses.upload(author, "未付款", 8, 102, 0);
        User me = AppTests.loggedIn("bought_user");
        StoreCourses.order(me, unpaid);
        for (int i = 0; i < 36; i++) {
            RequestCourseItem free = StoreCourses.submit(author, "free" + i, "领取课" + i, 0, 102, notGot.getFile());
            RetrofitManager.byCourse("" + free.getCourseWareId(), com.dorvivia.drawpanel.common.Utils.getSignHeaders(null, me)).blockingFirst();
        }
        RequestCourseItem paid = StoreCourses.upload(author, "已付款", 8, 102, 0);
        StoreCourses.markPaid(StoreCourses.order(me, paid));
        NewHomeActivity home = StoreCourses.home();

        home.findViewById(R.id.nav_bought).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BoughtCouseListFragment bought = StoreCourses.fragment(home.getSupportFragmentManager(), BoughtCouseListFragment.class);
        assertTrue(bought.isVisible());
        assertEquals("我购买的", home.getSupportActionBar().getTitle());
        RecyclerView list = bought.getView().findViewById(R.id.list);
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
    }

    @Test
    public void paymentPushUnlocksTheCourseOnTheOpenDetail() {
        User author = StoreCourses.author("push_author");
        RequestCourseItem course = StoreCourses.upload(author, "朗读训练", 6, 101, 0);
        User me = AppTests.loggedIn("push_user");
        StoreCourses.started(Robolectric.buildActivity(SplashActivity.class).setup());
        CourseDetailActivity detail = StoreCourses.openRow(StoreCourses.storePage(StoreCourses.home(), 1, "朗读训练"), "朗读训练");
        detail.findViewById(R.id.download_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AppTests.waitFor("the QR code", () -> ShadowDialog.getLatestDialog() instanceof OrderQrCodeDialog);
        Dialog qr = ShadowDialog.getLatestDialog();
        String orderNo = StoreCourses.orderOf(me, course);
        StoreCourses.markPaid(orderNo);

        PushManager.getInstance().transmit(RuntimeEnvironment.getApplication(),
                ("{\"Type\":0,\"Data\":{\"OrderNo\":\"" + orderNo + "\",\"Status\":1}}").getBytes(StandardCharsets.UTF_8));
        Intent push = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            push = i;
        }
        Robolectric.buildService(GetuiMessageService.class, push).create().startCommand(0, 1);

        AppTests.waitFor("the course unlocked and downloaded", () -> StoreCourses.shown(detail, R.id.open_btn));
        assertFalse(qr.isShowing());
    }
}
