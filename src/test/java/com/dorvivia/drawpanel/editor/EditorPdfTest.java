/*
 * Robolectric tests that turn PDF pages into course pages, both from a PDF opened with the app and
 * from the editor's own import. EditorTests.pdf builds small A6 PDFs with PDFBox, one filled
 * square per page. choosePages drives the page-choice dialog shared by both routes and waits until
 * its loading dialog closes. The first route runs ACTION_VIEW, then TestAction and its permission
 * request, then home with isPdf, then the editor. The second uses ACTION_GET_CONTENT from the add
 * button. Results are checked as thumbnail counts, page images on disk, their pixels and the page
 * size stored in the course database.
 */
package com.dorvivia.drawpanel.editor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.player.MediaPlaybackParams;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.modules.CanvasProerties;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.ImageProfile;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.TestAction;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Surface.class, HostShadows.Recorder.class, MediaPlaybackParams.class})
public class EditorPdfTest {
    @Rule
    public final EditorTests.Process process = new EditorTests.Process();

    /** ChoosePdfPageDialog: its list of the PDF's pages, the chosen ones tapped, then 确定. */
    private static void choosePages(int pageCount, int... chosen) {
        AlertDialog pages = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = pages.findViewById(R.id.list_view);
        // One row per PDF page must be laid out before rows are clicked by position. chosen holds
        // zero-based positions, so (3, 0, 2) picks the first and third of three pages.
        AppTests.waitFor("the PDF's pages", () -> list.getChildCount() == pageCount);
        for (int page : chosen) {
            list.getChildAt(page).performClick();
        }
        pages.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();  // the click's message: the pages are being made
        // The loading dialog is captured right after the idle, so the wait tracks that dialog and
        // not a later one.
        Dialog loading = ShadowDialog.getLatestDialog();
        AppTests.waitFor("the pages made", () -> !loading.isShowing());
    }

    @Test
    public void pdfOpenedWithTheAppBecomesANewCourse() throws Exception {
        AppTests.loggedIn("rec7pdf");
        Application app = RuntimeEnvironment.getApplication();
        File pdf = EditorTests.pdf("Lesson", 2);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf");
        // resolveActivity goes through the manifest's intent filters, so this checks that a PDF
        // view intent reaches TestAction.
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(TestAction.class.getName(), handler.activityInfo.name);

        TestAction action = Robolectric.buildActivity(TestAction.class, view).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(action).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Each 0 is PackageManager.PERMISSION_GRANTED, one per entry of the two-entry array passed
        // back.
        action.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        Intent toHome = shadowOf(action).getNextStartedActivity();
        assertTrue(toHome.getBooleanExtra("isPdf", false));

        // Home opened with the forwarded intent starts the editor at once, so its next started
        // activity is the editor.
        Intent toEditor = shadowOf(EditorTests.home(toHome)).getNextStartedActivity();
        assertEquals(EditAndPlayPortritActivity.class.getName(), toEditor.getComponent().getClassName());
        EditAndPlayPortritActivity editor = EditorTests.open(toEditor).get();

        choosePages(2, 0, 1);

        RecyclerView thumbs = editor.findViewById(R.id.thumb_list_view);
        // The pdf subfolder of the only course folder holds the rendered page images. Both
        // thumbnails and both images must exist before one is read.
        File pdfImages = new File(new File(PathUtil.getCourseCache()).listFiles()[0], "pdf");
        AppTests.waitFor("two pages made from the PDF", () -> thumbs.getAdapter().getItemCount() == 2
                && pdfImages.isDirectory() && pdfImages.list().length == 2);
        File[] images = pdfImages.listFiles();
        // Each page image shows its PDF page: white paper with the page's black square.
        // (read from bytes: ImageIO finds no reader for a File inside the Robolectric sandbox)
        BufferedImage page = ImageIO.read(new ByteArrayInputStream(Files.readAllBytes(images[0].toPath())));
        // Near the top-right corner the blue channel must be above 0xe0, so that spot is paper.
        // The first page's square spans x 20 to 120 and y 20 to 120 from the bottom-left of a page
        // about 298 by 420 points, far from that corner.
        assertTrue((page.getRGB(page.getWidth() - 2, 2) & 0xff) > 0xe0);
        int dark = 0;
        for (int x = 0; x < page.getWidth(); x++) {
            for (int y = 0; y < page.getHeight(); y++) {
                dark += (page.getRGB(x, y) & 0xff) < 64 ? 1 : 0;
            }
        }
        // More than a twentieth of the pixels must be dark (blue below 64). The 100x100 square
        // covers about 10000 / (298 × 420), roughly 8% of the page.
        assertTrue(dark > page.getWidth() * page.getHeight() / 20);
    }

    @Test
    public void chosenPdfPagesBecomePageImages() throws Exception {
        AppTests.loggedIn("rec7import");
        EditAndPlayPortritActivity editor = EditorTests.newCourse("Imported").get();
        DrawPanelView panel = EditorTests.panel(editor);
        // The course is read from the editor's private field so the first page's size can be
        // measured before the import.
        Course course = ReflectionHelpers.getField(editor, "course");
        String size = pageSize(course);
        editor.findViewById(R.id.add_pdf).performClick();
        Intent get = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("application/pdf", get.getType());
        Uri pdf = Uri.fromFile(EditorTests.pdf("Worksheet", 3));
        shadowOf(editor).receiveResult(get, Activity.RESULT_OK, new Intent().setData(pdf));

        choosePages(3, 0, 2);

        RecyclerView thumbs = editor.findViewById(R.id.thumb_list_view);
        AppTests.waitFor("the pages imported", () -> thumbs.getAdapter().getItemCount() == 2
                && panel.getImageProfiles().size() == 2);
        EditorTests.drawn(panel);
        // one image on the page that was open, one on a page made below it
        ImageProfile first = panel.getImageProfiles().get(0);
        ImageProfile second = panel.getImageProfiles().get(1);
        assertTrue(first.isPdfImage && second.isPdfImage);
        // A different classId shows that the two images sit on different pages.
        assertNotEquals(first.classId, second.classId);
        // the page that was open keeps its size: only a course made from a PDF takes the PDF's
        assertEquals(size, pageSize(course));
    }

    /** The stored width x height of the course's first page. */
    private static String pageSize(Course course) {
        // The reader is released before returning. Width and height are joined into one string so
        // a change to either fails the equality check.
        CoursesReader reader = new CoursesReader(course);
        CanvasProerties properties = reader.getCanvasProperties(reader.getAllPages().get(0));
        reader.release();
        return properties.getWidth() + " x " + properties.getHeight();
    }
}
