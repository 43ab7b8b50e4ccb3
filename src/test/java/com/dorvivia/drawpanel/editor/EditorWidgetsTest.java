/*
 * Drives the portrait edit-and-play activity under Robolectric the way an author would, adding
 * recognize regions, choice options, tap-read areas, check points and text boxes through its
 * buttons and the panel's widget options, then checks what was stored by reading the course back
 * with CoursesReader. Each test logs in, creates a named course through EditorTests, takes the
 * DrawPanelView and fetches widgets by layer name, and only after the editing steps reopens the
 * course from local storage to inspect its pages. The third test also writes a text region
 * straight through CoursesWriter, so the editor it reopens has a text box to edit.
 */
package com.dorvivia.drawpanel.editor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.player.MediaPlaybackParams;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.db.CoursesWriter;
import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.modules.ChoiceItem;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.modules.TextRegion;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.layers.CheckPointWidget;
import com.dorvivia.drawpanel.ui.widget.layers.ChooseWidget;
import com.dorvivia.drawpanel.ui.widget.layers.CoverWidget;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItem;
import com.dorvivia.drawpanel.ui.widget.layers.RecognizeWidget;
import com.dorvivia.drawpanel.ui.widget.layers.TextWidget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The xxhdpi qualifier fixes the density at 3, which the text-size check depends on: 48 px picked
 * from the list is stored as 16 dp. The Surface shadow gives the panel's TextureView a canvas and
 * counts posted frames, and the Recorder shadow writes a file when recording stops, which is what
 * lets the tap-read audio file be found after reopening.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi", shadows = {HostShadows.Surface.class, HostShadows.Recorder.class, MediaPlaybackParams.class})
public class EditorWidgetsTest {
    @Rule
    public final EditorTests.Process process = new EditorTests.Process();

    @Test
    public void regionsChoicesTapReadAreasAndCheckPointsAuthored() {
        AppTests.loggedIn("rec7quiz");
        EditAndPlayPortritActivity editor = EditorTests.newCourse("Quiz").get();
        DrawPanelView panel = EditorTests.panel(editor);

        editor.findViewById(R.id.add_reco_region).performClick();
        // Taking element 0 relies on this being the only recognize region added in the test so
        // far.
        RecognizeWidget region = EditorTests.<RecognizeWidget>widgets(panel, "recognizeLayer").get(0);
        EditorTests.move(panel, region, 120, 180);
        EditorTests.tapOption(panel, region, R.id.no_mark);  // marked: a typed answer
        EditorTests.tap(panel, region);
        // The typed text is what the reopened course must hold as the region's answer, and the
        // no_mark option chosen before it is what makes needRecognize come back true.
        EditorTests.type(editor, "inputAnswer", "42");
        EditorTests.tapOption(panel, region, R.id.confirm);

        editor.findViewById(R.id.add_selector_choice).performClick();
        ListView counts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick takes the row view, its position and its id; position 1 gives the count
        // that the loop below assumes by walking exactly three widgets.
        counts.performItemClick(counts.getChildAt(1), 1, 1);  // 3 options
        List<ChooseWidget> options = EditorTests.widgets(panel, "chooseLayer");
        for (int i = 0; i < 3; i++) {
            // The y argument steps by 160, giving 360, 520 and 680 for options 0, 1 and 2.
            EditorTests.move(panel, options.get(i), 150, 360 + 160 * i);
        }
        EditorTests.tap(panel, options.get(2));  // the correct answer
        // Only options 1 and 2 are confirmed and option 0 is deleted next, which is why two choice
        // items are read back and exactly one of them, the tapped option 2, is checked.
        for (ChooseWidget option : options.subList(1, 3)) {
            EditorTests.tapOption(panel, option, R.id.confirm);
        }
        EditorTests.tapOption(panel, options.get(0), R.id.delete);

        editor.findViewById(R.id.menu_add_tapread).performClick();
        CoverWidget area = EditorTests.<CoverWidget>widgets(panel, "coverLayer").get(0);
        EditorTests.move(panel, area, 500, 250);
        // The tag typed here is read back from the first audio that getAudios returns for page 0
        // with argument 3.
        EditorTests.tapOption(panel, area, R.id.add_tag);
        EditorTests.type(editor, "tag", "lion");
        EditorTests.tapOption(panel, area, R.id.confirm);

        editor.findViewById(R.id.add_checkpoint).performClick();
        CheckPointWidget point = EditorTests.<CheckPointWidget>widgets(panel, "checkPointLayer").get(0);
        EditorTests.move(panel, point, 500, 600);
        // Once confirmed, tapping the point starts an activity whose course extra carries the
        // check point's id as its course id.
        EditorTests.tapOption(panel, point, R.id.confirm);
        EditorTests.tap(panel, point);
        Intent sub = shadowOf(editor).getNextStartedActivity();
        Course subCourse = sub.getParcelableExtra("answerTouchEvents");
        assertEquals(point.getCheckPoint().getId(), subCourse.getCourseId());  // opens the sub-course
        EditorTests.back(editor);

        // The intent openFromLocal returns holds the saved Course in its answerTouchEvents extra,
        // and the reader is built on that Course.
        Course course = EditorTests.openFromLocal("Quiz").getParcelableExtra("answerTouchEvents");
        CoursesReader reader = new CoursesReader(course);
        List<ClassPage> pages = reader.getAllPages();
        RecognizeRegion answered = reader.getAllRecRegions(pages).get(0);
        assertEquals("42", answered.answer);
        assertTrue(answered.needRecognize);
        List<ChoiceItem> choices = reader.getChoiceItems(pages);
        assertEquals(2, choices.size());
        assertEquals(1, choices.stream().filter(choice -> choice.isChecked).count());
        assertEquals("lion", reader.getAudios(pages.get(0), 3).get(0).tag);
        assertEquals(1, reader.getAllCheckPoints(pages).size());
        // Looking check points up by the sub-course id finds the one just added, tying the
        // sub-course to its parent check point.
        assertEquals(1, reader.getCheckPointsById(subCourse.getCourseId()).size());
    }

