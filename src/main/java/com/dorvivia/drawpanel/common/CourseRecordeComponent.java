/*
 * Holds the editing session for one course. It keeps a current page and an edit version, creates
 * pages along three axes (order for X, orderY within an anchor group for Y, orderZ for Z), stores
 * them through CoursesWriter and keeps the PagesCache list for the current group in step. It also
 * brings in media. Images are decoded and scaled on a pool thread, then handed to the handler,
 * which draws and saves them. Video and audio files are copied into the course folder. Audio
 * recording runs through AudioRecordUtils alongside the draw panel's own recording. Nearly every
 * operation reads currentPage, course.getFilePath() and currentVersion, so a page must be set
 * before media or recording calls.
 */
package com.dorvivia.drawpanel.common;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.androidleaf.audiorecord.AudioRecordUtils;
import com.androidleaf.audiorecord.Player;
import com.dorvivia.baseframe.common.ThreadPoolManager;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.db.CoursesWriter;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.modules.CanvasProerties;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.EBEvent;
import com.dorvivia.drawpanel.modules.ImageProfile;
import com.dorvivia.drawpanel.modules.OperatorOnPage;
import com.dorvivia.drawpanel.modules.SpeakScore;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.modules.VideoProfile;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.layers.HandWritingLayer;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItem;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * Recorder and page bookkeeper for a course being edited. The constructor chooses or creates the
 * current page, and release frees the recorder and the writer.
 */
public class CourseRecordeComponent {

    /**
     * Context used for progress dialogs, the content resolver, UserManager lookups and
     * AudioRecordUtils.
     */
    private Context mContext;
    private CoursesWriter coursesWriter;
    /**
     * When true, the constructor creates a fresh page, and iniCanvasDimen skips loading stored
     * canvas properties because page creation already saved them.
     */
    private boolean isNew;
    /**
     * Starts as the reader's base page and is replaced whenever createNewPageOnX makes a new base
     * page.
     */
    private ClassPage basePage;

    /**
     * Yields a 14-digit local timestamp that follows the fixed prefix in default page names.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private static final int SCREEN_SAMPLE = 1;

    private Course course;
    /**
     * Page that every page-scoped write, file path and recording is tied to. It is replaced by
     * each createNewPageOn* call, changePage and setPage.
     */
    private ClassPage currentPage;
    /**
     * Edit version stamped on new pages, images and audio profiles in this session.
     */
    private int currentVersion;

    private DrawPanelView drawPanelView;
    /**
     * In-memory canvas size. It is filled by saveSurfaceDimen, getSurfaceDimen or
     * updateCanvasProperties, and loaded lazily by addImage when still null.
     */
    private CanvasProerties canvasProerties;
    private CoursesReader coursesReader;
    private AudioRecordUtils mRecordUtils;
    /**
     * Receives the ImageProfile that addImage builds on a pool thread, so view and database
     * updates for it happen here instead of on the worker.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what 0 is acted on; any other message is still reported handled by returning
            // true.
            if (msg.what == 0) {
                ImageProfile imageProfile = (ImageProfile) msg.obj;
                // The image is added and the view redrawn before the profile is persisted.
                drawPanelView.addImage(imageProfile, true);
                drawPanelView.invalidateNew();
                coursesWriter.saveImageProfile(imageProfile);
            }
            return true;
        }
    });
    private Player player;

    /**
     * Sets up the session. drawPanelView is assigned before any page is created because
     * createNewPageOnX reads its measured size.
     */
    public CourseRecordeComponent(Context mContext, Course course,
            CoursesWriter coursesWriter, CoursesReader coursesReader,
            boolean isNew, DrawPanelView drawPanelView) {
        this.mContext = mContext;
        this.course = course;
        this.coursesWriter = coursesWriter;
        this.isNew = isNew;
        this.drawPanelView = drawPanelView;
        this.coursesReader = coursesReader;
        // Example: if the highest stored version is 30, everything edited in this session is
        // tagged 40.
        currentVersion = this.coursesReader.getMaxVersion() + 10;
        //获取最新版本，然后从这个版本开始

        //获取基础页
        basePage = this.coursesReader.getBasePage();

        // A new course, or an existing one with no pages, gets a fresh X page. Otherwise the first
        // page from getAllPages becomes current.
        if (isNew) {
            createNewPageOnX(false);
        } else {
            List<ClassPage> classPageList = coursesReader.getAllPages();
            if (classPageList.isEmpty()) {
                createNewPageOnX(false);
            } else {
                currentPage = classPageList.get(0);
            }
        }

        // Loads the Y group of the chosen page into PagesCache under this course. createNewPageOnY
        // and createNewPageOnZ edit that cached list in place.
        List<ClassPage> classPages = coursesReader.getClassPagesY(currentPage);
        PagesCache.getInstance().setClassPageList(classPages, course);

    }

    /**
     * Swapping the view also reloads the canvas size for existing courses.
     */
    public void setDrawPanelView(DrawPanelView drawPanelView) {
        this.drawPanelView = drawPanelView;
        iniCanvasDimen();
    }

