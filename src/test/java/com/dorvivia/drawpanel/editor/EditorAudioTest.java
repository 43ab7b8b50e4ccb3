/*
 * Robolectric tests of the course editor's audio buttons, driven through the EditorTests helpers
 * as a user would tap and drag. Each test then checks the result in the course's sound files, in
 * the course reopened from the 本地 list, or in the player. One test inserts a picked file, records
 * into a second button, drops that recording and deletes the picked button. The other records an
 * explanation while drawing, plays it, then records it anew.
 */
package com.dorvivia.drawpanel.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.player.MediaPlaybackParams;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.TouchEvent;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * These shadows let HostShadows.Surface count the panel's drawn frames, which the touch and drawn
 * helpers wait on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi", shadows = {HostShadows.Surface.class, HostShadows.Recorder.class, MediaPlaybackParams.class})
public class EditorAudioTest {
    // Clears the app's process statics around each test and fails the test if a background thread
    // crashed.
    @Rule
    public final EditorTests.Process process = new EditorTests.Process();

    // Adds an audio button, drags it from the screen centre to (x, y) in content coordinates, and
    // taps its ok option to end editing.
    private static OperatorItem addAudio(EditAndPlayPortritActivity editor, float x, float y) {
        DrawPanelView panel = EditorTests.panel(editor);
        editor.findViewById(R.id.add_audio).performClick();
        List<OperatorItem> buttons = panel.getAudioLayer().getOperatorItemList();
        // The new button is taken as the list's last, so the second call in a test returns the
        // item at index 1.
        OperatorItem button = buttons.get(buttons.size() - 1);
        EditorTests.move(panel, button, x, y);
        EditorTests.tapOption(panel, button, R.id.ok);
        return button;
    }

    @Test
    public void pickedAudioInsteadRerecordAndDelete() throws Exception {
        AppTests.loggedIn("rec7choices");
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        File talk = new File(music, "talk.mp3");
        // Three arbitrary bytes are enough, since the test only checks that they are copied
        // unchanged.
        Files.write(talk.toPath(), new byte[]{1, 2, 3});
        EditAndPlayPortritActivity editor = EditorTests.newCourse("Voices").get();
        DrawPanelView panel = EditorTests.panel(editor);
        // The first entry of the course cache is taken as this new course's folder, whose sound
        // directory names files by button id.
        File sound = new File(new File(PathUtil.getCourseCache()).listFiles()[0], "sound");

        OperatorItem picked = addAudio(editor, 150, 200);
        // Image 2 of 3 is tapped at 2.5/3 of the button's height, its bottom image.
        EditorTests.tapImage(panel, picked, 2, 3);  // insert a file
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // The picker's result is the content URI that MediaStoreStandIn registers for talk.mp3, as
        // a real picker would return it.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(MediaStoreStandIn.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, talk)));
        EditorTests.drawn(panel);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(sound, picked.getId() + ".mp3").toPath()));

        OperatorItem recorded = addAudio(editor, 400, 200);
        EditorTests.tapImage(panel, recorded, 1, 3);
        // Two seconds of main-looper time let the recording run before it is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        EditorTests.tapImage(panel, recorded, 1, 2);  // recording dropped the insert icon
        // A recording is kept as <id>.m4a, beside the picked file's <id>.mp3.
        File take = new File(sound, recorded.getId() + ".m4a");
        assertTrue(take.isFile());
        EditorTests.tapImage(panel, recorded, 1, 2);  // again: asks to record anew
        // Confirming the rerecord prompt removes the earlier take.
        EditorTests.confirm();
        assertFalse(take.exists());

        // The 1500 ms press on the upper quarter of the picked button counts as long, which shows
        // its delete option.
        EditorTests.hold(panel, picked.startX + picked.width / 2f, picked.startY + picked.height / 4f);
        EditorTests.tapOption(panel, picked, R.id.delete);
        EditorTests.confirm();
        assertEquals(1, panel.getAudioLayer().getOperatorItemList().size());
        EditorTests.back(editor);
        Course course = EditorTests.openFromLocal("Voices").getParcelableExtra("answerTouchEvents");
        CoursesReader reader = new CoursesReader(course);
        // Neither button leaves audio on the saved first page: the picked one was deleted and the
        // other one's take was removed.
        assertEquals(0, reader.getAudiosOfSinglePage(reader.getAllPages().get(0)).size());
    }

    @Test
    public void recordsExplanationWithStrokesAndPlaysItInThePlayer() {
        AppTests.loggedIn("rec7audio");
        EditAndPlayPortritActivity editor = EditorTests.newCourse("Sounds").get();
        DrawPanelView panel = EditorTests.panel(editor);
        editor.findViewById(R.id.add_audio).performClick();
        OperatorItem button = panel.getAudioLayer().getOperatorItemList().get(0);
        EditorTests.tapOption(panel, button, R.id.ok);
        EditorTests.tapImage(panel, button, 1, 3);  // record
        // Four points make one down, three moves and one up, the five stroke events counted below.
        EditorTests.touch(panel, 40, 200, 60, 210, 80, 230, 100, 260);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));  // explaining
        EditorTests.tapImage(panel, button, 1, 3);  // stop
        EditorTests.back(editor);

        Intent play = EditorTests.openFromLocal("Sounds");
        Course course = play.getParcelableExtra("answerTouchEvents");
        CoursesReader reader = new CoursesReader(course);
        // Only the strokes recorded under this button's id are read.
        List<TouchEvent> strokes = reader.getTouchPathsIgnoreDelete(reader.getAllPages().get(0), button.getId());
        assertEquals(5, strokes.size());
        EditAndPlayPortritActivity player = EditorTests.open(play).get();
        assertEquals(View.VISIBLE, player.findViewById(R.id.edit_view).getVisibility());  // its recorder
        DrawPanelView playPanel = EditorTests.panel(player);
        assertEquals(1, playPanel.getAudioLayer().getOperatorItemList().size());
        OperatorItem audio = playPanel.getAudioLayer().getOperatorItemList().get(0);
        TextView timeLeft = player.findViewById(R.id.time_view);
        // Image 0 of 1, the player's single image, starts playback.
        EditorTests.tapImage(playPanel, audio, 0, 1);
        // the explanation's time left counts down from its five seconds
        assertTrue(timeLeft.getText().toString(), timeLeft.getText().toString().matches("00:0[1-5]"));

        // edited again, the explanation is recorded anew: its time leaves the course's
        EditorTests.back(player);
        EditAndPlayPortritActivity again = EditorTests.open(play).get();
        DrawPanelView againPanel = EditorTests.panel(again);
        again.findViewById(R.id.edit_view).performClick();
        EditorTests.drawn(againPanel);
        // The course duration holds the roughly five-second explanation before it is recorded
        // anew.
        long before = new CoursesReader(course).getCourseInfo().getDuration();
        assertTrue(before >= 4000);
        // Image 1 of 2 asks to record anew; once confirmed, the explanation's time leaves the
        // course, so its duration drops to 0.
        EditorTests.tapImage(againPanel, againPanel.getAudioLayer().getOperatorItemList().get(0), 1, 2);
        EditorTests.confirm();
        assertEquals(0, new CoursesReader(course).getCourseInfo().getDuration());
    }
}
