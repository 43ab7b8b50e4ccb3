package com.dorvivia.drawpanel.editor;

import android.content.DialogInterface;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Surface.class, HostShadows.Recorder.class, HostShadows.Player.class})
public class EditorPagesTest {
    @Rule
    public final EditorTests.Process process = new EditorTests.Process();

    private static void addPage(EditAndPlayPortritActivity editor, int where) {
        editor.findViewById(R.id.add_page_btn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(where));
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pagesAddedAboveBelowAndAtTheBottomAndDeleted() {
        AppTests.loggedIn("rec7pages");
        EditAndPlayPortritActivity editor = EditorTests.newCourse("Pages").get();
        DrawPanelView panel = EditorTests.panel(editor);
        RecyclerView thumbs = editor.findViewById(R.id.thumb_list_view);
        assertEquals(1, thumbs.getAdapter().getItemCount());

        addPage(editor, R.id.page_up);
        assertEquals("已经是最顶页", ShadowToast.getTextOfLatestToast());
        addPage(editor, R.id.page_down);
        EditorTests.drawn(panel);
        assertEquals(2, thumbs.getAdapter().getItemCount());
        addPage(editor, R.id.page_up);
        confirm();
        EditorTests.drawn(panel);
        assertEquals(3, thumbs.getAdapter().getItemCount());

        // Writing with the pen only, a finger drags the pages up until their bottom is reached.
        editor.findViewById(R.id.pen_controll_switcher).performClick();
        for (int drag = 0; drag < 10 && thumbs.getAdapter().getItemCount() == 3; drag++) {
            EditorTests.touch(panel, 100, 270, 100, 200, 100, 100, 100, 10);
        }
        assertEquals(4, thumbs.getAdapter().getItemCount());

        editor.findViewById(R.id.btn_delete_page).performClick();
        confirm();
        EditorTests.drawn(panel);
        assertEquals(3, thumbs.getAdapter().getItemCount());
    }
}
