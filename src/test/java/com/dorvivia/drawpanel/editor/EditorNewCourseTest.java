package com.dorvivia.drawpanel.editor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Surface.class, HostShadows.Recorder.class, HostShadows.Player.class})
public class EditorNewCourseTest {
    @Rule
    public final EditorTests.Process process = new EditorTests.Process();

    @Test
    public void newCourseAsksTitleAndShowsInLocalList() {
        AppTests.loggedIn("rec7");
        Activity home = EditorTests.home();
        // What the (hidden) fab starts: the editor with the current subject.
        Intent intent = new Intent(home, EditAndPlayPortritActivity.class).putExtra("subject", 3);
        EditAndPlayPortritActivity editor = EditorTests.open(intent).get();

        Dialog title = ShadowDialog.getLatestDialog();
        title.findViewById(R.id.ok).performClick();
        assertEquals("课程标题不可为空", ShadowToast.getTextOfLatestToast());
        AppTests.waitFor("the title asked again", () -> ShadowDialog.getLatestDialog() != title);
        Dialog again = ShadowDialog.getLatestDialog();
        ((TextView) again.findViewById(R.id.subject_name_input_view)).setText("Fractions");
        again.findViewById(R.id.ok).performClick();

        File[] folders = new File(PathUtil.getCourseCache()).listFiles();
        assertEquals(1, folders.length);
        assertTrue(new File(folders[0], "course.db").isFile());

        EditorTests.back(editor);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        RecyclerView list = home.findViewById(R.id.courses_list);
        AppTests.waitFor("the course in 本地", () -> list.getAdapter().getItemCount() == 1
                && list.getChildCount() == 1);
        TextView name = list.getChildAt(0).findViewById(R.id.course_name);
        assertEquals("主题：Fractions", name.getText().toString());
    }
}