    /**
     * Only existing courses read stored properties here; new courses got theirs from
     * saveSurfaceDimen during page creation.
     */
    public void iniCanvasDimen() {
        if (!isNew) {
            getSurfaceDimen();
        }

    }

    private void getSurfaceDimen() {
        canvasProerties = coursesReader.getCanvasProperties(currentPage);

    }

    /**
     * Builds canvas properties from a width and height and stores them under the current page id,
     * so currentPage must already point at the page being sized.
     */
    public void saveSurfaceDimen(int w, int h) {
        canvasProerties = new CanvasProerties();
        // A zero side, such as a view not yet measured, leaves an empty CanvasProerties in memory
        // and stores nothing.
        if (w == 0 || h == 0) {
            return;
        }
        canvasProerties.setSingleWidth(drawPanelView.getWidth());
        canvasProerties.setWidth(w);
        canvasProerties.setHeight(h);
        canvasProerties.setSingleHeight(h);
        // The single width and height both end up equal to the width and height passed in.
        canvasProerties.setSingleWidth(w);
        canvasProerties.setClassId(currentPage.getPageId());
        coursesWriter.saveCanvasProperties(canvasProerties);

    }

    /**
     * Uses the draw panel's measured size as the canvas size of the new page.
     */
    public ClassPage createNewPageOnX(boolean pre) {
        return createNewPageOnX(pre, drawPanelView.getMeasuredWidth(),
                drawPanelView.getMeasuredHeight());

    }

    /**
     * Creates a new base page in the X sequence next to the current one. Any recorder tied to the
     * previous page is released first. Example with current order 3: when pre is true, the new
     * page takes order 3 and the writer gets updateOrder(2); otherwise the writer gets
     * updateOrder(3) and the new page takes order 4.
     */
    public ClassPage createNewPageOnX(boolean pre, int w, int h) {
        if (mRecordUtils != null) {
            mRecordUtils.release();
        }
        ClassPage page = new ClassPage();
        page.setClassId(course.getCourseId());
        long createTime = System.currentTimeMillis();
        // Page id is the MD5 of the device serial, creation millis and build fingerprint.
        page.setPageId(
                com.dorvivia.baseframe.common.Utils.encryptMD5(Build.SERIAL + createTime + Build.FINGERPRINT));
        page.setFilePath(course.getFilePath());
        page.setCourseName("课程" + simpleDateFormat.format(createTime));
        page.setRecTime(createTime);
        page.setCreateTime(createTime);
        page.setEditVersion(currentVersion);
        // An X page starts its own Y group: it is a base page at orderY 0 with a fresh millisecond
        // timestamp as its anchor.
        page.setBasePage(true);
        page.setOrderY(0);
        page.setAnchor(System.currentTimeMillis() + "");
        if (pre) {
            page.setOrder(this.currentPage.getOrder());
            coursesWriter.updateOrder(this.currentPage.getOrder() - 1);
        } else {
            // With no stored base pages or no current page, as in a new course's constructor, the
            // page simply gets order 0.
            if (coursesReader.getAllBasePages().size() != 0 && null != currentPage) {
                coursesWriter.updateOrder(currentPage.getOrder());
                page.setOrder(this.currentPage.getOrder() + 1);
            } else {
                page.setOrder(0);
            }
        }
        page.setSoundPath("sound");
        if (coursesWriter != null) {
            coursesWriter.addPage(page);
        }
        // The new page becomes both current and base page before the cache and canvas size are
        // refreshed, because saveSurfaceDimen keys by currentPage.
        currentPage = page;
        basePage = currentPage;

        // The cache is replaced with the new page's Y group.
        List<ClassPage> pageList = coursesReader.getClassPagesY(currentPage);
        PagesCache.getInstance().setClassPageList(pageList, course);
        saveSurfaceDimen(w, h);
        return currentPage;
    }

    /**
     * Unlike X and Y pages, the size comes from the current page's stored canvas properties rather
     * than the view.
     */
    public ClassPage createNewPageOnZ(boolean pre) {
        CanvasProerties canvasProerties = coursesReader.getCanvasProperties(currentPage);
        return createNewPageOnZ(pre, canvasProerties.getWidth(), canvasProerties.getHeight());
    }

