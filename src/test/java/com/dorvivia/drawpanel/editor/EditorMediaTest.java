/*
 * Robolectric tests that bring media into a new course through the editor's pickers and check that
 * it survives a save and a reopen. The image test draws "sky" into a PNG in the public pictures
 * folder and picks it through ImageGridActivity. It then moves and resizes the placed widget with
 * finger drags, and marks a rectangle whose recognised text must fill a speak item. The video test
 * writes a small file, registers it with MediaStoreStandIn and returns it as the picker's result.
 * It then checks that tapping the reopened video starts VideoPlayActivity with a file holding the
 * same bytes. Each step waits for the panel to draw before the next touch, because touches are
 * mapped through the panel's layer matrix.
 */
package com.dorvivia.drawpanel.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.player.MediaPlaybackParams;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.ImageProfile;
import com.dorvivia.drawpanel.modules.SpeakScore;
import com.dorvivia.drawpanel.modules.VideoProfile;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.VideoPlayActivity;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.layers.SpeakScoreWidget;
import com.dorvivia.drawpanel.ui.widget.layers.TouchImageWidget;
import com.dorvivia.drawpanel.ui.widget.layers.VideoWidget;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Surface.class, HostShadows.Recorder.class, MediaPlaybackParams.class})
public class EditorMediaTest {
    @Rule
    public final EditorTests.Process process = new EditorTests.Process();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the marked text is read from the image's pixels
    public void pickedImagePlacedMovedScaledAndMarkedTextGoesToASpeakItem() throws Exception {
        AppTests.loggedIn("rec7img");
        Activity home = EditorTests.home();  // it copies the OCR data from the assets at start
        // The OCR data is copied to the external cache's tessdata folder. Waiting until its length
        // equals the asset's byte count makes the test go on only once the copy is complete.
        File ocrData = new File(home.getExternalCacheDir(), "tessdata/eng.traineddata");
        try (InputStream data = home.getAssets().open("eng.traineddata")) {
            int size = data.readAllBytes().length;
            AppTests.waitFor("the OCR data copied", () -> ocrData.length() == size);
        }
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // An 80x60 white bitmap with "sky" drawn at x 6 and baseline y 40 in 24 px ink. 80x60 is
        // the starting size that the corner drag below scales to 120x90.
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setTextSize(24);
        new Canvas(photo).drawText("sky", 6, 40, ink);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "photo.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditAndPlayPortritActivity editor = EditorTests.newCourse("Images").get();
        DrawPanelView panel = EditorTests.panel(editor);

        editor.findViewById(R.id.btn_insert_img).performClick();
        // The insert button only starts an intent. The test builds the picker itself from that
        // intent, clicks the first cell (the only picture) and hands the picker's result back
        // through receiveResult, as the framework would.
        Intent pick = shadowOf(editor).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The grid is found by position: the content's first child, then its second child, then
        // that child's first child. A change in the picker's layout breaks this path.
        GridView grid = (GridView) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppTests.waitFor("the image placed", () -> EditorTests.widgets(panel, "touchImageLayer").size() == 1);
        TouchImageWidget image = EditorTests.<TouchImageWidget>widgets(panel, "touchImageLayer").get(0);
        ImageProfile placed = image.getImageProfile();
        EditorTests.drawn(panel);
        // left and top are taken before any drag. The move from (left+40, top+30) to (left+60,
        // top+70) should leave the saved image at (left+20, top+40), as checked after reopening.
        float left = placed.startX;
        float top = placed.startY;
        EditorTests.drag(panel, left + 40, top + 30, left + 60, top + 70);  // moved by (20, 40)
        float right = placed.startX + placed.width;
        float bottom = placed.startY + placed.height;
        EditorTests.drag(panel, right + 20, bottom + 20, right + 60, bottom + 50);  // corner: 80x60 to 120x90
        EditorTests.tapOption(panel, image, R.id.confirm);

        // OCR of a rectangle marked on the image gives the speak item's text.
        editor.findViewById(R.id.menu_add_speak_score).performClick();
        SpeakScoreWidget speak = EditorTests.<SpeakScoreWidget>widgets(panel, "speakExamLayer").get(0);
        EditorTests.tapOption(panel, speak, R.id.choose);
        // After the move and resize the image covers x left+20 to left+140 and y top+40 to
        // top+130, so the marked box from (22, 45) to (110, 125) lies inside it.
        EditorTests.drag(panel, left + 22, top + 45, left + 110, top + 125);  // on the image, left of the panel's edge
        // The recognised text is already in the InputSpeakExam dialog's field before any typing,
        // so reading that field checks the OCR result itself.
        Dialog content = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("InputSpeakExam")).getDialog();
        TextView text = content.findViewById(R.id.subject_name_input_view);
        assertEquals("sky", text.getText().toString());
        content.findViewById(R.id.ok).performClick();
        EditorTests.tapOption(panel, speak, R.id.ok);
        EditorTests.back(editor);