    @Test
    public void deletedCheckPointTakesItsSubCoursePagesAlong() {
        AppTests.loggedIn("rec7node");
        EditAndPlayPortritActivity editor = EditorTests.newCourse("Nodes").get();
        DrawPanelView panel = EditorTests.panel(editor);
        editor.findViewById(R.id.add_checkpoint).performClick();
        CheckPointWidget point = EditorTests.<CheckPointWidget>widgets(panel, "checkPointLayer").get(0);
        EditorTests.tapOption(panel, point, R.id.confirm);
        EditorTests.tap(panel, point);
        Intent sub = shadowOf(editor).getNextStartedActivity();
        Course subCourse = sub.getParcelableExtra("answerTouchEvents");
        // Opening the sub-course and backing out of it leaves it with one page, the state the
        // deletion below must undo.
        EditorTests.back(EditorTests.open(sub).get());
        assertEquals(1, new CoursesReader(subCourse).getAllPages().size());

        // The hold lands at the centre of the check point's bounds, the mean of opposite edges;
        // for left 100 and right 300 the x is 200.
        EditorTests.hold(panel, (point.left() + point.right()) / 2f, (point.top() + point.bottom()) / 2f);
        EditorTests.tapOption(panel, point, R.id.delete);
        // The deletion is confirmed before checking that both the sub-course's pages and the
        // panel's check point widget are gone.
        EditorTests.confirm();
        assertTrue(new CoursesReader(subCourse).getAllPages().isEmpty());
        assertTrue(EditorTests.widgets(panel, "checkPointLayer").isEmpty());
    }

