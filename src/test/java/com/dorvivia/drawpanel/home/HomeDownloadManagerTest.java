/*
 * Submits two Pump downloads keyed by course id, one from the app's test server that is waited on
 * until finished and one to a loopback socket that accepts connections and never replies, then
 * checks the download list on both the drawer page and DownloadManagerActivity. Each row is found
 * by its course topic, and its control button's label and the task status are checked across
 * pause, restart and opening the finished course. The silent server and every accepted socket are
 * shared fields, closed after each test along with the open screens.
 */
package com.dorvivia.drawpanel.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.ui.mvp.activities.DownloadManagerActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;
import com.google.gson.JsonObject;
import com.huxq17.download.DownloadInfo;
import com.huxq17.download.Pump;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.dorvivia.drawpanel.home.HomeTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The download manager: the drawer's page and the profile's 下载历史 screen, one list of Pump's tasks. */
@RunWith(RobolectricTestRunner.class)
public class HomeDownloadManagerTest {
    /** A server that takes requests and never answers, so a download stays running. */
    private ServerSocket silent;
    /**
     * Filled by the accept thread while the test thread polls its size: one socket once the
     * running download first connects, two after its restart.
     */
    private final List<Socket> held = new CopyOnWriteArrayList<>();

    @After
    public void closeScreens() throws IOException {
        HomeTests.closeAll();
        // silent stays null unless silentUrl ran; closing it makes accept throw, which ends the
        // accept thread.
        if (silent != null) {
            silent.close();
        }
        for (Socket socket : held) {
            socket.close();
        }
    }

    @Test
    public void downloadPageListsTasksPausesRestartsAndOpensFinishedCourse() throws IOException {
        User me = HomeTests.device("downloader");
        HomeTests.course("c-dl-done", "已下载的课", me, 0);
        download("c-dl-done", AppTests.server().url() + "files/c-dl-done.zip", "已下载的课");
        // waitFor polls until Pump reports the task with id c-dl-done as finished, which is why
        // its row shows progress 100.
        AppTests.waitFor("the finished download", () -> Pump.getDownloadInfoById("c-dl-done").isFinished());
        download("c-dl-run", silentUrl(), "下载中的课");
        AppTests.waitFor("the running download", () -> held.size() == 1);
        NewHomeActivity home = HomeTests.home(1).get();

        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        tap(home.findViewById(R.id.nav_downloadManager));
        RecyclerView list = home.findViewById(R.id.download_list_view);
        View done = row(list, "已下载的课");
        View running = row(list, "下载中的课");
        assertEquals(100, ((ProgressBar) done.findViewById(R.id.progress_view)).getProgress());
        assertEquals("打开", button(done).getText().toString());
        assertEquals("暂停", button(running).getText().toString());

        tap(button(running));
        // Tapping the running row's button pauses the Pump task and its label becomes 开始; the row
        // is looked up again by name for each check after a tap.
        assertEquals(DownloadInfo.Status.PAUSED, Pump.getDownloadInfoById("c-dl-run").getStatus());
        assertEquals("开始", button(row(list, "下载中的课")).getText().toString());
        tap(button(row(list, "下载中的课")));
        // Restarting makes a second connection to the silent server, which is how the test knows
        // the task is running again.
        AppTests.waitFor("the restarted download", () -> held.size() == 2);
        assertEquals(DownloadInfo.Status.RUNNING, Pump.getDownloadInfoById("c-dl-run").getStatus());
        assertEquals("暂停", button(row(list, "下载中的课")).getText().toString());

        tap(button(done));
        Intent started = shadowOf(home).getNextStartedActivity();
        // The finished row's button starts EditAndPlayPortritActivity with a Course whose id is
        // the download id as its answerTouchEvents extra.
        assertEquals(EditAndPlayPortritActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("c-dl-done", ((Course) started.getParcelableExtra("answerTouchEvents")).getCourseId());

        // The standalone screen must show the same labels for the same two tasks.
        Activity screen = HomeTests.started(Robolectric.buildActivity(DownloadManagerActivity.class).setup()).get();
        HomeTests.idle();
        RecyclerView screenList = screen.findViewById(R.id.download_list_view);
        assertEquals("打开", button(row(screenList, "已下载的课")).getText().toString());
        assertEquals("暂停", button(row(screenList, "下载中的课")).getText().toString());
    }

    /** A download as the store's download button starts it: the course item as the tag. */
    private static void download(String courseId, String url, String topic) {
        JsonObject item = new JsonObject();
        item.addProperty("ClientId", courseId);
        item.addProperty("Topic", topic);
        item.addProperty("File", "courses/" + courseId + ".zip");
        item.addProperty("Thumbnail", AppTests.server().url() + "files/" + courseId + ".png");
        // The request id is the course id, which getDownloadInfoById uses later, and the target
        // file is that id under the download path.
        Pump.newRequest(url, PathUtil.getDownloadPath() + courseId).setId(courseId).tag(item.toString()).submit();
    }

    private String silentUrl() throws IOException {
        // Port 0 asks for any free port, with a backlog of 50 on the loopback address; the
        // returned URL names that port.
        silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                // Loops until accept throws, which happens when the After method closes the
                // server.
                while (true) {
                    held.add(silent.accept());
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        // Daemon, so the blocked accept thread cannot keep the JVM alive.
        accept.setDaemon(true);
        accept.start();
        return "http://localhost:" + silent.getLocalPort() + "/c-dl-run.zip";
    }

    private static View row(RecyclerView list, String name) {
        // Scans only the list's attached children; a topic not among them fails with an
        // AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.name_view)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no download row " + name);
    }

    private static TextView button(View row) {
        TextView button = row.findViewById(R.id.ctrl_btn);
        assertNotNull(button);
        return button;
    }
}