        Intent play = EditorTests.openFromLocal("Images");
        Course course = play.getParcelableExtra("answerTouchEvents");
        CoursesReader reader = new CoursesReader(course);
        // The first page's speak items are read back from the saved course database, so this
        // checks the stored text, not just the widget.
        List<SpeakScore> speaks = reader.getSpeakCores(reader.getAllPages().get(0), true);
        assertEquals("sky", speaks.get(0).text);
        DrawPanelView playPanel = EditorTests.panel(EditorTests.open(play).get());
        AppTests.waitFor("the image shown", () -> EditorTests.widgets(playPanel, "touchImageLayer").size() == 1);
        ImageProfile shown = EditorTests.<TouchImageWidget>widgets(playPanel, "touchImageLayer").get(0).getImageProfile();
        // The position may round as a float and so gets a 0.5 tolerance, while the size must match
        // 120x90 exactly.
        assertEquals(left + 20, shown.startX, 0.5);
        assertEquals(top + 40, shown.startY, 0.5);
        assertEquals(120, shown.width);
        assertEquals(90, shown.height);
    }

    @Test
    public void pickedVideoCopiedIntoTheCourseAndPlaced() throws Exception {
        AppTests.loggedIn("rec7video");
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        File clip = new File(movies, "clip.mp4");
        // The content need not be a playable video, because the test only compares the bytes of
        // the file the player receives.
        byte[] bytes = "not really a film".getBytes("UTF-8");
        Files.write(clip.toPath(), bytes);
        // The returned content Uri becomes the data of the pick result, as a gallery pick would
        // deliver it.
        Uri picked = MediaStoreStandIn.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip);
        EditAndPlayPortritActivity editor = EditorTests.newCourse("Films").get();
        DrawPanelView panel = EditorTests.panel(editor);

        editor.findViewById(R.id.add_video).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The video widget is expected as soon as receiveResult returns, with no wait.
        VideoWidget video = EditorTests.<VideoWidget>widgets(panel, "videoLayer").get(0);
        EditorTests.tapOption(panel, video, R.id.confirm);
        EditorTests.back(editor);

        EditAndPlayPortritActivity player = EditorTests.open(EditorTests.openFromLocal("Films")).get();
        DrawPanelView playPanel = EditorTests.panel(player);
        AppTests.waitFor("the video shown", () -> EditorTests.widgets(playPanel, "videoLayer").size() == 1);
        VideoProfile shown = EditorTests.<VideoWidget>widgets(playPanel, "videoLayer").get(0).getVideo();
        // A drag with the same start and end is a tap 20 px inside the video's top-left corner,
        // which must start the next activity.
        EditorTests.drag(playPanel, shown.getLeft() + 20, shown.getTop() + 20, shown.getLeft() + 20, shown.getTop() + 20);
        Intent watch = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), watch.getComponent().getClassName());
        // The "uri" extra is read as a file path, and that file must hold exactly the bytes
        // written to the clip.
        assertArrayEquals(bytes, Files.readAllBytes(new File(watch.getStringExtra("uri")).toPath()));
    }
}
