/*
 * Robolectric tests that drive course editing the way a user would and then check what reaches
 * disk and the home screen's local list. Each test signs in under a name of its own and opens the
 * editor through the EditorTests helpers. It taps the editor's views and dialogs, then reads back
 * the course cache, the result code and the list rows. The EditorTests.Process rule resets the
 * app's process statics around each test and fails the test on a background crash. A page count or
 * file is only checked after drawn, confirm or back has let the main looper and background pool
 * finish.
 */
package com.dorvivia.drawpanel.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.player.MediaPlaybackParams;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Surface.class, HostShadows.Recorder.class, MediaPlaybackParams.class})
public class EditorCourseTest {
    @Rule
    public final EditorTests.Process process = new EditorTests.Process();

    @Test
    public void newCourseAsksTitleAndShowsInLocalList() {
        AppTests.loggedIn("rec7");
        Activity home = EditorTests.home();
        // What the (hidden) fab starts: the editor with the current subject.
        Intent intent = new Intent(home, EditAndPlayPortritActivity.class).putExtra("subject", 3);
        // open binds the recogniser service and hands the panel a surface before returning, so the
        // title dialog is already the latest dialog here.
        EditAndPlayPortritActivity editor = EditorTests.open(intent).get();

        Dialog title = ShadowDialog.getLatestDialog();
        // Confirming with an empty input gives the toast checked next, and the editor then shows a
        // new dialog. The wait compares against the first dialog object so the test reads the new
        // one.
        title.findViewById(R.id.ok).performClick();
        assertEquals("课程标题不可为空", ShadowToast.getTextOfLatestToast());
        AppTests.waitFor("the title asked again", () -> ShadowDialog.getLatestDialog() != title);
        Dialog again = ShadowDialog.getLatestDialog();
        ((TextView) again.findViewById(R.id.subject_name_input_view)).setText("Fractions");
        again.findViewById(R.id.ok).performClick();

        // The course cache must hold exactly one folder, the one made for this course, with its
        // course.db inside.
        File[] folders = new File(PathUtil.getCourseCache()).listFiles();
        assertEquals(1, folders.length);
        assertTrue(new File(folders[0], "course.db").isFile());

        // back waits for the editor to finish and destroys its controller, so the result code read
        // next is the one the editor set while closing.
        EditorTests.back(editor);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        RecyclerView list = home.findViewById(R.id.courses_list);
        // The home list fills asynchronously, so both the adapter count and the laid-out child
        // count must reach 1 before row 0 is read.
        AppTests.waitFor("the course in 本地", () -> list.getAdapter().getItemCount() == 1
                && list.getChildCount() == 1);
        TextView name = list.getChildAt(0).findViewById(R.id.course_name);
        // Rows show the title after a fixed prefix, the same prefix row() in EditorTests matches
        // on.
        assertEquals("主题：Fractions", name.getText().toString());
    }

    @Test
    public void pagesAddedAboveBelowAndAtTheBottomAndDeleted() {
        AppTests.loggedIn("rec7pages");
        EditAndPlayPortritActivity editor = EditorTests.newCourse("Pages").get();
        DrawPanelView panel = EditorTests.panel(editor);
        RecyclerView thumbs = editor.findViewById(R.id.thumb_list_view);
        assertEquals(1, thumbs.getAdapter().getItemCount());

        // Adding above the only page is refused with a toast and the count stays 1. Adding below
        // raises it to 2 with no dialog.
        EditorTests.addPage(editor, R.id.page_up);
        assertEquals("已经是最顶页", ShadowToast.getTextOfLatestToast());
        EditorTests.addPage(editor, R.id.page_down);
        EditorTests.drawn(panel);
        assertEquals(2, thumbs.getAdapter().getItemCount());
        // Unlike the first add, this add above goes through a confirmation dialog, so confirm must
        // run before the count of 3 is checked.
        EditorTests.addPage(editor, R.id.page_up);
        EditorTests.confirm();
        EditorTests.drawn(panel);
        assertEquals(3, thumbs.getAdapter().getItemCount());

        // Writing with the pen only, a finger drags the pages up until their bottom is reached.
        editor.findViewById(R.id.pen_controll_switcher).performClick();
        // Each stroke runs from y 270 up to y 10 at x 100. The loop stops once a fourth page
        // appears and gives up after 10 strokes, so the assertion of 4 fails if dragging past the
        // bottom never adds a page.
        for (int drag = 0; drag < 10 && thumbs.getAdapter().getItemCount() == 3; drag++) {
            EditorTests.touch(panel, 100, 270, 100, 200, 100, 100, 100, 10);
        }
        assertEquals(4, thumbs.getAdapter().getItemCount());

        // Deleting also needs confirmation and takes the count from 4 back to 3.
        editor.findViewById(R.id.btn_delete_page).performClick();
        EditorTests.confirm();
        EditorTests.drawn(panel);
        assertEquals(3, thumbs.getAdapter().getItemCount());
    }

    @Test
    public void backSavesDurationPagesCoverAndScreenshots() {
        AppTests.loggedIn("rec7save");
        EditAndPlayPortritActivity editor = EditorTests.newCourse("Saved").get();
        DrawPanelView panel = EditorTests.panel(editor);
        EditorTests.addPage(editor, R.id.page_down);  // the first page is left by adding one
        EditorTests.addPage(editor, R.id.page_down);
        editor.findViewById(R.id.up).performClick();
        EditorTests.drawn(panel);
        editor.findViewById(R.id.add_audio).performClick();
        // tapImage splits this audio button into 3 stacked images and taps the middle one (i = 1),
        // at y = startY + 1.5 × height / 3, mapped to screen by the layer matrix.
        OperatorItem button = panel.getAudioLayer().getOperatorItemList().get(0);
        EditorTests.tapOption(panel, button, R.id.ok);
        EditorTests.tapImage(panel, button, 1, 3);
        // The two taps on the same image are 3 seconds of looper time apart, which is the 00:03
        // the row is expected to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        EditorTests.tapImage(panel, button, 1, 3);
        EditorTests.back(editor);

        View row = EditorTests.localRow("Saved");
        // Three pages: the first page plus the two added below it.
        assertEquals("共3页,00:03分钟", ((TextView) row.findViewById(R.id.rec_duration)).getText().toString());
        AppTests.waitFor("the cover", () -> ((ImageView) row.findViewById(R.id.course_image)).getDrawable() != null);
        Intent play = EditorTests.openFromLocal("Saved");
        // The player intent carries the Course as a Parcelable under the extra key
        // "answerTouchEvents".
        Course course = play.getParcelableExtra("answerTouchEvents");
        for (ClassPage page : new CoursesReader(course).getAllPages()) {
            assertTrue(new File(CourseUtil.getPageScreenshotFilePath(course, page)).isFile());
        }
        assertTrue(new File(course.getCoverPath()).isFile());  // the first page's screenshot
        // Reopening with the same intent must show all three saved pages as thumbnails.
        RecyclerView thumbs = EditorTests.open(play).get().findViewById(R.id.thumb_list_view);
        assertEquals(3, thumbs.getAdapter().getItemCount());
    }
}
