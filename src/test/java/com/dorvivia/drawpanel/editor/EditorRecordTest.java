package com.dorvivia.drawpanel.editor;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorvivia.drawpanel.AppTests;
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

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Surface.class, HostShadows.Recorder.class, HostShadows.Player.class})
public class EditorRecordTest {
    @Rule
    public final EditorTests.Process process = new EditorTests.Process();

    @Test
    public void recordsExplanationWithStrokesAndPlaysItInThePlayer() {
        AppTests.loggedIn("rec7audio");
        EditAndPlayPortritActivity editor = EditorTests.newCourse("Sounds").get();
        DrawPanelView panel = EditorTests.panel(editor);
        editor.findViewById(R.id.add_audio).performClick();
        OperatorItem button = panel.getAudioLayer().getOperatorItemList().get(0);
        EditorTests.tapOption(panel, button, R.id.ok);
        EditorTests.tapImage(panel, button, 1, 3);  // record
        EditorTests.touch(panel, 40, 200, 60, 210, 80, 230, 100, 260);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));  // explaining
        EditorTests.tapImage(panel, button, 1, 3);  // stop
        EditorTests.back(editor);

        Intent play = EditorTests.openFromLocal("Sounds");
        Course course = play.getParcelableExtra("answerTouchEvents");
        CoursesReader reader = new CoursesReader(course);
        List<TouchEvent> strokes = reader.getTouchPathsIgnoreDelete(reader.getAllPages().get(0), button.getId());
        assertEquals(5, strokes.size());
        EditAndPlayPortritActivity player = EditorTests.open(play).get();
        DrawPanelView playPanel = EditorTests.panel(player);
        assertEquals(1, playPanel.getAudioLayer().getOperatorItemList().size());
        OperatorItem audio = playPanel.getAudioLayer().getOperatorItemList().get(0);
        TextView timeLeft = player.findViewById(R.id.time_view);
        EditorTests.tapImage(playPanel, audio, 0, 1);
        // the explanation's time left counts down from its five seconds
        assertTrue(timeLeft.getText().toString(), timeLeft.getText().toString().matches("00:0[1-5]"));
    }
}
