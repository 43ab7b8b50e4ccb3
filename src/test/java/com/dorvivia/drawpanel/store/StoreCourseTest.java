/*
 * Tests the store course detail screen end to end. Each test uploads courses as an author through
 * StoreCourses, logs a user in, opens the course's row from the store page and presses the detail
 * screen's buttons. Claims, orders, downloads and unpacking finish asynchronously, so the tests
 * wait with AppTests.waitFor. The download button shows a price until the user holds the course
 * and 下载 once it can be downloaded, while the open, cancel and delete buttons appear as the
 * download moves along. Pump's download records, the cached course folder and the test server's
 * data are checked alongside the screen.
 */
package com.dorvivia.drawpanel.store;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.service.GetuiMessageService;
import com.dorvivia.drawpanel.ui.mvp.activities.BigImgActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.CourseDetailActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.SplashActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.StoreCourseFragment;
import com.dorvivia.drawpanel.ui.mvp.activities.UploadedCourseListActivity;
import com.dorvivia.drawpanel.ui.widget.OrderQrCodeDialog;
import com.google.android.material.tabs.TabLayout;
import com.huxq17.download.DownloadInfo;
import com.huxq17.download.Pump;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A store course's detail screen: content, getting, buying, downloading and unpacking, cancelling, deleting, the payment push. */
@RunWith(RobolectricTestRunner.class)
public class StoreCourseTest {
    /**
     * Runs after each test, whether it passed or failed; all teardown lives in
     * StoreCourses.finish.
     */
    @After
    public void finish() {
        StoreCourses.finish();
    }

