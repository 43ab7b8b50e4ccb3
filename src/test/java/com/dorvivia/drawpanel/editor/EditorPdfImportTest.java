package com.dorvivia.drawpanel.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.ImageProfile;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Surface.class, HostShadows.Recorder.class, HostShadows.Player.class})
public class EditorPdfImportTest {
    @Rule
    public final EditorTests.Process process = new EditorTests.Process();

    @Test
    public void chosenPdfPagesBecomePageImages() throws Exception {
        AppTests.loggedIn("rec7import");
        EditAndPlayPortritActivity editor = EditorTests.newCourse("Imported").get();
        DrawPanelView panel = EditorTests.panel(editor);
        editor.findViewById(R.id.add_pdf).performClick();
        Intent get = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("application/pdf", get.getType());
        Uri pdf = Uri.fromFile(EditorTests.pdf("Worksheet", 3));
        shadowOf(editor).receiveResult(get, Activity.RESULT_OK, new Intent().setData(pdf));

        AlertDialog pages = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = pages.findViewById(R.id.list_view);
        AppTests.waitFor("the PDF's pages", () -> list.getChildCount() == 3);
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        pages.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        RecyclerView thumbs = editor.findViewById(R.id.thumb_list_view);
        AppTests.waitFor("the pages imported", () -> thumbs.getAdapter().getItemCount() == 2
                && panel.getImageProfiles().size() == 2);
        EditorTests.drawn(panel);
        // one image on the page that was open, one on a page made below it
        ImageProfile first = panel.getImageProfiles().get(0);
        ImageProfile second = panel.getImageProfiles().get(1);
        assertTrue(first.isPdfImage && second.isPdfImage);
        assertNotEquals(first.classId, second.classId);
    }
}
