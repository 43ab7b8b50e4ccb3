/*
 * Robolectric tests of a user's own course going to the store through the upload screen, and of
 * what others then see. send() reaches the screen with openUpload, which long-presses the course
 * in the home list and calls HomeFragment.uploadCourse, and then fills in every choice and
 * submits. upload() also waits for the screen to finish, and course() and entries() read back the
 * record and package the server keeps. The tests cover a first upload and a buyer's download, new
 * versions and an unchanged re-upload, refusals and a failed image, a grade's subjects and the
 * user's uploads list. finish() runs after each test.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.baseframe.common.http.HttpClientManager;
import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.db.CoursesWriter;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.store.StoreCourses;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uploading a local course of the user's own (HomeFragment.uploadCourse, which the hidden upload menu
 * item leads to for a verified user) through DialogUploadCourse, the Qiniu stand-in and Courseware;
 * updating it; the grade's subjects in that dialog; the user's uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadCourseTest {
    @After
    public void finish() {
        // Ends downloads, screens and the login so nothing carries over into the next test.
        StoreCourses.finish();
    }

    @Test
    public void ownCourseGoesUpAndAnotherUserGetsItFromTheStore() {
        User me = verified("up_author");
        Course course = StoreCourses.localCourse(me, "分数的意义");

        // "3.5" is typed into the price dialog, and the server stores 3.5.
        upload(StoreCourses.home(), "分数的意义", "3.5");

        JsonObject sent = course(course.getCourseId());
        assertEquals("分数的意义", sent.get("Topic").getAsString());
        assertEquals(3.5, sent.get("Price").getAsDouble(), 0);
        // The subject name comes from the project subject that send() chooses.
        assertEquals("语文", sent.get("SubjectName").getAsString());
        // send() picks one snapshot, so the server keeps one.
        assertEquals(1, sent.getAsJsonArray("Snaps").size());
        assertEquals(1, sent.get("Version").getAsInt());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The author's session is ended here, before the buyer logs in.
        StoreCourses.finish();

        User buyer = AppTests.loggedIn("up_buyer");
        RequestCourseItem item = new Gson().fromJson(sent, RequestCourseItem.class);
        // The buyer's order is marked paid so the detail screen lets them download.
        StoreCourses.markPaid(StoreCourses.order(buyer, item));
        CourseDetailActivity detail = StoreCourses.openRow(StoreCourses.storePage(StoreCourses.home(), 1, "分数的意义"), "分数的意义");
        detail.findViewById(R.id.download_btn).performClick();
        AppTests.waitFor("the course downloaded", () -> StoreCourses.shown(detail, R.id.open_btn));
        detail.findViewById(R.id.open_btn).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The Course in the open intent has the author's local course id, so the downloaded
        // package is the uploaded course.
        assertEquals(course.getCourseId(), ((Course) open.getParcelableExtra("answerTouchEvents")).getCourseId());
    }

    @Test
    public void changedCourseGoesUpAsANewVersionThatOthersSeeAsAnUpdate() {
        User me = verified("update_author");
        Course course = StoreCourses.localCourse(me, "比例尺");
        upload(StoreCourses.home(), "比例尺", "0");
        long id = course(course.getCourseId()).get("CoursewareId").getAsLong();
        StoreCourses.finish();
        User other = AppTests.loggedIn("update_user");
        CourseDetailActivity detail = StoreCourses.openRow(StoreCourses.storePage(StoreCourses.home(), 1, "比例尺"), "比例尺");
        detail.findViewById(R.id.download_btn).performClick();
        AppTests.waitFor("the course downloaded", () -> StoreCourses.shown(detail, R.id.open_btn));
        StoreCourses.finish();

        // Version 2 goes up after the other user has downloaded version 1.
        changeAndUploadAgain(me, course, 2);
        // finish() logged the author out, and saving the other user makes them the current user
        // again.
        UserManager.getInstance().saveUser(other);
        // For a user holding version 1 while the server has version 2, the listed status is
        // expected to be 3.
        assertEquals(3, StoreCourses.listed(StoreCourses.storePage(StoreCourses.home(), 1, "比例尺"), "比例尺").getStatus());
        StoreCourses.finish();
        changeAndUploadAgain(me, course, 3);

        // The courseware id stays the same across versions, and only Version moves to 3.
        assertEquals(id, course(course.getCourseId()).get("CoursewareId").getAsLong());
        assertEquals(3, course(course.getCourseId()).get("Version").getAsInt());
    }

    @Test
    public void unchangedCourseUploadedAgainIsAlreadyTheLatest() {
        User me = verified("same_author");
        Course course = StoreCourses.localCourse(me, "同一课");
        upload(StoreCourses.home(), "同一课", "0");
        StoreCourses.finish();
        // finish() logged the author out, so the author is saved back as the current user before
        // the second upload.
        UserManager.getInstance().saveUser(me);

        DialogUploadCourse dialog = send(StoreCourses.home(), "同一课", "0");
        // The wait ends either on the toast or on the screen finishing. In the second case the
        // assertion below fails.
        AppTests.waitFor("the answer", () -> dialog.isFinishing() || "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals(1, course(course.getCourseId()).get("Version").getAsInt());
    }

    /** The author adds a page to the course and uploads it again; the server then has that version. */
    private static void changeAndUploadAgain(User author, Course course, int version) {
        UserManager.getInstance().saveUser(author);
        ClassPage page = new ClassPage();
        page.setPageId(course.getCourseId() + "-" + version);
        page.setClassId(course.getCourseId());
        CoursesWriter writer = new CoursesWriter(course, RuntimeEnvironment.getApplication());
        writer.addPage(page);
        writer.release();
        upload(StoreCourses.home(), course.getCourseName(), "0");
        assertEquals(version, course(course.getCourseId()).get("Version").getAsInt());
        // entries() sorts the names, so the list compares in this order.
        assertEquals(Arrays.asList("course.db", "course.properties", "img/cover.png"), entries(course(course.getCourseId())));
        StoreCourses.finish();
    }

    @Test
    public void failedImageUploadIsShownAndEndsTheWait() throws IOException {
        User me = verified("failed_author");
        Course course = StoreCourses.localCourse(me, "坏封面");
        Files.write(Paths.get(course.getCoverPath()), new byte[0]);  // the cover image is an empty file

        DialogUploadCourse dialog = send(StoreCourses.home(), "坏封面", "0");
        // The progress dialog is read from the screen's private field by reflection.
        ProgressDialog progress = ReflectionHelpers.getField(dialog, "progressdialog");
        AppTests.waitFor("the wait ended", () -> !progress.isShowing());
        assertEquals("file or data size is zero", ShadowToast.getTextOfLatestToast());
        // After a failed image upload the screen stays open.
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void uploadWithoutIntroOrSnapshotsIsRefused() {
        User me = verified("refused_author");
        Course course = StoreCourses.localCourse(me, "空白课");
        DialogUploadCourse dialog = openUpload(StoreCourses.home(), "空白课");
        View send = StoreCourses.find(dialog.getWindow().getDecorView(),
                v -> v instanceof TextView && "上传".equals(((TextView) v).getText().toString()));

        // The first tap has no intro. The second has an intro but no snapshot.
        send.performClick();
        assertEquals("请添加课程简介", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.intro_view)).setText("简介");
        send.performClick();
        AppTests.waitFor("the refusal", () -> "请添加课程图片".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(dialog.isFinishing());
        // No course with this client id reached the server.
        for (JsonObject c : StoreCourses.data().courses.values()) {
            assertNotEquals(course.getCourseId(), c.get("ClientId").getAsString());
        }
    }

    @Test
    public void gradeShowsItsOwnSubjectsAndTheirUnits() {
        User me = verified("grade_author");
        StoreCourses.localCourse(me, "看图说话");
        DialogUploadCourse dialog = openUpload(StoreCourses.home(), "看图说话");

        // The grade is chosen first, then one of its subjects, then a unit of that subject.
        StoreCourses.choose(dialog, R.id.grade_view, "二年级");
        StoreCourses.choose(dialog, R.id.subject_view, "英语");
        StoreCourses.choose(dialog, R.id.unit_view, "Unit 2");

        assertEquals("Unit 2", StoreCourses.text(dialog, R.id.unit_view));
    }

    @Test
    public void myUploadsListOnlyMineAndOpenTheirDetail() {
        User other = StoreCourses.author("uploads_other");
        // The other author's course is uploaded first and must not appear in the list.
        StoreCourses.upload(other, "别人的课", 0, 101, 0);
        User me = AppTests.loggedIn("uploads_me");
        StoreCourses.upload(me, "我的第一课", 0, 101, 0);
        // The later upload is listed first in the assertions below.
        StoreCourses.upload(me, "我的第二课", 5, 102, 0);
        // Home is started and registered first, so the uploads list has a screen below it.
        StoreCourses.home();

        UploadedCourseListActivity uploads = StoreCourses.started(Robolectric.buildActivity(UploadedCourseListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadedCourseListActivity.class)).setup());

        RecyclerView list = uploads.findViewById(R.id.list);
        AppTests.waitFor("my uploads", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        List<RequestCourseItem> rows = ((StoreAdapter) list.getAdapter()).getList();
        assertEquals("我的第二课", rows.get(0).getTopic());
        assertEquals("我的第一课", rows.get(1).getTopic());
        // Idling lays out the rows so row 1 has a view holder to tap.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CourseDetailActivity detail = StoreCourses.started(Robolectric.buildActivity(CourseDetailActivity.class, next).setup());
        // The expected intro is the one send() in StoreCourses builds, the topic followed by
        // "：课程简介".
        AppTests.waitFor("the detail", () -> "我的第一课：课程简介".equals(StoreCourses.text(detail, R.id.course_intro_view)));
    }

    /** A logged-in user who has passed real-name verification, which the upload menu's code asks first. */
    private static User verified(String name) {
        // The real name and identity are set on the user and saved through UserManager, so the app
        // finds the user verified.
        User me = AppTests.loggedIn(name);
        me.setRealName("张三");
        me.setIdentity("110101199003074477");
        UserManager.getInstance().saveUser(me);
        return me;
    }

    /** The course as the server keeps it, by its client id. */
    private static JsonObject course(String clientId) {
        // The first server course with a matching ClientId is returned, and an AssertionError is
        // thrown when none matches.
        for (JsonObject c : StoreCourses.data().courses.values()) {
            if (clientId.equals(c.get("ClientId").getAsString())) {
                return c;
            }
        }
        throw new AssertionError("not on the server: " + clientId);
    }

    /** The names in the course's package on the server, sorted. */
    private static List<String> entries(JsonObject course) {
        // The package is read from the course bucket under the course's File key.
        try (ZipFile zip = new ZipFile(AppTests.server().store.files.resolve("learningroom-course").resolve(course.get("File").getAsString()).toFile())) {
            return zip.stream().map(ZipEntry::getName).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Long-presses the course in 本地 and uploads it as the upload menu item does: HomeFragment.uploadCourse. */
    private static DialogUploadCourse openUpload(NewHomeActivity home, String name) {
        RecyclerView list = StoreCourses.fragment(home.getSupportFragmentManager(), UserCourseFragment.class)
                .getView().findViewById(R.id.courses_list);
        // The home list shows each name with the "主题：" prefix. A name that is missing gives -1.
        int row = StoreCourses.localCourses(home).indexOf("主题：" + name);
        list.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        // uploadCourse is called directly with the course that the long press recorded in
        // home.longClickedLocalCourse.
        HomeFragment.getInstance().uploadCourse(home.longClickedLocalCourse);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogUploadCourse.class.getName(), next.getComponent().getClassName());
        DialogUploadCourse dialog = StoreCourses.started(Robolectric.buildActivity(DialogUploadCourse.class, next).setup());
        // The wait ends when the difficulty shows its first choice and no OkHttp calls are
        // running, so the choice lists have loaded before choose() taps them.
        AppTests.waitFor("the choices", () -> "入门".equals(StoreCourses.text(dialog, R.id.diff_view))
                && HttpClientManager.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        return dialog;
    }

    /** Fills in the upload screen (pages and time shown, choices, price, intro, a snapshot) and sends it; upload waits till it is done. */
    private static void upload(NewHomeActivity home, String name, String price) {
        // send(...) runs once, before the wait, which then polls isFinishing on the screen it
        // returned.
        AppTests.waitFor("the upload", send(home, name, price)::isFinishing);
    }

    private static DialogUploadCourse send(NewHomeActivity home, String name, String price) {
        DialogUploadCourse dialog = openUpload(home, name);
        assertEquals("主题：" + name, StoreCourses.text(dialog, R.id.name_view));
        // "4分钟" follows from the 240000 ms that write() gives every course.
        assertTrue(StoreCourses.text(dialog, R.id.page_and_time_view).endsWith("页，4分钟"));
        StoreCourses.choose(dialog, R.id.diff_view, "基础");
        StoreCourses.choose(dialog, R.id.project_view, "同步课堂");
        StoreCourses.choose(dialog, R.id.project_subject_view, "语文");
        StoreCourses.choose(dialog, R.id.grade_view, "一年级");
        StoreCourses.choose(dialog, R.id.subject_view, "语文");
        StoreCourses.choose(dialog, R.id.unit_view, "第一单元");
        dialog.findViewById(R.id.author_view).performClick();
        // Tapping author_view opens the price dialog, which is then the latest dialog.
        AlertDialog priceDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) StoreCourses.find(priceDialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(price);
        priceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) dialog.findViewById(R.id.intro_view)).setText(name + "的简介");
        RecyclerView snaps = dialog.findViewById(R.id.snapshots_view);
        // Idling lays out the snapshot rows. Tapping row 0 then starts the image picker for a
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        snaps.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent picker = shadowOf(dialog).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());
        ImageItem snap = new ImageItem();
        // The course's own cover is returned as the picked snapshot, as the picker would return
        // it.
        snap.path = home.longClickedLocalCourse.getCoverPath();
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(snap);
        shadowOf(dialog).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked));

        // The send button is found by its "上传" label.
        View send = StoreCourses.find(dialog.getWindow().getDecorView(),
                v -> v instanceof TextView && "上传".equals(((TextView) v).getText().toString()));
        assertNotNull(send);
        send.performClick();
        return dialog;
    }
}