    /**
     * Creates a page stacked on the Z axis of the current page. It shares the current page's order
     * and orderY. Its anchor is the current page's id when that page has order 0, and the current
     * page's anchor otherwise. Example with orderZ 2: when pre is true, the new page gets orderZ 2
     * and the writer gets updateOrderZ(1, anchor); otherwise it gets orderZ 3 and the writer gets
     * updateOrderZ(2, anchor).
     */
    public ClassPage createNewPageOnZ(boolean pre, int w, int h) {
        if (mRecordUtils != null) {
            mRecordUtils.release();
        }
        ClassPage page = new ClassPage();
        page.setClassId(course.getCourseId());
        long createTime = System.currentTimeMillis();
        page.setPageId(
                com.dorvivia.baseframe.common.Utils.encryptMD5(Build.SERIAL + createTime + Build.FINGERPRINT));
        page.setFilePath(course.getFilePath());
        page.setCourseName("课程" + simpleDateFormat.format(createTime));
        page.setRecTime(createTime);
        page.setCreateTime(createTime);
        page.setEditVersion(currentVersion);
        page.setBasePage(true);
        page.setOrder(this.currentPage.getOrder());
        page.setOrderY(null == this.currentPage ? 0 : this.currentPage.getOrderY());
        page.setAnchor(
                this.currentPage.getOrder() == 0 ? this.currentPage.getPageId()
                        : this.currentPage.getAnchor());
        if (pre) {
            // A page already at orderZ 0 cannot have one inserted before it: null is returned and
            // nothing is written, although the recorder was already released.
            if (this.currentPage.getOrderZ() == 0) {
                return null;
            } else {
                page.setAnchor(this.currentPage.getAnchor());
                page.setOrderZ(this.currentPage.getOrderZ());
                coursesWriter.updateOrderZ(this.currentPage.getOrderZ() - 1,
                        this.currentPage.getAnchor());
            }
        } else {

            page.setOrderZ(this.currentPage.getOrderZ() + 1);
            coursesWriter.updateOrderZ(this.currentPage.getOrderZ(), this.currentPage.getAnchor());
        }

        // Y pages below the base page carry negative orderY, so its absolute value is the slot in
        // the cached group. Example: orderY -2 replaces entry 2 of the list with the new Z page.
        int index = Math.abs((int) page.getOrderY());
        PagesCache.getInstance().getClassPageList(course).set(index, page);

        // The sound path is a relative folder under the course path; recordings for the page are
        // written inside it.
        page.setSoundPath("sound");
        if (coursesWriter != null) {
            coursesWriter.addPage(page);
        }
        currentPage = page;
        saveSurfaceDimen(w, h);
        return currentPage;
    }

    /**
     * Uses the draw panel's measured size as the canvas size of the new Y page.
     */
    public ClassPage createNewPageOnY(boolean pre) {
        return createNewPageOnY(pre, drawPanelView.getMeasuredWidth(),
                drawPanelView.getMeasuredHeight());
    }

    /**
     * Creates a non-base page in the current page's Y group and inserts it into the cached list
     * next to the current page. Example with current orderY -1 at list index 1: when pre is true,
     * the new page takes orderY -1 at index 1 and the writer gets updateOrderY(0, anchor);
     * otherwise it goes to index 2 with orderY -2 and the writer gets updateOrderY(-1, anchor).
     */
    public ClassPage createNewPageOnY(boolean pre, int w, int h) {
        if (mRecordUtils != null) {
            mRecordUtils.release();
        }
        ClassPage page = new ClassPage();
        page.setClassId(course.getCourseId());
        long createTime = System.currentTimeMillis();
        page.setPageId(
                com.dorvivia.baseframe.common.Utils.encryptMD5(Build.SERIAL + createTime + Build.FINGERPRINT));
        page.setFilePath(course.getFilePath());
        page.setCourseName("课程" + simpleDateFormat.format(createTime));
        page.setRecTime(createTime);
        page.setCreateTime(createTime);
        // A Y page inherits the X order of the current page. Without a current page, its creation
        // millis are used instead.
        page.setOrder(
                null == this.currentPage ? createTime : this.currentPage.getOrder());
        page.setEditVersion(currentVersion);
        page.setBasePage(false);
        // Sharing the anchor is what ties the page to its group for the writer's orderY updates.
        page.setAnchor(
                null == this.currentPage ? System.currentTimeMillis() + "" : this.currentPage.getAnchor());

        // This is the cached list itself, so the inserts below change what PagesCache returns.
        List<ClassPage> temp = PagesCache.getInstance().getClassPageList(course);
        int index = temp.indexOf(this.currentPage);
        if (pre) {
            page.setOrderY(this.currentPage.getOrderY());
            temp.add(index, page);
            coursesWriter.updateOrderY(this.currentPage.getOrderY() + 1,
                    this.currentPage.getAnchor());
        } else {
            temp.add(index + 1, page);
            //因为当前页就在我的page里，所以要多加一个。
            page.setOrderY(this.currentPage.getOrderY() - 1);
            coursesWriter.updateOrderY(this.currentPage.getOrderY(), this.currentPage.getAnchor());
        }

        page.setSoundPath("sound");
        if (coursesWriter != null) {
            coursesWriter.addPage(page);
        }
        currentPage = page;
        saveSurfaceDimen(w, h);
        return currentPage;
    }

    /**
     * Removes the current page's full image, thumbnail and sound path from disk, then deletes its
     * records. A fresh X page and a cleared view are created only when the cached list is empty.
     * Listeners are told through CourseDataChangedEvent in either case.
     */
    public void deletePage() {
        String path = currentPage.getFilePath() + "/img/" + currentPage.getPageId();
        File imageFile = new File(path);
        imageFile.delete();

        String path1 =
                currentPage.getFilePath() + "/img/thumb_" + currentPage.getPageId();
        imageFile = new File(path1);
        imageFile.delete();

        imageFile = new File(course.getFilePath() + "/" + currentPage.getSoundPath());
        imageFile.delete();

        coursesWriter.deletePage(currentPage);

        if (PagesCache.getInstance().getClassPageList(course).size() == 0) {
            createNewPageOnX(false);
            drawPanelView.clear();
        }

        EventBus.getDefault()
                .post(new EBEvent.CourseDataChangedEvent());
    }