    @Test
    public void tapReadColourAnswerAudioTimeLimitAndTextBoxesEdited() {
        AppTests.loggedIn("rec7boxes");
        EditAndPlayPortritActivity editor = EditorTests.newCourse("Boxes").get();
        DrawPanelView panel = EditorTests.panel(editor);
        editor.findViewById(R.id.menu_add_tapread).performClick();
        CoverWidget area = EditorTests.<CoverWidget>widgets(panel, "coverLayer").get(0);
        EditorTests.move(panel, area, 500, 250);
        EditorTests.tapOption(panel, area, R.id.color);
        AlertDialog picker = (AlertDialog) ((DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("color-picker-dialog")).getDialog();
        ((GridView) picker.findViewById(R.id.gridView)).getChildAt(1).findViewById(R.id.cpv_color_panel_view).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();  // red, see-through as the area was
        // The first record tap starts the recorder and the second stops it; on stop the Recorder
        // shadow writes its output file, which must then exist in the course's sound folder under
        // the tap-read's file name.
        EditorTests.tapOption(panel, area, R.id.record);
        EditorTests.tapOption(panel, area, R.id.record);
        EditorTests.tapOption(panel, area, R.id.confirm);
        editor.findViewById(R.id.add_reco_region).performClick();
        RecognizeWidget region = EditorTests.<RecognizeWidget>widgets(panel, "recognizeLayer").get(0);
        EditorTests.tapOption(panel, region, R.id.answer);
        // The answer item is taken from the audio layer's operator list; the audio recorded
        // through it is read back for the region with audio type 2.
        OperatorItem answer = panel.getAudioLayer().getOperatorItemList().get(0);
        EditorTests.tapOption(panel, answer, R.id.ok);
        EditorTests.tapImage(panel, answer, 1, 3);  // record the answer's audio, then stop
        EditorTests.tapImage(panel, answer, 1, 3);
        EditorTests.back(editor);

        Intent play = EditorTests.openFromLocal("Boxes");
        Course course = play.getParcelableExtra("answerTouchEvents");
        CoursesReader reader = new CoursesReader(course);
        List<ClassPage> pages = reader.getAllPages();
        AudioProfile tapRead = reader.getAudios(pages.get(0), 3).get(0);
        assertEquals(0xF44336, tapRead.getBgColor());
        assertTrue(new File(course.getFilePath() + "/sound", tapRead.getFileName()).isFile());
        assertEquals(2, reader.getAudio(region.getRecognizeRegion(), pages.get(0)).get(0).getAudioType());
        TextRegion text = new TextRegion();  // no editor control makes one
        text.pageId = pages.get(0).getPageId();
        text.text = "hello";
        text.textSizeDp = 20;
        text.leftFloat = text.topFloat = 0.2f;
        CoursesWriter writer = new CoursesWriter(course, editor);
        writer.saveTextRegion(text);
        writer.release();

        // The same play intent reopens the course, in an editor switched to editing and waited on
        // until the panel is drawn.
        editor = EditorTests.open(play).get();
        panel = EditorTests.panel(editor);
        editor.findViewById(R.id.edit_view).performClick();
        EditorTests.drawn(panel);
        editor.findViewById(R.id.timer_text).performClick();  // hidden, though it sets the limit
        ListView minutes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        minutes.performItemClick(minutes.getChildAt(2), 2, 2);  // 15
        TextWidget box = EditorTests.<TextWidget>widgets(panel, "textLayer").get(0);
        // The box is held 10 px inside its top-left corner before the tap that opens the text
        // input dialog.
        EditorTests.hold(panel, box.left() + 10, box.top() + 10);
        EditorTests.tap(panel, box);
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) input.findViewById(R.id.custom)).getChildAt(0)).setText("world");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditorTests.tapOption(panel, box, R.id.textSize);
        ListView sizes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        sizes.performItemClick(sizes.getChildAt(2), 2, 2);  // 48 px
        EditorTests.tapOption(panel, box, R.id.textColor);
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.pen_color_list)).getChildAt(1).performClick();
        EditorTests.tapOption(panel, box, R.id.ok);
        // The last assertion reuses this reader, so it expects getTextRegions to reflect the
        // deletion without building a new one.
        reader = new CoursesReader(course);
        assertEquals(15, reader.getCourseInfo().getTimeLimit());
        TextRegion saved = reader.getTextRegions(pages).get(0);
        assertEquals("world", saved.text);
        assertEquals(16, saved.textSizeDp);  // 48 px at xxhdpi
        assertEquals(Color.parseColor(editor.getResources().getStringArray(R.array.color_array)[1]), saved.textColor);
        EditorTests.hold(panel, box.left() + 10, box.top() + 10);
        EditorTests.tapOption(panel, box, R.id.delete);
        assertEquals(0, reader.getTextRegions(pages).size());
    }

    // Clicks a search navigation button, waits until the panel is drawn and returns the page index
    // then centred, so each call reports where one navigation step lands.
    private static int shownPageAfter(EditAndPlayPortritActivity editor, int button) {
        editor.findViewById(button).performClick();
        DrawPanelView panel = EditorTests.panel(editor);
        EditorTests.drawn(panel);
        return panel.getCenterPageIndex();
    }

    @Test
    public void searchGoesToEachWidgetHoldingTheKey() {
        AppTests.loggedIn("rec7search");
        EditAndPlayPortritActivity editor = EditorTests.newCourse("Fruit").get();
        DrawPanelView panel = EditorTests.panel(editor);
        EditorTests.addSpeakItem(editor, "red apple");
        EditorTests.addPage(editor, R.id.page_down);
        EditorTests.addSpeakItem(editor, "ripe pear");
        EditorTests.addPage(editor, R.id.page_down);
        EditorTests.addSpeakItem(editor, "green apple");
        // Two page_down additions leave the third page, index 2, centred; the pages hold "red
        // apple", "ripe pear" and "green apple", so "apple" matches pages 0 and 2 only.
        assertEquals(2, panel.getCenterPageIndex());

        editor.findViewById(R.id.search_btn).performClick();
        ((EditText) editor.findViewById(R.id.search_key_view)).setText("apple");
        EditorTests.drawn(panel);
        assertEquals(0, panel.getCenterPageIndex());  // the topmost hit, on page 1
        // next_result moves from page 0 to 2 and then wraps to 0, and last_result steps backward
        // from 0 to 2, wrapping the other way.
        assertEquals(2, shownPageAfter(editor, R.id.next_result));
        assertEquals(0, shownPageAfter(editor, R.id.next_result));  // round again
        assertEquals(2, shownPageAfter(editor, R.id.last_result));
    }
}
