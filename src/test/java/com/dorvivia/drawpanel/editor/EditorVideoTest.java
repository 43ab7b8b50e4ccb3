package com.dorvivia.drawpanel.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.VideoProfile;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.VideoPlayActivity;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.layers.VideoWidget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Surface.class, HostShadows.Recorder.class, HostShadows.Player.class})
public class EditorVideoTest {
    @Rule
    public final EditorTests.Process process = new EditorTests.Process();

    @Test
    public void pickedVideoCopiedIntoTheCourseAndPlaced() throws Exception {
        AppTests.loggedIn("rec7video");
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        File clip = new File(movies, "clip.mp4");
        byte[] bytes = "not really a film".getBytes("UTF-8");
        Files.write(clip.toPath(), bytes);
        Uri picked = MediaStoreStandIn.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip);
        EditAndPlayPortritActivity editor = EditorTests.newCourse("Films").get();
        DrawPanelView panel = EditorTests.panel(editor);

        editor.findViewById(R.id.add_video).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        VideoWidget video = EditorTests.<VideoWidget>widgets(panel, "videoLayer").get(0);
        EditorTests.tapOption(panel, video, R.id.confirm);
        EditorTests.back(editor);

        EditAndPlayPortritActivity player = EditorTests.open(EditorTests.openFromLocal("Films")).get();
        DrawPanelView playPanel = EditorTests.panel(player);
        AppTests.waitFor("the video shown", () -> EditorTests.widgets(playPanel, "videoLayer").size() == 1);
        VideoProfile shown = EditorTests.<VideoWidget>widgets(playPanel, "videoLayer").get(0).getVideo();
        EditorTests.drag(playPanel, shown.getLeft() + 20, shown.getTop() + 20, shown.getLeft() + 20, shown.getTop() + 20);
        Intent watch = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), watch.getComponent().getClassName());
        assertArrayEquals(bytes, Files.readAllBytes(new File(watch.getStringExtra("uri")).toPath()));
    }
}
