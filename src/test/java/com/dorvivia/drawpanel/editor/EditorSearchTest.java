package com.dorvivia.drawpanel.editor;

import android.widget.EditText;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi", shadows = {HostShadows.Surface.class, HostShadows.Recorder.class, HostShadows.Player.class})
public class EditorSearchTest {
    @Rule
    public final EditorTests.Process process = new EditorTests.Process();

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
        EditorTests.addPageBelow(editor);
        EditorTests.addSpeakItem(editor, "ripe pear");
        EditorTests.addPageBelow(editor);
        EditorTests.addSpeakItem(editor, "green apple");
        assertEquals(2, panel.getCenterPageIndex());

        editor.findViewById(R.id.search_btn).performClick();
        ((EditText) editor.findViewById(R.id.search_key_view)).setText("apple");
        EditorTests.drawn(panel);
        assertEquals(0, panel.getCenterPageIndex());  // the topmost hit, on page 1
        assertEquals(2, shownPageAfter(editor, R.id.next_result));
        assertEquals(0, shownPageAfter(editor, R.id.next_result));  // round again
        assertEquals(2, shownPageAfter(editor, R.id.last_result));
    }
}