    /**
     * Appends a new X page after the current one, clears the canvas and notifies listeners.
     */
    public void addPage() {
        createNewPageOnX(false);
        drawPanelView.clear();

        EventBus.getDefault()
                .post(new EBEvent.CourseDataChangedEvent());
    }


    /**
     * Inserts a new X page at the current page's order, clears the canvas and notifies listeners.
     */
    public void addPageToPre() {
        createNewPageOnX(true);
        drawPanelView.clear();

        EventBus.getDefault()
                .post(new EBEvent.CourseDataChangedEvent());
    }

    /**
     * Indexes into all pages from the reader and clamps an index past the end to the last page.
     * Example: with 5 pages, index 7 selects index 4.
     */
    public void changePage(int index) {
        List<ClassPage> pagelist = coursesReader.getAllPages();
        if (index >= pagelist.size()) {
            index = pagelist.size() - 1;
        }
        currentPage = pagelist.get(index);
    }

    /**
     * Changes only the in-memory current page; nothing is written.
     */
    public void setPage(ClassPage page) {
        currentPage = page;
    }

    /**
     * Ends a recording session and persists the course. A running recorder is paused and then
     * stopped. The current profile is dropped and recordStartTime is set to -1, so
     * getRecordDuration reports -1. The view's recording is stopped. The cover path is pointed at
     * the screenshot of cached page 0, and then the course and current page are updated.
     */
    public void save() {
        if (null != mRecordUtils && mRecordUtils.isRecord()) {
            mRecordUtils.pauseRecord();
            mRecordUtils.stopRecord();
        }
        if (currentAudioProfile != null) {
            currentAudioProfile = null;
            recordStartTime = -1;
        }
        drawPanelView.stopRedord();
        course.setCoverPath(course.getFilePath()
                + "/img/screenshot_" + course.getCourseId()
                + "_" + PagesCache.getInstance().getPage(course, 0).getPageId());
        coursesWriter.updateCourse(course);
        coursesWriter.updateCourse(currentPage);
    }

    /**
     * Writes the bitmap as an 80-quality JPEG, replacing any existing file and creating missing
     * parent folders. The bitmap is recycled in every path, including failures, so callers must
     * read its size before calling.
     */
    public void saveFile(Bitmap bitmap, String filepath) {
        try {
            File imageFile = new File(filepath);
            if (imageFile.exists()) {
                imageFile.delete();
            }
            File parentFile = imageFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            OutputStream outputStream =
                    new BufferedOutputStream(new FileOutputStream(imageFile));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Imports an image on the thread pool and keeps the result at or under the canvas size. The
     * original file is copied unchanged, a scaled JPEG thumbnail is written, and an ImageProfile
     * placed at the canvas point under the view centre is posted to the handler. When an operator
     * item is given, the image is linked to it.
     */
    public void addImage(String path, OperatorItem needLinkOperatorItem) {
        ThreadPoolManager.getInstance().push(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                float w = bitmap.getWidth();
                float h = bitmap.getHeight();
                // The canvas size may not be loaded yet when the first image is added.
                if (canvasProerties == null) {
                    canvasProerties = coursesReader.getCanvasProperties(currentPage);
                }
                int SCALE = 1;
                // Scales by the smaller ratio so both sides fit while keeping the aspect ratio.
                // Example: canvas 1000x800 and bitmap 2000x1000 give sw 0.5 and sh 0.8, so 0.5 is
                // used and the result is 1000x500.
                if (w > canvasProerties.getWidth() / SCALE || h > canvasProerties.getHeight()
                        / SCALE) {
                    float sw = (canvasProerties.getWidth() / SCALE) / w;
                    float sh = (canvasProerties.getHeight() / SCALE) / h;
                    float sl = sw > sh ? sh : sw;
                    bitmap = ImageUtils.scaleBitmap(bitmap, sl);
                }

                String name = currentPage.getPageId() + "_" + System.currentTimeMillis();
                // Read before saveFile recycles the bitmap, so the profile records the thumbnail's
                // size.
                w = bitmap.getWidth();
                h = bitmap.getHeight();
                File file = new File(path);
                File desFile = new File(course.getFilePath() + "/img/" + name);
                nioTransferCopy(file, desFile);
                saveFile(bitmap, course.getFilePath() + "/img/thumb_" + name);
                User user = UserManager.getInstance().getCurrentUser();
                ImageProfile imageProfile = new ImageProfile();
                imageProfile.classId = currentPage.getPageId();
                imageProfile.imageType = 0;
                // The path and name are relative to pathPrefix. deleteImage relies on the thumb_
                // prefix to find the original.
                imageProfile.path = "img";
                imageProfile.name = "thumb_" + name;
                if (needLinkOperatorItem != null) {
                    imageProfile.relatedId = needLinkOperatorItem.getId();
                    imageProfile.imageType = ImageProfile.PRE_DATA;
                }
                imageProfile.sequenceId = com.dorvivia.baseframe.common.Utils.encryptMD5(
                        Build.SERIAL + user.getUserId() + System.currentTimeMillis());
                // Maps the view centre back through the inverse layer matrix so the image lands in
                // the middle of what is visible. Example: a pure 2x scale on a 1080x1920 view maps
                // (540,960) to (270,480).
                Matrix matrix = drawPanelView.getLayerMatrix();
                float[] temp = new float[9];
                matrix.getValues(temp);
                float[] point = new float[2];
                Matrix m = new Matrix();
                matrix.invert(m);
                m.mapPoints(point,
                        new float[]{(float) (drawPanelView.getMeasuredWidth() / 2),
                                (float) (drawPanelView.getMeasuredHeight() / 2)});
                imageProfile.startX = (int) point[0];
                imageProfile.startY = (int) point[1];
                imageProfile.scaleX = 1;
                imageProfile.scaleY = 1;
                imageProfile.width = (int) w;
                imageProfile.height = (int) h;
                imageProfile.setEditVersion(currentVersion);
                imageProfile.rotationDegree = 0;
                imageProfile.pathPrefix = course.getFilePath();

                // what 0 is the only code the handler acts on.
                Message message = new Message();
                message.obj = imageProfile;
                message.what = 0;
                handler.sendMessage(message);
                bitmap.recycle();
                // Tells the pool this task is finished.
                ThreadPoolManager.getInstance().didComplete(this);
            }
        });

    }

