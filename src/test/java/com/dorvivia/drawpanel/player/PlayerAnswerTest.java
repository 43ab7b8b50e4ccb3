/*
 * Robolectric tests of answering in the player. Each test records a course as a teacher through
 * PlayerCourses, logs in a student, opens the course with PlayerTests.open, and then works the
 * DrawPanelView with strokes, taps, long presses and the answer dialog. It then waits with
 * AppTests.waitFor until the panel's RecognizeRegion, ChoiceItem or SpeakScore objects change.
 * Tests that check persistence press back, destroy the controller and open the course again. The
 * qualifiers give a 720 x 1280 px screen, the same size as PlayerCourses' pages, so a page
 * fraction times 720 or 1280 gives the pixel the tests touch.
 */
package com.dorvivia.drawpanel.player;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.WholeMatrix;
import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.modules.ChoiceItem;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.modules.SpeakScore;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static com.dorvivia.drawpanel.player.PlayerTests.drewText;
import static com.dorvivia.drawpanel.player.PlayerTests.frame;
import static com.dorvivia.drawpanel.player.PlayerTests.idle;
import static com.dorvivia.drawpanel.player.PlayerTests.longPress;
import static com.dorvivia.drawpanel.player.PlayerTests.open;
import static com.dorvivia.drawpanel.player.PlayerTests.panel;
import static com.dorvivia.drawpanel.player.PlayerTests.stroke;
import static com.dorvivia.drawpanel.player.PlayerTests.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Answering in the player: recognition regions, choices, speak items. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PanelDisplay.class, WholeMatrix.class, MediaPlaybackParams.class}, qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerAnswerTest {

    // Runs after every test, so players left open do not carry over into the next test's looper
    // and views.
    @After
    public void leavePlayers() {
        PlayerTests.closeAll();
    }


    @Test
    public void handwrittenAnswerIsRecognisedGradedAndKept() throws Exception {
        // The course is recorded while the teacher is logged in; logging in the student afterwards
        // makes the player open it as an answering viewer.
        PlayerCourses course = PlayerCourses.record("teacher1", "算术");
        // The region spans x 216 to 432 and y 384 to 576 px (0.3 and 0.15 of 720 and 1280), so the
        // vertical stroke at x 320 from y 400 to 490 falls inside it.
        course.region(course.firstPage(), 0.3f, 0.3f, 0.3f, 0.15f, "1");
        AppTests.loggedIn("student1");
        ActivityController<EditAndPlayPortritActivity> controller = open(course.course);
        EditAndPlayPortritActivity player = controller.get();
        DrawPanelView panel = panel(player);
        RecognizeRegion region = panel.getRecognizeRegion().get(0);

        player.findViewById(R.id.btn_pen).performClick();
        stroke(panel, 320, 400, 320, 430, 320, 460, 320, 490);
        AppTests.waitFor("the recognised answer", () -> "1".equals(region.userAnswer));
        // Recognition fills userAnswer at once, but grading waits for a pause in writing, so right
        // after recognition the region is still unsubmitted.
        assertFalse(region.isSubmit());
        AppTests.waitFor("the grade after the pause", region::isSubmit);
        AppTests.waitFor("the right mark", () -> markDrawn(panel, Color.GREEN));

        player.onBackPressed();
        // Gives the back press's posted work 300 ms to run, so the answer is stored before the
        // activity is destroyed.
        idle(300);
        controller.pause().stop().destroy();
        // Opening the course again reads the answer back from storage, not from the destroyed
        // panel.
        DrawPanelView reopened = panel(open(course.course).get());
        RecognizeRegion kept = reopened.getRecognizeRegion().get(0);
        assertEquals("1", kept.userAnswer);
        assertTrue(kept.isSubmit());
        // The page's layers load on several threads and the last frame may predate the regions;
        // the next frame (any touch asks for one) shows them.
        reopened.invalidateNew();
        AppTests.waitFor("the kept mark", () -> markDrawn(reopened, Color.GREEN));
    }

    @Test
    public void answersInTwoRegionsAndTwoChoiceGroupsWithinThePauseAreEachGraded() throws Exception {
        // Two regions and two choice groups go on one page, and all of them are answered before
        // the grading pause ends, to check that none is dropped when several are pending.
        PlayerCourses course = PlayerCourses.record("teacher1", "算术");
        ClassPage page = course.firstPage();
        course.region(page, 0.3f, 0.3f, 0.3f, 0.15f, "1");
        // Lies at y 640 to 832 px, so the second stroke (y 660 to 750) lands here. Both strokes
        // are the same line, so both regions recognise "1".
        course.region(page, 0.3f, 0.5f, 0.3f, 0.15f, "7");
        course.choices(page, 0.1f, new float[]{0.2f, 0.4f}, true, false);
        // At height 0.18, the rows of the two groups start at y 128 and 230.4 px, with options at
        // x 144 and 288 px. Each option is 43 px square, so a tap at +20 px falls inside the first
        // option of each group.
        course.choices(page, 0.18f, new float[]{0.2f, 0.4f}, true, false);
        AppTests.loggedIn("student1");
        EditAndPlayPortritActivity player = open(course.course).get();
        DrawPanelView panel = panel(player);
        List<RecognizeRegion> regions = panel.getRecognizeRegion();
        List<ChoiceItem> options = panel.getAllChooseItems();

        player.findViewById(R.id.btn_pen).performClick();
        stroke(panel, 320, 400, 320, 430, 320, 460, 320, 490);
        AppTests.waitFor("the first answer", () -> "1".equals(regions.get(0).userAnswer));
        stroke(panel, 320, 660, 320, 690, 320, 720, 320, 750);
        AppTests.waitFor("the second answer", () -> "1".equals(regions.get(1).userAnswer));
        // Turns writing off, so the following taps select options instead of drawing ink.
        player.findViewById(R.id.enable_wrinte_view).performClick();
        tap(panel, 144 + 20, 128 + 20);
        tap(panel, 144 + 20, 230 + 20);
        AppTests.waitFor("both regions graded", () -> regions.get(0).isSubmit() && regions.get(1).isSubmit());
        // The panel lists choice options of both groups in order, so index 0 is in the first group
        // and index 2 is in the second.
        AppTests.waitFor("both groups graded", () -> options.get(0).hasSubmit && options.get(2).hasSubmit);
    }

    @Test
    public void typedWrongAnswerShowsExplanationAndLongPressTheTeachersAnswer() throws Exception {
        PlayerCourses course = PlayerCourses.record("teacher1", "算术");
        ClassPage page = course.firstPage();
        // The right answer is "12", and the student types "21", so the region is graded wrong.
        RecognizeRegion recorded = course.region(page, 0.3f, 0.3f, 0.3f, 0.15f, "12");
        // Tied to the region by its id, this explanation audio is only expected to appear once the
        // wrong answer has been graded.
        AudioProfile explanation = course.answerAudio(page, recorded.regionId, 0.7f, 0.3f, 1000);
        AppTests.loggedIn("student1");
        EditAndPlayPortritActivity player = open(course.course).get();
        DrawPanelView panel = panel(player);
        RecognizeRegion region = panel.getRecognizeRegion().get(0);

        // While writing, a tap in the region is ink; with writing off it opens the answer box.
        player.findViewById(R.id.btn_pen).performClick();
        // The point (300, 450) lies inside the region (216 to 432, 384 to 576).
        tap(panel, 300, 450);
        assertEquals(null, player.getSupportFragmentManager().findFragmentByTag("answer"));
        player.findViewById(R.id.enable_wrinte_view).performClick();
        tap(panel, 300, 450);
        DialogFragment answerBox = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("answer");
        ((TextView) answerBox.getDialog().findViewById(R.id.subject_name_input_view)).setText(" 21 ");
        answerBox.getDialog().findViewById(R.id.ok).performClick();
        // The typed " 21 " is stored trimmed as "21".
        assertEquals("21", region.userAnswer);
        AppTests.waitFor("the typed answer", () -> drewText(panel, "21"));
        assertFalse(audioShown(panel, explanation));

        AppTests.waitFor("the explanation after the pause", () -> audioShown(panel, explanation));
        assertTrue(region.isSubmit());
        assertEquals(1, region.errorCount);
        AppTests.waitFor("the wrong mark", () -> markDrawn(panel, Color.RED));

        // A long press on a graded region sets forceShowAnswer, draws the teacher's answer and
        // puts it in the popup view as its first child.
        longPress(panel, 300, 450);
        assertTrue(region.forceShowAnswer);
        AppTests.waitFor("the teacher's answer", () -> drewText(panel, "12"));
        TextView popup = (TextView) ((ViewGroup) player.findViewById(R.id.popup_view)).getChildAt(0);
        assertEquals("12", popup.getText().toString());
    }

    @Test
    public void choiceIsGradedAfterThePauseAndKept() throws Exception {
        PlayerCourses course = PlayerCourses.record("teacher1", "算术");
        ClassPage page = course.firstPage();
        // Three options at x 144, 288 and 432 px on y 384 px; only the middle one is right, so
        // choosing the first or the last is wrong.
        List<ChoiceItem> recorded = course.choices(page, 0.3f, new float[]{0.2f, 0.4f, 0.6f}, false, true, false);
        AudioProfile explanation = course.answerAudio(page, recorded.get(0).groupId, 0.8f, 0.3f, 1000);
        AppTests.loggedIn("student1");
        ActivityController<EditAndPlayPortritActivity> controller = open(course.course);
        DrawPanelView panel = panel(controller.get());
        List<ChoiceItem> options = panel.getAllChooseItems();

        tap(panel, 144 + 20, 384 + 20);
        assertTrue(options.get(0).studentSelected);
        assertFalse(options.get(0).hasSubmit);
        // Grading raises errorCount on every option of the group, so the last option's count tells
        // that the whole group was graded.
        AppTests.waitFor("the grade after the pause", () -> options.get(2).errorCount == 1);
        assertTrue(options.get(0).hasSubmit);
        assertEquals("[1, 1, 1]", errors(options));
        // After one wrong try the explanation is still hidden; the test expects it only after the
        // second.
        assertFalse(audioShown(panel, explanation));

        // A second try: the group's count rises again and the explanation appears.
        tap(panel, 144 + 20, 384 + 20);
        tap(panel, 432 + 20, 384 + 20);
        AppTests.waitFor("the second grade", () -> options.get(2).errorCount == 2);
        assertEquals("[2, 2, 2]", errors(options));
        AppTests.waitFor("the explanation", () -> audioShown(panel, explanation));

        controller.get().onBackPressed();
        idle(300);
        controller.pause().stop().destroy();
        List<ChoiceItem> kept = panel(open(course.course).get()).getAllChooseItems();
        // Only the third option stays selected after the reopen.
        assertEquals("[false, false, true]", String.valueOf(selected(kept)));
        assertTrue(kept.get(1).hasSubmit);
        assertEquals("[2, 2, 2]", errors(kept));
    }

    @Test
    public void speakItemIsRecordedScoredAndKept() throws Exception {
        PlayerCourses course = PlayerCourses.record("teacher1", "英语");
        // The buttons run from x 0.2 to 0.5 of the page at height 0.4.
        SpeakScore recorded = course.speak(course.firstPage(), "good morning teacher", 0.2f, 0.5f, 0.4f);
        AppTests.loggedIn("student1");
        ShadowAudioRecord.setSource(voice(6000));
        ActivityController<EditAndPlayPortritActivity> controller = open(course.course);
        EditAndPlayPortritActivity player = controller.get();
        // Opening a course with a speak item makes the player ask for the microphone; the test
        // grants the permission and then reports the result to the activity itself, as the system
        // would.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(player).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        player.onRequestPermissionsResult(2354, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        DrawPanelView panel = panel(player);
        SpeakScore item = panel.getSpeakScores().get(0);

        int score = record(panel, item);
        assertTrue(String.valueOf(score), score > 60);
        AppTests.waitFor("the score", () -> drewText(panel, String.valueOf(score)));
        // Recordings are kept in the course folder under speak/, named after the item id; the item
        // itself stores only the file name.
        String take = course.course.getFilePath() + "/speak/user_" + recorded.id + ".wav";
        assertEquals("user_" + recorded.id + ".wav", item.userAudioPath);
        // A WAV header alone is 44 bytes, so a longer file holds recorded samples.
        assertTrue(new java.io.File(take).length() > 44);

        player.onBackPressed();
        idle(300);
        controller.pause().stop().destroy();
        SpeakScore kept = panel(open(course.course).get()).getSpeakScores().get(0);
        assertEquals(score, kept.score);
        assertTrue(kept.isScored);
    }

    @Test
    public void tooQuietTakeScoresNothing() throws Exception {
        PlayerCourses course = PlayerCourses.record("teacher1", "英语");
        course.speak(course.firstPage(), "good morning", 0.2f, 0.5f, 0.4f);
        AppTests.loggedIn("student1");
        // An amplitude of 5 is too low to be scored; the player scores 0 and shows the toast
        // checked below.
        ShadowAudioRecord.setSource(voice(5));
        DrawPanelView panel = panel(open(course.course).get());
        SpeakScore item = panel.getSpeakScores().get(0);

        assertEquals(0, record(panel, item));
        assertEquals("音量太小", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playBeforeAnyTakeLeavesRecordingWorking() throws Exception {
        PlayerCourses course = PlayerCourses.record("teacher1", "英语");
        course.speak(course.firstPage(), "good morning", 0.2f, 0.5f, 0.4f);
        AppTests.loggedIn("student1");
        ShadowAudioRecord.setSource(voice(6000));
        DrawPanelView panel = panel(open(course.course).get());
        SpeakScore item = panel.getSpeakScores().get(0);
        // As on a device, the take's file, not made yet, fails to open.
        ShadowMediaPlayer.addException(DataSource.toDataSource(course.course.getFilePath() + "/speak/"
                + item.userAudioPath), new java.io.FileNotFoundException());

        // A tap near the right end of the buttons presses play before any take exists; recording
        // afterwards must still produce a score.
        tap(panel, item.btnRight - 10, item.btnTop + 10);
        assertTrue(record(panel, item) > 0);
    }

    /** Records a take with the item's record button (left) and returns its score. */
    private static int record(DrawPanelView panel, SpeakScore item) {
        // The first tap starts recording and the second tap stops it, after 1500 ms of fake
        // microphone input.
        tap(panel, item.btnLeft + 10, item.btnTop + 10);
        idle(1500);
        tap(panel, item.btnLeft + 10, item.btnTop + 10);
        AppTests.waitFor("the score", () -> item.isScored);
        return item.score;
    }

    /** A microphone hearing a voice of that amplitude in bursts of half a second. */
    private static ShadowAudioRecord.AudioRecordSource voice(int amplitude) {
        // Each instance keeps its own sample counter n, so the pattern continues across reads.
        return new ShadowAudioRecord.AudioRecordSource() {
            private long n;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    // Samples come in blocks of 8000. In each run of three blocks, the third is
                    // silent and the other two carry a sine of the given amplitude advancing 0.2
                    // rad per sample; for example, samples 16000 to 23999 are 0.
                    buffer[offset + i] = (short) ((n / 8000) % 3 == 2 ? 0 : amplitude * Math.sin(n * 0.2));
                }
                return size;
            }
        };
    }

    /** Whether the last frame drew a region's mark: green for right, red for wrong. */
    private static boolean markDrawn(DrawPanelView panel, int color) {
        // Reads the last frame's canvas through the legacy shadow, which records every path drawn
        // with its paint.
        ShadowLegacyCanvas frame = frame(panel);
        for (int i = 0; i < frame.getPathPaintHistoryCount(); i++) {
            if (frame.getDrawnPathPaint(i).getColor() == color) {
                return true;
            }
        }
        return false;
    }

    private static boolean audioShown(DrawPanelView panel, AudioProfile audio) {
        // Iterates over a copy, so layers added to the panel's list by other threads do not
        // disturb the loop.
        for (OperatorItem item : new ArrayList<>(panel.getAllOperatorItems())) {
            if (item.getId().equals(audio.getId())) {
                return true;
            }
        }
        return false;
    }

    // Lists each option's errorCount in panel order, for example "[2, 2, 2]", so a single
    // assertion checks the whole group.
    private static String errors(List<ChoiceItem> items) {
        List<Integer> errors = new ArrayList<>();
        for (ChoiceItem item : items) {
            errors.add(item.errorCount);
        }
        return errors.toString();
    }

    // Gives each option's studentSelected in order; the reopened course is expected to give
    // [false, false, true].
    private static List<Boolean> selected(List<ChoiceItem> items) {
        List<Boolean> selected = new ArrayList<>();
        for (ChoiceItem item : items) {
            selected.add(item.studentSelected);
        }
        return selected;
    }
}
