/*
 * Drives what a course page shows on a DrawPanelView and plays its recorded audio. It keeps the
 * current page, the vertical page list stored in PagesCache for this course, and the audio being
 * played. A page change clears the panel, pauses the player, updates currentPage and the cached
 * list, and then calls drawEverything. That redraws images and video buttons, and on a thread pool
 * it draws teacher and student strokes in batches that stop once a newer redraw begins. Playback
 * goes from startPlay(AudioProfile) through prepareMedia to the Player, whose callbacks from
 * setPlayer start stroke playback or react to completion. setPlayer and setDrawPanelView must be
 * called before drawing or playing, and release shuts the pool and frees the player and readers.
 */
package com.dorvivia.drawpanel.common;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.androidleaf.audiorecord.MyPlayerCallback;
import com.androidleaf.audiorecord.Player;
import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.db.StudentNoteManager;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.Direction;
import com.dorvivia.drawpanel.modules.ImageProfile;
import com.dorvivia.drawpanel.modules.OperatorOnPage;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.modules.TouchEvent;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.modules.VideoProfile;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CoursePlayComponent {

    private Course course;
    private CoursesReader coursesReader;
    private StudentNoteManager studentNoteManager;
    private ClassPage basePage;
    /**
     * Column of pages (from getClassPagesY) that contains currentPage; changePage(int),
     * getCurrentPageIndex and getPageSize index into it, and it is usually the same list handed to
     * PagesCache.
     */
    private List<ClassPage> pages;
    private ClassPage currentPage;
    private PlayListener playListener;

    private boolean isPlaying = false;
    private PlayMode playMode = PlayMode.CURRENT_PAGE;
    /**
     * Recorded strokes for the audio being played; filled by startPlay(AudioProfile),
     * drawCurrentRecords, drawAllRecords, playCurrentPage or lazily by changePlayPosition, and
     * handed to the panel on play.
     */
    private List<TouchEvent> teacherRecords;
    private ExecutorService executorService;
    /**
     * When true, strokes are re-tinted: those at or below version, or edited by another user,
     * become fully opaque, and the current user's newer edits get alpha 85.
     */
    private boolean coorperateMode = false;
    private int version = 0;
    private float playRate = 1f;
    private boolean preview = false;
    /**
     * Bumped by each drawEverything; background draw tasks capture it and quit once it differs, so
     * batches for a page left behind are not painted over the new one. Volatile because the
     * executor threads read it.
     */
    private volatile int drawGeneration = 0;

    public ClassPage getCurrentPage() {
        return currentPage;
    }

    public CoursePlayComponent(Course course,
                               CoursesReader coursesReader,
                               StudentNoteManager studentNoteManager,
                               boolean isStudentMode) {
        this.course = course;
        this.mIsStudentMode = isStudentMode;

        if (this.studentNoteManager == null) {
            this.studentNoteManager = studentNoteManager;
        }
        if (this.coursesReader != null) {
            this.coursesReader.release();
        }
        this.coursesReader = coursesReader;
        executorService = Executors.newCachedThreadPool();
        Log.e("subCourseId", course.getCourseId());
        // All pages are read only to choose the first as the starting page; pages is then replaced
        // by that page's column, and both are null-driven if the course has no pages.
        pages = this.coursesReader.getAllPages();
        if (!pages.isEmpty()) {
            currentPage = pages.get(0);
        }
        basePage = coursesReader.getBasePage(currentPage);
        pages = this.coursesReader.getClassPagesY(currentPage);
        // The column is cached per course so that drawing and Z-direction navigation share one
        // list.
        PagesCache.getInstance().setClassPageList(pages, course);
    }

    public boolean isStudentMode() {
        return mIsStudentMode;
    }

    public void setStudentMode(boolean studentMode) {
        mIsStudentMode = studentMode;
        // Switching mode also turns student-note editing on or off in the panel, so drawPanelView
        // must already be set.
        if (mIsStudentMode) {
            drawPanelView.editStudentNote();
        } else {
            drawPanelView.stopEditStudentNote();
        }
    }

    private boolean mIsStudentMode;

    public void refreshData() {
        int index = pages.indexOf(currentPage);
        currentPage = pages.get(index);
    }

    /**
     * pos is a percentage of the audio length: with a 200000 ms track, pos 25 gives 25 * 200000 /
     * 100 = 50000 ms. When the change does not come from the user, seekTime stays 0 and no seek
     * happens.
     */
    public void changePlayPosition(int pos, boolean isFromUser) {
        int seekTime = 0;
        if (player != null && player.mediaPlayer != null && isFromUser) {
            seekTime = pos * player.getDuration() / 100;
            LogUtil.d("seekTime", seekTime + "");
            player.mediaPlayer.seekTo(seekTime);
        }
        // Loads the stroke list only once; an audio of type 1 asks for ANSWER_PLAY strokes instead
        // of RECORD ones, matching startPlay(AudioProfile).
        if (teacherRecords == null) {
            int wantedType = DrawPanelView.OperatorType.RECORD.type;
            if (currentPlayAudio != null && currentPlayAudio.getAudioType() == 1) {
                wantedType = DrawPanelView.OperatorType.ANSWER_PLAY.type;
            }
            teacherRecords = coursesReader.getTouchPaths(-1, -1L, wantedType, currentPage, currentPlayAudio);
        }
        drawPanelView.setPathes(teacherRecords, seekTime, isFromUser);
    }

    private AudioProfile currentPlayAudio;

    /**
     * Adds every image of the cached pages, each resolved against the course folder, and
     * invalidates the panel once at the end; it also clears currentPlayAudio, so a redraw forgets
     * which audio was selected.
     */
    private void drawImage() {
        currentPlayAudio = null;
        List<ImageProfile> imgeProfiles = coursesReader.getImgeProfiles(
                PagesCache.getInstance().getClassPageList(course));
        if (null == imgeProfiles || imgeProfiles.isEmpty()) {
            return;
        }
        for (ImageProfile imageProfile : imgeProfiles) {
            imageProfile.pathPrefix = course.getFilePath();
            drawPanelView.addImage(imageProfile, false);
        }
        drawPanelView.invalidateNew();
    }

    private void drawVideoBtns() {
        currentPlayAudio = null;
        List<VideoProfile> videos = coursesReader.getVideos(PagesCache.getInstance().getClassPageList(course));
        if (null == videos || videos.isEmpty()) {
            return;
        }
        drawPanelView.showVideos(videos);
    }

    /**
     * Loads RECORD strokes for every cached page, keeps them as teacherRecords, and draws them at
     * once on the calling thread.
     */
    public void drawAllRecords() {
        List<String> allIds = coursesReader.getAllTouchIds(DrawPanelView.OperatorType.RECORD.type,
                PagesCache.getInstance().getClassPageList(course));
        List<TouchEvent> touchEvents = coursesReader.getTouchPaths(DrawPanelView.OperatorType.RECORD.type,
                PagesCache.getInstance().getClassPageList(course));
        teacherRecords = touchEvents;
        drawPanelView.drawPath(touchEvents, DrawPanelView.OperatorType.RECORD);
    }

    //画轨迹
    private void drawPaths() {
        // Captured on the caller's thread so the task can tell later whether a newer redraw has
        // started.
        final int generation = drawGeneration;
        // Copied so the task keeps the page set it was started for even if the cached list is
        // replaced or edited meanwhile.
        final List<ClassPage> pageList = new ArrayList<>(PagesCache.getInstance().getClassPageList(course));
        executorService.execute(() -> {
            final int count = 30;
            if (!drawPanelView.isSurfaceTextureAvailable()) {
                return;
            }
            List<String> allIds = coursesReader.getAllTouchIds(DrawPanelView.OperatorType.TEACHER.type,
                    pageList);
            // Ids are fetched in batches of 30. With 65 ids: size 3, batches [0,30), [30,60),
            // [60,65); with 60 ids the third batch is [60,60) and empty; with 0 ids one empty
            // batch runs.
            int size = allIds.size() / count + 1;
            for (int j = 0; j < size; j++) {
                int start = j * count;
                int end = j == size - 1 ?
                        j * count + allIds.size() % count
                        : (j + 1) * count;
                List<TouchEvent> touchEvents = coursesReader.getPathById(allIds.subList(start, end));
                // The surface can go away while a batch loads, so it is checked again before
                // drawing.
                if (!drawPanelView.isSurfaceTextureAvailable()) {
                    return;
                }
                coursesReader.handlePointsOnYPage(touchEvents,
                        pageList);
                if (coorperateMode) {
                    User user = UserManager.getInstance().getCurrentUser();
                    for (TouchEvent event : touchEvents) {
                        if (event.getEditVersion() <= version || !user.getUserId().equals(event.getEditUserId())) {
                            // Colors are stored as decimal strings of an ARGB int; only the alpha
                            // byte is rewritten, RGB stays.
                            int color = Integer.parseInt(event.getColor());
                            event.setColor("" + Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
                        } else {
                            int color = Integer.parseInt(event.getColor());
                            event.setColor("" + Color.argb(85, Color.red(color), Color.green(color), Color.blue(color)));
                        }
                    }
                }
                // Checked after the slow load and re-tint, just before drawing, so stale strokes
                // never reach the panel.
                if (generation != drawGeneration) {
                    return;
                }
                // A failing batch is logged and skipped; later batches still draw.
                try {
                    drawPanelView.drawPath(touchEvents, DrawPanelView.OperatorType.TEACHER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Student notes are queued on the pool right after the teacher strokes, with the same
        // generation.
        drawStudentNote();
    }

    /**
     * Same batching and generation scheme as drawPaths, but 10 ids per batch from the student note
     * store, keyed by page ids of the cached pages.
     */
    public void drawStudentNote() {
        final int generation = drawGeneration;
        final List<ClassPage> list = new ArrayList<>(PagesCache.getInstance().getClassPageList(course));
        executorService.execute(() -> {
            final int count = 10;
            List<String> pageIds = new ArrayList<>();
            for (ClassPage page : list) {
                pageIds.add(page.getPageId());
            }
            if (!drawPanelView.isSurfaceTextureAvailable()) {
                return;
            }
            List<String> allIds = studentNoteManager.getAllTouchIds(DrawPanelView.OperatorType.STUDENT.type, pageIds);
            int size = allIds.size() / count + 1;
            for (int j = 0; j < size; j++) {
                if (!drawPanelView.isSurfaceTextureAvailable()) {
                    return;
                }
                int start = j * count;
                int end = j == size - 1 ?
                        j * count + allIds.size() % count
                        : (j + 1) * count;
                List<TouchEvent> touchEvents = studentNoteManager.getPathById(allIds.subList(start, end));
                if (generation != drawGeneration) {
                    return;
                }
                try {
                    coursesReader.handlePointsOnYPage(touchEvents, list);
                    drawPanelView.drawPath(touchEvents, DrawPanelView.OperatorType.STUDENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // One final invalidate after all batches, reached only if no check returned early.
            drawPanelView.invalidateNew();
        });
    }


    /**
     * shutdownNow interrupts pending draw tasks; after this the component cannot queue draws
     * again.
     */
    public void release() {
        executorService.shutdownNow();
        if (studentNoteManager != null) {
            studentNoteManager.release();
        }
        if (player != null) {
            player.pause();
            player.stop();
        }
        if (coursesReader != null) {
            coursesReader.release();
        }
    }

    public void judgeTrigerToDelete(String operateId) {
        if (null != studentNoteManager) {
            studentNoteManager.deleteTouchPaths(operateId);
        }
    }

    /**
     * Stops audio, pauses the panel's playback and clears the play layer; isPlaying is reset so
     * startPlay(AudioProfile) accepts a new request.
     */
    public void stopPlay() {
        if (player != null) {
            player.stop();
        }
        drawPanelView.pause();
        drawPanelView.clearPlayLayer();
        isPlaying = false;
    }

    /**
     * Jumps to a given page: rebuilds the column around it, caches it, and redraws everything.
     */
    public void changePage(ClassPage classPage) {
        if (null == classPage) {
            return;
        }
        basePage = coursesReader.getBasePage(classPage);
        drawPanelView.clear();
        if (player != null) {
            player.pause();
        }
        currentPage = classPage;
        pages = coursesReader.getClassPagesY(currentPage);
        PagesCache.getInstance().setClassPageList(pages, course);
        drawEverything();
        if (mIsStudentMode) {
            drawPanelView.editStudentNote();
        }
    }

    /**
     * Moves one step in a direction without resetting the panel's view matrix. INNER/OUTER swap
     * the current entry of the cached column in place; other directions rebuild the column around
     * the target. Returns false and changes nothing when there is no page that way.
     */
    public boolean changePageWithoutResetPosition(Direction direction) {
        ClassPage targetPage = coursesReader.getPage(currentPage, direction);
        if(null != targetPage){
            if(direction==Direction.INNER||direction==Direction.OUTER){
                int index=PagesCache.getInstance().getClassPageList(course).indexOf(currentPage);
                PagesCache.getInstance().getClassPageList(course).set(index,targetPage);
            }else {
                pages = coursesReader.getClassPagesY(targetPage);
                PagesCache.getInstance().setClassPageList(pages, course);
            }
            drawPanelView.clear();
            if (player != null) {
                player.pause();
                try {
                    // Resetting the MediaPlayer drops the old page's audio; a failure here is only
                    // logged so the page change continues.
                    player.mediaPlayer.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            currentPage = targetPage;
            drawEverything();
            if (mIsStudentMode) {
                drawPanelView.editStudentNote();
            }
        }
        return null != targetPage;
    }

    /**
     * Every full redraw path goes through here so the generation bump always comes before new draw
     * tasks start.
     */
    private void drawEverything() {
        drawGeneration++;
        drawImage();
        drawPaths();
        drawRecoRegions();
        drawVideoBtns();
    }

    /**
     * Same as changePageWithoutResetPosition, except LEFT/RIGHT empty the cached list before the
     * new column is stored, and the view matrix is reset before drawing.
     */
    public boolean changePage(Direction direction) {
        ClassPage targetPage = coursesReader.getPage(currentPage, direction);
        if(null != targetPage){
            if(direction==Direction.INNER||direction==Direction.OUTER){
                int index=PagesCache.getInstance().getClassPageList(course).indexOf(currentPage);
                PagesCache.getInstance().getClassPageList(course).set(index,targetPage);
            }else {
                if(direction==Direction.LEFT||direction==Direction.RIGHT){
                    PagesCache.getInstance().getClassPageList(course).clear();
                }
                pages = coursesReader.getClassPagesY(targetPage);
                PagesCache.getInstance().setClassPageList(pages, course);
            }
            drawPanelView.clear();
            if (player != null) {
                player.pause();
                try {
                    player.mediaPlayer.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            currentPage = targetPage;
            drawPanelView.resetMatrix();
            drawEverything();
            if (mIsStudentMode) {
                drawPanelView.editStudentNote();
            }
        }
        return null != targetPage;
    }

    /**
     * Index-based move within pages; an index past the end counts as the end of play and fires
     * playCompleted instead of moving.
     */
    public void changePage(int index) {
        if (index >= pages.size()) {
            isPlaying = false;
            if (playListener != null) {
                playListener.playCompleted();
            }
        } else {
            if (player != null) {
                player.pause();
            }
            drawPanelView.clear();
            // Read before currentPage changes so the listener can be told whether the move was
            // backward (pre) or forward (next); an equal index notifies neither.
            int currentIndex = getCurrentPageIndex();
            currentPage = pages.get(index);
            basePage = coursesReader.getBasePage(currentPage);
            if (playListener != null) {
                if (currentIndex > index) {
                    playListener.pre();
                } else if (currentIndex < index) {
                    playListener.next();
                }
            }
            drawEverything();
            if (mIsStudentMode) {
                drawPanelView.editStudentNote();
            }
        }
    }

    public void deleteLineInSql(String operatorId) {
    }

    private void drawRecoRegions() {

    }

    /**
     * Plays the strokes already in teacherRecords with the audio already prepared in player; both
     * must be set, and in cooperative mode teacherRecords must be non-null.
     */
    public void startPlay() {
        if (currentPage == null) {
            return;
        }
        isPlaying = true;
        // Same alpha rule as in drawPaths, applied to the strokes about to be played.
        if (coorperateMode) {
            User user = UserManager.getInstance().getCurrentUser();
            for (TouchEvent event : teacherRecords) {
                if (event.getEditVersion() <= version || !user.getUserId().equals(event.getEditUserId())) {
                    int color = Integer.parseInt(event.getColor());
                    event.setColor("" + Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
                } else {
                    int color = Integer.parseInt(event.getColor());
                    event.setColor("" + Color.argb(85, Color.red(color), Color.green(color), Color.blue(color)));
                }
            }
        }
        // Static pre-path strokes for the audio are drawn first, then the recorded ones are handed
        // over for timed playback.
        drawPreData(currentPlayAudio);
        drawPanelView.setPathes(teacherRecords);
        drawPanelView.play();
        player.play();
    }

    /**
     * Draws the PRE_PATH strokes linked to the given audio on the current page.
     */
    public void drawPreData(AudioProfile audioProfile) {
        List<TouchEvent> touchEvents = coursesReader.getTouchPaths(-1, -1L,
                DrawPanelView.OperatorType.PRE_PATH.type, currentPage, audioProfile);
        drawPanelView.drawPath(touchEvents, DrawPanelView.OperatorType.PRE_PATH);
    }

    /**
     * Ignored while something is already playing, with no page, or with no audio. The same audio
     * resumes or restarts; a different audio resets the player and prepares its file, and playback
     * starts later from onPrepared.
     */
    public void startPlay(AudioProfile audioProfile) {
        if (currentPage == null) {
            return;
        }
        if (isPlaying) {
            return;
        }
        if (audioProfile == null) {
            return;
        }
        isPlaying = true;
        int wantedType = DrawPanelView.OperatorType.RECORD.type;
        if (audioProfile.getAudioType() == 1) {
            wantedType = DrawPanelView.OperatorType.ANSWER_PLAY.type;
        }
        List<TouchEvent> touchEvents = coursesReader.getTouchPaths(-1, -1L,
                wantedType, currentPage, audioProfile);
        if (audioProfile.equals(currentPlayAudio)) {//当前页同一个音频
            // Within 100 ms of the end counts as finished: e.g. position 59950 of 60000 restarts
            // from 0 and clears that audio's drawn lines first.
            if (player.mediaPlayer.getCurrentPosition() >= player.mediaPlayer.getDuration() - 100) {
                drawPanelView.setCurrentPosition(0);
                deleteLineByIds(currentPlayAudio);
            } else {//暂停后继续播放
                drawPanelView.setCurrentPosition(player.mediaPlayer.getCurrentPosition());
            }
            this.teacherRecords = touchEvents;
            startPlay();
        } else {//切换音频
            this.teacherRecords = touchEvents;
            // isPlaying is already true here, so until onPrepared fires, further calls are
            // ignored.
            player.mediaPlayer.reset();
            currentPlayAudio = audioProfile;
            drawPanelView.setCurrentPosition(0);
            prepareMedia();
        }
    }

    /**
     * Audio lives at courseFolder/soundPath/fileName; if that file is missing, isPlaying is
     * cleared and nothing is sent to the player.
     */
    public void prepareMedia() {
        if (currentPage == null || currentPlayAudio == null) {
            return;
        }
        String sourcePath = course.getFilePath() + "/" +
                currentPage.getSoundPath() + "/" + currentPlayAudio.getFileName();
        if (!new File(sourcePath).exists()) {
            isPlaying = false;
            return;
        }
        player.playUrl(sourcePath);
    }

    public int getCurrentPageIndex() {
        return pages.indexOf(currentPage);
    }

    public int getPageSize() {
        return pages.size();
    }

    public Player getPlayer() {
        return player;
    }

    private Player player;

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    /**
     * Jumps to a page by id. A page with nonzero orderZ replaces, in the cached column, the first
     * entry whose id or anchor equals its anchor; if none matches, the cached list and currentPage
     * stay unchanged, but the redraw still runs. An orderZ of 0 page becomes current with its own
     * column.
     */
    public void changePage(String pageId) {
        ClassPage classPage = coursesReader.getPage(pageId);
        if (classPage != null) {
            drawPanelView.clear();
            drawPanelView.clear();
            if (player != null) {
                player.pause();
            }
            if (classPage.getOrderZ() != 0) {
                List<ClassPage> pages = PagesCache.getInstance().getClassPageList(course);
                int i = 0;
                for (i = 0; i < pages.size(); i++) {
                    ClassPage cp = pages.get(i);
                    if (cp.getPageId().equals(classPage.getAnchor()) || cp.getAnchor().equals(classPage.getAnchor())) {
                        break;
                    }
                }
                if (i == pages.size()) {
                    i = -1;
                }
                if (i != -1) {
                    pages.set(i, classPage);
                    currentPage = classPage;
                }
            } else {
                currentPage = classPage;
                pages = coursesReader.getClassPagesY(currentPage);
                PagesCache.getInstance().setClassPageList(pages, course);
            }
            // basePage follows the requested page even when no cached entry was replaced.
            basePage = coursesReader.getBasePage(classPage);
            drawEverything();
            if (mIsStudentMode) {
                drawPanelView.editStudentNote();
            }
        }

    }

    public void deleteLine(String operatorId) {
        studentNoteManager.deleteTouchPaths(operatorId);
    }

    public void deleteLines(List<String> operatorIds) {
        studentNoteManager.deleteTouchPathsByIds(operatorIds);

    }

    /**
     * 1-based position of basePage among all base pages; gives 0 when basePage is not in that
     * list.
     */
    public int fixPageIndexX() {
        List<ClassPage> basePages = coursesReader.getAllBasePages();
        int index = basePages.indexOf(basePage) + 1;
        return index;

    }


    /**
     * 1-based position of the current page among the pages at the same X; gives 0 when it is not
     * found.
     */
    public int fixPageIndexY() {
        List<ClassPage> sons = coursesReader.getPagesByX(currentPage);
        int index = sons.indexOf(currentPage) + 1;
        return index;
    }

    /**
     * Shows all RECORD strokes of an audio at once instead of playing them; the player is paused,
     * so player must be set.
     */
    public void drawCurrentRecords(AudioProfile audioProfile) {
        drawPanelView.clearPlayLayer();
        drawPreData(audioProfile);
        teacherRecords = coursesReader.getTouchPaths(-1, -1L,
                DrawPanelView.OperatorType.RECORD.type, currentPage, audioProfile);
        player.pause();
        drawPanelView.drawPath(teacherRecords, DrawPanelView.OperatorType.RECORD);
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Draws the strokes of one operator on the current page, including ones marked deleted, on the
     * teacher layer.
     */
    public void showCurrentOperatorPath(OperatorOnPage operatorOnPage) {
        List<TouchEvent> list = coursesReader.getTouchPathsIgnoreDelete(currentPage, operatorOnPage.strId);
        drawPanelView.drawPath(list, DrawPanelView.OperatorType.TEACHER);
    }

    /**
     * Removes from the panel every stroke of the operator, including deleted ones; the map keeps
     * one entry per operate id, so repeated ids are cleared once. Nothing is deleted from storage.
     */
    public void deleteOperatorLines(OperatorOnPage operatorOnPage) {
        List<TouchEvent> list = coursesReader.getTouchPathsIgnoreDelete(currentPage, operatorOnPage.strId);
        Map<String, TouchEvent> operatorIds = new HashMap<>();
        for (TouchEvent event : list) {
            operatorIds.put(event.getOperateId(), event);
        }
        List<String> operatorIdList = new ArrayList<>();
        operatorIdList.addAll(operatorIds.keySet());
        drawPanelView.clearPathByIds(operatorIdList);
    }

    public void setCurrentPage(ClassPage currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * OUTER is the direction checked for a page on the left, INNER for the right.
     */
    public boolean hasZLeft() {
        return coursesReader.getPage(currentPage, Direction.OUTER) != null;
    }

    public boolean hasZRight() {
        return coursesReader.getPage(currentPage, Direction.INNER) != null;
    }

    /**
     * Clears from the panel the RECORD strokes tied to the id and, when asked, also those of type
     * 6; strokes sharing an operate id collapse to one id through the map keys. An empty or null
     * id does nothing.
     */
    public void deleteLineByIds(String no, boolean isContainAnswer) {
        if (TextUtils.isEmpty(no)) {
            return;
        }
        List<TouchEvent> touchEvents = coursesReader.getTouchPathsIgnoreCoord(-1, -1L,
                DrawPanelView.OperatorType.RECORD.type, no);
        List<TouchEvent> answer = new ArrayList<>(touchEvents);
        if (isContainAnswer) {
            List<TouchEvent> answer1 = coursesReader.getTouchPathsIgnoreCoord(-1, -1L, 6, no);
            answer.addAll(answer1);
        }
        Map<String, TouchEvent> operatorIds = new HashMap<>();
        for (TouchEvent event : answer) {
            operatorIds.put(event.getOperateId(), event);
        }
        Set<String> operatorIdSet = operatorIds.keySet();
        List<String> operatorIdList = new ArrayList<>(operatorIdSet);
        drawPanelView.clearPathByIds(operatorIdList);
    }

    public void deleteLineByIds(AudioProfile audioProfile) {
        if (audioProfile == null) {
            return;
        }
        deleteLineByIds(audioProfile.getId(), true);
    }

    public List<AudioProfile> getAudios(List<RecognizeRegion> regions) {
        return coursesReader.getAudios(regions, currentPage);
    }

    /**
     * Registers the callbacks that drive playback, so this must be called before startPlay or
     * prepareMedia.
     */
    public void setPlayer(Player player) {
        this.player = player;
        player.setMyPlayerCallback(new MyPlayerCallback() {
            @Override
            public void onPrepared() {
                // After prepareMedia for a selected audio, playback starts here, clearing its old
                // lines first.
                if (null != currentPlayAudio) {
                    playCurrentAudio();
                }
                // previewCurrentPage sets this flag; it is consumed once so later preparations do
                // not replay the page.
                if (preview) {
                    playCurrentPage();
                    preview = false;
                }
                // The speed is set on every preparation, so playRate carries over across audios.
                player.mediaPlayer.setPlaybackParams(player.mediaPlayer.getPlaybackParams().setSpeed(playRate));
            }

            @Override
            public void onCompletion() {
                // CURRENT_PAGE stops and reports completion; ALL moves to the next index, and
                // changePage(int) reports completion once past the last page.
                if (playMode == PlayMode.CURRENT_PAGE) {
                    isPlaying = false;
                    if (playListener != null) {
                        playListener.playCompleted();
                    }
                } else if (playMode == PlayMode.ALL) {
                    changePage(getCurrentPageIndex() + 1);
                }
                // Student drawing, paused during playback, is made available again when audio
                // ends.
                if (isStudentMode()) {
                    drawPanelView.setLayerEnabled(DrawPanelView.OperatorType.STUDENT, true);
                }
            }
        });
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public DrawPanelView getDrawPanelView() {
        return drawPanelView;
    }

    /**
     * On each surface creation, student-note editing is re-enabled after 500 ms if student mode is
     * on.
     */
    public void setDrawPanelView(DrawPanelView drawPanelView) {
        this.drawPanelView = drawPanelView;
        drawPanelView.addOnSurfaceCreatedListener((surface,sfProp) -> {
            drawPanelView.postDelayed(() -> {
                if (mIsStudentMode) {
                    this.drawPanelView.editStudentNote();
                }
            }, 500L);
        });
    }

    /**
     * Pauses the player only if it is actually playing, then pauses panel playback; isPlaying is
     * cleared so a new start is accepted.
     */
    public void pause() {
        isPlaying = false;
        if (player != null && player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
            player.pause();
        }
        if (isStudentMode()) {
            drawPanelView.setLayerEnabled(DrawPanelView.OperatorType.STUDENT, true);
        }
        drawPanelView.pause();
    }

    private DrawPanelView drawPanelView;

    public enum PlayMode {
        CURRENT_PAGE,
        ALL
    }

    public interface PlayListener {
        void playCompleted();

        void next();

        void pre();
    }

    /**
     * Redraws the page, loads its RECORD strokes without an audio filter, and starts playback;
     * skipped if already playing.
     */
    private void playCurrentPage() {
        if (isPlaying) {
            return;
        }
        drawPanelView.clear();
        drawEverything();
        teacherRecords = coursesReader.getTouchPaths(-1, -1L, DrawPanelView.OperatorType.RECORD.type, currentPage);
        startPlay();
    }

    /**
     * Clears the lines of the current audio before replaying them so strokes are not drawn twice.
     */
    private void playCurrentAudio() {
        deleteLineByIds(currentPlayAudio);
        startPlay();
    }

    /**
     * The flag is set after prepareMedia, so the page plays from onPrepared; if the audio file is
     * missing, nothing is prepared and the flag waits.
     */
    public void previewCurrentPage() {
        prepareMedia();
        preview = true;
    }
}