    /**
     * Copies a chosen video into the course's video folder under an MD5 name, then saves a
     * VideoProfile for the current page. The copy runs on the calling thread. A resolvable file
     * path is copied by channel; otherwise the content is streamed through the content resolver.
     */
    public void addVedio(Uri videoPath) {
        System.out.println("onPrepared:------------------");
        final String realPath = getRealFilePath(videoPath);
        final File vediofile = realPath == null ? null : new File(realPath);
        final VideoProfile vp = new VideoProfile();
        vp.setEditUserId(UserManager.getInstance().getCurrentUser().getUserId());
        // Name is the MD5 of the current millis and the current page id.
        final String imgName = com.dorvivia.baseframe.common.Utils.encryptMD5(System.currentTimeMillis() + getCurrentPage().getPageId());
        vp.setId(imgName);
        final File imgfile = new File(course.getFilePath() + "/video/" + imgName);
        if (!imgfile.getParentFile().exists()) {
            new File(imgfile.getParent()).mkdirs();
        }
        if (vediofile != null) {
            Utils.nioTransferCopy(vediofile, imgfile);
        } else {
            copyUriToFile(videoPath, imgfile);
        }
        vp.setPageId(getCurrentPage().getPageId());
        vp.setPath("/video/" + imgName);

        // Reads a frame from the source URI, and the retriever is released even when setDataSource
        // throws.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            mmr.setDataSource(mContext, videoPath);
            bitmap = mmr.getFrameAtTime();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        float sw = 400.0f / bitmap.getWidth();
        float sh = 300.0f / bitmap.getHeight();
        if (sw > sh) {

        } else if (sw == sh) {

        } else {

        }
        coursesWriter.saveVideo(vp);
    }

