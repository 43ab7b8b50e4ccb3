package com.dorvivia.drawpanel.editor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.CourseUtil;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Surface.class, HostShadows.Recorder.class, HostShadows.Player.class})
public class EditorSaveTest {
    @Rule
    public final EditorTests.Process process = new EditorTests.Process();

    @Test
    public void backSavesDurationPagesCoverAndScreenshots() {
        AppTests.loggedIn("rec7save");
        EditAndPlayPortritActivity editor = EditorTests.newCourse("Saved").get();
        DrawPanelView panel = EditorTests.panel(editor);
        EditorTests.addPageBelow(editor);
        editor.findViewById(R.id.up).performClick();
        EditorTests.drawn(panel);
        editor.findViewById(R.id.add_audio).performClick();
        OperatorItem button = panel.getAudioLayer().getOperatorItemList().get(0);
        EditorTests.tapOption(panel, button, R.id.ok);
        EditorTests.tapImage(panel, button, 1, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        EditorTests.tapImage(panel, button, 1, 3);
        EditorTests.back(editor);

        View row = EditorTests.localRow("Saved");
        assertEquals("共2页,00:03分钟", ((TextView) row.findViewById(R.id.rec_duration)).getText().toString());
        Intent play = EditorTests.openFromLocal("Saved");
        Course course = play.getParcelableExtra("answerTouchEvents");
        for (ClassPage page : new CoursesReader(course).getAllPages()) {
            assertTrue(new File(CourseUtil.getPageScreenshotFilePath(course, page)).isFile());
        }
        assertTrue(new File(course.getCoverPath()).isFile());  // the first page's screenshot
        RecyclerView thumbs = EditorTests.open(play).get().findViewById(R.id.thumb_list_view);
        assertEquals(2, thumbs.getAdapter().getItemCount());
    }
}
