/*
 * Helpers for Robolectric store tests that drive the app's screens, read the store pages and put
 * courses on the test server. Every screen built through started() goes into a list with the
 * newest first, so back() can close the top screen and resume the one below, and finish() can end
 * them all. Courses are built by write() with the app's CoursesWriter and zipped into the server's
 * course bucket by upload(). send() then registers them with a signed POST or PUT Courseware and
 * reads the stored JSON back. Orders go through the app's order call, and markPaid changes the
 * order the server keeps.
 */
package com.dorvivia.drawpanel.store;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.baseframe.common.Utils;
import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.DirTraversal;
import com.dorvivia.drawpanel.common.ZipUtils;
import com.dorvivia.drawpanel.db.CoursesWriter;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.OrderResult;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.modules.UploadCourse;
import com.dorvivia.drawpanel.modules.UploadCourseResult;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.activities.CourseDetailActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.StoreAdapter;
import com.dorvivia.drawpanel.ui.mvp.activities.StoreCourseFragment;
import com.dorvivia.drawpanel.ui.mvp.activities.StoreFragment;
import com.dorvivia.drawpanel.ui.mvp.activities.UserCourseFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.huxq17.download.DownloadInfo;
import com.huxq17.download.Pump;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import stubserver.StoreRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Store test support: screens (home, the store's pages, a row's detail) and their end; courses on the
 * server as an upload leaves them (a CoursesWriter course zipped with its course.properties into the
 * Qiniu stand-in's course bucket, then POST Courseware by its author through the app's RetrofitManager).
 */
public final class StoreCourses {
    private StoreCourses() {
    }

    /** The home screen of the logged-in user, as the splash leaves it, storage mounted and permitted. */
    public static NewHomeActivity home() {
        // Storage is mounted and permitted before setup, so the home screen finds both already in
        // place when it is created.
        device();
        return started(Robolectric.buildActivity(NewHomeActivity.class).setup());
    }

    /**
     * Controllers of the screens registered through started(), with the newest at index 0. back()
     * removes one of them and resumes whichever is then first, and finish() ends and clears them
     * all.
     */
    private static final List<ActivityController<? extends ComponentActivity>> started = new ArrayList<>();

    public static <A extends ComponentActivity> A started(ActivityController<A> controller) {
        // Inserting at the front keeps index 0 as the top screen, which openRow pauses and back()
        // resumes.
        started.add(0, controller);
        return controller.get();
    }

