package com.dorvivia.drawpanel.player;

import android.content.Intent;
import android.media.MediaPlayer;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.CoursePlayComponent;
import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.VideoProfile;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.VideoPlayActivity;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.JzvdStd;

import static com.dorvivia.drawpanel.player.PlayerTests.frame;
import static com.dorvivia.drawpanel.player.PlayerTests.idle;
import static com.dorvivia.drawpanel.player.PlayerTests.open;
import static com.dorvivia.drawpanel.player.PlayerTests.panel;
import static com.dorvivia.drawpanel.player.PlayerTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Explanations, tap-read areas and videos in the player (issue 6, jobs 2 and 7). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PanelDisplay.class, MediaPlaybackParams.class}, qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerExplainTest {
    private static final String PLAY = "drawable/ic_jiang";
    private static final String PAUSE = "drawable/src_audio_pause";

    @Test
    public void explanationPlaysWithItsStrokes() throws Exception {
        PlayerCourses course = PlayerCourses.record("teacher1", "几何初步");
        ClassPage page = course.firstPage();
        AudioProfile first = course.audio(page, 0.1f, 0.5f, 3000);
        course.recordedStroke(first, page, new long[]{100, 800, 1500, 2000},
                0.2f, 0.2f, 0.3f, 0.3f, 0.4f, 0.3f, 0.5f, 0.2f);
        course.audio(page, 0.6f, 0.5f, 2000);
        AppTests.loggedIn("student1");
        EditAndPlayPortritActivity player = open(course.course).get();
        DrawPanelView panel = panel(player);
        MediaPlayer media = ((CoursePlayComponent) ReflectionHelpers.getField(player, "coursePlayComponent"))
                .getPlayer().mediaPlayer;

        tap(panel, 72 + 20, 640 + 20);
        idle(400);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(media).getState());
        assertEquals(DataSource.toDataSource(course.course.getFilePath() + "/sound/" + first.getFileName()),
                shadowOf(media).getDataSource());
        String drawn = frame(panel).getDescription();
        assertTrue(drawn, drawn.contains("Path [Point(144.0,256.0,MOVE_TO)]"));
        assertTrue(drawn, drawn.indexOf(PAUSE) < drawn.indexOf(PLAY));
        idle(1400);
        drawn = frame(panel).getDescription();
        assertTrue(drawn, drawn.contains("Path [Point(144.0,256.0,MOVE_TO), Point(360.0,256.0,LINE_TO)]"));

        // Tapping the other explanation stops this one and puts its play icon back.
        tap(panel, 432 + 20, 640 + 20);
        idle(300);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(media).getState());
        assertFalse(frame(panel).getDescription().contains(PAUSE));

        // Played to its end, the icon goes back to play.
        tap(panel, 72 + 20, 640 + 20);
        idle(300);
        assertTrue(frame(panel).getDescription().contains(PAUSE));
        idle(1800);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(media).getState());
        assertFalse(frame(panel).getDescription().contains(PAUSE));
    }

    @Test
    public void tapReadPlaysAndVideoOpensItsFile() throws Exception {
        PlayerCourses course = PlayerCourses.record("teacher1", "几何初步");
        ClassPage page = course.firstPage();
        AudioProfile area = course.tapRead(page, 0.1f, 0.1f, 0.3f, 0.05f, 1500);
        VideoProfile video = course.video(page, 0.5f, 0.5f, 0.2f, 0.1f);
        AppTests.loggedIn("student1");
        EditAndPlayPortritActivity player = open(course.course).get();
        DrawPanelView panel = panel(player);
        MediaPlayer media = ((CoursePlayComponent) ReflectionHelpers.getField(player, "coursePlayComponent"))
                .getPlayer().mediaPlayer;

        tap(panel, 72 + 20, 128 + 20);
        idle(300);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(media).getState());
        assertEquals(DataSource.toDataSource(course.course.getFilePath() + "/sound/" + area.getFileName()),
                shadowOf(media).getDataSource());

        tap(panel, 360 + 20, 640 + 20);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String file = course.course.getFilePath() + "/video/" + video.getPath();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(file, started.getStringExtra("uri"));
        VideoPlayActivity videoScreen = Robolectric.buildActivity(VideoPlayActivity.class, started).setup().get();
        JzvdStd jzvd = videoScreen.findViewById(R.id.video_view);
        PanelDisplay.show(jzvd.textureView);
        idle(500);
        assertEquals(file, jzvd.jzDataSource.getCurrentUrl().toString());
        MediaPlayer videoMedia = ((JZMediaSystem) jzvd.mediaInterface).mediaPlayer;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(videoMedia).getState());
    }
}
