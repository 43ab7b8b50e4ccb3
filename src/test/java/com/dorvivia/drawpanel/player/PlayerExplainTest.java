/*
 * Robolectric tests of playback in the course player. Each test records a course with
 * PlayerCourses, logs a student in and opens the player activity. Taps on the DrawPanelView at
 * marked spots are then checked against the player's MediaPlayer shadow (its state and data
 * source) and against the text description of the panel's last frame. A spot's page fractions
 * scale to the 720 x 1280 pixel panel, and the tap lands 20 pixels inside it: a spot at (0.1, 0.5)
 * is tapped at (92, 660). The @After method closes the players each test opened.
 */
package com.dorvivia.drawpanel.player;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.SeekBar;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.WholeMatrix;
import com.dorvivia.drawpanel.common.CoursePlayComponent;
import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.VideoProfile;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.VideoPlayActivity;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

import java.time.Duration;

import org.junit.After;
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

/** Explanations, tap-read areas and videos in the player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PanelDisplay.class, WholeMatrix.class, MediaPlaybackParams.class}, qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerExplainTest {

    // Closes every player a test opened, so none is still open when the next test starts.
    @After
    public void leavePlayers() {
        PlayerTests.closeAll();
    }

    // These are drawable names as they appear in the frame description for the explanation icons.
    // A description without PAUSE means no explanation shows the pause icon.
    private static final String PLAY = "drawable/ic_jiang";
    private static final String PAUSE = "drawable/src_audio_pause";

    @Test
    public void explanationPlaysWithItsStrokes() throws Exception {
        PlayerCourses course = PlayerCourses.record("teacher1", "几何初步");
        ClassPage page = course.firstPage();
        // Long enough that waiting on a slow machine never reaches its end before the test does.
        AudioProfile first = course.audio(page, 0.1f, 0.5f, 300000);
        // The points (0.2, 0.2), (0.3, 0.3) and (0.4, 0.3) come at 100, 300 and 600 ms into the
        // first explanation. On the panel the stroke starts at 0.2 x 720 = 144 by 0.2 x 1280 = 256
        // and ends at 288 by 384.
        course.recordedStroke(first, page, new long[]{100, 300, 600}, 0.2f, 0.2f, 0.3f, 0.3f, 0.4f, 0.3f);
        // This stroke starts at 1500 ms, well after the first one ends, at (360, 640).
        course.recordedStroke(first, page, new long[]{1500, 2000}, 0.5f, 0.5f, 0.6f, 0.6f);
        AudioProfile second = course.audio(page, 0.6f, 0.5f, 2000);
        AppTests.loggedIn("student1");
        EditAndPlayPortritActivity player = open(course.course).get();
        DrawPanelView panel = panel(player);
        // Both explanations play through this one MediaPlayer, so its data source tells which of
        // them is playing.
        MediaPlayer media = media(player);

        // The first explanation's spot is (0.1 x 720, 0.5 x 1280) = (72, 640). Tapping inside it
        // starts its file from the course's sound folder.
        tap(panel, 72 + 20, 640 + 20);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(media).getState());
        assertEquals(DataSource.toDataSource(course.course.getFilePath() + "/sound/" + first.getFileName()),
                shadowOf(media).getDataSource());
        AppTests.waitFor("the first stroke", () -> frame(panel).getDescription().contains("Path [Point(144.0,256.0,MOVE_TO)"));
        String drawn = frame(panel).getDescription();
        // The second stroke begins at 1500 ms, so when the first one appears the second must not
        // be drawn yet.
        assertFalse(drawn, drawn.contains("Point(360.0,640.0"));
        // Pause must come before play in the description: the first explanation's icon has
        // switched to pause while the other still shows play.
        assertTrue(drawn, drawn.indexOf(PAUSE) < drawn.indexOf(PLAY));
        AppTests.waitFor("the second stroke", () -> frame(panel).getDescription()
                .contains("Path [Point(360.0,640.0,MOVE_TO), Point(432.0"));
        // Once the second stroke is under way, the first is drawn whole, from (144, 256) to its
        // end at (288, 384).
        assertTrue(frame(panel).getDescription().contains("Path [Point(144.0,256.0,MOVE_TO), Point(288.0,384.0,LINE_TO)]"));

        // Tapping the other explanation switches to it; it goes on to its end, where the icon goes
        // back to play.
        tap(panel, 432 + 20, 640 + 20);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(media).getState());
        assertEquals(DataSource.toDataSource(course.course.getFilePath() + "/sound/" + second.getFileName()),
                shadowOf(media).getDataSource());
        AppTests.waitFor("the pause icon", () -> frame(panel).getDescription().contains(PAUSE));
        // Runs the main looper 300 seconds ahead, far past the second explanation's 2000 ms, so
        // its playback completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(media).getState());
        AppTests.waitFor("the play icon", () -> !frame(panel).getDescription().contains(PAUSE));
    }

    @Test
    public void seekBarMovesTheExplanationAndItsStrokes() throws Exception {
        PlayerCourses course = PlayerCourses.record("teacher1", "几何初步");
        ClassPage page = course.firstPage();
        AudioProfile audio = course.audio(page, 0.1f, 0.5f, 20000);
        course.recordedStroke(audio, page, new long[]{100, 300, 600}, 0.2f, 0.2f, 0.3f, 0.3f, 0.4f, 0.3f);
        course.recordedStroke(audio, page, new long[]{10000, 10500}, 0.5f, 0.5f, 0.6f, 0.6f);
        AppTests.loggedIn("student1");
        EditAndPlayPortritActivity player = open(course.course).get();
        DrawPanelView panel = panel(player);
        MediaPlayer media = media(player);
        tap(panel, 72 + 20, 640 + 20);
        AppTests.waitFor("the first stroke", () -> frame(panel).getDescription().contains("Point(288.0,384.0,LINE_TO)"));

        // Dragged to 60% the audio goes there, and the strokes made up to it are drawn at once.
        SeekBar seekBar = player.findViewById(R.id.seekbar);
        // This is the listener the activity set on the seek bar. Calling start, setProgress and
        // stop in this order imitates a user's drag.
        SeekBar.OnSeekBarChangeListener seeking = shadowOf(seekBar).getOnSeekBarChangeListener();
        seeking.onStartTrackingTouch(seekBar);
        seekBar.setProgress(60);
        seeking.onStopTrackingTouch(seekBar);
        // 60% of the 20000 ms audio is 12000 ms, so after these 50 ms the position is expected
        // near 12050, within 60 ms.
        idle(50);
        assertEquals(12050, media.getCurrentPosition(), 60);
        // The second stroke starts at 10000 ms, before the 12000 ms seek point, so it is drawn
        // without waiting for playback to reach it.
        AppTests.waitFor("the strokes before 60%", () -> frame(panel).getDescription().contains("Path [Point(360.0,640.0,MOVE_TO)]"));
    }

    private static MediaPlayer media(EditAndPlayPortritActivity player) {
        // Reads the activity's private coursePlayComponent field and returns the MediaPlayer of
        // its player.
        return ((CoursePlayComponent) ReflectionHelpers.getField(player, "coursePlayComponent")).getPlayer().mediaPlayer;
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
        MediaPlayer media = media(player);

        // The tap-read area starts at (0.1 x 720, 0.1 x 1280) = (72, 128). Tapping inside it plays
        // its file from the course's sound folder.
        tap(panel, 72 + 20, 128 + 20);
        idle(300);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(media).getState());
        assertEquals(DataSource.toDataSource(course.course.getFilePath() + "/sound/" + area.getFileName()),
                shadowOf(media).getDataSource());

        // The video spot is at (0.5 x 720, 0.5 x 1280) = (360, 640). Tapping it starts
        // VideoPlayActivity with the file under the course's video folder in the "uri" extra.
        tap(panel, 360 + 20, 640 + 20);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String file = course.course.getFilePath() + "/video/" + video.getPath();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(file, started.getStringExtra("uri"));
        // The video screen is built from the started intent, to check that the player inside it
        // opens that same file and starts playing.
        VideoPlayActivity videoScreen = Robolectric.buildActivity(VideoPlayActivity.class, started).setup().get();
        JzvdStd jzvd = videoScreen.findViewById(R.id.video_view);
        PanelDisplay.show(jzvd.textureView);
        idle(500);
        assertEquals(file, jzvd.jzDataSource.getCurrentUrl().toString());
        MediaPlayer videoMedia = ((JZMediaSystem) jzvd.mediaInterface).mediaPlayer;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(videoMedia).getState());
    }
}