    /** Back from the screen to the one below it. */
    public static void back(Activity activity) {
        // Only a screen registered through started() is closed here. For any other activity,
        // back() only idles the looper.
        for (ActivityController<? extends ComponentActivity> controller : started) {
            if (controller.get() == activity) {
                activity.onBackPressed();
                controller.pause().stop().destroy();
                // The break right after the removal keeps the for-each iterator from moving on
                // over the changed list.
                started.remove(controller);
                // The screen now first is the one that lay below, taken from stopped back to
                // resumed. back() therefore expects at least one other registered screen to
                // remain.
                started.get(0).restart().resume();
                break;
            }
        }
        // Running the queued main-looper tasks lets the back handling and the lifecycle callbacks
        // finish before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** After a test: downloads at rest, their events handled, screens destroyed (their statics are app-wide), user out. */
    public static void finish() {
        // Only downloads in WAIT or RUNNING hold the wait. Finished, failed or paused ones do not.
        AppTests.waitFor("the downloads to end", () -> {
            for (DownloadInfo info : Pump.getAllDownloadList()) {
                if (info.getStatus() == DownloadInfo.Status.WAIT || info.getStatus() == DownloadInfo.Status.RUNNING) {
                    return false;
                }
            }
            return true;
        });
        for (ActivityController<? extends ComponentActivity> controller : started) {
            // Pause and stop are skipped for screens already past them. A screen that openRow
            // paused and stopped, for example, goes straight to destroy.
            if (controller.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                controller.pause();
            }
            if (controller.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                controller.stop();
            }
            controller.destroy();
        }
        started.clear();
        UserManager.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Mounted external storage plus both storage permissions. write() calls this too, so a course
     * can be made before any screen is started.
     */
    public static void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The 商城 tab's page for a project tab (0 推荐, then the server's projects), once it lists the courses. */
    public static StoreCourseFragment storePage(NewHomeActivity home, int tab, String... topics) {
        // The home's main tabs lead to the store at index 2. Its StoreFragment is a child fragment
        // that appears only after that tab is selected, hence the wait.
        Fragment main = fragment(home.getSupportFragmentManager(), UserCourseFragment.class);
        ((TabLayout) main.getView().findViewById(R.id.tab_layout)).getTabAt(2).select();
        AppTests.waitFor("the store", () -> fragment(main.getChildFragmentManager(), StoreFragment.class) != null);
        Fragment store = fragment(main.getChildFragmentManager(), StoreFragment.class);
        TabLayout projects = store.getView().findViewById(R.id.tab_layout);
        // The project tabs come from the server, so tab 1 waits until at least two tabs exist.
        AppTests.waitFor("the project tabs", () -> projects.getTabCount() > tab);
        projects.getTabAt(tab).select();
        ViewPager pager = store.getView().findViewById(R.id.view_pager);
        StoreCourseFragment page = (StoreCourseFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        // With no topics given, containsAll is true, and the wait only needs the page's adapter to
        // be set.
        AppTests.waitFor(Arrays.toString(topics) + " listed", () -> rows(page).getAdapter() != null
                && topics(page).containsAll(Arrays.asList(topics)));
        return page;
    }

    public static RecyclerView rows(Fragment page) {
        return page.getView().findViewById(R.id.list);
    }

    public static List<RequestCourseItem> listed(Fragment page) {
        return ((StoreAdapter) rows(page).getAdapter()).getList();
    }

    /**
     * Topics in row order, so an index into this list is also the index into listed(page) and the
     * adapter position.
     */
    public static List<String> topics(Fragment page) {
        List<String> topics = new ArrayList<>();
        for (RequestCourseItem item : listed(page)) {
            topics.add(item.getTopic());
        }
        return topics;
    }

    public static RequestCourseItem listed(Fragment page, String topic) {
        // A topic that is not listed gives indexOf -1, and get(-1) throws.
        return listed(page).get(topics(page).indexOf(topic));
    }

    /** Taps the row of the course and opens the screen it starts. */
    public static CourseDetailActivity openRow(Fragment page, String topic) {
        int i = topics(page).indexOf(topic);
        RecyclerView rows = rows(page);
        // A RecyclerView binds only rows that are laid out. Scrolling and idling give row i a view
        // holder before it is tapped.
        rows.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(i).itemView.performClick();
        // The tap only records the intent in the shadow application. The next screen is built from
        // that intent here.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
        // The screen below is paused and stopped as a covered screen would be, so back() can later
        // restart and resume it.
        started.get(0).pause().stop();
        return started(Robolectric.buildActivity(CourseDetailActivity.class, next).setup());
    }

    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F fragment(FragmentManager fm, Class<F> type) {
        // Only the fragments directly in fm are searched, and the first of the type is returned.
        // Null when there is none, which the waits in storePage rely on.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return (F) f;
            }
        }
        return null;
    }