    @Test
    public void rowOpensDetailWithIntroSnapshotsAndAuthorCard() {
        User author = StoreCourses.author("detail_author");
        // The author's Comment property on the test server is the text expected on the detail
        // screen's author card.
        AppTests.server().store.users.get(author.getUserId()).addProperty("Comment", "十年语文教学经验");
        StoreCourses.upload(author, "古诗两首", 0, 101, 0);
        AppTests.loggedIn("detail_user");

        CourseDetailActivity detail = StoreCourses.openRow(StoreCourses.storePage(StoreCourses.home(), 1, "古诗两首"), "古诗两首");

        // The intro and the author card fill in after the screen opens, so both are waited for
        // rather than read at once.
        AppTests.waitFor("the intro", () -> "古诗两首：课程简介".equals(StoreCourses.text(detail, R.id.course_intro_view)));
        AppTests.waitFor("the author's card", () -> "十年语文教学经验".equals(StoreCourses.text(detail, R.id.user_intro_view)));
        assertEquals("detail_author", StoreCourses.text(detail, R.id.name_view));
        assertEquals("古诗两首", StoreCourses.text(detail, R.id.course_name));
        RecyclerView snaps = detail.findViewById(R.id.view_pager);
        assertEquals(2, snaps.getAdapter().getItemCount());
        // Lets the snapshot list lay out its rows; without this, the view holder looked up below
        // can be null.
        shadowOf(Looper.getMainLooper()).idle();
        snaps.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Robolectric only records the started activity, so the test takes its intent and builds
        // the image viewer by hand.
        Intent big = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BigImgActivity.class.getName(), big.getComponent().getClassName());
        BigImgActivity image = Robolectric.buildActivity(BigImgActivity.class, big).setup().get();
        assertEquals(2, ((RecyclerView) image.findViewById(R.id.list_view)).getAdapter().getItemCount());
        // The tapped snapshot's position, 1, travels in the intent as currentPosition, and the
        // viewer receives both snapshots.
        assertEquals(1, big.getIntExtra("currentPosition", -1));
    }

    @Test
    public void freeCourseIsClaimedAndItsDownloadStarts() {
        User author = StoreCourses.author("free_author");
        RequestCourseItem course = StoreCourses.upload(author, "免费体验课", 0, 101, 0);
        User me = AppTests.loggedIn("free_user");
        CourseDetailActivity detail = StoreCourses.openRow(StoreCourses.storePage(StoreCourses.home(), 1, "免费体验课"), "免费体验课");
        // A free course's button reads 下载 rather than a price.
        assertEquals("下载", StoreCourses.text(detail, R.id.download_btn));

        detail.findViewById(R.id.download_btn).performClick();

        // The open button showing means the claim, download and unpack all ran; by then the server
        // lists the course as claimed by this user, and Pump holds a finished download under the
        // course's create id.
        AppTests.waitFor("the download", () -> StoreCourses.shown(detail, R.id.open_btn));
        assertTrue(StoreCourses.data().claimed.get(me.getUserId()).contains(course.getCourseWareId()));
        assertTrue(Pump.getDownloadInfoById(course.getCourseCreateId()).isFinished());
    }

    @Test
    public void paidCourseShowsTheOrdersQrCodeAndStaysLockedWhileUnpaid() {
        User author = StoreCourses.author("paid_author");
        RequestCourseItem course = StoreCourses.upload(author, "看图写话", 12.5, 101, 0);
        AppTests.loggedIn("paid_user");
        CourseDetailActivity detail = StoreCourses.openRow(StoreCourses.storePage(StoreCourses.home(), 1, "看图写话"), "看图写话");
        // The detail button shows ￥ followed directly by the number, without the colon that store
        // rows use.
        assertEquals("￥12.5", StoreCourses.text(detail, R.id.download_btn));

        // The first click offers payment methods; picking item 0, 微信, creates the order and shows
        // its QR code dialog.
        detail.findViewById(R.id.download_btn).performClick();
        AlertDialog payWay = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("微信", payWay.getListView().getAdapter().getItem(0));
        payWay.getListView().performItemClick(null, 0, 0);
        AppTests.waitFor("the QR code", () -> ShadowDialog.getLatestDialog() instanceof OrderQrCodeDialog);
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        assertNotNull(((ImageView) qr.findViewById(R.id.qr_code_view)).getDrawable());
        assertEquals("购买课程《看图写话》，请扫码支付", ((TextView) qr.findViewById(R.id.remark_view)).getText().toString());

        // The order was never marked paid on the server, so the check only shows the toast 订单还未支付:
        // the dialog stays open, the button keeps the price, and Pump registers no download.
        qr.findViewById(R.id.pay_success_view).performClick();
        AppTests.waitFor("the order check", () -> "订单还未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(qr.isShowing());
        assertEquals("￥12.5", StoreCourses.text(detail, R.id.download_btn));
        assertNull(Pump.getDownloadInfoById(course.getCourseCreateId()));
    }

    @Test
    public void authorsOwnPaidCourseFromUploadsIsGotWithoutPaying() {
        // Here the logged-in user is the author, who opens the course from their own uploads list
        // rather than from the store.
        User me = AppTests.loggedIn("own_author");
        StoreCourses.upload(me, "自己的课", 3, 101, 0);
        StoreCourses.device();
        UploadedCourseListActivity uploads = StoreCourses.started(Robolectric.buildActivity(UploadedCourseListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadedCourseListActivity.class)).setup());
        RecyclerView list = uploads.findViewById(R.id.list);
        AppTests.waitFor("my uploads", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The row click starts the detail screen; as in the snapshot test, the test takes its
        // intent and builds the activity by hand.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CourseDetailActivity detail = StoreCourses.started(Robolectric.buildActivity(CourseDetailActivity.class, next).setup());
        // A price of 3 shows as ￥3.0.
        assertEquals("￥3.0", StoreCourses.text(detail, R.id.download_btn));

        // For the author, the click alone gets the course with no payment step, and the button
        // turns to 下载.
        detail.findViewById(R.id.download_btn).performClick();

        AppTests.waitFor("the course got", () -> "下载".equals(StoreCourses.text(detail, R.id.download_btn)));
    }

    @Test
    public void runningDownloadIsCancelled() {
        User author = StoreCourses.author("cancel_author");
        // The last argument here is 24 << 20, which is 25,165,824, where the other tests pass 0;
        // this course's download is expected to still be running when it is cancelled.
        RequestCourseItem course = StoreCourses.upload(author, "视频课", 0, 101, 24 << 20);
        AppTests.loggedIn("cancel_user");
        CourseDetailActivity detail = StoreCourses.openRow(StoreCourses.storePage(StoreCourses.home(), 1, "视频课"), "视频课");

        detail.findViewById(R.id.download_btn).performClick();
        long end = System.currentTimeMillis() + 10_000;
        // Runs the main looper, for up to 10 seconds, until a progress update has shown the cancel
        // button.
        while (!StoreCourses.shown(detail, R.id.cancel_btn)) {
            assertTrue("no progress shown", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ProgressBar bar = detail.findViewById(R.id.progressBar);
        DownloadInfo task = Pump.getDownloadInfoById(course.getCourseCreateId());
        // Busy-waits without running the looper until Pump's progress passes the bar's, so the
        // screen lags behind the download when cancel is pressed.
        while (task.getProgress() <= bar.getProgress()) {
            assertTrue("no progress queued", System.currentTimeMillis() < end);
        }
        detail.findViewById(R.id.cancel_btn).performClick();

        // Cancelling takes effect at once: Pump forgets the task, and the screen returns to 下载
        // without waiting.
        assertNull(Pump.getDownloadInfoById(course.getCourseCreateId()));
        assertFalse(StoreCourses.shown(detail, R.id.cancel_btn));
        assertEquals("下载", StoreCourses.text(detail, R.id.download_btn));
        // The same checks run again after a pause, so a progress update delivered after the cancel
        // must not bring the cancel button back or leave a partial folder.
        AppTests.waitFor("a moment", () -> true);
        assertFalse(StoreCourses.shown(detail, R.id.cancel_btn));
        assertEquals("下载", StoreCourses.text(detail, R.id.download_btn));
        assertFalse(StoreCourses.cached(course).exists());
    }

    @Test
    public void downloadedCourseIsDeleted() {
        User author = StoreCourses.author("delete_author");
        RequestCourseItem course = StoreCourses.upload(author, "删除课", 0, 101, 0);
        AppTests.loggedIn("delete_user");
        NewHomeActivity home = StoreCourses.home();
        CourseDetailActivity detail = StoreCourses.openRow(StoreCourses.storePage(home, 1, "删除课"), "删除课");
        detail.findViewById(R.id.download_btn).performClick();
        // The delete button appears once the download is unpacked, and the cached folder exists by
        // then.
        AppTests.waitFor("the course unpacked", () -> StoreCourses.shown(detail, R.id.delete_btn));
        assertTrue(StoreCourses.cached(course).exists());

        detail.findViewById(R.id.delete_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Deleting asks for confirmation first, and only the positive button removes anything.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppTests.waitFor("the course folder removed", () -> !StoreCourses.cached(course).exists());
        assertEquals("下载", StoreCourses.text(detail, R.id.download_btn));
        assertNull(Pump.getDownloadInfoById(course.getCourseCreateId()));
        // the home list drops the row after the folder, from its background handler
        AppTests.waitFor("the row gone from 本地", () -> !StoreCourses.localCourses(home).contains("主题：删除课"));
    }

    @Test
    public void heldCourseDownloadsUnpacksShowsInLocalAndOpensAndItsRowFollows() {
        User author = StoreCourses.author("held_author");
        RequestCourseItem course = StoreCourses.upload(author, "春晓", 9.9, 101, 0);
        User me = AppTests.loggedIn("held_user");
        // The course is ordered and marked paid before the store opens, so the user already holds
        // it.
        StoreCourses.markPaid(StoreCourses.order(me, course));
        StoreCourses.upload(me, "我的课", 0, 101, 0);
        NewHomeActivity home = StoreCourses.home();
        StoreCourseFragment page = StoreCourses.storePage(home, 1, "春晓", "我的课");
        // The listed status depends on how the user has the course: 4 for the paid one and 5 for
        // the user's own upload.
        assertEquals(4, StoreCourses.listed(page, "春晓").getStatus());
        assertEquals(5, StoreCourses.listed(page, "我的课").getStatus());
        CourseDetailActivity detail = StoreCourses.openRow(page, "春晓");
        assertEquals("下载", StoreCourses.text(detail, R.id.download_btn));

        detail.findViewById(R.id.download_btn).performClick();

        AppTests.waitFor("the course unpacked", () -> StoreCourses.shown(detail, R.id.open_btn));
        // Unpacking places course.db inside the course's cached folder.
        assertTrue(new File(StoreCourses.cached(course), "course.db").exists());
        detail.findViewById(R.id.open_btn).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditAndPlayPortritActivity.class.getName(), open.getComponent().getClassName());
        // The open button starts the player with a Course parcelable under the answerTouchEvents
        // extra, and its id equals the store's create id.
        assertEquals(course.getCourseCreateId(), ((Course) open.getParcelableExtra("answerTouchEvents")).getCourseId());
        StoreCourses.back(detail);
        // Back on the store page, a fresh listing reports status 2, labelled downloaded. After the
        // author updates the course it reports 3, and downloading the update brings it back to 2.
        reload(page, "春晓");
        AppTests.waitFor("downloaded", () -> StoreCourses.listed(page, "春晓").getStatus() == 2);
        StoreCourses.update(author, course);
        reload(page, "春晓");
        AppTests.waitFor("an update", () -> StoreCourses.listed(page, "春晓").getStatus() == 3);
        CourseDetailActivity update = StoreCourses.openRow(page, "春晓");
        assertTrue(StoreCourses.shown(update, R.id.download_btn));
        update.findViewById(R.id.download_btn).performClick();
        AppTests.waitFor("the update unpacked", () -> StoreCourses.shown(update, R.id.open_btn));
        StoreCourses.back(update);
        reload(page, "春晓");
        AppTests.waitFor("the update held", () -> StoreCourses.listed(page, "春晓").getStatus() == 2);
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(0).select();
        assertTrue(StoreCourses.localCourses(home).contains("主题：春晓"));
    }

    /** Taps the page's selected subject chip, which lists its courses again, and waits for the new list. */
    private static void reload(StoreCourseFragment page, String topic) {
        // The row object from before the tap is kept because the topic is already listed, so only
        // a different object shows that the new list has arrived.
        RequestCourseItem before = StoreCourses.listed(page, topic);
        RecyclerView chips = page.getView().findViewById(R.id.subject_list);
        // Lets the chips lay out so that position 0 has a view holder to click.
        shadowOf(Looper.getMainLooper()).idle();
        chips.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppTests.waitFor("the list again", () -> StoreCourses.topics(page).contains(topic)
                && StoreCourses.listed(page, topic) != before);
    }

    @Test
    public void courseIdLeavingTheCacheIsNotUnpacked() {
        User author = StoreCourses.author("escape_author");
        RequestCourseItem real = StoreCourses.upload(author, "正常课", 0, 102, 0);
        // A course id of ../escaped, reusing a real course's file, points one directory above
        // wherever it is joined.
        StoreCourses.submit(author, "../escaped", "越界课", 0, 101, real.getFile());
        AppTests.loggedIn("escape_user");
        CourseDetailActivity detail = StoreCourses.openRow(StoreCourses.storePage(StoreCourses.home(), 1, "越界课"), "越界课");

        detail.findViewById(R.id.download_btn).performClick();

        // Pump records the download under that same id.
        AppTests.waitFor("the download", () -> Pump.getDownloadInfoById("../escaped") != null
                && Pump.getDownloadInfoById("../escaped").isFinished());
        StoreCourses.finish();
        // Nothing named escaped may appear in the main path, and the detail screen must never
        // offer to open the course.
        assertFalse(new File(PathUtil.getMainPath(), "escaped").exists());
        assertFalse(StoreCourses.shown(detail, R.id.open_btn));
    }

    @Test
    public void paymentPushUnlocksTheCourseOnTheOpenDetail() {
        User author = StoreCourses.author("push_author");
        RequestCourseItem course = StoreCourses.upload(author, "朗读训练", 6, 101, 0);
        User me = AppTests.loggedIn("push_user");
        // The splash screen is started and left running before the store page opens.
        StoreCourses.started(Robolectric.buildActivity(SplashActivity.class).setup());
        CourseDetailActivity detail = StoreCourses.openRow(StoreCourses.storePage(StoreCourses.home(), 1, "朗读训练"), "朗读训练");
        detail.findViewById(R.id.download_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AppTests.waitFor("the QR code", () -> ShadowDialog.getLatestDialog() instanceof OrderQrCodeDialog);
        Dialog qr = ShadowDialog.getLatestDialog();
        // The server marks the order it holds for this user and course as paid before the push
        // arrives.
        String orderNo = StoreCourses.orderOf(me, course);
        StoreCourses.markPaid(orderNo);

        // Sends the payment message through the push SDK as JSON: Type 0, with the order number
        // and Status 1.
        PushManager.getInstance().transmit(RuntimeEnvironment.getApplication(),
                ("{\"Type\":0,\"Data\":{\"OrderNo\":\"" + orderNo + "\",\"Status\":1}}").getBytes(StandardCharsets.UTF_8));
        Intent push = null;
        // Drains every service the app started and keeps the last one, then builds
        // GetuiMessageService from that intent and delivers one start command.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            push = i;
        }
        Robolectric.buildService(GetuiMessageService.class, push).create().startCommand(0, 1);

        // Handling the push unlocks and downloads the course on the open detail screen and closes
        // the QR dialog.
        AppTests.waitFor("the course unlocked and downloaded", () -> StoreCourses.shown(detail, R.id.open_btn));
        assertFalse(qr.isShowing());
    }
}
