/*
 * Robolectric test of a student's own notes drawn over a recorded course. The pen, its chooser
 * dialog, the highlighter and the eraser are driven by clicks and touch strokes on the
 * DrawPanelView. The result is read back as the colour and width of each path in the panel's last
 * frame. In every expected list the teacher's red stroke comes first, followed by the student's
 * notes in the order drawn. After an erase, the removed note must also be gone from
 * StudentNoteManager, and a reopened player must draw the same kept paths.
 */
package com.dorvivia.drawpanel.player;

import android.app.Dialog;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.WholeMatrix;
import com.dorvivia.drawpanel.db.StudentNoteManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.dorvivia.drawpanel.player.PlayerTests.frame;
import static com.dorvivia.drawpanel.player.PlayerTests.idle;
import static com.dorvivia.drawpanel.player.PlayerTests.open;
import static com.dorvivia.drawpanel.player.PlayerTests.panel;
import static com.dorvivia.drawpanel.player.PlayerTests.stroke;
import static org.junit.Assert.assertEquals;

/** The student's notes on a course. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PanelDisplay.class, WholeMatrix.class, MediaPlaybackParams.class}, qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerNotesTest {

    @After
    public void leavePlayers() {
        PlayerTests.closeAll();
    }


    @Test
    public void notesAreDrawnErasedAndKept() throws Exception {
        PlayerCourses course = PlayerCourses.record("teacher1", "几何初步");
        ClassPage page = course.firstPage();
        course.stroke(page, 0, Color.RED, 0.1f, 0.1f, 0.2f, 0.2f);
        AppTests.loggedIn("student1");
        ActivityController<EditAndPlayPortritActivity> controller = open(course.course);
        EditAndPlayPortritActivity player = controller.get();
        DrawPanelView panel = panel(player);

        player.findViewById(R.id.btn_pen).performClick();
        // The first pen stroke is expected at the pen's starting colour and width, black and 3.
        stroke(panel, 100, 300, 200, 310, 300, 320);
        // Clicking the pen button a second time opens its width and colour chooser, which is then
        // taken as the latest dialog.
        player.findViewById(R.id.btn_pen).performClick();
        idle(200);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((RecyclerView) chooser.findViewById(R.id.pen_width_list)).getChildAt(3).performClick();
        ((RecyclerView) chooser.findViewById(R.id.pen_color_list)).getChildAt(2).performClick();
        // The expected width and colour come from the same resource arrays the chooser lists, at
        // the indexes clicked.
        int width = player.getResources().getIntArray(R.array.line_width)[3];
        int color = Color.parseColor(player.getResources().getStringArray(R.array.color_array)[2]);
        stroke(panel, 100, 500, 200, 510, 300, 520);
        player.findViewById(R.id.btn_highlight_pen).performClick();
        // Highlighter strokes are expected as translucent yellow, alpha 0x66, at width 19.
        stroke(panel, 100, 600, 200, 610, 300, 620);
        assertPaths(panel, List.of(Color.RED + "/5", Color.BLACK + "/3", color + "/" + width, 0x66FFFF00 + "/19"));

        // The eraser takes the first note away, from the page and from the kept notes.
        player.findViewById(R.id.btn_eraser).performClick();
        // This vertical eraser line at x = 200, from y 270 to 360, crosses the first black note,
        // which passes x = 200 at y = 310. It crosses none of the other paths.
        stroke(panel, 200, 270, 200, 300, 200, 330, 200, 360);
        List<String> kept = List.of(Color.RED + "/5", color + "/" + width, 0x66FFFF00 + "/19");
        assertPaths(panel, kept);
        // Of the three student notes, two are left in the note store for this page.
        assertEquals(2, StudentNoteManager.getInstance(RuntimeEnvironment.getApplication())
                .getAllTouchIds(DrawPanelView.OperatorType.STUDENT.type, Collections.singletonList(page.getPageId())).size());

        // After back and a full teardown, a fresh player of the same course must draw the kept
        // notes again.
        player.onBackPressed();
        idle(300);
        controller.pause().stop().destroy();
        assertPaths(panel(open(course.course).get()), kept);
    }

    /** The panel's strokes come to these colours and widths (drawing runs on the panel's thread). */
    private static void assertPaths(DrawPanelView panel, List<String> expected) {
        // If the wait gives up, assertEquals runs once more so that a failure reports the expected
        // and drawn lists side by side.
        try {
            AppTests.waitFor("strokes " + expected, () -> expected.equals(paths(panel)));
        } catch (AssertionError e) {
            assertEquals(expected, paths(panel));
        }
    }

    /** Colour and width of each stroke the panel drew. */
    private static List<String> paths(DrawPanelView panel) {
        ShadowLegacyCanvas frame = frame(panel);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < frame.getPathPaintHistoryCount(); i++) {
            // The width is cast to int, so a stroke width of 19.5 would be listed as 19.
            paths.add(frame.getDrawnPathPaint(i).getColor() + "/" + (int) frame.getDrawnPathPaint(i).getStrokeWidth());
        }
        return paths;
    }
}
