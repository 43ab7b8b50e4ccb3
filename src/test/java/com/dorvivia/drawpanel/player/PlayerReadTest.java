/*
 * Robolectric tests of reading a course in the player. recordCourse builds a course with a page, a
 * page below it and a page to its right, each carrying one stroke. The tests open it from the home
 * list or directly, then drive the page buttons, a swipe, the thumbnails and the z buttons. Checks
 * read the panel's last frame description and the two page labels, waiting on both because pages
 * and labels are filled in by workers. The leaving tests check what closing the player keeps: the
 * page last read and a screenshot that becomes the course's cover. They also check that tearing
 * down before the panel is ready throws nothing.
 */
package com.dorvivia.drawpanel.player;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.CourseScanner;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.WholeMatrix;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import static com.dorvivia.drawpanel.player.PlayerTests.drewText;
import static com.dorvivia.drawpanel.player.PlayerTests.frame;
import static com.dorvivia.drawpanel.player.PlayerTests.idle;
import static com.dorvivia.drawpanel.player.PlayerTests.open;
import static com.dorvivia.drawpanel.player.PlayerTests.panel;
import static com.dorvivia.drawpanel.player.PlayerTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading a course in the player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PanelDisplay.class, WholeMatrix.class, MediaPlaybackParams.class}, qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerReadTest {

    @After
    public void leavePlayers() {
        PlayerTests.closeAll();
    }


    /** Pages of 720 x 1280: page 1 with a page below it, page 2 to the right. */
    private PlayerCourses course;
    private ClassPage below;

    // Each page gets one stroke in its own colour, and page 1 also gets an image, so a frame shows
    // which pages are drawn. Page 1's stroke starts at (72, 128), the lower page's at (72, 1408)
    // and the right page's at (360, 640).
    private void recordCourse() throws Exception {
        course = PlayerCourses.record("teacher1", "几何初步");
        ClassPage first = course.firstPage();
        below = course.pageBelow(first);
        ClassPage right = course.pageRight();
        course.stroke(first, 0, Color.RED, 0.1f, 0.1f, 0.2f, 0.2f, 0.3f, 0.25f);
        course.image(first, 0.5f, 0.1f);
        course.stroke(below, 0, Color.GREEN, 0.1f, 0.1f, 0.2f, 0.2f);
        course.stroke(right, 0, Color.BLUE, 0.5f, 0.5f, 0.6f, 0.6f);
    }

    @Test
    public void readsCourseOpenedFromLocalList() throws Exception {
        recordCourse();
        AppTests.loggedIn("student1");
        ActivityController<NewHomeActivity> home = Robolectric.buildActivity(NewHomeActivity.class).setup();
        RecyclerView[] rows = new RecyclerView[1];
        // Waits for the local course list to show exactly the one recorded course. The array lets
        // the lambda hand back the view it found.
        AppTests.waitFor("the 本地 row", () -> (rows[0] = home.get().findViewById(R.id.courses_list)) != null
                && rows[0].getChildCount() == 1);
        rows[0].getChildAt(0).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The row's click passes the course itself in the answerTouchEvents extra.
        assertEquals(course.course, started.getParcelableExtra("answerTouchEvents"));
        EditAndPlayPortritActivity player = PlayerTests.show(started).get();
        DrawPanelView panel = panel(player);

        // The column of page 1: its image and stroke, and the stroke of the page below (at 1280 + 128).
        assertDrawn(panel, "Bitmap for file:" + course.course.getFilePath() + "/img/thumb_",
                "Path [Point(72.0,128.0,MOVE_TO)", "Path [Point(72.0,1408.0,MOVE_TO)");
        // A layout pass may measure the panel at 0 for a moment while a frame draws: the image stays.
        int width = panel.getMeasuredWidth(), height = panel.getMeasuredHeight();
        // The panel is measured at 0 x 0 with UNSPECIFIED while one frame draws, then restored to
        // its exact size so that later checks run at full size.
        int zero = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        panel.measure(zero, zero);
        AppTests.frameDrawn(panel, () -> PanelDisplay.frames(panel));
        assertTrue(frame(panel).getDescription().contains("Bitmap for file:"));
        panel.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Page 1 sits in column 1 of 2, and in row 1 of the 2 rows of its column.
        assertLabels(player, "1/2", "1/2");
        AppTests.waitFor("the course's title on its first page", () -> drewText(panel, "几何初步"));
        page(player, R.id.down);
        assertLabels(player, "1/2", "2/2");
        page(player, R.id.up);
        assertLabels(player, "1/2", "1/2");
        page(player, R.id.right);
        // The right page is column 2 of 2 and alone in its column, so the Y label reads 1/1 and
        // the right button turns off at the last column.
        assertLabels(player, "2/2", "1/1");
        assertDrawn(panel, "Path [Point(360.0,640.0,MOVE_TO)");
        // The page 1 image and the course title are drawn only on page 1.
        assertFalse(frame(panel).getDescription().contains("Bitmap for file:"));
        assertFalse(drewText(panel, "几何初步"));
        assertFalse(player.findViewById(R.id.right).isEnabled());
        page(player, R.id.left);
        assertLabels(player, "1/2", "1/2");

        // A swipe up brings the page below to the middle and selects its thumbnail; the thumbnail
        // of page 1 brings it back, and down goes from there. The labels follow each.
        RecyclerView thumbs = player.findViewById(R.id.thumb_list_view);
        PlayerTests.drag(panel, 260, 900, -100);
        // The panel draws the page label 2/2, and the second thumbnail's menu view shows once the
        // page below is selected.
        AppTests.waitFor("the page below in the middle", () -> drewText(panel, "2/2")
                && thumbs.getChildAt(1).findViewById(R.id.menu_view).getVisibility() == View.VISIBLE);
        assertLabels(player, "1/2", "2/2");
        PlayerTests.settle(panel);
        thumbs.getChildAt(0).findViewById(R.id.image_view).performClick();
        AppTests.waitFor("page 1 in the middle", () -> drewText(panel, "1/2")
                && thumbs.getChildAt(0).findViewById(R.id.menu_view).getVisibility() == View.VISIBLE);
        assertLabels(player, "1/2", "1/2");
        idle(300);
        page(player, R.id.down);
        assertLabels(player, "1/2", "2/2");

        // Left on the page below, the course opens there again.
        player.onBackPressed();
        idle(300);
        assertTrue(player.isFinishing());
        // A new player of the same course opens on row 2 of column 1, where the last one was left.
        assertLabels(open(course.course).get(), "1/2", "2/2");
    }

    /** Left before its panel has a surface, as when the permission screen comes up first. */
    @Test
    public void leavingBeforeThePanelIsReadyGoesOn() throws Exception {
        recordCourse();
        AppTests.loggedIn("student1");
        // Setup is followed by teardown straight away, before the panel gets a surface. The test
        // passes if neither this nor the 300 ms of idling after it throws.
        Robolectric.buildActivity(EditAndPlayPortritActivity.class, PlayerTests.intent(course.course))
                .setup().pause().stop().destroy();
        idle(300);
    }

    @Test
    public void leavingKeepsReadPageAndCoverScreenshot() throws Exception {
        recordCourse();
        AppTests.loggedIn("student1");
        // Scanning first makes the course known to CourseScanner, so its cover can be looked up
        // after leaving.
        new CourseScanner(RuntimeEnvironment.getApplication()).scan(RuntimeEnvironment.getApplication());
        ActivityController<EditAndPlayPortritActivity> player = open(course.course);
        player.get().onBackPressed();
        idle(300);
        player.pause().stop().destroy();
        idle(300);

        ClassPage first = course.firstPage();
        // The read_history preferences map a course id to the id of the page last read, here page
        // 1.
        assertEquals(first.getPageId(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("read_history", 0).getString(course.course.getCourseId(), null));
        File screenshot = new File(course.course.getFilePath() + "/img/screenshot_"
                + course.course.getCourseId() + "_" + first.getPageId());
        // The screenshot is named after the course and page ids. Its file is filled after leaving,
        // so the test waits for it to have content.
        AppTests.waitFor("the screenshot", () -> screenshot.length() > 0);
        Course listed = new CourseScanner(RuntimeEnvironment.getApplication()).getLocalCourseById(course.course.getCourseId());
        // The course as CourseScanner now lists it takes that screenshot as its cover.
        assertEquals(screenshot, new File(listed.getCoverPath()));
    }

    @Test
    public void zButtonsMoveBetweenAPageAndTheLayerOverIt() throws Exception {
        PlayerCourses course = PlayerCourses.record("teacher1", "几何初步");
        ClassPage first = course.firstPage();
        course.stroke(first, 0, Color.RED, 0.1f, 0.1f, 0.2f, 0.2f);
        // The layer's stroke starts at (0.7 x 720, 0.7 x 1280) = (504, 896), page 1's at (72,
        // 128).
        course.stroke(course.layerOver(first), 0, Color.YELLOW, 0.7f, 0.7f, 0.8f, 0.8f);
        AppTests.loggedIn("student1");
        EditAndPlayPortritActivity player = open(course.course).get();
        DrawPanelView panel = panel(player);
        // On the page itself, z_left is off and only z_right, the move over to its layer, is on.
        assertFalse(player.findViewById(R.id.z_left).isEnabled());
        assertTrue(player.findViewById(R.id.z_right).isEnabled());

        page(player, R.id.z_right);
        assertDrawn(panel, "Path [Point(504.0,896.0,MOVE_TO)");
        assertFalse(frame(panel).getDescription().contains("Path [Point(72.0,128.0,MOVE_TO)"));
        assertTrue(player.findViewById(R.id.z_left).isEnabled());
        assertFalse(player.findViewById(R.id.z_right).isEnabled());
        page(player, R.id.z_left);
        assertDrawn(panel, "Path [Point(72.0,128.0,MOVE_TO)");
        assertFalse(frame(panel).getDescription().contains("Path [Point(504.0,896.0,MOVE_TO)"));
    }

    // Clicks a navigation button, idles 300 ms and settles the panel, so the next check sees the
    // new page.
    private static void page(EditAndPlayPortritActivity player, int button) {
        player.findViewById(button).performClick();
        idle(300);
        PlayerTests.settle(panel(player));
    }

    /** The X and Y page labels show x and y (a page change fills them in from a worker). */
    private static void assertLabels(EditAndPlayPortritActivity player, String x, String y) {
        AppTests.waitFor("labels " + x + " " + y,
                () -> x.equals(text(player, R.id.page_view)) && y.equals(text(player, R.id.page_y_view)));
    }

    /** The panel's frame shows all of these (pages load on workers). */
    private static void assertDrawn(DrawPanelView panel, String... drawn) {
        // The wait ends only when every given part is in one and the same frame description.
        AppTests.waitFor(String.join(", ", drawn), () -> {
            String frame = frame(panel).getDescription();
            for (String part : drawn) {
                if (!frame.contains(part)) {
                    return false;
                }
            }
            return true;
        });
    }
}
