/*
 * Exercises the local courses list on the home screen. It covers subject chips that filter rows
 * and that add and delete subjects, tapping a row to open the player, and the actions a long press
 * offers on a selected course. Each test writes its courses through HomeTests.course before home
 * is opened, so the list is built from what is already on disk and in the databases. Checks go
 * through the UI (rows, chips, toasts, dialogs) and also the stores behind it: course folders,
 * CoursesReader, CourseScanner, SubjectManager, StudentNoteManager and Pump's download records.
 */
package com.dorvivia.drawpanel.home;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.CourseScanner;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.db.StudentNoteManager;
import com.dorvivia.drawpanel.db.SubjectManager;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.Subject;
import com.dorvivia.drawpanel.modules.TouchEvent;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.ui.mvp.activities.DialogSubjectInputActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;
import com.huxq17.download.DownloadInfo;
import com.huxq17.download.Pump;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static com.dorvivia.drawpanel.home.HomeTests.chip;
import static com.dorvivia.drawpanel.home.HomeTests.longPress;
import static com.dorvivia.drawpanel.home.HomeTests.menu;
import static com.dorvivia.drawpanel.home.HomeTests.menuShows;
import static com.dorvivia.drawpanel.home.HomeTests.row;
import static com.dorvivia.drawpanel.home.HomeTests.rows;
import static com.dorvivia.drawpanel.home.HomeTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local courses tab (本地): subjects, opening a course, and the selected course's actions. */
@RunWith(RobolectricTestRunner.class)
public class HomeLocalCoursesTest {

    /**
     * Runs after each test so the screens it opened are closed before the next one.
     */
    @After
    public void closeScreens() {
        HomeTests.closeAll();
    }

    @Test
    public void subjectChipsFilterAddAndDeleteSubjects() {
        User me = HomeTests.device("subjects");
        Subject chinese = new Subject();
        // The subject is stored before home is built. Its id is read after insertSubject, so the
        // poem course below is tied to the stored subject.
        chinese.setSubjectName("语文" + me.getUserId());
        SubjectManager.getInstance(RuntimeEnvironment.getApplication()).insertSubject(chinese);
        Course poem = HomeTests.course("c-sub-1", "古诗", me, chinese.getSubjectId());
        // Subject id 0 puts this course in the 未分类 group, as the chip checks below show.
        HomeTests.course("c-sub-2", "口算", me, 0);
        ActivityController<NewHomeActivity> controller = HomeTests.home(2);
        NewHomeActivity home = controller.get();

        // Each chip tap replaces the filter: the subject chip keeps only its course, 未分类 keeps
        // only the id-0 course, and 全部 keeps both.
        tap(chip(home, chinese.getSubjectName()));
        assertEquals(Collections.singletonList("主题：古诗"), rows(home));
        tap(chip(home, "未分类"));
        assertEquals(Collections.singletonList("主题：口算"), rows(home));
        tap(chip(home, "全部"));
        assertEquals(2, rows(home).size());

        tap(chip(home, "添加"));
        // The add chip starts DialogSubjectInputActivity for a result. The test runs that activity
        // itself and hands its result back to home through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(DialogSubjectInputActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<DialogSubjectInputActivity> input = Robolectric.buildActivity(DialogSubjectInputActivity.class, request.intent).setup();
        EditText name = input.get().findViewById(R.id.subject_name_input_view);
        // A blank name is refused with a toast and the dialog stays open; a real name finishes it
        // with a result.
        name.setText("  ");
        tap(input.get().findViewById(R.id.ok));
        assertEquals("科目名称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(input.get().isFinishing());
        name.setText("数学" + me.getUserId());
        tap(input.get().findViewById(R.id.ok));
        assertTrue(input.get().isFinishing());
        // Delivering the result and then idling is what lets home show the new subject's chip.
        shadowOf(home).receiveResult(request.intent, shadowOf(input.get()).getResultCode(), shadowOf(input.get()).getResultIntent());
        HomeTests.idle();
        assertNotNull(chip(home, "数学" + me.getUserId()));

        // Holding the latest dialog lets the next check prove that a long press on 全部 opens no new
        // one.
        Dialog shown = ShadowDialog.getLatestDialog();
        longPress(chip(home, "全部"));
        assertSame("全部 is not offered for deletion", shown, ShadowDialog.getLatestDialog());
        // Confirming deletion of a subject removes its chip and its courses too. The poem's folder
        // is gone, and only the unclassified course is listed.
        longPress(chip(home, chinese.getSubjectName()));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(chip(home, chinese.getSubjectName()));
        assertEquals(Collections.singletonList("主题：口算"), rows(home));
        assertFalse(new File(poem.getFilePath()).exists());
        assertFalse(SubjectManager.getInstance(home).getAllSubjects().contains(chinese));
    }

    @Test
    public void tappingACourseOpensItInThePlayer() {
        User me = HomeTests.device("opener");
        HomeTests.course("c-open-1", "乘法口诀", me, 0);
        // The COURSE_STATE flag for this course id is set before home is built, and this is what
        // makes the row show its is_new_download marker.
        com.dorvivia.drawpanel.common.Utils.addSpBoolean("COURSE_STATE", "c-open-1", true);
        ActivityController<NewHomeActivity> controller = HomeTests.home(1);
        assertEquals(View.VISIBLE, row(controller.get(), "乘法口诀").findViewById(R.id.is_new_download).getVisibility());

        tap(row(controller.get(), "乘法口诀"));
        // The course reaches the player as a parcelable under the answerTouchEvents key. Its file
        // path is the course cache directory followed by the course id.
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EditAndPlayPortritActivity.class.getName(), started.getComponent().getClassName());
        Course course = started.getParcelableExtra("answerTouchEvents");
        assertEquals("c-open-1", course.getCourseId());
        assertEquals(PathUtil.getCourseCache() + "c-open-1", course.getFilePath());
    }

