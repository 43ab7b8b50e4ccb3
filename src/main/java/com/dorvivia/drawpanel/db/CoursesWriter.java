/*
 * Stores one course's editing data in an SQLite file inside the course's folder through ORMLite
 * DAOs: course rows, canvas properties, pages, touch strokes, note paths, images, audio, video,
 * recognition regions and answers, scores, choice items, text regions and check points. The
 * constructor resolves or creates the folder, course.db and an img subfolder, opens the database
 * and wraps it in one AndroidConnectionSource that every DAO call shares until release(). Edits
 * are versioned through an editVersion column: fakeDelete methods set isDelete=1 and stamp the
 * current version, deleteLastEdit undoes one version, clearData purges versions up to a bound, and
 * updateLastEditVersion relabels a version. Nearly every method catches its SQL errors and at most
 * prints them, so callers get no error result.
 */
package com.dorvivia.drawpanel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;
import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.modules.CanvasProerties;
import com.dorvivia.drawpanel.modules.CheckPoint;
import com.dorvivia.drawpanel.modules.ChoiceItem;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.ImageProfile;
import com.dorvivia.drawpanel.modules.NotePath;
import com.dorvivia.drawpanel.modules.OperatorOnPage;
import com.dorvivia.drawpanel.modules.RecoRegionAnswerMap;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.modules.SpeakScore;
import com.dorvivia.drawpanel.modules.TextRegion;
import com.dorvivia.drawpanel.modules.TouchEvent;
import com.dorvivia.drawpanel.modules.VideoProfile;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CoursesWriter {
    /**
     * The course.db file inside the course folder; it stays null when the folder cannot be
     * created, and the methods that check it then return without touching the database.
     */
    private File dbFile;
    private Context context;
    /**
     * Shared by every DAO created here; initDatabase closes and replaces it, so DAOs are created
     * per call rather than cached in fields.
     */
    private AndroidConnectionSource connectionSource;
    /**
     * Supplies the folder path that file deletions (images, audio, video) are resolved against.
     */
    private Course mCourse;
    private SQLiteDatabase sqLiteDatabase;

    /**
     * createOrGetDBFile must run first because it sets dbFile and opens the database; the
     * following getSqLiteDatabase call then finds the field already set and returns without
     * opening again.
     */
    public CoursesWriter(Course course, Context context) {
        this.context = context;
        this.mCourse = course;
        createOrGetDBFile();
        getSqLiteDatabase();
    }

    /**
     * Lazily opens dbFile; any exception, including one from a null dbFile, is printed and leaves
     * the field null, which initDatabase then checks.
     */
    private SQLiteDatabase getSqLiteDatabase() {
        if (sqLiteDatabase == null) {
            try {
                sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sqLiteDatabase;
    }

    private void getDBFile() {
    }

    /**
     * When no database is held yet, opens dbFile directly, closes that handle, and takes the
     * writable database from a DataBaseHelper built on an SDcardDatabaseContext pointing at
     * dbFile. The connection source is rebuilt on every call, so methods that call this get a
     * fresh source over the same database.
     */
    private void initDatabase() {
        if (this.sqLiteDatabase == null) {
            getSqLiteDatabase();
            if (this.sqLiteDatabase != null) {
                this.sqLiteDatabase.close();
            }
            SDcardDatabaseContext sdcardDatabaseContext = new SDcardDatabaseContext(
                    context, dbFile);
            DataBaseHelper dbHelper = new DataBaseHelper(sdcardDatabaseContext);
            this.sqLiteDatabase = dbHelper.getWritableDatabase();
        }
        // The previous source is closed before being replaced so repeated calls do not leave
        // earlier sources open.
        if (connectionSource != null) {
            connectionSource.close();

        }
        connectionSource = new AndroidConnectionSource(this.sqLiteDatabase);


    }

    /**
     * Closes the connection source before the database it wraps, then drops the context reference
     * that updateCourse(Course) relies on.
     */
    public void release() {
        if (connectionSource != null) {
            connectionSource.close();
        }
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
        this.context = null;
    }

    /**
     * Fills in a missing course path as the course cache directory plus the courseId and writes it
     * back into the course, so later path lookups through mCourse see the same folder.
     */
    private void createOrGetDBFile() {
        if (TextUtils.isEmpty(mCourse.getFilePath())) {
            mCourse.setFilePath(PathUtil.getCourseCache() + mCourse.getCourseId());
        }
        String path = mCourse.getFilePath();
        File file = new File(path);
        // The folder is created when it is missing or when the path names a regular file; in the
        // latter case mkdirs returns false and the method returns, leaving dbFile and the database
        // unset.
        if (!file.exists() || file.isFile()) {
            boolean mkdirs = file.mkdirs();
            if (false == mkdirs) {
                return;
            }
            LogUtil.e("mkdirs", "-----------------------" + mkdirs);
        }
        // The database always lives at <course folder>/course.db; an empty file is created first
        // so openOrCreateDatabase finds it in place.
        dbFile = new File(file, "course.db");
        try {
            if (!this.dbFile.exists()) {
                this.dbFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Image rows are later deleted as files under the course folder, so the img subfolder is
        // made up front alongside the database.
        File imageDir = new File(mCourse.getFilePath() + "/img");
        if (!imageDir.exists() || imageDir.isFile()) {
            imageDir.mkdirs();
        }
        // Reached only after dbFile is set, so initDatabase never opens with a null file from this
        // path.
        initDatabase();
    }

    /**
     * createIfNotExists inserts only when no row with the course's id exists; an existing row is
     * left as it is, and updateCourse is the path for changing it.
     */
    public void saveCourse() {
        try {
            Dao<Course, String> cWriter = DaoManager.createDao(
                    connectionSource, Course.class);
            cWriter.createIfNotExists(mCourse);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces by classId: all stored rows with the same classId are deleted before the new row is
     * inserted, so after the call the given properties are the only row for that classId.
     */
    public void saveCanvasProperties(CanvasProerties properties) {
        try {
            Dao<CanvasProerties, String> cWriter = DaoManager.createDao(
                    connectionSource, CanvasProerties.class);
            List<CanvasProerties> result = cWriter.queryForEq("classId",
                    properties.getClassId());
            if (result != null && !result.isEmpty()) {
                cWriter.delete(result);
            }
            cWriter.create(properties);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only the background colour and four size columns on every row with the given classId;
     * other columns keep their stored values and nothing is inserted when no row matches.
     */
    public void updateProperties(CanvasProerties properties) {
        try {
            Dao<CanvasProerties, String> cWriter = DaoManager.createDao(
                    connectionSource, CanvasProerties.class);
            UpdateBuilder<CanvasProerties, String> updateBuilder = cWriter
                    .updateBuilder();
            updateBuilder.where().eq("classId", properties.getClassId());
            updateBuilder.updateColumnValue("backgroundColor",
                    properties.getBackgroundColor());
            updateBuilder.updateColumnValue("height", properties.getHeight());
            updateBuilder.updateColumnValue("width", properties.getWidth());
            updateBuilder.updateColumnValue("singleHeight",
                    properties.getSingleHeight());
            updateBuilder.updateColumnValue("singleWidth",
                    properties.getSingleWidth());
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the course row twice: once through this course file's connection source and once
     * through a DataBaseHelper built on the plain context rather than the SD-card context. The
     * finally block unregisters the DAO from DaoManager's cache, so the next createDao for Course
     * builds a new one.
     */
    public void updateCourse(Course mCourse2) {
        DataBaseHelper dbHelper = new DataBaseHelper(context);
        Dao<Course, Integer> dao = null;
        try {
            dao = DaoManager.createDao(connectionSource, Course.class);
            int flag = dao.update(mCourse2);
            dbHelper.getDao(Course.class).update(mCourse2);
            dbHelper.close();
            System.out.println(flag + " rows have been effected");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dbHelper.close();
                if (dao != null) {
                    DaoManager.unregisterDao(connectionSource, dao);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Despite its name, updates a page row by its id; no row is inserted when none matches.
     */
    public void updateCourse(ClassPage currentPage) {
        try {
            Dao<ClassPage, Integer> dao = DaoManager.createDao(connectionSource, ClassPage.class);
            dao.update(currentPage);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes strokes grouped by operateId. A stroke is skipped when any stored row with its
     * operateId has isDelete=1; for each kept stroke the old rows are deleted and the new events
     * inserted in one transaction. The caller's list is rewritten to hold only the written events:
     * input A1, A2, B1 where B has a fake-deleted row leaves the list as A1, A2.
     */
    public void saveTouchPaths(List<TouchEvent> touchEvents) {
        if (dbFile == null) {
            return;
        }
        if (touchEvents == null || touchEvents.isEmpty()) {
            return;
        }

        try {
            Dao<TouchEvent, String> cWriter = DaoManager.createDao(
                    connectionSource, TouchEvent.class);
            // Groups the events by stroke so the deleted-check and the replace step run once per
            // operateId rather than once per event.
            Map<String, List<TouchEvent>> mapPath = new HashMap<String, List<TouchEvent>>();
            for (TouchEvent touchEvents2 : touchEvents) {
                String operateId = touchEvents2.getOperateId();
                if (!mapPath.containsKey(operateId)) {
                    mapPath.put(operateId,
                            new ArrayList<TouchEvent>());
                }
                mapPath.get(operateId).add(touchEvents2);
            }
            // The caller's list is reused as the batch of events to insert, refilled below with
            // only the strokes that pass the check.
            touchEvents.clear();
            Set<String> keySet = mapPath.keySet();
            List<String> writtenKeys = new ArrayList<String>();
            for (String string : keySet) {
                Map<String, Object> filedValues = new HashMap<String, Object>();
                filedValues.put("operateId", string);
                filedValues.put("isDelete", 1);
                // A non-empty result means the stroke was fake-deleted in some edit version;
                // writing it again would bring it back, so it is skipped.
                List<TouchEvent> list2 = cWriter
                        .queryForFieldValuesArgs(filedValues);
                if (list2 != null && !list2.isEmpty()) {
                    continue;
                }
                touchEvents.addAll(mapPath.get(string));
                writtenKeys.add(string);
            }
            // Existing rows for each written operateId are removed first, so saving a stroke again
            // replaces it instead of duplicating rows.
            for (String string : writtenKeys) {
                DeleteBuilder<TouchEvent, String> deleteBuilder = cWriter
                        .deleteBuilder();
                Where<TouchEvent, String> where3 = deleteBuilder.where();
                where3.eq("operateId", string);
                deleteBuilder.setWhere(where3);
                deleteBuilder.delete();
            }
            // Gets the connection for TouchEvent and turns off autocommit so all inserts land in
            // one transaction.
            DatabaseConnection connection = connectionSource
                    .getReadWriteConnection("TouchEvent");// 第一步
            cWriter.setAutoCommit(connection, false);// 第二步
            try {
                for (TouchEvent touchEvents2 : touchEvents) {
                    cWriter.create(touchEvents2);
                }
            } catch (SQLException e) {
                // On a failed insert the open transaction is rolled back and the exception
                // rethrown to the outer catch, which prints it.
                cWriter.rollBack(connection);
                throw e;
            }
            cWriter.commit(connection);// 第四步
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one note path row by its id.
     */
    private void deletePath(String path) {
        if (dbFile == null) {
            return;
        }
        try {
            Dao<NotePath, String> cWriter = DaoManager.createDao(
                    connectionSource, NotePath.class);
            cWriter.deleteById(path);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a page and everything attached to it. The owning course is looked up by courseId
     * equal to the page's classId, and if none is found get(0) throws and the outer catch ends the
     * call before anything is deleted. Then it deletes the page's touch events, note paths, image
     * files and rows, the page row, child pages and sibling order gaps, audio files and rows, and
     * finally hands the base-page flag to another page.
     */
    public void deletePage(ClassPage page) {
        if (dbFile == null) {
            return;
        }
        try {
            Dao<Course, String> dao = DaoManager.createDao(connectionSource, Course.class);
            List<Course> queryForEq = dao.queryForEq("courseId", page.getClassId());
            Course course = queryForEq.get(0);
            Dao<TouchEvent, String> cWriter = DaoManager.createDao(connectionSource, TouchEvent.class);
            DeleteBuilder<TouchEvent, String> deleteBuilder = cWriter.deleteBuilder();
            Where<TouchEvent, String> where3 = deleteBuilder.where();
            where3.eq("pageId", page.getPageId());
            deleteBuilder.setWhere(where3);
            deleteBuilder.delete();
            deletePathsByPage(page);

            // 删除图片
            Dao<ImageProfile, String> cWriter2 = DaoManager.createDao(connectionSource, ImageProfile.class);
            // Image rows keep the page id in their classId column; files are resolved as <course
            // folder>/<image path>/<image name>.
            List<ImageProfile> iProfiles = cWriter2.queryForEq("classId", page.getPageId());
            for (ImageProfile image : iProfiles) {
                new File(course.getFilePath() + "/" + image.path + "/"
                        + image.name).delete();
            }
            DeleteBuilder<ImageProfile, String> deleteBuilder2 = cWriter2.deleteBuilder();
            Where<ImageProfile, String> where2 = deleteBuilder2.where();
            where2.eq("classId", page.getPageId());
            deleteBuilder2.setWhere(where2);
            deleteBuilder2.delete();

            Dao<ClassPage, String> cWriter3 = DaoManager.createDao(connectionSource, ClassPage.class);
            DeleteBuilder<ClassPage, String> deleteBuilder3 = cWriter3.deleteBuilder();
            Where<ClassPage, String> where4 = deleteBuilder3.where();
            where4.eq("pageId", page.getPageId());
            deleteBuilder3.setWhere(where4);
            deleteBuilder3.delete();

            // Negative orderY marks a page below the top level. With orderZ 0, pages anchored to
            // this page are deleted recursively first, then siblings under the same anchor with a
            // smaller orderY move up by one: deleting -2 among -1, -2, -3 turns -3 into -2. With
            // orderZ non-zero, siblings with larger orderZ move down by one: deleting 2 among 1,
            // 2, 3 turns 3 into 2.
            if (page.getOrderY() < 0) {
                if (page.getOrderZ() == 0) {// 删除的是次级
                    List<ClassPage> result = cWriter3.queryForEq("anchor",
                            page.getPageId());
                    for (ClassPage eachPage : result) {
                        deletePage(eachPage);
                    }
                    cWriter3.executeRaw("update classpage set orderY= orderY+1 "
                            + " WHERE orderY <" + page.getOrderY() + " and"
                            + "  anchor  =  ?;", page.getAnchor());
                } else {// 三级及以上
                    cWriter3.executeRaw("update classpage set orderZ= orderZ-1 "
                            + " WHERE orderZ >" + (page.getOrderZ()) + " and"
                            + " anchor  =  ?;", page.getAnchor());
                }
            }

            // 删除声音文件
            Dao<AudioProfile, String> cWriter4 = DaoManager.createDao(connectionSource, AudioProfile.class);
            // Audio files are resolved from the page's own sound folder: <course folder>/<page
            // soundPath>/<audio name>.
            List<AudioProfile> audios = cWriter4.queryForEq("pageId",
                    page.getPageId());
            String name;
            String path;
            for (AudioProfile audio : audios) {
                path = course.getFilePath() + "/" + page.getSoundPath();
                name = audio.getName();
                new File(path + "/" + name).delete();
            }
            cWriter4.delete(audios);

            // Runs after the page row is deleted, so setNewBasePage cannot pick the removed page.
            if (page.isBasePage()) {
                setNewBasePage(page);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes all note path rows stored under the page's id; a null page or missing database file
     * is a no-op.
     */
    public void deletePathsByPage(ClassPage page) {
        if (dbFile == null) {
            return;
        }
        if (page == null) {
            return;
        }
        try {
            Dao<NotePath, Integer> cWriter = DaoManager.createDao(
                    connectionSource, NotePath.class);

            List<NotePath> paths = cWriter
                    .queryForEq("pageId", page.getPageId());
            cWriter.delete(paths);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Among pages with the same order, gives the base-page flag to the one with the smallest
     * orderY above the removed page's, otherwise to the smallest orderY below it, both from the
     * same ascending sort. Example: removing orderY -2 with siblings -3, -1 and 0 picks -1; if
     * only -3 and -4 remain, it picks -4. When no page shares the order, nothing changes.
     */
    private void setNewBasePage(ClassPage page) {
        if (dbFile == null) {
            return;
        }
        try {
            Dao<ClassPage, String> cWriter = DaoManager.createDao(connectionSource, ClassPage.class);

            QueryBuilder<ClassPage, String> queryBuilder = cWriter.queryBuilder();
            queryBuilder.orderBy("orderY", true);
            Where<ClassPage, String> where5 = queryBuilder.where();
            ClassPage unique = where5.eq("order", page.getOrder())
                    .and()
                    .gt("orderY", page.getOrderY()).queryForFirst();

            if (unique != null) {
                unique.setBasePage(true);
                cWriter.update(unique);
                return;
            } else {
                unique = queryBuilder.where().eq("order", page.getOrder()).and().lt("orderY", page.getOrderY()).queryForFirst();
                if (unique != null) {
                    unique.setBasePage(true);
                    cWriter.update(unique);
                    return;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a slot after the given top-level order: every page with a larger order moves up by
     * one, so order 3 turns pages 4 and 5 into 5 and 6 and leaves 4 free. order is quoted because
     * it is an SQL keyword. initDatabase rebuilds the connection source before the DAO is created.
     */
    public void updateOrder(long order) {
        initDatabase();
        if (dbFile == null) {
            return;
        }
        initDatabase();
        try {
            Dao<ClassPage, String> cWriter = DaoManager.createDao(connectionSource, ClassPage.class);
            cWriter.executeRawNoArgs("update classpage set \"order\"= \"order\"+1"
                    + " WHERE \"order\" >" + order + ";");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a slot among pages anchored to classId by moving every page with a smaller orderY down
     * by one: with orderY -2, a page at -3 becomes -4 and -3 is free. It is the reverse of the
     * shift deletePage performs.
     */
    public void updateOrderY(long orderY, String classId) {
        initDatabase();
        if (dbFile == null) {
            return;
        }
        initDatabase();
        try {
            Dao<ClassPage, String> cWriter = DaoManager.createDao(connectionSource, ClassPage.class);
            cWriter.executeRaw("update classpage set \"orderY\"= \"orderY\"-1"
                    + " WHERE \"orderY\" <" + orderY + " and \"anchor\"=?;", classId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a slot among pages anchored to classId by moving every page with a larger orderZ up by
     * one: with orderZ 1, pages 2 and 3 become 3 and 4 and 2 is free.
     */
    public void updateOrderZ(long orderZ, String classId) {
        initDatabase();
        if (dbFile == null) {
            return;
        }
        initDatabase();
        try {
            Dao<ClassPage, String> cWriter = DaoManager.createDao(connectionSource, ClassPage.class);
            cWriter.executeRaw("update classpage set \"orderZ\"= \"orderZ\"+1"
                    + " WHERE \"orderZ\" >" + orderZ + " and \"anchor\"=?;", classId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the answer-map rows tied to one stroke's operate id; the stroke's own touch events
     * are left in place.
     */
    public void deleteRecoAnserMap(String touchEventOptId) {
        if (dbFile == null) {
            return;
        }
        try {
            Dao<RecoRegionAnswerMap, String> cWriter = DaoManager.createDao(connectionSource, RecoRegionAnswerMap.class);
            DeleteBuilder<RecoRegionAnswerMap, String> deleteBuilder = cWriter.deleteBuilder();
            Where<RecoRegionAnswerMap, String> where3 = deleteBuilder.where();
            where3.eq("touchEventOptId", touchEventOptId);
            deleteBuilder.setWhere(where3);
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hard-deletes every event of one stroke, regardless of its isDelete flag or edit version.
     */
    public void deleteTouchPaths(String operatorId) {
        if (dbFile == null) {
            return;
        }
        try {
            Dao<TouchEvent, String> cWriter = DaoManager.createDao(
                    connectionSource, TouchEvent.class);
            DeleteBuilder<TouchEvent, String> deleteBuilder = cWriter
                    .deleteBuilder();
            Where<TouchEvent, String> where3 = deleteBuilder.where();
            where3.eq("operateId", operatorId);
            deleteBuilder.setWhere(where3);
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * createOrUpdate inserts the page when its id is new and overwrites the whole row otherwise.
     */
    public void addPage(ClassPage page) {
        try {
            Dao<ClassPage, String> cWriter = DaoManager.createDao(connectionSource, ClassPage.class);
            cWriter.createOrUpdate(page);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveImageProfile(ImageProfile image) {

        try {
            Dao<ImageProfile, String> cWriter = DaoManager.createDao(
                    connectionSource, ImageProfile.class);
            cWriter.createOrUpdate(image);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the image row by id; nothing is inserted when the row does not exist.
     */
    public void updateImageProfile(ImageProfile image) {
        try {
            Dao<ImageProfile, String> cWriter = DaoManager.createDao(connectionSource, ImageProfile.class);
            cWriter.update(image);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only events of type 1 on the page; events of other types on the same page stay.
     */
    public void deleteRecordData(ClassPage page) {
        try {
            Dao<TouchEvent, String> cWriter = DaoManager.createDao(connectionSource, TouchEvent.class);
            DeleteBuilder<TouchEvent, String> deleteBuilder = cWriter.deleteBuilder();
            Where<TouchEvent, String> where2 = deleteBuilder.where();
            where2.eq("pageId", page.getPageId());
            where2.and();
            where2.eq("type", 1);
            deleteBuilder.setWhere(where2);
            cWriter.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same replace pattern as saveTouchPaths, keyed on sequenceId: images with a fake-deleted row
     * (isDelete=1) for their sequenceId are skipped, existing rows for the kept sequenceIds are
     * removed in one IN delete, and the kept images are inserted in one transaction. The caller's
     * list is not changed.
     */
    public void saveImageProfile(List<ImageProfile> images) {
        if (dbFile == null) {
            return;
        }
        if (images == null || images.isEmpty()) {
            return;
        }
        try {
            Dao<ImageProfile, String> cWriter = DaoManager.createDao(
                    connectionSource, ImageProfile.class);
            List<ImageProfile> resultList = new ArrayList<ImageProfile>();
            List<String> that = new ArrayList<String>();
            for (ImageProfile imageProfile : images) {
                Map<String, Object> filedValue = new HashMap<String, Object>();
                filedValue.put("isDelete", 1);
                filedValue.put("sequenceId", imageProfile.sequenceId);
                List<ImageProfile> result = cWriter.queryForFieldValuesArgs(filedValue);
                if (result != null && !result.isEmpty()) {
                    continue;
                }
                resultList.add(imageProfile);
                that.add(imageProfile.sequenceId);
            }
            DeleteBuilder<ImageProfile, String> deleteBuilder2 = cWriter
                    .deleteBuilder();
            Where<ImageProfile, String> where2 = deleteBuilder2.where();

            // The delete runs before the inserts so saving an image again replaces its rows
            // instead of duplicating them.
            deleteBuilder2.setWhere(where2.in("sequenceId", that));
            deleteBuilder2.delete();

            DatabaseConnection connection = connectionSource
                    .getReadWriteConnection("ImageProfile");
            cWriter.setAutoCommit(connection, false);
            for (ImageProfile imageProfile : resultList) {
                cWriter.create(imageProfile);
            }
            cWriter.commit(connection);// 第四步
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the audio only when no row with its id exists; an existing row is left unchanged,
     * and updateAudio is the path for changing it.
     */
    public void saveAudio(AudioProfile audioProfile) {
        initDatabase();
        if (dbFile == null) {
            return;
        }
        if (audioProfile == null) {
            return;
        }
        try {
            Dao<AudioProfile, String> cWriter = DaoManager.createDao(
                    connectionSource, AudioProfile.class);
            List<AudioProfile> result = cWriter.queryForEq("id",
                    audioProfile.getId());
            if (result.isEmpty()) {
                cWriter.create(audioProfile);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upsert by id: the listed layout and metadata columns are written on the matching row, and
     * when the update touches zero rows the profile is inserted whole. Columns not listed here
     * keep their stored values on the update path.
     */
    public void updateAudio(AudioProfile audioProfile) {
        initDatabase();
        if (dbFile == null) {
            return;
        }
        if (audioProfile == null) {
            return;
        }
        try {
            Dao<AudioProfile, String> cWriter = DaoManager.createDao(connectionSource, AudioProfile.class);
            UpdateBuilder<AudioProfile, String> updateBuilder = cWriter.updateBuilder();
            Where<AudioProfile, String> where = updateBuilder.where();
            where.eq("id",audioProfile.getId());
            updateBuilder.updateColumnValue("duration", audioProfile.getDuration());
            updateBuilder.updateColumnValue("btnLeft", audioProfile.getBtnLeft());
            updateBuilder.updateColumnValue("btnTop", audioProfile.getBtnTop());
            updateBuilder.updateColumnValue("btnTopFloat", audioProfile.getBtnTopFloat());
            updateBuilder.updateColumnValue("btnLeftFloat", audioProfile.getBtnLeftFloat());
            updateBuilder.updateColumnValue("audioType", audioProfile.getAudioType());
            updateBuilder.updateColumnValue("pageId", audioProfile.getPageId());
            updateBuilder.updateColumnValue("relatedRecoRegionId", audioProfile.getRelatedRecoRegionId());
            updateBuilder.updateColumnValue("isRecorded", audioProfile.isRecorded());
            updateBuilder.updateColumnValue("widthFloat", audioProfile.getWidthFloat());
            updateBuilder.updateColumnValue("heightFloat", audioProfile.getHeightFloat());
            updateBuilder.updateColumnValue("bgColor", audioProfile.getBgColor());
            updateBuilder.updateColumnValue("tag", audioProfile.tag);
            updateBuilder.updateColumnValue("fileName", audioProfile.getFileName());
            updateBuilder.updateColumnValue("playBtnResId", audioProfile.getPlayBtnResId());
            System.out.println("resId:------------------------"+audioProfile.getPlayBtnResId());
            updateBuilder.setWhere(where);
            int update = updateBuilder.update();
            if(update == 0){
                cWriter.create(audioProfile);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces audio rows in bulk: profiles whose id has a fake-deleted row (isDelete=1) are
     * skipped, the rest have their stored rows deleted one id at a time and are inserted in one
     * transaction that is rolled back if an insert fails. A null collection returns at once; an
     * empty one writes nothing.
     */
    public void saveAudios(Collection<AudioProfile> audios) {
        initDatabase();
        if (dbFile == null) {
            return;
        }
        if (audios == null) {
            return;
        }
        try {
            Dao<AudioProfile, String> cWriter = DaoManager.createDao(
                    connectionSource, AudioProfile.class);
            List<AudioProfile> list1 = new ArrayList<AudioProfile>();
            for (AudioProfile audioProfile : audios) {
                Map<String, Object> filedValue = new HashMap<String, Object>();
                filedValue.put("id", audioProfile.getId());
                filedValue.put("isDelete", 1);
                List<AudioProfile> result = cWriter
                        .queryForFieldValuesArgs(filedValue);
                if (result != null && !result.isEmpty()) {
                    continue;
                }
                list1.add(audioProfile);
            }
            for (AudioProfile audioProfile : list1) {
                DeleteBuilder<AudioProfile, String> deleteBuilder2 = cWriter
                        .deleteBuilder();
                deleteBuilder2.setWhere(deleteBuilder2.where().eq("id", audioProfile.getId()));
                deleteBuilder2.delete();
            }
            DatabaseConnection connection = connectionSource
                    .getReadWriteConnection("AudioProfile");
            cWriter.setAutoCommit(connection, false);
            try {
                for (AudioProfile audioProfile : list1) {
                    cWriter.create(audioProfile);
                }
            } catch (SQLException e) {
                cWriter.rollBack(connection);
                throw e;
            }
            cWriter.commit(connection);// 第四步
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes touch events of type 1 or type 6 recorded against this audio id; the types are
     * matched as strings.
     */
    public void deleteRecordData(String id) {
        try {
            Dao<TouchEvent, String> cWriter = DaoManager.createDao(
                    connectionSource, TouchEvent.class);
            DeleteBuilder<TouchEvent, String> deleteBuilder = cWriter
                    .deleteBuilder();
            Where<TouchEvent, String> where2 = deleteBuilder.where();
            List<String> types = new ArrayList<String>();
            types.add("" + 1);
            types.add(String.valueOf(6));
            where2.in("type", types).and();
            where2.eq("audioId", id);
            deleteBuilder.setWhere(where2);
            cWriter.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 6 events are removed only when containsControl is set; after the events, the audio row
     * itself is deleted by id, while its sound file is left on disk.
     */
    public void deleteRecordData(AudioProfile audioProfile, boolean containsControl) {
        try {
            Dao<TouchEvent, String> cWriter = DaoManager.createDao(
                    connectionSource, TouchEvent.class);
            DeleteBuilder<TouchEvent, String> deleteBuilder = cWriter
                    .deleteBuilder();
            Where<TouchEvent, String> where2 = deleteBuilder.where();
            List<String> types = new ArrayList<String>();
            types.add("" + 1);
            if (containsControl) {
                types.add(String.valueOf(6));
            }
            where2.in("type", types).and();
            where2.eq("audioId", audioProfile.getId());
            deleteBuilder.setWhere(where2);
            cWriter.delete(deleteBuilder.prepare());

            Dao<AudioProfile, String> dao = DaoManager.createDao(connectionSource, AudioProfile.class);
            DeleteBuilder<AudioProfile, String> deleteBuilder2 = dao
                    .deleteBuilder();
            Where<AudioProfile, String> where3 = deleteBuilder2.where();
            where3.eq("id", audioProfile.getId());
            deleteBuilder2.setWhere(where3);
            deleteBuilder2.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param editVersion <br>
     *                    <h3>	<font color="red">功能： </font></h3> 清除小于等于editVersion的所有编辑数据
     */
    public void clearData(int editVersion) {
        // Works in three passes over touch events, images and audio, each bounded by editVersion
        // <= the argument; pages and note paths are not touched. Image and audio files are deleted
        // from disk before their rows, since the rows hold the names needed to find them.
        try {
            // 先清楚绘制的path数据
            Dao<TouchEvent, String> cWriter = DaoManager.createDao(
                    connectionSource, TouchEvent.class);
            DeleteBuilder<TouchEvent, String> deleteBuilder = cWriter
                    .deleteBuilder();
            Where<TouchEvent, String> where2 = deleteBuilder.where();

            where2.le("editVersion", editVersion);
            deleteBuilder.setWhere(where2);
            deleteBuilder.delete();

            // 删除图片
            Dao<ImageProfile, String> imageProfileStringDao = DaoManager.createDao(
                    connectionSource, ImageProfile.class);
            QueryBuilder<ImageProfile, String> imageProfileQueryBuilder =
                    imageProfileStringDao.queryBuilder();
            Where<ImageProfile, String> imageProfileStringWhere =
                    imageProfileQueryBuilder.where();
            imageProfileStringWhere.le("editVersion", editVersion);
            imageProfileQueryBuilder.setWhere(imageProfileStringWhere);
            // The rows are loaded first because their path and name are needed to delete the files
            // before the rows go.
            List<ImageProfile> images = imageProfileStringDao.query(imageProfileQueryBuilder.prepare());
            for (ImageProfile image : images) {
                new File(mCourse.getFilePath() + "/" + image.path + "/"
                        + image.name).delete();
            }


            imageProfileStringDao.delete(images);

            Dao<AudioProfile, String> audioProfileStringDao = DaoManager.createDao(
                    connectionSource, AudioProfile.class);
            QueryBuilder<AudioProfile, String> audioProfileQueryBuilder = audioProfileStringDao.queryBuilder();
            Where<AudioProfile, String> where = audioProfileQueryBuilder.where();
            where.le("editVersion", editVersion);
            List<AudioProfile> audios = audioProfileQueryBuilder.query();

            for (AudioProfile audioProfile : audios) {
                // Unlike deletePage, audio files here are resolved under the fixed sound folder of
                // the course rather than each page's soundPath.
                String filePath = mCourse.getFilePath() + "/sound";
                String fileName = audioProfile.getName();

                File file = new File(filePath + "/" + fileName);
                file.delete();
            }
            // The rows are deleted with a fresh builder using the same condition, so rows matching
            // the bound are removed even if their files were already gone.
            DeleteBuilder<AudioProfile, String> audioProfileStringDeleteBuilder = audioProfileStringDao.deleteBuilder();
            Where<AudioProfile, String> audioProfileStringWhere =
                    audioProfileStringDeleteBuilder.where();
            audioProfileStringWhere.le("editVersion", editVersion);
            audioProfileStringDeleteBuilder.setWhere(audioProfileStringWhere);
            audioProfileStringDeleteBuilder.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param editVersion <br>
     *                    <h3>	<font color="red">功能： </font></h3>
     *                    将删除全部标记上editVersion的数据
     */
    public void deleteLastEdit(int editVersion) {
        // Each step hard-deletes rows created in this version (isDelete=0) and then sets
        // isDelete=0 on the rows still carrying it, which restores rows fake-deleted in this
        // version. Example: a stroke drawn in v5 is removed, while a v3 stroke fake-deleted in v5
        // comes back with editVersion still 5. Audio runs before pages because deleteAudios reads
        // page rows for the sound folders.
        deleteDrawPath(editVersion);
        deleteImages(editVersion);
        deleteAudios(editVersion);
        deletePages(editVersion);

    }

    /**
     * Pages created in this version are deleted, then pages fake-deleted in it are restored by
     * clearing isDelete.
     */
    private void deletePages(int editVersion) {
        try {
            Dao<ClassPage, String> dao = DaoManager.createDao(connectionSource, ClassPage.class);
            DeleteBuilder<ClassPage, String> deleteBuilder = dao.deleteBuilder();
            Where<ClassPage, String> where2 = deleteBuilder.where();
            // The isDelete=0 filter keeps pages that were fake-deleted in this version so the
            // update below can restore them.
            where2.eq("editVersion", editVersion).and().eq("isDelete", 0);
            deleteBuilder.setWhere(where2);
            deleteBuilder.delete();
            UpdateBuilder<ClassPage, String> updateBuilder = dao.updateBuilder();
            updateBuilder.setWhere(updateBuilder.where().eq("editVersion", editVersion));
            updateBuilder.updateColumnValue("isDelete",0).update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the page ids of the audio created in this version (the map keys act as a set),
     * loads those pages, and deletes every such audio's file name under each loaded page's sound
     * folder before deleting the rows and restoring fake-deleted ones.
     */
    private void deleteAudios(int editVersion) {
        try {
            Dao<AudioProfile, String> audioProfileStringDao = DaoManager.createDao(connectionSource, AudioProfile.class);
            Dao<ClassPage, String> dao = DaoManager.createDao(connectionSource, ClassPage.class);
            Map<String, Object> filedValue = new HashMap<String, Object>();
            filedValue.put("editVersion", editVersion);
            filedValue.put("isDelete", 0);
            List<AudioProfile> audios = audioProfileStringDao.queryForFieldValuesArgs(filedValue);
            QueryBuilder<ClassPage, String> classPageQueryBuilder = dao.queryBuilder();
            Where<ClassPage, String> classPageStringWhere = classPageQueryBuilder.where();
            Map<String, Object> map = new HashMap<String, Object>();
            for (AudioProfile audioProfile : audios) {
                map.put(audioProfile.getPageId(), new Object());
            }
            // Page rows are read here for their soundPath, which is why deleteLastEdit calls this
            // before deletePages.
            classPageStringWhere.in("pageId", map.keySet());
            List<ClassPage> result = classPageQueryBuilder.query();

            for (ClassPage classPage : result) {
                for (AudioProfile audioProfile : audios) {
                    String filePath = mCourse.getFilePath() + "/" + classPage.getSoundPath();
                    String fileName = audioProfile.getName();

                    File file = new File(filePath + "/" + fileName);
                    file.delete();
                }

            }
            DeleteBuilder<AudioProfile, String> audioProfileStringDeleteBuilder = audioProfileStringDao.deleteBuilder();
            Where<AudioProfile, String> audioProfileStringWhere = audioProfileStringDeleteBuilder.where();
            audioProfileStringWhere.eq("editVersion", editVersion).and().eq("isDelete", 0);
            audioProfileStringDeleteBuilder.setWhere(audioProfileStringWhere);
            audioProfileStringDeleteBuilder.delete();
            UpdateBuilder<AudioProfile, String> updateBuilder = audioProfileStringDao.updateBuilder();
            updateBuilder.setWhere(updateBuilder.where().eq("editVersion", editVersion));
            updateBuilder.updateColumnValue("isDelete",0).update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Images created in this version lose both file and row; images fake-deleted in this version
     * are restored by clearing isDelete.
     */
    private void deleteImages(int editVersion) {
        try {
            Dao<ImageProfile, String> dao = DaoManager.createDao(
                    connectionSource, ImageProfile.class);
            Map<String, Object> filedValue = new HashMap<String, Object>();
            filedValue.put("editVersion", editVersion);
            filedValue.put("isDelete", 0);
            List<ImageProfile> images = dao.queryForFieldValuesArgs(filedValue);
            //删除图片文件
            for (ImageProfile image : images) {
                new File(mCourse.getFilePath() + "/" + image.path + "/"
                        + image.name).delete();

            }
            //删除数据库内的图片资源
            DeleteBuilder<ImageProfile, String> deleteBuilder = dao.deleteBuilder();
            Where<ImageProfile, String> where2 = deleteBuilder.where();
            where2.eq("editVersion", editVersion).and().eq("isDelete", 0);
            deleteBuilder.setWhere(where2);
            deleteBuilder.delete();
            UpdateBuilder<ImageProfile, String> updateBuilder = dao.updateBuilder();
            updateBuilder.setWhere(updateBuilder.where().eq("editVersion", editVersion));
            updateBuilder.updateColumnValue("isDelete",0).update();

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Strokes created in this version are removed; strokes fake-deleted in it get isDelete cleared
     * and reappear.
     */
    private void deleteDrawPath(int editVersion) {
        // 先清楚绘制的path数据
        try {
            Dao<TouchEvent, String> cWriter = DaoManager.createDao(connectionSource, TouchEvent.class);
            DeleteBuilder<TouchEvent, String> deleteBuilder = cWriter.deleteBuilder();
            Where<TouchEvent, String> where2 = deleteBuilder.where();
            where2.eq("editVersion", editVersion).and().eq("isDelete", 0);
            deleteBuilder.setWhere(where2);
            deleteBuilder.delete();
            UpdateBuilder<TouchEvent, String> updateBuilder = cWriter.updateBuilder();
            updateBuilder.setWhere(updateBuilder.where().eq("editVersion", editVersion));
            updateBuilder.updateColumnValue("isDelete",0).update();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Relabels every touch event, image, audio and page row carrying maxEditVersion so it carries
     * lastDeleteEditVersion instead. Example: with 7 and 4, all version-7 rows become version 4,
     * and a later deleteLastEdit(4) undoes them together with the original version-4 rows.
     */
    public void updateLastEditVersion(int lastDeleteEditVersion, int maxEditVersion) {
        try {
            Dao<TouchEvent, String> cWriter = DaoManager.createDao(
                    connectionSource, TouchEvent.class);
            UpdateBuilder<TouchEvent, String> updateBuilder = cWriter
                    .updateBuilder();
            Where<TouchEvent, String> where = updateBuilder.where();
            updateBuilder.updateColumnValue("editVersion",
                    lastDeleteEditVersion);
            where.eq("editVersion", maxEditVersion);
            updateBuilder.setWhere(where);

            updateBuilder.update();

            Dao<ImageProfile, String> cWriter2 = DaoManager.createDao(
                    connectionSource, ImageProfile.class);
            UpdateBuilder<ImageProfile, String> updateBuilder2 = cWriter2
                    .updateBuilder();
            Where<ImageProfile, String> where2 = updateBuilder2.where();
            updateBuilder2.updateColumnValue("editVersion",
                    lastDeleteEditVersion);
            where2.eq("editVersion", maxEditVersion);
            updateBuilder2.setWhere(where2);
            updateBuilder2.update();

            Dao<AudioProfile, String> cWriter3 = DaoManager.createDao(connectionSource, AudioProfile.class);
            Dao<ClassPage, String> cWriter4 = DaoManager.createDao(connectionSource, ClassPage.class);
            UpdateBuilder<AudioProfile, String> updateBuilder3 = cWriter3.updateBuilder();
            Where<AudioProfile, String> where3 = updateBuilder3.where();
            updateBuilder3.updateColumnValue("editVersion", lastDeleteEditVersion);
            where3.eq("editVersion", maxEditVersion);
            updateBuilder3.setWhere(where3);
            updateBuilder3.update();

            UpdateBuilder<ClassPage, String> updateBuilder4 = cWriter4.updateBuilder();
            Where<ClassPage, String> where4 = updateBuilder4.where();
            updateBuilder4.updateColumnValue("editVersion", lastDeleteEditVersion);
            where4.eq("editVersion", maxEditVersion);
            updateBuilder4.setWhere(where4);
            updateBuilder4.update();

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes only the audio row; its sound file stays on disk.
     */
    public void deleteAudio(AudioProfile audioProfile) {
        try {
            Dao<AudioProfile, String> dao = DaoManager.createDao(connectionSource, AudioProfile.class);
            dao.delete(audioProfile);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param pathId
     * @param editVersion <br><br>
     *                    <h3>	<font color="red">功能： </font></h3> 假删除 线
     */
    public void fakeDeleteLine(String pathId, int editVersion) {
        // If the stroke's first row already carries this editVersion, the stroke was drawn in the
        // current edit and its rows are deleted outright. Marking it instead would give it
        // isDelete=1 with this version, and deleteLastEdit would then clear the flag and bring it
        // back. Otherwise every row of the stroke is marked deleted and stamped, so undoing this
        // version restores it.
        try {
            Dao<TouchEvent, String> dao = DaoManager.createDao(connectionSource, TouchEvent.class);
            List<TouchEvent> result = dao.queryForEq("operateId", pathId);
            if (result == null || result.isEmpty()) {
                return;
            }

            if (result.get(0).getEditVersion() == editVersion) {
                dao.delete(result);
                return;
            }

            UpdateBuilder<TouchEvent, String> updateBuilder = dao
                    .updateBuilder();
            Where<TouchEvent, String> where = updateBuilder.where();
            where.eq("operateId", pathId);

            updateBuilder.setWhere(where);
            updateBuilder.updateColumnValue("isDelete", 1)
                    .updateColumnValue("editVersion", editVersion).update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param pathId
     * @param editVersion <br>
     *                    <h3>	<font color="red">功能： </font></h3> 假删除 path
     */
    public void fakeDeletePath(String pathId, int editVersion) {
        // Same rule as fakeDeleteLine for note paths, keyed on pathId and setting isDelete as a
        // boolean: paths from the current version are deleted, older ones marked and stamped.
        try {
            Dao<NotePath, String> dao = DaoManager.createDao(connectionSource, NotePath.class);
            List<NotePath> result = dao.queryForEq("pathId", pathId);
            if (result == null || result.isEmpty()) {
                return;
            }

            if (result.get(0).editVersion == editVersion) {
                dao.delete(result);
                return;
            }

            UpdateBuilder<NotePath, String> updateBuilder = dao
                    .updateBuilder();
            Where<NotePath, String> where = updateBuilder.where();
            where.eq("pathId", pathId);

            updateBuilder.setWhere(where);
            updateBuilder.updateColumnValue("isDelete", true)
                    .updateColumnValue("editVersion", editVersion).update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param operatorIds
     * @param editVersion <br>
     *                    <h3>	<font color="red">功能： </font></h3> 假删除多条线
     */
    public void fakeDeleteLines(List<String> operatorIds, int editVersion) {
        // The first matched row's editVersion decides for all requested strokes: if it equals
        // editVersion every matched row is deleted, otherwise every matched row is marked and
        // stamped, even when other strokes came from different versions.
        try {
            Dao<TouchEvent, String> dao = DaoManager.createDao(connectionSource, TouchEvent.class);
            List<TouchEvent> result = dao.queryBuilder().where().in("operateId", operatorIds).query();
            if (result == null || result.isEmpty()) {
                return;
            }

            if (result.get(0).getEditVersion() == editVersion) {
                dao.delete(result);
                return;
            }

            UpdateBuilder<TouchEvent, String> updateBuilder = dao.updateBuilder();
            Where<TouchEvent, String> where = updateBuilder.where();
            where.in("operateId", operatorIds);
            updateBuilder.setWhere(where);
            updateBuilder.updateColumnValue("isDelete", 1).updateColumnValue("editVersion", editVersion).update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param editVersion <br>
     *                    <h3>	<font color="red">功能： </font></h3> 假删除all
     */
    public void fakeDeleteAllLine(int editVersion) {
        // Marks every not-yet-deleted stroke as deleted in this version; rows already fake-deleted
        // keep their earlier version, so undoing this version restores only what this call hid.
        try {
            Dao<TouchEvent, String> dao = DaoManager.createDao(connectionSource, TouchEvent.class);
            UpdateBuilder<TouchEvent, String> updateBuilder = dao.updateBuilder();
            Where<TouchEvent, String> where = updateBuilder.where();
            where.eq("isDelete", 0);
            updateBuilder.setWhere(where);
            updateBuilder.updateColumnValue("isDelete", 1).updateColumnValue("editVersion", editVersion).update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the image by id and page (stored in classId). An image created in the current
     * version is deleted; an older one is marked and stamped so deleteLastEdit can restore it.
     */
    public void fakeDeleteImage(String sequenceId, String pageId,
                                int editVersion) {
        try {
            Dao<ImageProfile, String> dao = DaoManager.createDao(connectionSource, ImageProfile.class);
            Map<String, Object> results = new HashMap<String, Object>();
            results.put("id", sequenceId);
            results.put("classId", pageId);
            List<ImageProfile> result = dao.queryForFieldValuesArgs(results);

            if (result == null || result.isEmpty()) {
                return;
            }

            if (result.get(0).getEditVersion() == editVersion) {
                dao.delete(result);
                return;
            }

            UpdateBuilder<ImageProfile, String> updateBuilder = dao.updateBuilder();
            Where<ImageProfile, String> where = updateBuilder.where();
            where.eq("id", sequenceId).and()
                    .eq("classId", pageId);

            updateBuilder.setWhere(where);
            updateBuilder.updateColumnValue("isDelete", 1).updateColumnValue("editVersion", editVersion).update();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks every image that has an id and is not yet deleted; already-deleted rows keep their
     * earlier version.
     */
    public void fakeDeleteAllImage(int editVersion) {
        try {
            Dao<ImageProfile, String> dao = DaoManager.createDao(connectionSource, ImageProfile.class);
            UpdateBuilder<ImageProfile, String> updateBuilder = dao.updateBuilder();
            Where<ImageProfile, String> where = updateBuilder.where();
            where.isNotNull("id").and().eq("isDelete", 0);
            updateBuilder.setWhere(where);
            updateBuilder.updateColumnValue("isDelete", 1).updateColumnValue("editVersion", editVersion).update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule keyed on audio id and page id: a current-version audio row is deleted, an older
     * one marked and stamped; the sound file is not touched here.
     */
    public void fakeDeleteAudio(String audioId, String pageId, int editVersion) {
        try {
            Dao<AudioProfile, String> dao = DaoManager.createDao(connectionSource, AudioProfile.class);
            Map<String, Object> results = new HashMap<String, Object>();
            results.put("id", audioId);
            results.put("pageId", pageId);
            List<AudioProfile> result = dao.queryForFieldValuesArgs(results);

            if (result == null || result.isEmpty()) {
                return;
            }

            if (result.get(0).getEditVersion() == editVersion) {
                dao.delete(result);
                return;
            }

            UpdateBuilder<AudioProfile, String> updateBuilder = dao
                    .updateBuilder();
            Where<AudioProfile, String> where = updateBuilder.where();
            where.eq("id", audioId);
            where.and();
            where.eq("pageId", pageId);
            updateBuilder.setWhere(where);
            updateBuilder.updateColumnValue("isDelete", 1).updateColumnValue("editVersion", editVersion).update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches every audio row with a page id and has no isDelete filter, so rows already
     * fake-deleted earlier are restamped with this version too.
     */
    public void fakeDeleteAllAudio(int editVersion) {
        try {
            Dao<AudioProfile, String> dao = DaoManager.createDao(connectionSource, AudioProfile.class);
            UpdateBuilder<AudioProfile, String> updateBuilder = dao.updateBuilder();
            Where<AudioProfile, String> where = updateBuilder.where();
            where.isNotNull("pageId");
            updateBuilder.setWhere(where);
            updateBuilder.updateColumnValue("isDelete", 1).updateColumnValue("editVersion", editVersion).update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the page row outright when it was created in this version; otherwise marks it and
     * stamps the version. Its touch events, images and audio are not touched here.
     */
    public void fakeDeletePage(String pageId, int editVersion) {
        try {
            Dao<ClassPage, String> dao = DaoManager.createDao(connectionSource,
                    ClassPage.class);
            Map<String, Object> results = new HashMap<String, Object>();
            results.put("pageId", pageId);
            List<ClassPage> result = dao.queryForFieldValuesArgs(results);

            if (result == null || result.isEmpty()) {
                return;
            }

            if (result.get(0).getEditVersion() == editVersion) {
                dao.delete(result);
                return;
            }

            UpdateBuilder<ClassPage, String> updateBuilder = dao.updateBuilder();
            Where<ClassPage, String> where = updateBuilder.where();
            where.eq("pageId", pageId);

            updateBuilder.setWhere(where);
            updateBuilder.updateColumnValue("isDelete", 1).updateColumnValue("editVersion", editVersion).update();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void updateOperator(OperatorOnPage operator) {
    }

    /**
     * createOrUpdate inserts a new video row or overwrites the stored one with the same id.
     */
    public void saveVideo(VideoProfile profile) {
        try {
            Dao<VideoProfile, String> dao = DaoManager.createDao(connectionSource, VideoProfile.class);
            dao.createOrUpdate(profile);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the row and then the file at the course folder path joined directly with the
     * profile's path, with no separator added; the file is only reached if the row delete did not
     * throw.
     */
    public void deleteVideo(VideoProfile profile) {
        try {
            Dao<VideoProfile, String> dao = DaoManager.createDao(connectionSource, VideoProfile.class);
            dao.delete(profile);
            File file = new File(mCourse.getFilePath() + profile.getPath());
            file.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets only isDelete by id; unlike the other fake deletes it does not stamp editVersion, and
     * deleteLastEdit does not cover videos.
     */
    public void fakeDeleteVideo(VideoProfile profile) {
        try {
            Dao<VideoProfile, String> dao = DaoManager.createDao(connectionSource, VideoProfile.class);
            UpdateBuilder<VideoProfile, String> updateBuilder = dao
                    .updateBuilder();
            updateBuilder.updateColumnValue("isDelete", 1);
            Where<VideoProfile, String> where = updateBuilder.where();
            where.eq("id", profile.getId());
            updateBuilder.setWhere(where);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Multiplies both scaleX and scaleY of every video and image row by the single factor given:
     * with 0.5, scaleX 2 and scaleY 1.2 become 1 and 0.6. The float is put into the SQL text
     * through Java's string conversion.
     */
    public void updateAllProperties(float scaleX) {
        try {
            Dao<VideoProfile, String> dao = DaoManager.createDao(connectionSource, VideoProfile.class);
            dao.executeRawNoArgs("update VideoProfile set \"scaleX\"= \"scaleX\"*"
                    + scaleX
                    + ","
                    + " "
                    + " \"scaleY\"= \"scaleY\"*"
                    + scaleX
                    + ""
                    + " WHERE 1=1;");
            Dao<ImageProfile, String> dao2 = DaoManager.createDao(connectionSource, ImageProfile.class);
            dao2.executeRawNoArgs("update ImageProfile set \"scaleX\"= \"scaleX\"*"
                    + scaleX
                    + ","
                    + " "
                    + " \"scaleY\"= \"scaleY\"*"
                    + scaleX
                    + ""
                    + " WHERE 1=1;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales images only, limited to rows whose classId matches; videos are untouched.
     */
    public void updateAllProperties(float scaleX, String classId) {
        try {
            Dao<ImageProfile, String> dao2 = DaoManager.createDao(connectionSource, ImageProfile.class);
            dao2.executeRaw("update ImageProfile set \"scaleX\"= scaleX*"
                    + scaleX
                    + ","
                    + " "
                    + " \"scaleY\"= scaleY*"
                    + scaleX
                    + ""
                    + " WHERE classId=?;", classId);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveOperatorOnPage(OperatorOnPage operatorOnPage) {
        try {
            Dao<OperatorOnPage, Integer> operatorOnPageStringDao = DaoManager.createDao(connectionSource, OperatorOnPage.class);
            // Upsert keyed on strId. When a row exists, operatorOnPage takes over the stored id
            // and the whole row is updated with its values.
            List<OperatorOnPage> result = operatorOnPageStringDao.queryForEq("strId", operatorOnPage.strId);
            if (result != null && !result.isEmpty()) {
                operatorOnPage.id = result.get(0).id;
                operatorOnPageStringDao.update(operatorOnPage);
            } else {
                operatorOnPageStringDao.create(operatorOnPage);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hard-deletes all events of the listed strokes in one IN statement.
     */
    public void deleteTouchPathsByIds(List<String> operateIds) {
        if (dbFile == null) {
            return;
        }
        try {
            Dao<TouchEvent, String> cWriter = DaoManager.createDao(
                    connectionSource, TouchEvent.class);
            DeleteBuilder<TouchEvent, String> deleteBuilder = cWriter
                    .deleteBuilder();
            Where<TouchEvent, String> where3 = deleteBuilder.where();
            where3.in("operateId", operateIds);
            deleteBuilder.setWhere(where3);
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Upserts each region by id inside one transaction on the RecognizeRegion connection and logs
     * whether each was created or updated. A closed connection makes it return without writing.
     */
    public void saveRecoRegions(List<RecognizeRegion> list) {
        if (dbFile == null) {
            return;
        }
        try {
            Dao<RecognizeRegion, String> dao = DaoManager.createDao(connectionSource, RecognizeRegion.class);
            DatabaseConnection connection = connectionSource.getReadWriteConnection("RecognizeRegion");// 第一步
            if (connection.isClosed()) {
                return;
            }
            dao.setAutoCommit(connection, false);// 第二步
            for (RecognizeRegion recognizeRegion : list) {
                Dao.CreateOrUpdateStatus createOrUpdate = dao.createOrUpdate(recognizeRegion);
                int numLinesChanged = createOrUpdate.getNumLinesChanged();
                LogUtil.e("saveRrecoRegion", numLinesChanged + "---" + createOrUpdate.isCreated() + "----" + createOrUpdate.isUpdated());
            }// 第三步
            dao.commit(connection);// 第四步
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the region row, then its answer maps and their strokes through deleteRecoAnswers,
     * then any Course rows whose courseId equals the region id. Errors are swallowed without
     * printing.
     */
    public void deleteRecoRegion(RecognizeRegion region) {
        if (dbFile == null) {
            return;
        }
        try {
            DaoManager.createDao(connectionSource, RecognizeRegion.class).delete(region);
            deleteRecoAnswers(region.regionId);
            Dao<Course, String> dao = DaoManager.createDao(connectionSource, Course.class);
            List<Course> result = dao.queryForEq("courseId", region.regionId);
            dao.delete(result);
        } catch (Exception e) {
        }
    }

    /**
     * Upsert by id: an existing row is overwritten from the given score, otherwise the score is
     * inserted. Errors are swallowed without printing.
     */
    public void saveSpeakScore(SpeakScore speakScore) {
        try {
            Dao<SpeakScore, String> dao = DaoManager.createDao(connectionSource, SpeakScore.class);
            List<SpeakScore> result = dao.queryForEq("id", speakScore.id);
            if (result != null && !result.isEmpty()) {
                dao.update(speakScore);
            } else {
                dao.create(speakScore);
            }
        } catch (Exception e) {
        }
    }

    public void deleteSpeak(SpeakScore speakScore) {
        try {
            DaoManager.createDao(connectionSource, SpeakScore.class).delete(speakScore);
        } catch (Exception e) {
        }
    }

    /**
     * Batch insert; rows whose ids already exist make the call throw, and the exception is
     * printed.
     */
    public void saveRecoAnswers(List<RecoRegionAnswerMap> answers) {
        try {
            Dao<RecoRegionAnswerMap, String> dao = DaoManager.createDao(connectionSource, RecoRegionAnswerMap.class);
            dao.create(answers);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The condition is built on the delete builder and then set on the query builder, so the query
     * loads the answer maps for this region. Those rows are deleted, and their touchEventOptId
     * values select the strokes (by operateId) that are deleted next.
     */
    public void deleteRecoAnswers(String recoRegionId) {
        try {
            Dao<RecoRegionAnswerMap, String> dao = DaoManager.createDao(connectionSource, RecoRegionAnswerMap.class);
            QueryBuilder<RecoRegionAnswerMap, String> queryBuilder = dao.queryBuilder();

            DeleteBuilder<RecoRegionAnswerMap, String> deleteBuilder = dao.deleteBuilder();
            Where<RecoRegionAnswerMap, String> where = deleteBuilder.where();
            where.eq("recoRegionId", recoRegionId);
            queryBuilder.setWhere(where);

            List<RecoRegionAnswerMap> result = queryBuilder.query();
            dao.delete(result);

            List<String> ids = new ArrayList<>();

            for (RecoRegionAnswerMap map2 : result) {
                ids.add(map2.touchEventOptId);
            }

            Dao<TouchEvent, String> touchEventDao = DaoManager.createDao(connectionSource, TouchEvent.class);
            DeleteBuilder<TouchEvent, String> deleteBuilder2 = touchEventDao.deleteBuilder();
            Where<TouchEvent, String> where2 = deleteBuilder2.where();
            where2.in("operateId", ids);
            deleteBuilder2.setWhere(where2);
            deleteBuilder2.delete();
        } catch (SQLException e) {

        }
    }

    /**
     * Upserts every item inside one transaction on the ChoiceItem connection; a closed connection
     * returns without writing.
     */
    public void saveChoiceItems(List<ChoiceItem> list) {
        try {
            Dao<ChoiceItem, String> dao = DaoManager.createDao(connectionSource, ChoiceItem.class);
            DatabaseConnection connection = connectionSource.getReadWriteConnection("ChoiceItem");// 第一步
            if (connection.isClosed()) {
                return;
            }
            dao.setAutoCommit(connection, false);// 第二步

            for (ChoiceItem choiceItem : list) {
                dao.createOrUpdate(choiceItem);
            }// 第三步
            dao.commit(connection);// 第四步
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void removeChoiceItems(List<ChoiceItem> items) {
        try {
            Dao<ChoiceItem, String> dao = DaoManager.createDao(connectionSource, ChoiceItem.class);
            dao.delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteChoiceItem(ChoiceItem item) {
        try {
            DaoManager.createDao(connectionSource, ChoiceItem.class).delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every choice item in one group with a single delete.
     */
    public void deleteChoiceItems(String groupId) {
        try {
            Dao<ChoiceItem, String> dao = DaoManager.createDao(connectionSource, ChoiceItem.class);
            DeleteBuilder<ChoiceItem, String> deleteBuilder = dao.deleteBuilder();
            Where<ChoiceItem, String> where = deleteBuilder.where();
            where.eq("groupId", groupId);
            deleteBuilder.setWhere(where);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveChoiceItem(ChoiceItem item) {
        try {
            DaoManager.createDao(connectionSource, ChoiceItem.class).createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveTextRegion(TextRegion region) {

        try {
            DaoManager.createDao(connectionSource, TextRegion.class).createOrUpdate(region);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteTextRegion(TextRegion textRegion) {
        try {
            DaoManager.createDao(connectionSource, TextRegion.class).delete(textRegion);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores a check point as a Course row; create fails, and prints, when a row with that id
     * already exists.
     */
    public void addNewCheckPoint(Course course) {
        try {
            Dao<Course, String> daoDao = DaoManager.createDao(connectionSource, Course.class);
            daoDao.create(course);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the CheckPoint row, then every page whose classId is the check point id through
     * deletePage, so their strokes, files, child pages and audio go too. The Course row with the
     * check point's id is deleted last, after the page loop, because deletePage looks up a Course
     * by the page's classId and stops when none is found.
     */
    public void deleteCheckPoint(CheckPoint checkPoint) {
        try {
            DaoManager.createDao(connectionSource, CheckPoint.class).delete(checkPoint);
            String iId = checkPoint.getId();
            Dao<Course, String> courseDao = DaoManager.createDao(connectionSource, Course.class);
            List<ClassPage> queryForEq = DaoManager.createDao(connectionSource, ClassPage.class).queryForEq("classId", iId);
            if (!queryForEq.isEmpty()) {
                List<String> pageIds = new ArrayList<>();
                for (ClassPage classPage : queryForEq) {
                    pageIds.add(classPage.getPageId());
                    deletePage(classPage);
                }
            }
            courseDao.deleteById(checkPoint.getId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * createOrUpdate inserts a new check point or overwrites the stored row with the same id.
     */
    public void saveCheckPoint(CheckPoint checkPoint) {
        try {
            DaoManager.createDao(connectionSource, CheckPoint.class).createOrUpdate(checkPoint);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
