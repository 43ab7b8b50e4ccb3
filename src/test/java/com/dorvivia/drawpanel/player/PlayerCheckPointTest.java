/*
 * Robolectric test of a check point, which opens a one-page sub-course in its own player and then
 * reports the student's progress on the course's page. The test records both courses through
 * PlayerCourses. It taps the check point and takes the started Intent, then shows it with
 * PlayerTests.show. The student answers the sub-course's region and backs out, and the test
 * long-presses the check point to read the progress popup.
 */
package com.dorvivia.drawpanel.player;

import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.WholeMatrix;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.dorvivia.drawpanel.player.PlayerTests.frame;
import static com.dorvivia.drawpanel.player.PlayerTests.idle;
import static com.dorvivia.drawpanel.player.PlayerTests.longPress;
import static com.dorvivia.drawpanel.player.PlayerTests.open;
import static com.dorvivia.drawpanel.player.PlayerTests.panel;
import static com.dorvivia.drawpanel.player.PlayerTests.tap;
import static com.dorvivia.drawpanel.player.PlayerTests.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Check points in the player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PanelDisplay.class, WholeMatrix.class, MediaPlaybackParams.class}, qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerCheckPointTest {

    // Closes every player the test started, including the sub-course's player.
    @After
    public void leavePlayers() {
        PlayerTests.closeAll();
    }


    @Test
    public void checkPointOpensItsSubCourseAndShowsProgress() throws Exception {
        PlayerCourses course = PlayerCourses.record("teacher1", "算术");
        // At 0.1 and 0.7 of the page, the check point starts at (72, 896) px, so the tap and the
        // long press at +20 px hit it.
        PlayerCourses sub = course.checkPoint(course.firstPage(), 0.1f, 0.7f, 0.15f, 0.08f);
        ClassPage subPage = sub.recorder.getCurrentPage();
        sub.stroke(subPage, 0, Color.BLUE, 0.3f, 0.3f, 0.4f, 0.4f);
        sub.region(subPage, 0.2f, 0.5f, 0.3f, 0.1f, "3");
        AppTests.loggedIn("student1");
        EditAndPlayPortritActivity player = open(course.course).get();
        DrawPanelView panel = panel(player);

        tap(panel, 72 + 20, 896 + 20);
        // The player starts the sub-course as a new activity, so the test reads the Intent from
        // the application instead of seeing a new screen.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The sub-course travels in the extra named "answerTouchEvents".
        assertEquals(sub.course, started.getParcelableExtra("answerTouchEvents"));
        ActivityController<EditAndPlayPortritActivity> subPlayer = PlayerTests.show(started);
        DrawPanelView subPanel = panel(subPlayer.get());
        // The stroke recorded at (0.3, 0.3) starts its path at (216, 384) px, so this path shows
        // that the sub-course's own page was drawn.
        AppTests.waitFor("the sub-course's page", () -> frame(subPanel).getDescription()
                .contains("Path [Point(216.00002,384.0,MOVE_TO)]"));
        assertEquals("1/1", text(subPlayer.get(), R.id.page_view));

        // The student answers the sub-course's question, then comes back.
        tap(subPanel, 144 + 20, 640 + 20);
        DialogFragment answerBox = (DialogFragment) subPlayer.get().getSupportFragmentManager().findFragmentByTag("answer");
        ((TextView) answerBox.getDialog().findViewById(R.id.subject_name_input_view)).setText("3");
        answerBox.getDialog().findViewById(R.id.ok).performClick();
        AppTests.waitFor("the grade", () -> subPanel.getRecognizeRegion().get(0).isSubmit());
        subPlayer.get().onBackPressed();
        idle(300);
        subPlayer.pause().stop().destroy();

        // Comes back to the course's player, which stays open; a long press there shows one popup
        // with the sub-course's completion and correct rate, both 100% after one right answer.
        longPress(panel, 72 + 20, 896 + 20);
        ViewGroup popup = player.findViewById(R.id.popup_view);
        assertEquals(1, popup.getChildCount());
        assertEquals("已完成：100%", ((TextView) popup.findViewById(R.id.progressView)).getText().toString());
        assertEquals("正确率：100%", ((TextView) popup.findViewById(R.id.correctView)).getText().toString());
    }
}