    @Test
    public void selectingOwnCourseOffersRenameWhichRewritesItsDatabase() {
        User me = HomeTests.device("renamer");
        Course course = HomeTests.course("c-ren-1", "旧标题", me, 0);
        ActivityController<NewHomeActivity> controller = HomeTests.home(1);
        NewHomeActivity home = controller.get();

        // For a course recorded by the current user, a long press offers place, delete and rename,
        // while search and upload are hidden.
        longPress(row(home, "旧标题"));
        assertTrue(menuShows(home, R.id.ab_place));
        assertTrue(menuShows(home, R.id.ab_delete));
        assertFalse(menuShows(home, R.id.ab_search));
        assertFalse(menuShows(home, R.id.ab_upload));
        menu(home, R.id.ab_rename);
        // An empty title is refused with a toast, and the course database keeps the old name.
        rename(home, "");
        assertEquals("标题不可为空", ShadowToast.getTextOfLatestToast());
        assertEquals("旧标题", new CoursesReader(course).getCourseInfo().getCourseName());

        // The row is selected again before the second rename.
        longPress(row(home, "旧标题"));
        menu(home, R.id.ab_rename);
        rename(home, "新标题");
        // A rename is checked in three places: the course database, the scanner's view of local
        // courses, and the row text.
        assertEquals("新标题", new CoursesReader(course).getCourseInfo().getCourseName());
        assertEquals("新标题", new CourseScanner(home).getLocalCourseById("c-ren-1").getCourseName());
        assertEquals(Collections.singletonList("主题：新标题"), rows(home));
        // The search item is back, which shows the selection menu has ended.
        assertTrue(menuShows(home, R.id.ab_search));
    }

