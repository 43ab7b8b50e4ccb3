package com.dorvivia.drawpanel.player;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.alvovan.android.recotest.RecognizerService;
import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.baseframe.common.Utils;
import com.dorvivia.drawpanel.AppTests;
import com.dorvivia.drawpanel.common.CourseRecordeComponent;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.db.CoursesWriter;
import com.dorvivia.drawpanel.db.StudentNoteManager;
import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.modules.CheckPoint;
import com.dorvivia.drawpanel.modules.ChoiceItem;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.ImageProfile;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.modules.SpeakScore;
import com.dorvivia.drawpanel.modules.TouchEvent;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.modules.VideoProfile;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Courses for the player tests, recorded by a teacher account through the app's own
 * CourseRecordeComponent and CoursesWriter, the way the editor stores them: pages of 720 x 1280,
 * positions as fractions of their page.
 */
final class PlayerCourses {
    static final int W = 720;
    static final int H = 1280;

    final Course course;
    final CoursesWriter writer;
    final CoursesReader reader;
    final CourseRecordeComponent recorder;
    final User teacher;
    /** Time of the recording's strokes, one after the other. */
    private final long start = System.currentTimeMillis();
    private long clock = start;

    private PlayerCourses(User teacher, Course course, boolean isNew) {
        this.teacher = teacher;
        this.course = course;
        Context context = RuntimeEnvironment.getApplication();
        writer = new CoursesWriter(course, context);
        reader = new CoursesReader(course);
        DrawPanelView panel = new DrawPanelView(context, null);
        panel.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, W, H);
        recorder = new CourseRecordeComponent(context, course, writer, reader, isNew, panel);
    }

    /**
     * The device as the app finds it: SD card mounted, the recognizer service bindable, Picasso's
     * provider started; and the notes store of this test's app (the manager is a singleton).
     */
    static void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(PicassoProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        StudentNoteManager.getInstance(context).release();
        PlayerTests.catchCrashes();
        RecognizerService service = Robolectric.buildService(RecognizerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, RecognizerService.class), service.onBind(null));
    }

    /** A course with one page, recorded by a new teacher account (logged in while recording). */
    static PlayerCourses record(String teacherName, String courseName) {
        device();
        User teacher = AppTests.loggedIn(teacherName);
        Course course = new Course();
        course.setCourseId(Utils.encryptMD5(UUID.randomUUID().toString()));
        course.setFilePath(PathUtil.getCourseCache() + course.getCourseId());
        course.setCourseName(courseName);
        course.setRecTime(System.currentTimeMillis());
        course.setRecorderId(teacher.getUserId());
        course.setRecorderName(teacher.getNickName());
        course.setMainCourse(true);
        PlayerCourses courses = new PlayerCourses(teacher, course, true);
        courses.writer.saveCourse();
        return courses;
    }

    /**
     * A check point at (x, y, w, h) page fractions with its sub-course (one page), made as the editor
     * makes them: the sub-course takes the check point's id and shares the course's folder.
     */
    PlayerCourses checkPoint(ClassPage page, float x, float y, float w, float h) {
        CheckPoint checkPoint = new CheckPoint();
        checkPoint.setId(Utils.encryptMD5(UUID.randomUUID().toString()));
        checkPoint.setPageId(page.getPageId());
        checkPoint.setLeftFloat(x);
        checkPoint.setTopFloat(y);
        checkPoint.setWidthFloat(w);
        checkPoint.setHeightFloat(h);
        writer.saveCheckPoint(checkPoint);
        Course sub = new Course();
        sub.setCourseId(checkPoint.getId());
        sub.setLandscape(false);
        sub.setFilePath(course.getFilePath());
        sub.setCourseName("checkPoint:" + checkPoint.getId());
        sub.setRecTime(System.currentTimeMillis());
        sub.setRecorderName(teacher.getNickName());
        sub.setRecorderId(teacher.getUserId());
        sub.setMainCourse(false);
        writer.addNewCheckPoint(sub);
        pause();
        return new PlayerCourses(teacher, sub, false);
    }

    /** A tap-read area at (x, y, w, h) page fractions that plays its audio. */
    AudioProfile tapRead(ClassPage page, float x, float y, float w, float h, int durationMs) throws IOException {
        AudioProfile audio = audio(page, x, y, durationMs);
        audio.setWidthFloat(w);
        audio.setHeightFloat(h);
        audio.setAudioType(3);
        audio.setBgColor(0x5500FF00);
        writer.updateAudio(audio);
        return audio;
    }

    /** A video file in the course's video folder, its item at (x, y, w, h) page fractions. */
    VideoProfile video(ClassPage page, float x, float y, float w, float h) throws IOException {
        String name = page.getPageId() + "_" + System.currentTimeMillis();
        media(course.getFilePath() + "/video/" + name, 5000);
        VideoProfile video = new VideoProfile();
        video.setId(Utils.encryptMD5(UUID.randomUUID().toString()));
        video.setPageId(page.getPageId());
        video.setPath(name);
        video.setEditUserId(teacher.getUserId());
        video.setLeftFloat(x);
        video.setTopFloat(y);
        video.setWidthFloat(w);
        video.setHeightFloat(h);
        writer.saveVideo(video);
        return video;
    }

    ClassPage firstPage() {
        return reader.getAllBasePages().get(0);
    }

    /** A new page to the right of the last one (X). */
    ClassPage pageRight() {
        pause();
        List<ClassPage> bases = reader.getAllBasePages();
        recorder.setPage(bases.get(bases.size() - 1));
        return recorder.createNewPageOnX(false, W, H);
    }

    /** A new page below the given one (Y). */
    ClassPage pageBelow(ClassPage page) {
        pause();
        recorder.setPage(page);
        return recorder.createNewPageOnY(false, W, H);
    }

    /** A new layer over the given page (Z). */
    ClassPage layerOver(ClassPage page) {
        pause();
        recorder.setPage(page);
        return recorder.createNewPageOnZ(false, W, H);
    }

    /** A teacher's stroke through the points (x, y as fractions of the page). */
    List<TouchEvent> stroke(ClassPage page, int type, int color, float... xy) {
        List<TouchEvent> events = new ArrayList<>();
        String operateId = UUID.randomUUID().toString();
        long time = clock += 1000;
        for (int i = 0; i < xy.length; i += 2) {
            TouchEvent event = new TouchEvent();
            event.setOperateId(operateId);
            event.setPageId(page.getPageId());
            event.setCourseId(page.getClassId());
            event.setType(type);
            event.setX(xy[i]);
            event.setY(xy[i + 1]);
            event.setAction(i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE);
            event.setDownTime(time);
            event.setEventTime(time + i * 10);
            event.setTime(time + i * 10 - start);
            event.setWidth(5);
            event.setColor(String.valueOf(color));
            event.setPointType(2);
            event.setEditUserId(teacher.getUserId());
            events.add(event);
        }
        writer.saveTouchPaths(new ArrayList<>(events));
        return events;
    }

    /** An image file in the course's img folder placed on the page at (x, y) fractions. */
    ImageProfile image(ClassPage page, float x, float y) throws IOException {
        String name = "thumb_" + page.getPageId() + "_" + System.nanoTime();
        File file = new File(course.getFilePath() + "/img/" + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageProfile image = new ImageProfile();
        image.classId = page.getPageId();
        image.imageType = 0;
        image.path = "img";
        image.name = name;
        image.sequenceId = Utils.encryptMD5(UUID.randomUUID().toString());
        image.startX = x;
        image.startY = y;
        image.scaleX = 1;
        image.scaleY = 1;
        image.width = 200;
        image.height = 100;
        writer.saveImageProfile(image);
        return image;
    }

    /**
     * An explanation recorded on the page: its audio file (of the given length, as the device's
     * decoder reports it) and its play button at (x, y); recordedStroke adds what was drawn.
     */
    AudioProfile audio(ClassPage page, float x, float y, int durationMs) throws IOException {
        recorder.setPage(page);
        AudioProfile audio = recorder.obtainAudioProfile(null);
        pause();
        String path = course.getFilePath() + "/" + page.getSoundPath() + "/" + audio.getFileName();
        media(path, durationMs);
        audio.setBtnLeftFloat(x);
        audio.setBtnTopFloat(y);
        audio.setWidthFloat(0.08f);
        audio.setHeightFloat(0.045f);
        audio.setDuration(durationMs);
        audio.setRecorded(true);
        writer.saveAudio(audio);
        return audio;
    }

    /** A stroke drawn while the audio was recorded: (x, y) fractions, each at its time (ms into the audio). */
    List<TouchEvent> recordedStroke(AudioProfile audio, ClassPage page, long[] times, float... xy) {
        List<TouchEvent> events = stroke(page, 1, Color.RED, xy);
        for (int i = 0; i < events.size(); i++) {
            events.get(i).setAudioId(audio.getId());
            events.get(i).setTime(times[i]);
        }
        writer.saveTouchPaths(new ArrayList<>(events));
        return events;
    }

    /** A media file at path whose length the device's decoder reports as durationMs. */
    static void media(String path, int durationMs) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** A recognition region at (x, y, w, h) page fractions whose right answer is answer. */
    RecognizeRegion region(ClassPage page, float x, float y, float w, float h, String answer) {
        RecognizeRegion region = new RecognizeRegion();
        region.regionId = Utils.encryptMD5(UUID.randomUUID().toString());
        region.pageId = page.getPageId();
        region.leftFloat = x;
        region.topFloat = y;
        region.widthFloat = w;
        region.heightFloat = h;
        region.needRecognize = true;
        region.answer = answer;
        List<RecognizeRegion> regions = new ArrayList<>();
        regions.add(region);
        writer.saveRecoRegions(regions);
        return region;
    }

    /** A choice question: one option per x (page fractions, at height y); correct marks the right ones. */
    List<ChoiceItem> choices(ClassPage page, float y, float[] xs, boolean... correct) {
        String groupId = Utils.encryptMD5(UUID.randomUUID().toString());
        List<ChoiceItem> items = new ArrayList<>();
        for (int i = 0; i < xs.length; i++) {
            ChoiceItem item = new ChoiceItem();
            item.groupId = groupId;
            item.pageId = page.getPageId();
            item.leftFloat = xs[i];
            item.topFloat = y;
            item.widthFloat = 0.06f;
            item.heightFloat = 0.034f;
            item.isChecked = correct[i];
            items.add(item);
        }
        writer.saveChoiceItems(items);
        return items;
    }

    /** A speak-score item for the text, its buttons from x to right at height y (page fractions). */
    SpeakScore speak(ClassPage page, String text, float x, float right, float y) {
        recorder.setPage(page);
        SpeakScore speak = new SpeakScore();
        speak.id = page.getPageId() + "-" + Utils.encryptMD5(UUID.randomUUID().toString());
        speak.pageId = page.getPageId();
        speak.folderName = "speak";
        speak.text = text;
        speak.btnLeftFloat = x;
        speak.btnRightFloat = right;
        speak.btnTopFloat = y;
        speak.heightFloat = 5000;
        speak.editVersion = recorder.getCurrentVersion();
        speak.editUser = teacher.getUserId();
        writer.saveSpeakScore(speak);
        return speak;
    }

    /** The explanation shown for a wrong answer to the region or choice group with id relatedId. */
    AudioProfile answerAudio(ClassPage page, String relatedId, float x, float y, int durationMs) throws IOException {
        AudioProfile audio = audio(page, x, y, durationMs);
        audio.setRelatedRecoRegionId(relatedId);
        audio.setAudioType(2);
        writer.updateAudio(audio);
        return audio;
    }

    /** Page ids are made from the creation time in ms. */
    private static void pause() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