    /**
     * Turns a URI into a filesystem path. It returns null for a null URI or unknown schemes. For a
     * missing or file scheme it returns the URI path. For a content scheme it returns the DATA
     * column of the first row, or null when there is no row or column.
     */
    public String getRealFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }

        final String scheme = uri.getScheme();
        String data = null;

        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = mContext.getContentResolver()
                    .query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null,
                            null);

            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index =
                            cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }

        return data;
    }

    /**
     * Replaces the target with a full copy of the source through file channels, creating parent
     * folders first. Failures are printed, not thrown, so callers get no signal that the copy fell
     * short.
     */
    private static void nioTransferCopy(File source, File target) {
        if (target.exists()) {
            target.delete();
        }
        if (!target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }

        try {
            target.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(target);
            in = fis.getChannel();//得到对应的文件通道
            out = fos.getChannel();//得到对应的文件通道
            in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(fis);
            close(in);
            close(fos);
            close(out);
        }
    }

    /**
     * Streams the URI's content into the target in 8 KB chunks until read returns -1. The target's
     * folder must already exist, as addVedio ensures.
     */
    private void copyUriToFile(Uri uri, File target) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = mContext.getContentResolver().openInputStream(uri);
            os = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(is);
            close(os);
        }
    }

    /**
     * Closes quietly and ignores null, so the finally blocks can close whatever was opened.
     */
    private static void close(Closeable o) {
        if (o != null) {
            try {
                o.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * elapsedRealtime at the last start, or -1 after save. It starts at 0, and getRecordDuration
     * treats anything not above 0 as not recording.
     */
    private long recordStartTime;
    /**
     * Profile of the recording or imported audio in progress; cleared by save.
     */
    private AudioProfile currentAudioProfile;

    private void setDuration() {
        if (null != currentPage) {
            String path = course.getFilePath() + "/" + currentPage.getSoundPath();
            File file = new File(path);
            if (file.exists()) {
            }
            currentPage.setDuration(0);
            course.setDuration(course.getDuration() + currentPage.getDuration());
            coursesWriter.updateCourse(course);
            coursesWriter.updateCourse(currentPage);
        }
    }


    /**
     * Deletes the page-level recording file, named after the page id, inside the sound folder,
     * along with the page's record data. The page's duration is then subtracted from the course
     * total and the course is written back.
     */
    public void deleteCurrentRecord() {
        String path = course.getFilePath() + "/" + currentPage.getSoundPath() + "/" + currentPage.getPageId() + ".m4a";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        coursesWriter.deleteRecordData(currentPage);

        course.setDuration(course.getDuration() - currentPage.getDuration());
        coursesWriter.updateCourse(course);
    }


    /**
     * Deletes one audio profile's file and records, passing isFalse through to the writer, and
     * subtracts its duration from the course. A null profile does nothing.
     */
    public void deleteCurrentRecord(AudioProfile profile, boolean isFalse) {
        if (profile == null) return;
        String path = course.getFilePath() + "/" + currentPage.getSoundPath() + "/" +
                profile.getFileName();
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        coursesWriter.deleteRecordData(profile, isFalse);

        course.setDuration(course.getDuration() - profile.getDuration());
        coursesWriter.updateCourse(course);
    }

    /**
     * Starts recording under a new or given profile id. If the target file already exists, it
     * returns null before saving anything, though currentAudioProfile and recordStartTime have
     * already changed. Otherwise the profile is saved, the view starts its own recording, and the
     * recorder writes into the page's sound folder.
     */
    public AudioProfile startRecord(String profileId,
            HandWritingLayer.DataPersistantObserver dataPersistantObserver) {
        currentAudioProfile = obtainAudioProfile(profileId);
        currentAudioProfile.setEditUserId(
                UserManager.getInstance(mContext).getCurrentUser().getUserId());
        String audioName = currentAudioProfile.getFileName();
        // The recorder takes a base name without extension. Example: p1-ab.m4a becomes p1-ab.
        String audioNameBase = audioName.substring(0, audioName.indexOf("."));
        String audioPath =
                course.getFilePath() + "/" + currentPage.getSoundPath() + "/" + audioName;
        File file = new File(audioPath);
        if (file.exists()) {
            return null;
        }
        recordStartTime = SystemClock.elapsedRealtime();
        coursesWriter.saveAudio(currentAudioProfile);
        drawPanelView.startRedord(dataPersistantObserver);
        mRecordUtils = new AudioRecordUtils(mContext, audioNameBase,
                course.getFilePath() + "/" + currentPage.getSoundPath());
        mRecordUtils.startRecord();
        return currentAudioProfile;
    }

    /**
     * Builds an unsaved m4a profile for the current page. It also resets recordStartTime. An empty
     * id becomes the page id, a dash and the MD5 of the current millis.
     */
    public AudioProfile obtainAudioProfile(String audioId) {
        AudioProfile profile = new AudioProfile();
        recordStartTime = SystemClock.elapsedRealtime();

        String audioName;
        if (TextUtils.isEmpty(audioId)) {
            audioId = currentPage.getPageId() + "-" + com.dorvivia.baseframe.common.Utils.encryptMD5(System.currentTimeMillis() + "");
        }
        audioName = audioId + ".m4a";
        profile.setId(audioId);
        profile.setFileName(audioName);
        profile.setPageId(currentPage.getPageId());
        profile.setEditVersion(currentVersion);
        profile.setEditUserId(
                UserManager.getInstance(mContext).getCurrentUser().getUserId());
        return profile;
    }

    /**
     * Same flow as the id-based overload, except an existing file with the profile's name is
     * deleted and overwritten instead of aborting.
     */
    public AudioProfile startRecord(AudioProfile profile,
            HandWritingLayer.DataPersistantObserver dataPersistantObserver) {
        currentAudioProfile = profile;
        recordStartTime = SystemClock.elapsedRealtime();
        String id = profile.getId();
        String audioName;
        if (TextUtils.isEmpty(id)) {
            id = currentPage.getPageId() + "-" + com.dorvivia.baseframe.common.Utils.encryptMD5(System.currentTimeMillis() + "");
        }
        audioName = id + ".m4a";
        currentAudioProfile.setId(id);
        currentAudioProfile.setFileName(audioName);
        currentAudioProfile.setPageId(currentPage.getPageId());
        currentAudioProfile.setEditVersion(currentVersion);
        currentAudioProfile.setEditUserId(
                UserManager.getInstance(mContext).getCurrentUser().getUserId());
        String audioPath =
                course.getFilePath() + "/" + currentPage.getSoundPath() + "/" + audioName;
        File file = new File(audioPath);
        if (file.exists()) {
            file.delete();
        }
        coursesWriter.saveAudio(currentAudioProfile);
        drawPanelView.startRedord(dataPersistantObserver);
        mRecordUtils = new AudioRecordUtils(mContext, id,
                course.getFilePath() + "/" + currentPage.getSoundPath());
        mRecordUtils.startRecord();
        return currentAudioProfile;
    }

    /**
     * Imports an existing audio file as the current profile, keeping the source extension, with
     * source set to 1. Example: talk.mp3 becomes id.mp3; a name with no dot gives lastIndexOf -1,
     * so the whole name becomes the extension. The copy runs on a new thread pool and the profile
     * is returned before it finishes. The profile is not saved to the writer here.
     */
    public AudioProfile saveChosedAudioFile(final String originPath) {
        String id = currentPage.getPageId() + "-" + com.dorvivia.baseframe.common.Utils.encryptMD5(System.currentTimeMillis() + "");
        String audioName;
        File file1 = new File(originPath);
        audioName = id + ".";
        String format = file1.getName().substring(file1.getName().lastIndexOf(".") + 1);
        audioName += format;
        currentAudioProfile = new AudioProfile();
        currentAudioProfile.setId(id);
        currentAudioProfile.setFileName(audioName);
        currentAudioProfile.setPageId(currentPage.getPageId());
        currentAudioProfile.setEditVersion(currentVersion);
        currentAudioProfile.setSource(1);
        final String audioPath =
                course.getFilePath() + "/" + currentPage.getSoundPath() + "/" + audioName;

        final ProgressDialog progressDialog;
        ProgressDialog temp;
        // If the dialog cannot be created or shown, the copy still runs without one.
        try {
            temp = new ProgressDialog(mContext);
            temp.setCancelable(false);
            temp.show();
        } catch (Exception e) {
            temp = null;
            e.printStackTrace();
        }

        // Copied into a final local so the runnable below can capture it.
        progressDialog = temp;
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new Runnable() {
            @Override public void run() {
                nioTransferCopy(file1, new File(audioPath));
                if (progressDialog != null) {
                    // Dismissal is posted through the view so the dialog is touched on the UI
                    // thread.
                    drawPanelView.post(new Runnable() {
                        @Override public void run() {
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });
        return currentAudioProfile;
    }

    /**
     * Frees the recorder and the writer; both are checked for null.
     */
    public void release() {
        if (mRecordUtils != null) {
            mRecordUtils.release();
        }
        if (coursesWriter != null) {
            coursesWriter.release();
        }
    }

    public ClassPage getCurrentPage() {
        return currentPage;
    }

    /**
     * True only while a recorder exists and reports that it is recording.
     */
    public boolean isRecordRadio() {
        return mRecordUtils != null && mRecordUtils.isRecord();
    }

    /**
     * Points the cover at the screenshot of cached page 0, saves the course and posts
     * CoverImageChangedEvent carrying it.
     */
    public void saveCoverImage() {
        course.setCoverPath(course.getFilePath()
                + "/img/screenshot_" + course.getCourseId()
                + "_" + PagesCache.getInstance().getPage(course, 0).getPageId());
        coursesWriter.updateCourse(course);

        EBEvent.CoverImageChangedEvent changedEvent = new EBEvent.CoverImageChangedEvent();
        changedEvent.course = course;
        EventBus.getDefault()
                .post(changedEvent);
    }

    /**
     * Frees only the recorder, leaving the writer open.
     */
    public void releaseRecorder() {
        if (mRecordUtils != null) {
            mRecordUtils.release();
        }
    }

    /**
     * Deletes an image's thumbnail and original from disk. The original's name is the thumbnail
     * name minus its six-character thumb_ prefix, so thumb_p1_123 maps to p1_123, matching
     * addImage's naming. No database rows are touched.
     */
    public void deleteImage(ImageProfile o) {
        String path = course.getFilePath() + "/" + o.path + "/" + o.name;
        File file = new File(path);
        file.delete();
        String name = o.name.substring(6);
        String path2 = course.getFilePath() + "/" + o.path + "/" + name;
        file = new File(path2);
        file.delete();
    }

    /**
     * An id the reader cannot find leaves the current page unchanged.
     */
    public void changePage(String pageId) {
        ClassPage page = coursesReader.getPage(pageId);
        if (page != null) {
            currentPage = page;
        }
    }

    public void deleteLine(String id) {
        coursesWriter.deleteTouchPaths(id);
    }

    public void deleteLines(List<String> id) {
        coursesWriter.deleteTouchPathsByIds(id);
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }

    /**
     * Forwards to the writer with the caller's version rather than currentVersion; the same holds
     * for the other fakeDelete methods.
     */
    public void fakeDeleteLine(String id, int version) {
        coursesWriter.fakeDeleteLine(id, version);
    }

    public void fakeDeleteLines(List<String> ids, int version) {
        coursesWriter.fakeDeleteLines(ids, version);
    }

    public void fakeDeleteImage(String pageId, String path, int version) {
        coursesWriter.fakeDeleteImage(pageId, path, version);
    }

    public void deleteVideo(VideoProfile video) {
        coursesWriter.deleteVideo(video);
    }

    public void saveVideos() {
    }

    public void fakeDeleteAllLine(int version) {
        coursesWriter.fakeDeleteAllLine(version);
    }

    public void fakeDeleteAllImage(int version) {
        coursesWriter.fakeDeleteAllImage(version);
    }

    public void fakeDeleteAllAudio(int version) {
        coursesWriter.fakeDeleteAllAudio(version);
    }

    /**
     * Builds an unsaved operator for the current page, with an id that is the MD5 of a random
     * UUID. It is stored only through updateOperator.
     */
    public OperatorOnPage obtainOperatorOnPage() {
        OperatorOnPage operatorOnPage = new OperatorOnPage();
        operatorOnPage.pageId = currentPage.getPageId();
        operatorOnPage.strId = com.dorvivia.baseframe.common.Utils.encryptMD5(UUID.randomUUID().toString());
        return operatorOnPage;
    }

    public void updateOperator(OperatorOnPage operatorOnPage) {
        coursesWriter.saveOperatorOnPage(operatorOnPage);
    }

    /**
     * Rebinds the given properties to the current page, caches them and stores them.
     */
    public void updateCanvasProperties(CanvasProerties canvasProerties) {
        canvasProerties.setClassId(currentPage.getPageId());
        this.canvasProerties = canvasProerties;
        coursesWriter.saveCanvasProperties(canvasProerties);
    }

    /**
     * Milliseconds since the last start. Example: a start at 10000 read at 25000 gives 15000.
     */
    public long getRecordDuration() {
        return (recordStartTime > 0) ? SystemClock.elapsedRealtime() - recordStartTime : -1;
    }

    /**
     * Copies a sample audio file into the course's speak folder as origin_id.m4a, whatever the
     * source's format, replacing any existing file there. The copy runs in the background with an
     * optional dialog. The score is returned before the copy ends and is not saved here.
     * recordStartTime is reset as well.
     */
    public SpeakScore saveSpeakOriginAudioFile(String from) {
        SpeakScore speakScore = new SpeakScore();
        speakScore.folderName = "speak";
        recordStartTime = SystemClock.elapsedRealtime();

        String audioId = currentPage.getPageId() + "-" + com.dorvivia.baseframe.common.Utils.encryptMD5(System.currentTimeMillis() + "");
        String audioName = "origin_" + audioId + ".m4a";
        speakScore.id = audioId;
        speakScore.sampleAudioPath = audioName;
        speakScore.pageId = currentPage.getPageId();
        speakScore.editVersion = currentVersion;
        speakScore.editUser = UserManager.getInstance(mContext).getCurrentUser().getUserId();
        String audioPath =
                course.getFilePath() + "/" + speakScore.folderName + "/" + audioName;
        File file = new File(audioPath);
        if (file.exists()) {
            file.delete();
        }

        final ProgressDialog progressDialog;
        ProgressDialog temp;
        try {
            temp = new ProgressDialog(mContext);
            temp.setCancelable(false);
            temp.show();
        } catch (Exception e) {
            temp = null;
            e.printStackTrace();
        }

        progressDialog = temp;
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new Runnable() {
            @Override public void run() {
                nioTransferCopy(new File(from), file);
                if (progressDialog != null) {
                    drawPanelView.post(new Runnable() {
                        @Override public void run() {
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });

        return speakScore;
    }

    /**
     * Replaces a profile's audio with another file. The old file under the profile's previous name
     * is deleted, and the source is copied in the background under the profile id plus the
     * source's extension. Example: id p-ab, old name p-ab.m4a and source x.mp3 delete p-ab.m4a and
     * write p-ab.mp3. The profile is updated but not saved to the writer.
     */
    public AudioProfile saveCoverAudioFile(String from, AudioProfile profile) {
        String audioId = profile.getId();
        if (TextUtils.isEmpty(audioId)) {
            // A newly assigned id does not change the previous file name, which is still what gets
            // deleted below.
            profile.setId(currentPage.getPageId() + "-" + com.dorvivia.baseframe.common.Utils.encryptMD5(System.currentTimeMillis() + ""));
        }
        String audioName;
        String deletePath =
                course.getFilePath() + "/" + currentPage.getSoundPath() + "/" +
                        profile.getFileName();
        new File(deletePath).delete();
        File file1 = new File(from);
        audioName = profile.getId() + ".";
        String format = file1.getName().substring(file1.getName().lastIndexOf(".") + 1);
        audioName += format;
        profile.setFileName(audioName);
        profile.setPageId(currentPage.getPageId());
        profile.setEditVersion(currentVersion);
        profile.setSource(1);
        final String audioPath =
                course.getFilePath() + "/" + currentPage.getSoundPath() + "/" + audioName;

        final ProgressDialog progressDialog;
        ProgressDialog temp;
        try {
            temp = new ProgressDialog(mContext);
            temp.setCancelable(false);
            temp.show();
        } catch (Exception e) {
            temp = null;
            e.printStackTrace();
        }

        progressDialog = temp;
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new Runnable() {
            @Override public void run() {
                // Removes any file already at the new name before copying.
                new File(audioPath).delete();
                nioTransferCopy(file1, new File(audioPath));
                if (progressDialog != null) {
                    drawPanelView.post(new Runnable() {
                        @Override public void run() {
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });

        return profile;
    }

    /**
     * Forwards a single id to the writer's deleteRecordData.
     */
    public void deleteLineInSql(String id) {
        coursesWriter.deleteRecordData(id);
    }
}