    @Test
    public void selectedCourseOfAnotherRecorderMovesToAnotherSubjectButIsNotRenamed() {
        User me = HomeTests.device("mover");
        // The author logs in first and the device user logs in again after, so the current user
        // differs from the course's recorder.
        User other = AppTests.loggedIn("mover-author");
        AppTests.loggedIn("mover");
        Subject english = new Subject();
        english.setSubjectName("英语" + me.getUserId());
        SubjectManager.getInstance(RuntimeEnvironment.getApplication()).insertSubject(english);
        HomeTests.course("c-mov-1", "单词", other, 0);
        ActivityController<NewHomeActivity> controller = HomeTests.home(1);
        NewHomeActivity home = controller.get();

        longPress(row(home, "单词"));
        // With another recorder, rename is hidden but place is still offered.
        assertFalse(menuShows(home, R.id.ab_rename));
        menu(home, R.id.ab_place);
        AlertDialog subjects = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's rows are read as text to find the English subject's position, and clicking
        // that position moves the course.
        int at = Arrays.asList(adapterItems(subjects)).indexOf(english.getSubjectName());
        subjects.getListView().performItemClick(null, at, at);
        HomeTests.idle();
        assertEquals(english.getSubjectId(), new CourseScanner(home).getLocalCourseById("c-mov-1").getSubjectId());
        assertEquals(Collections.singletonList("主题：单词"), rows(home));
        tap(chip(home, "未分类"));
        // After the move, the course no longer counts as unclassified and appears only under its
        // new subject chip.
        assertTrue(rows(home).isEmpty());
        tap(chip(home, english.getSubjectName()));
        assertEquals(Collections.singletonList("主题：单词"), rows(home));
    }

    @Test
    public void deletingSelectedCourseRemovesFolderNotesAndDownloadRecord() {
        User me = HomeTests.device("deleter");
        Course course = HomeTests.course("c-del-1", "要删除的课", me, 0);
        HomeTests.course("c-del-2", "留下的课", me, 0);
        TouchEvent note = new TouchEvent();
        note.setOperateId("note-c-del-1");
        note.setCourseId("c-del-1");
        StudentNoteManager notes = StudentNoteManager.getInstance(RuntimeEnvironment.getApplication());
        // A student note and a Pump record are created for the course first, so the test can check
        // that deletion removes both along with the folder.
        notes.saveTouchPaths(Collections.singletonList(note));
        // Only the stored record matters here: the wait ends once Pump reports it FINISHED for id
        // c-del-1.
        Pump.newRequest(AppTests.server().url() + "no-such-file", PathUtil.getDownloadPath() + "c-del-1").setId("c-del-1").submit();
        AppTests.waitFor("the download record", () -> Pump.getDownloadInfoById("c-del-1").getStatus() == DownloadInfo.Status.FINISHED);
        ActivityController<NewHomeActivity> controller = HomeTests.home(2);
        NewHomeActivity home = controller.get();

        longPress(row(home, "要删除的课"));
        menu(home, R.id.ab_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        // The row list is polled until only the kept course remains, because the removal is not
        // visible straight after the tap.
        AppTests.waitFor("the row removed", () -> rows(home).equals(Collections.singletonList("主题：留下的课")));
        tap(chip(home, "未分类"));
        assertEquals(Collections.singletonList("主题：留下的课"), rows(home));
        assertFalse(new File(course.getFilePath()).exists());
        assertNull(new CourseScanner(home).getLocalCourseById("c-del-1"));
        assertTrue(notes.getPathById(Collections.singletonList("note-c-del-1")).isEmpty());
        assertNull(Pump.getDownloadInfoById("c-del-1"));
    }

    private static void rename(NewHomeActivity home, String title) {
        // The rename dialog is a DialogFragment tagged rename, and it uses the
        // subject_name_input_view and ok ids.
        Dialog dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("rename")).getDialog();
        ((EditText) dialog.findViewById(R.id.subject_name_input_view)).setText(title);
        tap(dialog.findViewById(R.id.ok));
    }

    private static String[] adapterItems(AlertDialog dialog) {
        // Each adapter item is turned into text with String.valueOf, so items must render their
        // names through toString for the indexOf lookup to match.
        String[] items = new String[dialog.getListView().getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(dialog.getListView().getAdapter().getItem(i));
        }
        return items;
    }
}