    /** The 本地 tab's course names, as HomeFragment lists them. */
    public static List<String> localCourses(NewHomeActivity home) {
        RecyclerView list = fragment(home.getSupportFragmentManager(), UserCourseFragment.class).getView().findViewById(R.id.courses_list);
        // The wait ends once rows are laid out, or at once when the list is empty.
        AppTests.waitFor("the 本地 list", () -> list.getChildCount() > 0 || list.getAdapter().getItemCount() == 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is scrolled into view and waited for, because only laid-out rows have a
            // view holder to read the name from.
            list.scrollToPosition(i);
            int at = i;
            AppTests.waitFor("row " + i, () -> list.findViewHolderForAdapterPosition(at) != null);
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.course_name)).getText().toString());
        }
        return names;
    }

    /** The order the user made for the course, among the billing stand-in's orders. */
    public static String orderOf(User user, RequestCourseItem course) {
        // The first order whose UserId and CoursewareId both match is returned. Null when the user
        // has no order for the course.
        for (JsonObject order : data().orders.values()) {
            if (user.getUserId().equals(order.get("UserId").getAsString())
                    && order.get("CoursewareId").getAsLong() == course.getCourseWareId()) {
                return order.get("OrderNo").getAsString();
            }
        }
        return null;
    }

    /** The course's folder in the course cache, where a download is unpacked. */
    public static File cached(RequestCourseItem item) {
        // The folder name is the item's course create id.
        return new File(PathUtil.getCourseCache(), item.getCourseCreateId());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** An order for the course by the user, through the app's UserOrder call; the billing stand-in leaves it unpaid. */
    public static String order(User user, RequestCourseItem item) {
        Map<String, Object> params = new HashMap<>();
        // The sign headers are computed from these same params and the user, so the request
        // carries both together.
        params.put("coursewareid", "" + item.getCourseWareId());
        params.put("payway", "w");
        BaseResult<OrderResult> result = RetrofitManager.orderCourse(params,
                com.dorvivia.drawpanel.common.Utils.getSignHeaders(params, user)).blockingFirst();
        // A return code other than 200 fails the test, with the server's message as the failure
        // text.
        assertEquals(result.msg, 200, result.ReturnCode);
        return result.ReturnObject.orderNo;
    }

    /** What only a test may do: the billing service reports the order paid. */
    public static void markPaid(String orderNo) {
        // An unknown order number gives null from the map and a NullPointerException here.
        data().orders.get(orderNo).addProperty("Status", 1);
    }

    public static StoreRoutes data() {
        return StoreRoutes.of(AppTests.server());
    }

    /** A course of the user's own in the course cache, as the editor leaves one. */
    public static Course localCourse(User me, String name) {
        // A null dir puts the course in the app's course cache.
        return write(me, name, null);
    }

    /** A course of one page of 4 minutes with a cover made with the app's CoursesWriter, in dir (null: the cache). */
    private static Course write(User author, String name, File dir) {
        device();
        Course course = new Course();
        // A random UUID without its dashes gives a 32-character id, which names the course folder.
        course.setCourseId(UUID.randomUUID().toString().replace("-", ""));
        course.setCourseName(name);
        course.setRecorderId(author.getUserId());
        course.setRecorderName(author.getNickName());
        course.setRecTime(System.currentTimeMillis());
        // 240000 ms is 4 minutes, the time the upload screen shows.
        course.setDuration(240_000);
        course.setPageSize(1);
        course.setSubjectId(-1);
        // With the cache, the id is appended directly to the cache path. With a dir, a slash is
        // added, for example cacheDir/authored/<id>.
        course.setFilePath((dir == null ? PathUtil.getCourseCache() : dir + "/") + course.getCourseId());
        course.setCoverPath(course.getFilePath() + "/img/cover.png");
        CoursesWriter writer = new CoursesWriter(course, RuntimeEnvironment.getApplication());
        // The course is saved before its page is added, and the writer is released only after both
        // steps.
        writer.saveCourse();
        ClassPage page = new ClassPage();
        // The first page's id ends in "-1". changeAndUploadAgain adds pages ending in the version
        // number.
        page.setPageId(course.getCourseId() + "-1");
        page.setClassId(course.getCourseId());
        page.setCourseName(name);
        writer.addPage(page);
        writer.release();
        try (OutputStream out = new FileOutputStream(course.getCoverPath())) {
            // A blank 40×30 PNG is written to the cover path. An IOException is rethrown unchecked
            // so callers need not declare it.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return course;
    }

    /** Taps the view and picks the item from the list dialog it opens (once its list has arrived). */
    public static void choose(Activity activity, int viewId, String item) {
        // Each attempt taps the view and checks whether a new dialog opened. If the item is not
        // yet in its list, the dialog is dismissed and the tap is tried again, so a list that
        // arrives later from the server is still caught.
        List<String> items = new ArrayList<>();
        AppTests.waitFor(item + " in the list of " + activity.getResources().getResourceEntryName(viewId) + ": " + items, () -> {
            Dialog before = ShadowDialog.getLatestDialog();
            activity.findViewById(viewId).performClick();
            // An unchanged latest dialog means the tap opened nothing yet.
            if (ShadowDialog.getLatestDialog() == before) {
                return false;
            }
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            items.clear();
            for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
                items.add(String.valueOf(dialog.getListView().getAdapter().getItem(i)));
            }
            if (!items.contains(item)) {
                // Dismissing lets the next tap open a fresh dialog with the list as it stands
                // then.
                dialog.dismiss();
                return false;
            }
            // The item is picked by its position in the labels read from the adapter.
            dialog.getListView().performItemClick(null, items.indexOf(item), 0);
            return true;
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root that matches. */
    public static View find(View root, Predicate<View> match) {
        // A depth-first search that tests the root before its children, with the children taken in
        // index order.
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static User author(String name) {
        // Registers the user in the server's store with the MD5 of a fixed password and parses the
        // reply as a User.
        return new Gson().fromJson(AppTests.server().store.addUser(name, Utils.encryptMD5("secret1"), "13900000000"), User.class);
    }

    /** A course of the author's on the server; videoBytes > 0 adds a video of that size to its package. */
    public static RequestCourseItem upload(User author, String topic, double price, int projectSubjectId, int videoBytes) {
        // The course is written under the app's cache dir in "authored", outside the course cache
        // that the app lists as local courses.
        Course course = write(author, topic, new File(RuntimeEnvironment.getApplication().getCacheDir(), "authored"));
        File dir = new File(course.getFilePath());
        try {
            if (videoBytes > 0) {
                byte[] video = new byte[videoBytes];
                // A fixed seed gives the same video bytes on every run.
                new Random(7).nextBytes(video);
                new File(dir, "video").mkdirs();
                Files.write(new File(dir, "video/intro.mp4").toPath(), video);
            }
            Properties props = new Properties();
            props.put("id", course.getCourseId());
            props.put("name", topic);
            try (OutputStream out = new FileOutputStream(new File(dir, "course.properties"))) {
                props.store(out, null);
            }
            // The package key is "pkg_<course id>.zip" in the server's "learningroom-course"
            // bucket. submit passes the key on as the course's File.
            String key = "pkg_" + course.getCourseId() + ".zip";
            File bucket = AppTests.server().store.files.resolve("learningroom-course").toFile();
            bucket.mkdirs();
            // The zip holds whatever files DirTraversal lists under the course folder, including
            // course.properties and any video.
            ZipUtils.zipFiles(DirTraversal.listLinkedFiles(dir.getAbsolutePath()), new File(bucket, key));
            return submit(author, course.getCourseId(), topic, price, projectSubjectId, key);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** POST Courseware for a package already among the server's files. */
    public static RequestCourseItem submit(User author, String clientId, String topic, double price, int projectSubjectId, String key) {
        // A null courseware id makes send() POST a new course.
        return send(author, clientId, topic, price, projectSubjectId, key, null);
    }

    /** The author's new version of the course (PUT Courseware), as an update upload sends it. */
    public static RequestCourseItem update(User author, RequestCourseItem course) {
        // The client id, topic, price and package key are kept, the project subject is set to 101,
        // and the courseware id as a string makes send() PUT.
        return send(author, course.getCourseCreateId(), course.getTopic(), course.getPrice(), 101, course.getFile(),
                "" + course.getCourseWareId());
    }

    private static RequestCourseItem send(User author, String clientId, String topic, double price, int projectSubjectId,
                                          String key, String coursewareId) {
        UploadCourse body = new UploadCourse();
        body.setCoursewareId(coursewareId);
        body.setClientId(clientId);
        body.setTopic(topic);
        body.setIntro(topic + "：课程简介");
        body.setPages(1);
        body.setMins(3);
        body.setDifficulty("1");
        body.setProjectSubjectId(projectSubjectId);
        // Two decimals, so a price of 3.5 is sent as "3.50".
        body.setPrice(String.format("%.2f", price));
        body.setFile(key);
        body.setThumbnail("cover_" + clientId + ".png");
        body.setSnap(Arrays.asList("snap1_" + clientId + ".png", "snap2_" + clientId + ".png"));
        // The headers are signed with no params, only the author.
        Map<String, String> headers = com.dorvivia.drawpanel.common.Utils.getSignHeaders(null, author);
        BaseResult<UploadCourseResult> result = (coursewareId == null ? RetrofitManager.submitCourse(headers, body)
                : RetrofitManager.updateCourse(headers, body)).blockingFirst();
        assertEquals(result.msg, 200, result.ReturnCode);
        // The result is read back from the server's stored course under the returned id, as a long
        // key, so callers get what the server kept, not what was sent.
        return new Gson().fromJson(data().courses.get((long) result.ReturnObject.getCoursewareId()), RequestCourseItem.class);
    }
}
