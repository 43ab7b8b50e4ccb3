/*
 * Reads one course's content from a SQLite file in the course's directory through ORMLite DAOs,
 * and turns coordinates stored as page fractions into pixels. The constructor only finds the .db
 * file. Most public queries call initDatabase(), which fills sqLiteDatabase and connectionSource;
 * several helpers use connectionSource directly and rely on an earlier call having opened it.
 * Pages are arranged three ways: order separates base pages left and right, orderY stacks pages
 * that share an order, and orderZ layers pages over an anchor page. The stack helpers add the
 * summed heights of higher pages so that items from several pages land in one tall vertical space.
 * release() closes both handles, and initDatabase() does not reopen them afterwards because the
 * fields stay set.
 */
package com.dorvivia.drawpanel.db;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dorvivia.baseframe.common.Utils;
import com.dorvivia.drawpanel.MainApp;
import com.dorvivia.drawpanel.common.PathUtils;
import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.modules.CanvasProerties;
import com.dorvivia.drawpanel.modules.CheckPoint;
import com.dorvivia.drawpanel.modules.ChoiceItem;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.Direction;
import com.dorvivia.drawpanel.modules.ImageProfile;
import com.dorvivia.drawpanel.modules.NotePath;
import com.dorvivia.drawpanel.modules.OperatorOnPage;
import com.dorvivia.drawpanel.modules.RecoRegionAnswerMap;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.modules.SpeakScore;
import com.dorvivia.drawpanel.modules.TextRegion;
import com.dorvivia.drawpanel.modules.TouchEvent;
import com.dorvivia.drawpanel.modules.VideoProfile;
import com.dorvivia.drawpanel.ui.widget.layers.HandWritingLayer;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CoursesReader {
    /**
     * The last file ending in .db found by getDBFile() in the course directory. While it is null,
     * most queries return their empty value (an empty list, 0, false or null) before touching the
     * database.
     */
    private File dbFile;
    /**
     * Opened once by initDatabase() and shared by every DAO through connectionSource. release()
     * closes it but keeps the reference.
     */
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Supplies the courseId that filters page queries and the directory path scanned for the
     * database. getCourseInfo() replaces it with the stored row when one is found.
     */
    private Course course;
    /**
     * ORMLite wrapper around sqLiteDatabase that every DaoManager.createDao call here uses.
     * Helpers that skip initDatabase() assume it is already set.
     */
    private AndroidConnectionSource connectionSource;

    /**
     * Only locates the database file. The database is opened lazily by the first query that calls
     * initDatabase(), so building a reader does no SQLite work.
     */
    public CoursesReader(Course course) {
        this.course = course;
        getDBFile();
    }

    /**
     * 替换filePath，使其位于外部缓存目录下
     */
    private void correctFilePath(Course course) {
        // Keeps the part of the path after the first "cache" and re-roots it under the external
        // cache directory. For example, "/x/cache/c1" becomes "/c1", which is joined to give
        // "<externalCache>/c1". A path without "cache" makes indexOf return -1, and substring(-1)
        // then throws StringIndexOutOfBoundsException.
        String filePath = course.getFilePath();
        String index = filePath.substring(filePath.indexOf("cache"));
        // Drops the five characters of the word "cache" itself, so only the separator and what
        // follows remain.
        index = index.substring(5);
        File cacheDir = MainApp.getInstance().getExternalCacheDir();
        File dbFile = new File(cacheDir, index);
        course.setFilePath(dbFile.getPath());
    }

    /**
     * Opens the database and builds its connection source once, reusing both on later calls. The
     * SQLiteDatabase is opened only while the field is null, so after release()
     * the closed handle is kept.
     */
    private void initDatabase() {
        // Covers a reader whose course directory held no .db file when it was constructed, giving
        // the scan one more try before opening.
        if (dbFile == null) {
            getDBFile();
        }
        if (sqLiteDatabase == null) {
            // The context is built around dbFile, and the helper is created from that context to
            // open the course's own database.
            SDcardDatabaseContext context = new SDcardDatabaseContext(MainApp.getInstance(),
                    dbFile);
            DataBaseHelper helper = new DataBaseHelper(context);
            sqLiteDatabase = helper.getWritableDatabase();
        }
        if (connectionSource == null) {
            // Created only after sqLiteDatabase exists, because it wraps that handle.
            connectionSource = new AndroidConnectionSource(sqLiteDatabase);
        }
    }

    /***
     * 检查数据库文件
     */
    private void getDBFile() {
        // Scans the course directory for a file ending in .db. If several match, the last one in
        // listFiles() order wins, and File does not specify that order. A missing directory leaves
        // dbFile as it was.
        String filePath = course.getFilePath();
        File dirFile = new File(filePath);
        if (!dirFile.exists())
            return;
        File[] files = new File(filePath).listFiles();
        // listFiles() returns null when the path is not a readable directory. In that case nothing
        // is scanned and dbFile keeps its previous value.
        if (files == null) return;
        for (File file : files) {
            if (file == null) continue;

            // Only the suffix is checked, so any file name ending in .db qualifies, whatever its
            // prefix.
            if (file.getName().endsWith(".db")) {
                this.dbFile = file;
            }
        }
        if (dbFile != null && !dbFile.exists()) {}
    }

    /****
     * 查询当前课程的所有页面
     */
    public List<ClassPage> getAllPages() {
        // Returns the course's non-deleted pages sorted by order, then by createTime, so pages
        // that share an order keep creation order. A missing file or any failure gives an empty
        // list, never null.
        initDatabase();
        if (dbFile == null) return new ArrayList<>();
        initDatabase();
        try {
            Dao<ClassPage, String> classPageDao = DaoManager.createDao(connectionSource,
                    ClassPage.class);
            QueryBuilder<ClassPage, String> classPageBuilder = classPageDao.queryBuilder();
            // The createTime sort only breaks ties between pages with the same order value.
            classPageBuilder.orderBy("order", true)
                    .orderBy("createTime", true);
            Where<ClassPage, String> where = classPageBuilder.where();
            Log.e("subCourseId", course.getCourseId());
            where.eq("classId", course.getCourseId())
                    .and().eq("isDelete", 0);
            classPageBuilder.setWhere(where);
            List<ClassPage> classPages = classPageBuilder.query();
            return classPages;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return new ArrayList<>();
    }

    /****
     * 查询多少页
     */
    public long getPageSize() {
        // Counts the same non-deleted rows of this course that getAllPages() returns. Any error
        // gives 0.
        if (dbFile == null) return 0;
        initDatabase();
        try {
            Dao<ClassPage, String> classPageDao = DaoManager.createDao(connectionSource,
                    ClassPage.class);
            QueryBuilder<ClassPage, String> classPageBuilder = classPageDao.queryBuilder();
            classPageBuilder.orderBy("order", true);
            Where<ClassPage, String> where = classPageBuilder.where();
            where.eq("classId", course.getCourseId())
                    .and().eq("isDelete", 0);
            classPageBuilder.setWhere(where);
            // setCountOf turns the prepared statement into a COUNT query, which countOf requires;
            // the orderBy has no effect on the count.
            classPageBuilder.setCountOf(true);
            return classPageDao.countOf(classPageBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获取指定页上的图片
     */
    public List<ImageProfile> getImgeProfiles(ClassPage targetPage) {
        // Fetches the images whose classId column equals the target page's pageId; in ImageProfile
        // that column holds a page id. No isDelete filter is applied here. The images are scaled
        // with the target page's canvas only, without stack offsets.
        if (dbFile == null) return new ArrayList<>();
        initDatabase();

        try {
            List<ClassPage> pages = getClassPagesY(targetPage);

            List<String> ids = new ArrayList<>();
            for (ClassPage classPage : pages) {
                ids.add(classPage.getPageId());
            }
            Where<ImageProfile, String> where;

            List<ImageProfile> profiles;
            Dao<ImageProfile, String> imgeProfilesDao = DaoManager.createDao(connectionSource,
                    ImageProfile.class);
            QueryBuilder<ImageProfile, String> imageProfileBuilder =
                    imgeProfilesDao.queryBuilder();
            where = imageProfileBuilder.where();
            profiles = where.eq("classId", targetPage.getPageId())
                    .query();
            // Turns the stored fractional startX and startY into pixels using the target page's
            // canvas.
            handleImageProfile(targetPage, profiles);
            return profiles;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 查询单页的图片
     */
    public List<ImageProfile> getImgeProfile(ClassPage targetPage) {
        if (dbFile == null) return new ArrayList<>();
        initDatabase();
        try {
            Dao<ImageProfile, String> imgeProfilesDao = DaoManager.createDao(connectionSource,
                    ImageProfile.class);

            // queryForFieldValuesArgs binds each map entry as an argument and joins them with AND.
            // Here it matches rows whose classId is the page id and whose isDelete is 0.
            Map<String, Object> fieldValues = new HashMap<>();
            fieldValues.put("classId", targetPage.getPageId());
            fieldValues.put("isDelete", 0);

            List<ImageProfile> imageProfiles = imgeProfilesDao.queryForFieldValuesArgs(fieldValues);
            // Scales in place. If the page has no canvas and no fallback canvas exists, this
            // throws and the method returns an empty list.
            handleImageProfile(targetPage, imageProfiles);
            return imageProfiles;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 查询Y轴多个图片
     */
    public List<ImageProfile> getImgeProfiles(List<ClassPage> classes) {
        // Adds the file check, database opening and exception handling around
        // getImageProfiles(List), which throws SQLException itself. Any failure gives an empty
        // list.
        if (dbFile == null) return new ArrayList<>();
        initDatabase();
        try {
            return getImageProfiles(classes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Needs connectionSource already open. Returns images on any of the given pages whose
     * imageType is 0 or ImageProfile.PDF, with no isDelete filter. handleImageProfileY then places
     * them in the shared stack space of those pages.
     */
    public List<ImageProfile> getImageProfiles(List<ClassPage> pages) throws SQLException {
        List<String> ids = new ArrayList<>();
        for (ClassPage page : pages) {
            ids.add(page.getPageId());
        }
        Dao<ImageProfile, String> imgeProfilesDao = DaoManager.createDao(connectionSource,
                ImageProfile.class);
        QueryBuilder<ImageProfile, String> imageProfileBuilder =
                imgeProfilesDao.queryBuilder();
        Where<ImageProfile, String> where = imageProfileBuilder.where();
        where = where.in("classId", ids);

        where = where.and();
        List<ImageProfile> imageProfiles = where.in("imageType", 0, ImageProfile.PDF)
                .query();

        handleImageProfileY(pages, imageProfiles);
        return imageProfiles;
    }

    /**
     * 查询Y轴上所有页的图片
     */
    public List<ImageProfile> getImgeProfileY(ClassPage targetPage) {
        // Resolves the stack of targetPage with getClassPagesY, then loads and positions the
        // images of every page in that stack.
        if (dbFile == null) return new ArrayList<>();
        initDatabase();
        try {
            List<ClassPage> pages = getClassPagesY(targetPage);

            return getImageProfiles(pages);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 处理左上角坐标的位置
     */
    private void handleImageProfileY(List<ClassPage> classPages, List<ImageProfile> imageProfiles) {
        // <classPageId, CanvasProerties>
        Map<String, CanvasProerties> canvasProertiesMap = new HashMap<>();
        // <classPageId, ClassPage>
        Map<String, ClassPage> classPageMap = new HashMap<>();
        // <PageId， offsetY>
        Map<String, Integer> offsetMap = new HashMap<>();
        // Loads all the pages' canvases with one IN query, keyed by classId, which holds the page
        // id. For each image, offsetY is the summed full height of the pages listed before its
        // page, that is, those with a larger orderY. Example: orderY 2, 1, 0 with heights 800 and
        // 600 for the first two gives the orderY-0 page an offset of 1400. A startY of 0.5 on a
        // 1000-high single canvas then becomes 500 + 1400 = 1900.
        try {
            Dao<CanvasProerties, String> canvasProertiesDao = DaoManager.createDao(connectionSource,
                    CanvasProerties.class);
            for (ClassPage page : classPages) {
                classPageMap.put(page.getPageId(), page);
            }
            List<CanvasProerties> canvusProList = canvasProertiesDao.queryBuilder().where()
                    .in("classId", classPageMap.keySet()).query();
            for (CanvasProerties item : canvusProList) {
                canvasProertiesMap.put(item.getClassId(), item);
            }

            String classId;
            for (ImageProfile profile : imageProfiles) {
                 classId = profile.classId;
                ClassPage page = classPageMap.get(classId);
                // A profile whose page is not in classPages makes page null, and the exception
                // here stops the loop. Profiles already handled stay converted and the rest keep
                // their fractions.
                long currentOrderY = page.getOrderY();

                int offsetY = 0;
                // The break depends on classPages being sorted by orderY descending, as
                // getClassPagesY returns them: the first page that is not above the current one
                // ends the sum. Only a nonzero offset is stored in offsetMap, so a top page's zero
                // is recomputed for each item.
                if (!offsetMap.containsKey(page.getPageId())) {
                    for (ClassPage classPage : classPages) {
                        if (classPage.getOrderY() > currentOrderY) {
                            CanvasProerties proerties = canvasProertiesMap.get(classPage.getPageId());
                            offsetY += proerties.getHeight();
                            offsetMap.put(page.getPageId(), offsetY);
                        } else {
                            break;
                        }
                    }
                } else {
                    offsetY = offsetMap.get(page.getPageId());
                }
                CanvasProerties proerty = canvasProertiesMap.get(classId);
                // A zero singleHeight falls back to the full canvas height, and a zero singleWidth
                // falls back to the full width. The same rule appears in every coordinate helper
                // in this class.
                int singleHeight = proerty.getSingleHeight() == 0 ? proerty.getHeight() : proerty
                        .getSingleHeight();
                int singleWidth = proerty.getSingleWidth() == 0 ? proerty.getWidth() : proerty
                        .getSingleWidth();
                // startY and startX are fractions of one page, so multiplying gives pixels. Only Y
                // receives the stack offset because the pages are stacked vertically.
                profile.startY = profile.startY * singleHeight + offsetY;
                profile.startX *= (float) singleWidth;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Scales every image with one canvas. With a null page, getCanvasProperties(null) supplies the
     * first canvas in the file whose width and height are both nonzero. If no canvas is found, the
     * first item throws, and the calling method catches it and returns an empty list.
     */
    private void handleImageProfile(ClassPage page, List<ImageProfile> imageProfiles) {
        CanvasProerties canvusPro = getCanvasProperties(page);
        for (ImageProfile profile : imageProfiles) {
            // The sizes are recomputed for each profile but come from the same canvas, so every
            // image in one call is scaled alike.
            int singleHeight = canvusPro.getSingleHeight() == 0 ? canvusPro.getHeight() : canvusPro
                    .getSingleHeight();
            int singleWidth = canvusPro.getSingleWidth() == 0 ? canvusPro.getWidth() : canvusPro
                    .getSingleWidth();
            profile.startY *= (float) singleHeight;
            profile.startX *= (float) singleWidth;
        }
    }

    /**
     * Returns images whose editVersion is strictly greater than the argument, so editVersion 5
     * yields rows at 6 and above. Deleted rows are dropped only when excludeDeleted is set. No
     * page is known, so all rows are scaled with the fallback canvas.
     */
    public List<ImageProfile> getImgeProfileAfterVersion(int editVersion, boolean excludeDeleted) {
        if (dbFile == null) return new ArrayList<>();
        initDatabase();
        try {
            Dao<ImageProfile, String> imgeProfilesDao = DaoManager.createDao(connectionSource,
                    ImageProfile.class);
            QueryBuilder<ImageProfile, String> imageProfileBuilder =
                    imgeProfilesDao.queryBuilder();
            Where<ImageProfile, String> where = imageProfileBuilder.where();
            where = where.gt("editVersion", editVersion);

            // The and() is added together with its clause. When excludeDeleted is false, the where
            // ends after the version test instead of ending on a pending and().
            if (excludeDeleted) {
                where = where.and().eq("isDelete", 0);
            }
            imageProfileBuilder.setWhere(where);
            List<ImageProfile> query = imageProfileBuilder.query();
            handleImageProfile(null, query);
            return query;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 查询指定版本的图片
     */
    public List<ImageProfile> getImgeProfile(int editVersion, boolean excludeDeleted) {
        // Matches one exact editVersion, unlike getImgeProfileAfterVersion. isDelete joins the
        // field map only when deleted rows are excluded, and the rows are scaled with the fallback
        // canvas.
        if (dbFile == null) return new ArrayList<>();
        initDatabase();
        try {
            Dao<ImageProfile, String> imgeProfilesDao = DaoManager.createDao(connectionSource,
                    ImageProfile.class);
            Map<String, Object> fieldValues = new HashMap<>();
            fieldValues.put("editVersion", editVersion);
            if (excludeDeleted) {
                fieldValues.put("isDelete", 0);
            }
            List<ImageProfile> imageProfiles = imgeProfilesDao.queryForFieldValuesArgs(fieldValues);
            handleImageProfile(null, imageProfiles);
            return imageProfiles;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Returns null when no database file was found but an empty list when the query fails, so
     * callers must handle both results.
     */
    public List<CanvasProerties> getCanvasProperties(List<ClassPage> classPages) {
        if (dbFile == null) return null;
        initDatabase();
        try {
            return getCanvasProerties(classPages);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Needs connectionSource already open. Joins each CanvasProerties row to its ClassPage through
     * the page id and sorts by the page's orderY descending, the same order getClassPagesY uses.
     */
    public List<CanvasProerties> getCanvasProerties(List<ClassPage> pages) throws
            SQLException, IOException {
        Dao<CanvasProerties, String> canvasDao = DaoManager.createDao(connectionSource,
                CanvasProerties.class);
        List<String> ids = new ArrayList<>();
        StringBuilder sb = new StringBuilder("select * from CanvasProerties, ClassPage where " +
                "CanvasProerties.classId=ClassPage.pageId and CanvasProerties.classId in (");
        // Adds one ? placeholder per page id. For three pages the list reads (?,?,?) once the
        // trailing comma is removed.
        for (ClassPage page : pages) {
            ids.add(page.getPageId());
            sb.append("?");
            sb.append(",");
        }
        // Removes the last character only when a comma was appended. With no pages, the last
        // character is the opening parenthesis, which must stay.
        if (pages.size() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(") order by orderY desc;");
        // The ids travel as bound arguments in the same order as the placeholders instead of being
        // pasted into the SQL text.
        GenericRawResults<String[]> listRaw = canvasDao.queryRaw(sb.toString(),
                ids.toArray(new String[0]));
        List<String[]> list = listRaw.getResults();

        List<CanvasProerties> canvasProertieList = new ArrayList<>();
        // select * over two tables returns cells by position. These indexes follow the column
        // order of the CanvasProerties table in the file, so a schema change shifts them.
        // Integer.parseInt throws on a null or non-numeric cell, and that exception leaves this
        // method.
        for (String[] strings : list) {
            CanvasProerties temp = new CanvasProerties();
            temp.setWidth(Integer.parseInt(strings[6]));
            temp.setHeight(Integer.parseInt(strings[2]));
            temp.setSingleHeight(Integer.parseInt(strings[4]));
            temp.setSingleWidth(Integer.parseInt(strings[5]));
            temp.setClassId(strings[1]);
            temp.setBackgroundColor(Integer.parseInt(strings[0]));
            canvasProertieList.add(temp);

        }
        // Releases the raw result after all its rows have been copied into objects.
        listRaw.close();
        return canvasProertieList;
    }

    /**
     * Runs the same raw join as getCanvasProerties over the stack that getClassPagesY(targetPage)
     * returns. It returns null without a database file and an empty list on failure.
     */
    public List<CanvasProerties> getCanvasPropertiesY(ClassPage targetPage) {
        if (dbFile == null) return null;
        initDatabase();
        try {
            Dao<ClassPage, String> classPageDao = DaoManager.createDao(connectionSource, ClassPage.class);
            QueryBuilder<ClassPage, String> classPageQB = classPageDao.queryBuilder();
            classPageQB.orderBy("orderY", false);
            Where<ClassPage, String> where = classPageQB.where();
            where.eq("order", targetPage.getOrder());
            Dao<CanvasProerties, String> classDao = DaoManager.createDao(connectionSource, CanvasProerties.class);
            List<ClassPage> classPages = getClassPagesY(targetPage);
            List<String> ids = new ArrayList<>();
            StringBuilder sb = new StringBuilder("select * from CanvasProerties, ClassPage where " +
                    "CanvasProerties.classId=ClassPage.pageId and CanvasProerties.classId in (");
            for (ClassPage page : classPages) {
                ids.add(page.getPageId());
                sb.append("?");
                sb.append(",");
            }
            if (classPages.size() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            sb.append(") order by orderY desc;");
            // The ids are bound in stack order, highest orderY first.
            GenericRawResults<String[]> listRaw = classDao.queryRaw(sb.toString(),
                    ids.toArray(new String[0]));
            List<String[]> list = listRaw.getResults();

            List<CanvasProerties> canvasProertieList = new ArrayList<>();
            for (String[] strings : list) {
                CanvasProerties temp = new CanvasProerties();
                temp.setWidth(Integer.parseInt(strings[6]));
                temp.setHeight(Integer.parseInt(strings[2]));
                temp.setSingleHeight(Integer.parseInt(strings[4]));
                temp.setSingleWidth(Integer.parseInt(strings[5]));
                // In this method the classId is read from column index 9 of the joined row.
                temp.setClassId(strings[9]);
                temp.setBackgroundColor(Integer.parseInt(strings[0]));
                canvasProertieList.add(temp);

            }
            listRaw.close();
            return canvasProertieList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Needs connectionSource already open. Collects the stack targetPage belongs to: pages with
     * orderZ 0 or null that share its order and classId, sorted by orderY descending. A SQL error
     * gives an empty list.
     */
    public List<ClassPage> getClassPagesY(ClassPage targetPage) {
        try {
            Dao<ClassPage, String> classPageDao = DaoManager.createDao(connectionSource, ClassPage.class);
            QueryBuilder<ClassPage, String> classPageQB = classPageDao.queryBuilder();
            // Descending orderY puts the highest page first. The offset loops in the placement
            // helpers depend on this order.
            classPageQB.orderBy("orderY", false);
            Where<ClassPage, String> where = classPageQB.where();
            List<ClassPage> pages =
                    where.eq("orderZ", 0).or().isNull("orderZ")
                            .and().eq("order", targetPage.getOrder()).and().eq("classId",
                            targetPage.getClassId()).query();
            // A layered target (orderZ not 0) is not returned by the query above. In that case it
            // takes over its anchor page's slot, so the stack shows the layer in place of the page
            // under it.
            if(!pages.contains(targetPage)){
                String targetAnchor = targetPage.getAnchor();
                // The probe carries only the anchor id, so indexOf finds the slot only if
                // ClassPage equality compares pageId. When nothing matches, the list is returned
                // unchanged.
                ClassPage anchorPage = new ClassPage();
                anchorPage.setPageId(targetAnchor);
                int anchorPosition = pages.indexOf(anchorPage);
                if(anchorPosition >=0){
                    pages.set(anchorPosition, targetPage);
                }
            }
            return pages;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /******
     * 返回当前canvas的properties
     */
    public CanvasProerties getCanvasProperties(ClassPage currentPage) {
        // Looks for a canvas keyed by the page's own id or by its classId, with nonzero width and
        // height. If the page is null or nothing matches, it falls back to the first canvas in the
        // file with nonzero width and height. null means no usable canvas or no database file.
        if (dbFile == null) return null;
        initDatabase();
        try {
            Dao<CanvasProerties, String> canvasProertiesDao = DaoManager.createDao(connectionSource,
                    CanvasProerties.class);
            CanvasProerties temp = null;
            if (currentPage != null) {
                temp = canvasProertiesDao.queryBuilder().where()
                        .eq("classId", currentPage.getPageId()).or()
                        .eq("classId", currentPage.getClassId())
                        .and().ne("width", 0).and().ne("height", 0).queryForFirst();
            }
            if (temp != null) return temp;

            // This fallback is what the handlers reach when they pass a null page, so such rows
            // are scaled by whichever qualifying canvas SQLite returns first.
            temp = canvasProertiesDao.queryBuilder().where()
                    .ne("width", 0).and().ne("height", 0).queryForFirst();
            return temp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Closes both handles but keeps the fields set. Because initDatabase() tests only for null,
     * later calls do not reopen the database; getAudioProfiles checks isOpen and returns an empty
     * list instead.
     */
    public void release() {
        if (connectionSource != null) {
            connectionSource.close();
        }
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
    }

    /**
     * Scales each event's fractional x and y in place by one page's canvas and returns the same
     * list. A missing canvas throws here; both callers catch the exception and return an empty
     * list.
     */
    public List<TouchEvent> handlePoints(List<TouchEvent> paths, ClassPage page) {
        CanvasProerties proerty = getCanvasProperties(page);
        int singleHeight = proerty.getSingleHeight() == 0 ? proerty.getHeight() : proerty
                .getSingleHeight();
        int singleWidth = proerty.getSingleWidth() == 0 ? proerty.getWidth() : proerty
                .getSingleWidth();
        for (TouchEvent path : paths) {
            path.setY(path.getY() * singleHeight);
            path.setX(path.getX() * singleWidth);
        }
        return paths;
    }

    /**
     * Paging rule shared by several methods: with page below -1, or page -1, or a preIndex of 0 or
     * less, all rows are returned. Otherwise preIndex rows are read after skipping page * preIndex
     * rows, so page 2 with preIndex 50 reads rows 100 to 149. Events keep their stored
     * coordinates.
     */
    public List<TouchEvent> getTouchPathsOfPage(int page, long preIndex, ClassPage classPage) {
        if (dbFile == null) return new ArrayList<>();
        initDatabase();
        try {
            Dao<TouchEvent, String> touchDao = DaoManager.createDao(connectionSource,
                    TouchEvent.class);
            QueryBuilder<TouchEvent, String> touchBuilder = touchDao.queryBuilder();
            Where<TouchEvent, String> where = touchBuilder.where();

            where = where.eq("pageId", classPage.getPageId());
            touchBuilder.setWhere(where);
            if (page < -1) {
                return touchBuilder.query();
            }
            if (page >= 0 && preIndex > 0) {
                touchBuilder.limit(preIndex);
                // page * preIndex is evaluated as a long because preIndex is a long, so large
                // pages cannot overflow an int here.
                touchBuilder.offset(page * preIndex);
            }
            return touchBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Applies the same paging rule to the non-deleted events of one exact editVersion across all
     * pages. The coordinates are not scaled.
     */
    public List<TouchEvent> getTouchPaths(int page, long preIndex, int editVersion) {
        if (dbFile == null) return new ArrayList<>();
        initDatabase();
        try {
            Dao<TouchEvent, String> touchDao = DaoManager.createDao(connectionSource,
                    TouchEvent.class);
            QueryBuilder<TouchEvent, String> touchBuilder = touchDao.queryBuilder();
            Where<TouchEvent, String> where = touchBuilder.where();

            where = where.eq("editVersion", editVersion)
                    .and().eq("isDelete", 0);
            touchBuilder.setWhere(where);
            if (page < -1) {
                return touchBuilder.query();
            }
            if (page >= 0 && preIndex > 0) {
                touchBuilder.limit(preIndex);
                touchBuilder.offset(page * preIndex);
            }
            return touchBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Returns the non-deleted events recorded with audioId, from any page, scaled by classPage's
     * canvas through handlePoints.
     */
    public List<TouchEvent> getTouchPathsIgnoreDelete(ClassPage classPage, String audioId) {
        if (dbFile == null) return new ArrayList<>();
        initDatabase();
        try {
            Dao<TouchEvent, String> touchDao = DaoManager.createDao(connectionSource,
                    TouchEvent.class);
            QueryBuilder<TouchEvent, String> touchBuilder = touchDao.queryBuilder();
            Where<TouchEvent, String> where = touchBuilder.where();

            where = where.eq("audioId", audioId).and();
            where = where.eq("isDelete", 0);
            touchBuilder.setWhere(where);
            List<TouchEvent> events = touchBuilder.query();
            return handlePoints(events, classPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
    /**
     * Returns the events of one exact editVersion with the same paging rule, deleted rows included
     * and coordinates unscaled.
     */
    public List<TouchEvent> getTouchPathsIgnoreDelete(int page, long preIndex, int editVersion) {
        if (dbFile == null) return new ArrayList<>();
        initDatabase();
        try {
            Dao<TouchEvent, String> touchDao = DaoManager.createDao(connectionSource,
                    TouchEvent.class);
            QueryBuilder<TouchEvent, String> touchBuilder = touchDao.queryBuilder();
            Where<TouchEvent, String> where = touchBuilder.where();

            where = where.eq("editVersion", editVersion);
            touchBuilder.setWhere(where);
            if (page < -1) {
                return touchBuilder.query();
            }
            if (page >= 0 && preIndex > 0) {
                touchBuilder.limit(preIndex);
                touchBuilder.offset(page * preIndex);
            }
            return touchBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Returns the events with editVersion strictly greater than the argument, deleted rows
     * included, with the same paging rule and no scaling.
     */
    public List<TouchEvent> getTouchPathsIgnoreDeleteAfterVersion(int page, long preIndex, int
            editVersion) {
        if (dbFile == null) return new ArrayList<>();
        initDatabase();
        try {
            Dao<TouchEvent, String> touchDao = DaoManager.createDao(connectionSource,
                    TouchEvent.class);
            QueryBuilder<TouchEvent, String> touchBuilder = touchDao.queryBuilder();
            Where<TouchEvent, String> where = touchBuilder.where();

            where = where.gt("editVersion", editVersion);
            touchBuilder.setWhere(where);
            if (page < -1) {
                return touchBuilder.query();
            }
            if (page >= 0 && preIndex > 0) {
                touchBuilder.limit(preIndex);
                touchBuilder.offset(page * preIndex);
            }
            return touchBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Returns the distinct operateId values of events of the given type on the given pages,
     * deleted ones included. Only that column is selected, so the TouchEvent rows read here carry
     * no other data.
     */
    public List<String> getAllTouchIds(int type, List<ClassPage> pages){
        if (dbFile == null) return new ArrayList<>();
        initDatabase();
        try {
            List<String> pageIds = new ArrayList<>();
            for (ClassPage page : pages) {
                pageIds.add(page.getPageId());
            }
            Dao<TouchEvent, String> touchDao = DaoManager.createDao(connectionSource,
                    TouchEvent.class);
            QueryBuilder<TouchEvent, String> touchBuilder = touchDao.queryBuilder();
            touchBuilder.distinct();
            touchBuilder.selectColumns("operateId");
            Where<TouchEvent, String> where = touchBuilder.where();

            where = where.in("pageId", pageIds).and().eq("type", type);
            List<TouchEvent> temp = where.query();
            List<String> ids = new ArrayList<>();
            for (TouchEvent touchEvent : temp) {
                ids.add(touchEvent.getOperateId());
            }
            return ids;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
    /**
     * Adds the file check, database opening and exception handling around getTouchEvents, which
     * throws SQLException.
     */
    public List<TouchEvent> getTouchPaths(int type, List<ClassPage> pages) {
        if (dbFile == null) return new ArrayList<>();
        initDatabase();
        try {
            List<TouchEvent> touchEvents = getTouchEvents(type, pages);
            return touchEvents;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Needs connectionSource already open. Loads the non-deleted events of one type on the given
     * pages and places them in the stack space of those same pages. The pages should be a stack
     * such as getClassPagesY returns.
     */
    public List<TouchEvent> getTouchEvents(int type, List<ClassPage> pages) throws SQLException {
        List<String> pageIds = new ArrayList<>();
        for (ClassPage page : pages) {
            pageIds.add(page.getPageId());
        }
        Dao<TouchEvent, String> touchDao = DaoManager.createDao(connectionSource,
                TouchEvent.class);
        QueryBuilder<TouchEvent, String> touchBuilder = touchDao.queryBuilder();
        Where<TouchEvent, String> where = touchBuilder.where();

        where = where.in("pageId", pageIds)
                .and().eq("type", type)
                .and().eq("isDelete", 0);
        touchBuilder.setWhere(where);
        List<TouchEvent> paths = touchBuilder.query();
        return handlePointsOnYPage(paths, pages);
    }

    /**
     * Resolves targetPage's stack first, so that events from every page in the column come back
     * already offset.
     */
    public List<TouchEvent> getTouchPathsOfYPage(int type, ClassPage targetPage) {
        if (dbFile == null) return new ArrayList<>();
        initDatabase();
        try {
            List<ClassPage> classPages = getClassPagesY(targetPage);
            return getTouchEvents(type, classPages);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Unlike the image and region helpers, this loop adds the height of every page with a larger
     * orderY without stopping early. The sum therefore does not depend on list order, and every
     * offset, zero included, is cached. An event whose page is missing from classPages throws; the
     * catch logs it and returns the list with only the earlier events converted.
     */
    public List<TouchEvent> handlePointsOnYPage(List<TouchEvent> paths, List<ClassPage> classPages) {
        // <classPageId, CanvasProerties>
        Map<String, CanvasProerties> canvasProertiesMap = new HashMap<>();
        // <classPageId, ClassPage>
        Map<String, ClassPage> classPageMap = new HashMap<>();
        // <PageId， offsetY>
        Map<String, Integer> offsetMap = new HashMap<>();
        try {
            Dao<CanvasProerties, String> canvasProertiesDao = DaoManager.createDao(connectionSource,
                    CanvasProerties.class);
            for (ClassPage page : classPages) {
                classPageMap.put(page.getPageId(), page);
            }
            List<CanvasProerties> canvusProList = canvasProertiesDao.queryBuilder().where()
                    .in("classId", classPageMap.keySet()).query();

            for (CanvasProerties item : canvusProList) {
                canvasProertiesMap.put(item.getClassId(), item);
            }

            String classId;
            for (TouchEvent path : paths) {
                classId = path.getPageId();
                ClassPage page = classPageMap.get(classId);
                long currentOrderY = page.getOrderY();

                int offsetY = 0;
                if (offsetMap.containsKey(page.getPageId())) {
                    offsetY = offsetMap.get(page.getPageId());
                } else {
                    for (ClassPage classPage : classPages) {
                        if (classPage.getOrderY() > currentOrderY) {
                            // Pages without a canvas row give a null here, and the resulting
                            // exception ends the loop in the same way as a missing page.
                            CanvasProerties proerties = canvasProertiesMap.get(classPage.getPageId());
                            offsetY += proerties.getHeight();
                        }
                    }
                    offsetMap.put(page.getPageId(), offsetY);
                }
                CanvasProerties proerty = canvasProertiesMap.get(classId);
                int singleHeight = proerty.getSingleHeight() == 0 ? proerty.getHeight() : proerty
                        .getSingleHeight();
                int singleWidth = proerty.getSingleWidth() == 0 ? proerty.getWidth() : proerty
                        .getSingleWidth();
                // Only Y receives the offset because the pages are stacked vertically. X is scaled
                // within the page's own width.
                path.setY((path.getY() * singleHeight + offsetY));
                path.setX(path.getX() * singleWidth);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * 查询指定的类型的TouchEvent
     */
    public List<TouchEvent> getTouchPaths(int page, long preIndex, int type, ClassPage
            classPage) {
        // A page value below -1 skips every filter: queryForAll returns every event in the table,
        // from all pages and types and including deleted ones, with no scaling. Otherwise the
        // usual paging applies to the non-deleted events of one type on classPage, scaled by that
        // page's canvas.
        if (dbFile == null) return new ArrayList<>();
        initDatabase();
        try {
            Dao<TouchEvent, String> touchDao = DaoManager.createDao(connectionSource,
                    TouchEvent.class);
            if (page < -1) {
                return touchDao.queryForAll();
            }
            QueryBuilder<TouchEvent, String> touchBuilder = touchDao.queryBuilder();
            if (page >= 0 && preIndex > 0) {
                touchBuilder.limit(preIndex);
                touchBuilder.offset(page * preIndex);
            }
            Where<TouchEvent, String> where = touchBuilder.where();

            where = where.eq("pageId", classPage.getPageId())
                    .and().eq("type", type)
                    .and().eq("isDelete", 0);
            touchBuilder.setWhere(where);
            List<TouchEvent> paths = touchBuilder.query();
            return handlePoints(paths, classPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Skips initDatabase() and the file check, so connectionSource must already be open from an
     * earlier call. Returns the non-deleted events of one type recorded with audioId, sorted by
     * time ascending, with the stored fractions left as they are.
     */
    public List<TouchEvent> getTouchPathsIgnoreCoord(int page, long preIndex, int type, String
            audioId) {
        try {
            Dao<TouchEvent, String> touchDao = DaoManager.createDao(connectionSource,
                    TouchEvent.class);
            QueryBuilder<TouchEvent, String> touchBuilder = touchDao.queryBuilder();
            if (page >= 0 && preIndex > 0) {
                touchBuilder.limit(preIndex);
                touchBuilder.offset(page * preIndex);
            }
            Where<TouchEvent, String> where = touchBuilder.where();

            where = where.eq("audioId", audioId)
                    .and().eq("type", type)
                    .and().eq("isDelete", 0);
            touchBuilder.setWhere(where);
            touchBuilder.orderBy("time", true);
            List<TouchEvent> paths = touchBuilder.query();
            return paths;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Loads the non-deleted events of one type recorded with the audio, in time order, and
     * positions them in the stack of the page the audio belongs to. If that page is missing or
     * deleted, getPage returns null, the stack lookup throws, and the catch returns an empty list.
     */
    public List<TouchEvent> getTouchPaths(int page, long preIndex, int type, ClassPage
            classPage, AudioProfile audio) {
        if (dbFile == null) return new ArrayList<>();
        initDatabase();
        try {
            Dao<TouchEvent, String> touchDao = DaoManager.createDao(connectionSource,
                    TouchEvent.class);
            QueryBuilder<TouchEvent, String> touchBuilder = touchDao.queryBuilder();
            if (page >= 0 && preIndex > 0) {
                touchBuilder.limit(preIndex);
                touchBuilder.offset(page * preIndex);
            }
            Where<TouchEvent, String> where = touchBuilder.where();

            where = where.eq("audioId", audio.getId())
                    .and().eq("type", type)
                    .and().eq("isDelete", 0);
            touchBuilder.setWhere(where);
            // Sorting by time keeps the strokes in the order they were recorded, even across
            // pages.
            touchBuilder.orderBy("time", true);
            List<TouchEvent> touchEvents = touchBuilder.query();

            //关联多个路径
            Map<String, Object> map = new HashMap<>();
            for (TouchEvent touchEvent : touchEvents) {
                map.put(touchEvent.getPageId(), new Object());
            }

            return handlePointsOnYPage(touchEvents, getClassPagesY(getPage(audio.getPageId())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
    /***
     * check db file exist
     */
    public boolean checkExists() {
        // Rescans the directory on every call, so a .db file that appeared after construction is
        // found. It does not open the database.
        getDBFile();
        return dbFile != null && dbFile.exists();
    }

    /****
     * check data
     */
    public boolean checkData() {
        // Returns true only when the file exists and its ClassPage table holds at least one row,
        // deleted rows included. A SQL error gives false.
        if (checkExists()) {
            initDatabase();
            try {
                Dao<ClassPage, String> classPageDao = DaoManager.createDao(connectionSource,
                        ClassPage.class);
                // queryForAll loads every page row just to test for emptiness.
                List<ClassPage> all = classPageDao.queryForAll();

                return !all.isEmpty();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * 返回基础页
     */
    public ClassPage getBasePage() {
        // Returns the first non-deleted base page anywhere in the file, not limited to this
        // course. getBasePage(ClassPage) uses it as a fallback.
        if (dbFile == null) return null;
        initDatabase();
        try {
            Dao<ClassPage, String> classPageDao = DaoManager.createDao(connectionSource,
                    ClassPage.class);
            return classPageDao.queryBuilder().where().eq("isBasePage", true).and()
                    .eq("isDelete", 0).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 返回基础页的数量
     */
    public long pageSizeOfX() {
        // Counts this course's non-deleted base pages, which are the positions that LEFT and RIGHT
        // in getPage step through.
        if (dbFile == null) return 0;
        initDatabase();
        try {
            Dao<ClassPage, String> classPageDao = DaoManager.createDao(connectionSource,
                    ClassPage.class);
            return classPageDao.queryBuilder().where().eq("isBasePage", true).and().eq
                    ("isDelete", 0).and().eq("classId", this.course.getCourseId()).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 返回与指定页同一order的页数
     */
    public long pageSizeOfY(ClassPage basePage) {
        // Counts the non-deleted pages that share basePage's order across the whole file. There is
        // no classId or orderZ filter, so layered pages with that order are counted too.
        if (dbFile == null) return 0;
        initDatabase();
        try {
            Dao<ClassPage, String> classPageDao = DaoManager.createDao(connectionSource,
                    ClassPage.class);
            return classPageDao.queryBuilder().where().eq("order", basePage.getOrder()).and()
                    .eq("isDelete", 0).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 返回指定版本的页
     */
    public List<ClassPage> getPages(int editVesion) {
        // Returns the non-deleted pages of one exact editVersion across all courses in the file.
        // It returns null without a database file and an empty list on a SQL error.
        initDatabase();
        if (dbFile == null) return null;
        try {
            Dao<ClassPage, String> classPageDao = DaoManager.createDao(connectionSource,
                    ClassPage.class);
            Map<String, Object> fieldValues = new HashMap<>();
            fieldValues.put("editVersion", editVesion);
            fieldValues.put("isDelete", 0);
            List<ClassPage> pages = classPageDao.queryForFieldValuesArgs(fieldValues);
            return pages;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 获取上一页或者下一页
     */
    public ClassPage getPage(ClassPage target, Direction direction) {
        // A null direction returns the course's first page by order, then createTime. Otherwise
        // the search starts from the page chosen by getAnchorPage and returns the nearest
        // non-deleted neighbour in the requested direction, or null at an edge.
        initDatabase();
        if (dbFile == null) return null;
        try {
            // 需要根据此页来进行移动，根据上面这几种case，这个页可能是移动的锚点（这种情况出现在目标页是基础页的Y的其他页）
            ClassPage anchorPage = getAnchorPage(target, direction);

            // basePage is used only by LEFT and RIGHT, which compare order values among base
            // pages.
            ClassPage basePage = getBasePage(anchorPage);
            Dao<ClassPage, String> classPageDao = DaoManager.createDao(connectionSource,
                    ClassPage.class);
            QueryBuilder<ClassPage, String> classPageBuilder = classPageDao.queryBuilder();
            Where<ClassPage, String> where = classPageBuilder.where();
            if(direction == null){
                classPageBuilder.orderBy("order", true)
                        .orderBy("createTime", true);
                where.eq("classId", this.course.getCourseId())
                        .and().eq("isDelete", 0);
            } else {
                switch (direction) {
                    // LEFT and RIGHT search only base pages, so a move sideways always lands on a
                    // base page, whatever the current page was.
                    case LEFT:
                        // when click left, find base pages which order < basePage.order
                        // select * from ClassPage where isBasePag=1 and order < xx order DESC;
                        where.eq("isBasePage", true).and().lt("order", basePage.getOrder())
                                .and().eq("isDelete", 0);
                        // Descending order makes queryForFirst return the nearest smaller order.
                        // From order 5, with base pages at 2 and 4, the result is the page at 4.
                        classPageBuilder.orderBy("order", false);
                        break;
                    case RIGHT:
                        // when click right, select base pages which order > basePage.order
                        where.eq("isBasePage", true).and().gt("order", basePage.getOrder())
                                .and().eq("isDelete", 0);
                        // From order 5, with base pages at 6 and 9, ascending order returns the
                        // page at 6.
                        classPageBuilder.orderBy("order", true);
                        break;
                    // The group root is the anchor page's own id when it sits at orderZ 0, and its
                    // anchor otherwise. The query matches the layers of that root and the root
                    // itself.
                    case OUTER:
                        // when click outside, find pages which orderZ < anchorPage.orderZ
                        String pageId = anchorPage.getOrderZ() == 0 ?
                                anchorPage.getPageId() : anchorPage.getAnchor();
                        where.eq("anchor", pageId).or().
                                eq("pageId", pageId)
                                .and().lt("orderZ", anchorPage.getOrderZ())
                                .and().eq("isDelete", 0);
                        // Highest remaining orderZ first: from orderZ 2, with a layer at 1 over a
                        // root at 0, the layer at 1 is returned; from orderZ 1, the root comes
                        // next.
                        classPageBuilder.orderBy("orderZ", false);
                        break;
                    // Uses the same group root as OUTER but asks for the layers above the current
                    // one, lowest first. From the root at orderZ 0, this returns the layer with
                    // the smallest positive orderZ.
                    case INNER:
                        where.eq("anchor", anchorPage.getOrderZ() == 0 ?
                                anchorPage.getPageId() : anchorPage.getAnchor())
                                .and().gt("orderZ", anchorPage.getOrderZ())
                                .and().eq("isDelete", 0);
                        classPageBuilder.orderBy("orderZ", true);
                        break;
                    case DOWN:
                        // when click down,find the page which Anchor = ? AND ORDER_Y<currentpage.orderY
                        where.eq("anchor", anchorPage.getAnchor())
                                .and().lt("orderY", anchorPage.getOrderY())
                                .and().eq("isDelete", 0);
                        // From orderY 3, with siblings under the same anchor at 1 and 2, DOWN
                        // returns the page at orderY 2.
                        classPageBuilder.orderBy("orderY", false);
                        break;
                    case UP:
                        // when click up ,find the page which Anchor= ? and ORDER_Y>currentPage.ordery
                        where.eq("anchor", anchorPage.getAnchor())
                                .and().gt("orderY", anchorPage.getOrderY())
                                .and().eq("isDelete", 0);
                        // From orderY 1, with siblings at 2 and 3, UP returns the page at orderY
                        // 2.
                        classPageBuilder.orderBy("orderY", true);
                        break;
                }
            }
            classPageBuilder.setWhere(where);
            ClassPage result = classPageBuilder.queryForFirst();
            // A page reached by moving in or out takes the orderY of the page it was reached from,
            // so it occupies the same vertical slot. Only the returned object changes; no row is
            // updated.
            if (result != null && (direction == Direction.OUTER || direction == Direction.INNER)) {
                result.setOrderY(anchorPage.getOrderY());
            }
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For the four grid moves, a layered page (orderZ not 0) is replaced by its anchor, fetched
     * with getPage(String), which returns null for a missing or deleted anchor. Moves in and out
     * start from the target itself, and a null direction returns it unchanged.
     */
    private ClassPage getAnchorPage(ClassPage target, Direction direction) {
        ClassPage resultPage;
        if (direction == null) {
            return target;
        }
        switch (direction) {
            case UP:
            case DOWN:
            case LEFT:
            case RIGHT:
                if (target.getOrderZ() == 0) {
                    resultPage = target;
                } else {
                    resultPage = getPage(target.getAnchor());
                }
                break;
            case OUTER:
            case INNER:
                resultPage = target;
                break;
            default:
                resultPage = null;
                break;
        }
        return resultPage;
    }


    /**
     * Y轴上的所有页面
     */
    public List<ClassPage> getPagesByX(ClassPage targetPage) {
        // Returns the non-deleted pages that share targetPage's anchor, highest orderY first.
        // There is no classId filter.
        if (dbFile == null) return new ArrayList<>();
        initDatabase();
        try {
            Dao<ClassPage, String> classPageDao = DaoManager.createDao(connectionSource, ClassPage
                    .class);
            QueryBuilder<ClassPage, String> queryBuilder = classPageDao.queryBuilder();
            Where<ClassPage, String> where = queryBuilder.where();
            queryBuilder.orderBy("orderY", false);
            where = where.eq("anchor", targetPage.getAnchor()).and()
                    .eq("isDelete", 0);
            return where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 返回所有基础页
     */
    public List<ClassPage> getAllBasePages() {
        // Returns this course's non-deleted base pages in ascending order, the same sequence that
        // LEFT and RIGHT walk through one step at a time.
        initDatabase();
        if (dbFile == null) return new ArrayList<>();
        try {
            Dao<ClassPage, String> classPageDao = DaoManager.createDao(connectionSource,
                    ClassPage.class);
            QueryBuilder<ClassPage, String> classPageBuilder = classPageDao.queryBuilder();
            classPageBuilder.orderBy("order", true);
            Where<ClassPage, String> where = classPageBuilder.where();
            where.eq("classId", this.course.getCourseId())
                    .and().eq("isBasePage", true).and().eq("isDelete", 0);
            classPageBuilder.setWhere(where);
            List<ClassPage> classPages = classPageBuilder.query();
            return classPages;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Returns the NotePath rows of the page whose isDelete is false. queryForFieldValues places
     * the map values in the query without the bound-argument form used elsewhere.
     */
    public List<NotePath> getPaths(int type, ClassPage classPage) {
        initDatabase();
        if (dbFile == null) return new ArrayList<>();
        try {
            Dao<NotePath, String> pathDao = DaoManager.createDao(connectionSource,
                    NotePath.class);

            Map<String, Object> fieldValues = new HashMap<>();
            fieldValues.put("pageId", classPage.getPageId());
            fieldValues.put("isDelete", false);
            return pathDao.queryForFieldValues(fieldValues);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 删除指定的PATH
     */
    private void deletePath(final NotePath note) {
        // ORMLite's delete(data) removes the row matching the note's id field.
        initDatabase();
        if (dbFile == null) return;
        try {
            Dao<NotePath, String> pathDao = DaoManager.createDao(connectionSource,
                    NotePath.class);
            pathDao.delete(note);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取指定页的基础页
     */
    public ClassPage getBasePage(ClassPage classPage) {
        // 如果当前页是基础页，则返回
        if (classPage != null && classPage.isBasePage()) return classPage;
        // Layered pages are first replaced by their anchor, looked up by pageId. If the anchor is
        // gone, the file's first base page is returned. Next the base page that shares the anchor
        // is sought, and failing that the non-deleted page with the lowest orderY in the anchor
        // group. A null classPage that gets past the first test throws on getOrderZ, and the catch
        // returns it as null.
        if (dbFile == null) return null;
        initDatabase();
        try {
            Dao<ClassPage, String> classPageDao = DaoManager.createDao(connectionSource,
                    ClassPage.class);
            QueryBuilder<ClassPage, String> classPageBuilder = classPageDao.queryBuilder();
            // 如果当前页的OrderZ!=0，先取它的锚点页
            if(classPage.getOrderZ()!=0){
                List<ClassPage> targets = classPageDao.queryForEq("pageId", classPage.getAnchor());
                if(targets==null || targets.isEmpty()){
                    return getBasePage();
                } else {
                    classPage = targets.get(0);
                }
            }
            Where<ClassPage, String> where = classPageBuilder.where();
            if(classPage!=null){
                where.eq("anchor", classPage.getAnchor()).and();
            }
            ClassPage result = where
                    .eq("isBasePage", true).and()
                    .eq("isDelete", 0)
                    .queryForFirst();
            // where.reset() removes the clauses of the first attempt, so the fallback drops the
            // isBasePage test and keeps only the anchor and deletion filters.
            if(result == null){
                where.reset();
                where.eq("anchor", classPage.getAnchor()).and();
                // The ascending orderY sort belongs to the builder, so it applies only to this
                // second query.
                classPageBuilder.orderBy("orderY", true);
                result =  where.eq("isDelete", 0).queryForFirst();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return classPage;
    }

    /**
     * Returns the non-deleted page with this id, or null when it is missing, deleted, or the query
     * fails.
     */
    public ClassPage getPage(String pageId) {
        initDatabase();
        if (dbFile == null) return null;
        try {
            Dao<ClassPage, String> classPageDao = DaoManager.createDao(connectionSource,
                    ClassPage.class);
            QueryBuilder<ClassPage, String> classPageBuilder = classPageDao.queryBuilder();
            return classPageBuilder.where().eq("pageId", pageId)
                    .and().eq("isDelete", 0).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 声音文件
     */
    public List<AudioProfile> getAudiosAfterVersion(int editVersion, boolean excludeDeleted) {
        // Returns audioType 0 rows whose editVersion is strictly greater than the argument. The
        // audioType clause comes last, so it applies whether or not the isDelete clause was added.
        initDatabase();
        if (dbFile == null) return null;
        try {
            Dao<AudioProfile, String> audioProfileDao = DaoManager.createDao(connectionSource,
                    AudioProfile.class);
            QueryBuilder<AudioProfile, String> audioProfileBuilder = audioProfileDao.queryBuilder();

            Where<AudioProfile, String> where = audioProfileBuilder.where();
            where = where.gt("editVersion", editVersion);
            if (excludeDeleted) {
                where = where.and().eq("isDelete", 0);
            }
            where = where.and().eq("audioType", 0);
            return where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 声音文件
     */
    public List<AudioProfile> getAudios(int editVersion, boolean excludeDeleted) {
        // Matches one exact editVersion and audioType 0. isDelete is added to the field map only
        // when excludeDeleted is set.
        initDatabase();
        if (dbFile == null) return null;
        try {
            Dao<AudioProfile, String> audioProfileDao = DaoManager.createDao(connectionSource,
                    AudioProfile.class);

            Map<String, Object> fieldValues = new HashMap<>();
            fieldValues.put("editVersion", editVersion);
            if (excludeDeleted) {
                fieldValues.put("isDelete", 0);
            }
            fieldValues.put("audioType", 0);
            return audioProfileDao.queryForFieldValuesArgs(fieldValues);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 声音文件——题读
     */
    public List<AudioProfile> getPlainAudios(ClassPage page) {
        // Returns the audioType 1 rows of one page. Without a canvas, their button coordinates are
        // returned as stored instead of being converted.
        initDatabase();
        if (dbFile == null) return null;
        try {
            Dao<AudioProfile, String> audioProfileDao = DaoManager.createDao(connectionSource,
                    AudioProfile.class);

            Map<String, Object> fieldValues = new HashMap<>();
            fieldValues.put("pageId", page.getPageId());
            fieldValues.put("isDelete", 0);
            fieldValues.put("audioType", 1);

            List<AudioProfile> audios = audioProfileDao.queryForFieldValuesArgs(fieldValues);

            CanvasProerties curriety = getCanvasProperties(page);
            if(curriety == null) return audios;
            setAudioBtnCoord(audios, curriety);
            return audios;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Rows whose fractional left and top are both 0 first get fractions derived from their pixel
     * btnLeft and btnTop. Pixels are then always recomputed from the fractions. Example: btnLeft
     * 300 on a 1200-wide single canvas gives 0.25, then 0.25 × 1200 = 300 again.
     */
    private void setAudioBtnCoord(List<AudioProfile> audios, CanvasProerties currentPro){
        int singleWidth;
        int singleHeight;
        for (AudioProfile audio : audios) {
            if(audio.getBtnLeftFloat() == 0 && audio.getBtnTopFloat() == 0){
                singleWidth = currentPro.getSingleWidth() == 0 ? currentPro
                        .getWidth() : currentPro
                        .getSingleWidth();
                singleHeight = currentPro.getSingleHeight() == 0 ? currentPro
                        .getHeight() : currentPro
                        .getSingleHeight();
                // The cast to float keeps the division fractional; integer division would round
                // any button inside the page down to 0.
                audio.setBtnLeftFloat(audio.getBtnLeft() / (float)singleWidth);
                audio.setBtnTopFloat(audio.getBtnTop() / (float) singleHeight);
            }
            singleWidth = currentPro.getSingleWidth() == 0 ? currentPro
                    .getWidth() : currentPro
                    .getSingleWidth();
            singleHeight = currentPro.getSingleHeight() == 0 ? currentPro
                    .getHeight() : currentPro
                    .getSingleHeight();
            // The int cast truncates, so a fraction that does not map exactly lands on the lower
            // pixel.
            audio.setBtnLeft((int) (audio.getBtnLeftFloat() * singleWidth));
            audio.setBtnTop((int) (audio.getBtnTopFloat() * singleHeight));
        }
    }
    /**
     * 声音文件
     */
    public List<AudioProfile> getAudiosOfSinglePage(ClassPage target) {
        // Returns the non-deleted audioType 0 rows of one page, converted with that page's canvas.
        // When rows exist but no canvas does, setAudioBtnCoord throws and the catch returns an
        // empty list.
        initDatabase();
        if (dbFile == null) return null;
        try {
            Dao<AudioProfile, String> audioProfileDao = DaoManager.createDao(connectionSource,
                    AudioProfile.class);
            QueryBuilder<AudioProfile, String> builder = audioProfileDao.queryBuilder();
            List<AudioProfile> result = builder.where()
                    .eq("pageId", target.getPageId())
                    .and().eq("isDelete", 0)
                    .and().eq("audioType", 0).query();
            CanvasProerties proerty = getCanvasProperties(target);
            setAudioBtnCoord(result, proerty);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 跟读评分
     */
    public List<SpeakScore> getSpeakCores(ClassPage targetPage, boolean xOry) {
        // With xOry true it reads the scores of the whole stack from getClassPagesY; with xOry
        // false, only those of targetPage. Either way the offsets come from the whole stack, so a
        // single page's scores still sit at their stacked position.
        initDatabase();
        if (dbFile == null) return null;
        try {
            List<ClassPage> classPages = getClassPagesY(targetPage);

            List<String> ids = new ArrayList<>();
            if (xOry) {
                for (ClassPage page : classPages) {
                    ids.add(page.getPageId());
                }
            } else {
                ids.add(targetPage.getPageId());
            }
            Dao<SpeakScore, String> audioDao = DaoManager.createDao(connectionSource,
                    SpeakScore.class);
            QueryBuilder<SpeakScore, String> classPageBuilder = audioDao.queryBuilder();

            Where<SpeakScore, String> where = classPageBuilder.where();
            where = where.in("pageId", ids).and()
                    .eq("isDelete", 0);
            List<SpeakScore> result = where.query();
            //处理coordinatey
            result = setSpeakScoreCoordY(result, getCanvasPropertiesY(targetPage),
                    classPages);
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Places each score button in stack space like the other stack helpers, summing the heights of
     * every higher page and caching each offset. Width comes from widthFloat when it is nonzero,
     * otherwise from right minus left: btnLeftFloat 0.1 and btnRightFloat 0.3 on a 1000-wide
     * canvas give left 100, right 300 and width 200.
     */
    private List<SpeakScore> setSpeakScoreCoordY(List<SpeakScore> result, List<CanvasProerties> proerties,
                                      List<ClassPage> classPages) {
        // <classPageId, CanvasProerties>
        Map<String, CanvasProerties> canvasProertiesMap = new HashMap<>();
        // <classPageId, ClassPage>
        Map<String, ClassPage> classPageMap = new HashMap<>();
        // <PageId， offsetY>
        Map<String, Integer> offsetMap = new HashMap<>();
        try {
            Dao<CanvasProerties, String> canvasProertiesDao = DaoManager.createDao(connectionSource,
                    CanvasProerties.class);
            for (ClassPage page : classPages) {
                classPageMap.put(page.getPageId(), page);
            }
            List<CanvasProerties> canvusProList = canvasProertiesDao.queryBuilder().where()
                    .in("classId", classPageMap.keySet()).query();

            for (CanvasProerties item : canvusProList) {
                canvasProertiesMap.put(item.getClassId(), item);
            }

            String classId;
            for (SpeakScore item : result) {
                classId = item.pageId;
                // A score on a page outside classPages makes page null. The exception is not a
                // SQLException, so it leaves this method and is not caught by the surrounding try.
                ClassPage page = classPageMap.get(classId);
                long currentOrderY = page.getOrderY();

                int offsetY = 0;
                if (offsetMap.containsKey(page.getPageId())) {
                    offsetY = offsetMap.get(page.getPageId());
                } else {
                    for (ClassPage classPage : classPages) {
                        if (classPage.getOrderY() > currentOrderY) {
                            CanvasProerties proerties1 = canvasProertiesMap.get(classPage.getPageId());
                            offsetY += proerties1.getHeight();
                        }
                    }
                    offsetMap.put(page.getPageId(), offsetY);
                }
                CanvasProerties proerty = canvasProertiesMap.get(classId);
                int singleHeight = proerty.getSingleHeight() == 0 ? proerty.getHeight() : proerty
                        .getSingleHeight();
                int singleWidth = proerty.getSingleWidth() == 0 ? proerty.getWidth() : proerty
                        .getSingleWidth();
                item.btnTop = (int) (item.btnTopFloat * singleHeight + offsetY);
                item.btnLeft = (int) (item.btnLeftFloat * singleWidth);
                item.btnRight = (int) (item.btnRightFloat * singleWidth);
                if (item.widthFloat != 0) {
                    item.width = item.widthFloat * singleWidth;
                } else {
                    // Uses the converted pixel edges from just above, so the fallback width is
                    // already in pixels.
                    item.width = item.btnRight - item.btnLeft;
                }
                if (item.heightFloat != 0) {
                    // heightFloat is scaled by the single-page height and then divided by 100000.
                    // A heightFloat of 0 leaves height as loaded.
                    item.height= item.heightFloat * singleHeight/100000;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 声音文件
     */
    public List<AudioProfile> getAudios(ClassPage targetPage) {
        // Returns the non-deleted audioType 0 rows of every page in targetPage's stack, with their
        // buttons placed in stack space.
        initDatabase();
        if (dbFile == null) return null;
        try {
            List<ClassPage> classPages = getClassPagesY(targetPage);

            List<String> ids = new ArrayList<>();
            for (ClassPage page : classPages) {
                ids.add(page.getPageId());
            }
            Dao<AudioProfile, String> audioDao = DaoManager.createDao(connectionSource,
                    AudioProfile.class);
            QueryBuilder<AudioProfile, String> classPageBuilder = audioDao.queryBuilder();
            Where<AudioProfile, String> where = classPageBuilder.where();
            where = where.in("pageId", ids).and()
                    .eq("isDelete", 0)
                    .and().eq("audioType", 0);
            List<AudioProfile> result = where.query();
            //处理coordinatey
            result = setAudioBtnCoordY(result, classPages);
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Looks up the audioType 2 audio tied to one recognition region, using that region's id.
     */
    public List<AudioProfile> getAudio(RecognizeRegion region, ClassPage page){
        try {
            List<String> ids = new ArrayList<>();
            ids.add(region.regionId);
            return getAudioProfiles(page, ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
    /**
     * Looks up the audioType 2 audio of several regions in one query. Any failure gives an empty
     * list.
     */
    public List<AudioProfile> getAudios(List<RecognizeRegion> regions, ClassPage page) {
        try {
            List<String> ids = new ArrayList<>();
            for (RecognizeRegion region : regions) {
                ids.add(region.regionId);
            }
            return getAudioProfiles(page, ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Collects each distinct groupId once, in first-seen order, and matches them against
     * relatedRecoRegionId in the same way as region ids.
     */
    public List<AudioProfile> getAudiosByChoiceItems(List<ChoiceItem> items, ClassPage page){
        try {
            List<String> groupIds = new ArrayList<>();
            for (ChoiceItem item : items) {
                if(!groupIds.contains(item.groupId)){
                    groupIds.add(item.groupId);
                }
            }
            return getAudioProfiles(page, groupIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Returns the non-deleted audioType 2 rows whose relatedRecoRegionId is one of the ids,
     * positioned in page's stack.
     */
    private List<AudioProfile> getAudioProfiles(ClassPage page, List<String> ids) throws SQLException {
        initDatabase();
        if (dbFile == null) return new ArrayList<>();

        Dao<AudioProfile, String> dao = DaoManager.createDao(connectionSource, AudioProfile.class);
        // After release() the connection source reports itself closed and initDatabase() does not
        // reopen it, so an empty list is returned instead of running a query.
        if (!connectionSource.isOpen("AudioProfile")) {
            return new ArrayList<>();
        }
        QueryBuilder<AudioProfile, String> builder = dao.queryBuilder();
        List<AudioProfile> result = builder.where()
                .in("relatedRecoRegionId", ids).and()
                .eq("isDelete", 0)
                .and().eq("audioType", 2).query();
        //处理coordinatey
        result = setAudioBtnCoordY(result, getClassPagesY(page));
        return result;
    }

    /**
     * Places audio buttons in stack space: the stack offset goes to top only. Width and height are
     * their fractions times the single-page size, so widthFloat 0.2 on an 800-wide page gives 160.
     */
    private List<AudioProfile> setAudioBtnCoordY(List<AudioProfile> result, List<ClassPage>
            classPages) {
        // <classPageId, CanvasProerties>
        Map<String, CanvasProerties> canvasProertiesMap = new HashMap<>();
        // <classPageId, ClassPage>
        Map<String, ClassPage> classPageMap = new HashMap<>();
        // <PageId， offsetY>
        Map<String, Integer> offsetMap = new HashMap<>();
        try {
            Dao<CanvasProerties, String> canvasProertiesDao = DaoManager.createDao(connectionSource,
                    CanvasProerties.class);
            for (ClassPage page : classPages) {
                classPageMap.put(page.getPageId(), page);
            }
            List<CanvasProerties> canvusProList = canvasProertiesDao.queryBuilder().where()
                    .in("classId", classPageMap.keySet()).query();

            for (CanvasProerties item : canvusProList) {
                canvasProertiesMap.put(item.getClassId(), item);
            }

            String classId;
            for (AudioProfile item : result) {
                classId = item.getPageId();
                ClassPage page = classPageMap.get(classId);
                long currentOrderY = page.getOrderY();

                int offsetY = 0;
                if (offsetMap.containsKey(page.getPageId())) {
                    offsetY = offsetMap.get(page.getPageId());
                } else {
                    for (ClassPage classPage : classPages) {
                        if (classPage.getOrderY() > currentOrderY) {
                            CanvasProerties proerties1 = canvasProertiesMap.get(classPage.getPageId());
                            offsetY += proerties1.getHeight();
                        }
                    }
                    offsetMap.put(page.getPageId(), offsetY);
                }
                CanvasProerties proerty = canvasProertiesMap.get(classId);
                int singleHeight = proerty.getSingleHeight() == 0 ? proerty.getHeight() : proerty
                        .getSingleHeight();
                int singleWidth = proerty.getSingleWidth() == 0 ? proerty.getWidth() : proerty
                        .getSingleWidth();
                item.setBtnTop((int) (item.getBtnTopFloat() * singleHeight + offsetY));
                item.setBtnLeft((int) (item.getBtnLeftFloat() * singleWidth));
                item.setWidth((int)(item.getWidthFloat() * singleWidth));
                item.setHeight((int)(item.getHeightFloat() * singleHeight));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 声音文件
     */
    public List<AudioProfile> getAudios(ClassPage targetPage, int audioType) {
        // Same as getAudios(ClassPage), but the caller chooses audioType instead of it being fixed
        // at 0.
        initDatabase();
        if (dbFile == null) return null;
        try {
            List<ClassPage> classPages = getClassPagesY(targetPage);

            List<String> ids = new ArrayList<>();
            for (ClassPage page : classPages) {
                ids.add(page.getPageId());
            }
            Dao<AudioProfile, String> audioDao = DaoManager.createDao(connectionSource,
                    AudioProfile.class);
            QueryBuilder<AudioProfile, String> classPageBuilder = audioDao.queryBuilder();
            Where<AudioProfile, String> where = classPageBuilder.where();
            where = where.in("pageId", ids).and()
                    .eq("isDelete", 0)
                    .and().eq("audioType",audioType);
            List<AudioProfile> result = where.query();
            //处理coordinatey
            result = setAudioBtnCoordY(result,classPages);
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 获取最大的操作版本
     */
    public int getMaxVersion() {
        // Takes the single highest editVersion from each of four tables (AudioProfile, ClassPage,
        // ImageProfile, TouchEvent), deleted rows included, and returns the largest of them. It
        // returns 0 when all four tables are empty.
        initDatabase();
        if (dbFile == null) return 0;
        try {
            List<Integer> versions = new ArrayList<>();
            Dao<AudioProfile, String> audioProfileDao = DaoManager.createDao(connectionSource,
                    AudioProfile.class);
            QueryBuilder<AudioProfile, String> audioBuilder = audioProfileDao.queryBuilder();
            // Sorting descending with limit 1 fetches only the row with the top version instead of
            // scanning all rows into memory.
            audioBuilder.orderBy("editVersion", false);
            audioBuilder.limit(1L);
            List<AudioProfile> audios = audioBuilder.query();
            if (audios != null && !audios.isEmpty()) {
                AudioProfile audioProfile = audios.get(0);
                versions.add(audioProfile.getEditVersion());
            }

            Dao<ClassPage, String> classPageDao = DaoManager.createDao(connectionSource,
                    ClassPage.class);
            QueryBuilder<ClassPage, String> classPageBuilder = classPageDao.queryBuilder();
            classPageBuilder.orderBy("editVersion", false);
            classPageBuilder.limit(1L);
            List<ClassPage> classPages = classPageBuilder.query();

            if (classPages != null && !classPages.isEmpty()) {
                ClassPage classPage = classPages.get(0);
                versions.add(classPage.getEditVersion());
            }

            Dao<ImageProfile, String> imgeProfilesDao = DaoManager.createDao(connectionSource,
                    ImageProfile.class);
            QueryBuilder<ImageProfile, String> imageProfileBuilder =
                    imgeProfilesDao.queryBuilder();
            imageProfileBuilder.orderBy("editVersion", false);
            imageProfileBuilder.limit(1L);
            List<ImageProfile> imageProfiles = imageProfileBuilder.query();
            if (imageProfiles != null && !imageProfiles.isEmpty()) {
                ImageProfile imageProfile = imageProfiles.get(0);
                versions.add(imageProfile.getEditVersion());
            }

            Dao<TouchEvent, String> touchEventDao = DaoManager.createDao(connectionSource,
                    TouchEvent
                            .class);
            QueryBuilder<TouchEvent, String> touchEventQB = touchEventDao.queryBuilder();
            touchEventQB.orderBy("editVersion", false);
            touchEventQB.limit(1L);
            List<TouchEvent> touchEvents = touchEventQB.query();
            if (touchEvents != null && !touchEvents.isEmpty()) {
                TouchEvent touchEvent = touchEvents.get(0);
                versions.add(touchEvent.getEditVersion());
            }

            if (versions.isEmpty()) return 0;
            // With at most four entries, sorting and taking the last one gives the maximum:
            // versions 3, 9, 7 return 9.
            Collections.sort(versions);
            return versions.get(versions.size() - 1);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new Random().nextInt(0xffffff);
    }

    /**
     * Sums duration over every audio row, deleted rows and every type included.
     */
    public long getSumDuration() {
        initDatabase();
        if (dbFile == null) return 0;
        try {
            Dao<AudioProfile, String> audioProfileDao = DaoManager.createDao(connectionSource,
                    AudioProfile.class);
            GenericRawResults<String[]> sumDuration = audioProfileDao.queryRaw("select sum" +
                    "(duration) from AudioProfile;");
            String[] durations = sumDuration.getFirstResult();
            // SQL sum over no rows returns NULL, which arrives as a null cell. TextUtils.isEmpty
            // maps it to "0", so an empty table gives 0 rather than an exception.
            if (durations != null && durations.length > 0) {
                String duration = durations[0];
                return Long.parseLong(TextUtils.isEmpty(duration) ? "0" : duration);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Needs connectionSource already open. Loads the videos on the given pages, with no deletion
     * filter, and places them in the stack of those pages.
     */
    public List<VideoProfile> getVideos(List<ClassPage> pages) {
        List<String> ids = new ArrayList<>();
        for (ClassPage page : pages) {
            ids.add(page.getPageId());
        }
        try {
            Dao<VideoProfile, String> videoProfilesDao = DaoManager.createDao(connectionSource,
                    VideoProfile.class);
            QueryBuilder<VideoProfile, String> videoProfileBuilder =
                    videoProfilesDao.queryBuilder();
            Where<VideoProfile, String> where = videoProfileBuilder.where();
            where = where.in("pageId", ids);

            List<VideoProfile> videoProfiles = where.query();
            handleVideos(videoProfiles, pages);
            return videoProfiles;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Top and left use the single-page size, with the stack offset added to top. Height and width
     * are scaled by the full canvas height and width instead of the single-page values.
     */
    private void handleVideos(List<VideoProfile> result, List<ClassPage> classPages) {
        // <classPageId, CanvasProerties>
        Map<String, CanvasProerties> canvasProertiesMap = new HashMap<>();
        // <classPageId, ClassPage>
        Map<String, ClassPage> classPageMap = new HashMap<>();
        // <PageId， offsetY>
        Map<String, Integer> offsetMap = new HashMap<>();
        try {
            Dao<CanvasProerties, String> canvasProertiesDao = DaoManager.createDao(connectionSource,
                    CanvasProerties.class);
            for (ClassPage page : classPages) {
                classPageMap.put(page.getPageId(), page);
            }
            List<CanvasProerties> canvusProList = canvasProertiesDao.queryBuilder().where()
                    .in("classId", classPageMap.keySet()).query();

            for (CanvasProerties item : canvusProList) {
                canvasProertiesMap.put(item.getClassId(), item);
            }

            String classId;
            for (VideoProfile item : result) {
                classId = item.getPageId();
                ClassPage page = classPageMap.get(classId);
                long currentOrderY = page.getOrderY();

                int offsetY = 0;
                // Same early-stopping sum as the image helper, so it relies on classPages being
                // sorted by orderY descending.
                if (!offsetMap.containsKey(page.getPageId())) {
                    for (ClassPage classPage : classPages) {
                        if (classPage.getOrderY() > currentOrderY) {
                            CanvasProerties proerties = canvasProertiesMap.get(classPage.getPageId());
                            offsetY += proerties.getHeight();
                            offsetMap.put(page.getPageId(), offsetY);
                        } else {
                            break;
                        }
                    }
                } else {
                    offsetY = offsetMap.get(page.getPageId());
                }
                CanvasProerties proerty = canvasProertiesMap.get(classId);
                int singleHeight = proerty.getSingleHeight() == 0 ? proerty.getHeight() : proerty
                        .getSingleHeight();
                int singleWidth = proerty.getSingleWidth() == 0 ? proerty.getWidth() : proerty
                        .getSingleWidth();
                item.setTop((int) (item.getTopFloat() * singleHeight + offsetY));
                item.setLeft((int) (item.getLeftFloat() * singleWidth));
                item.setHeight((int) (item.getHeightFloat() * proerty.getHeight()));
                item.setWidth((int) (item.getWidthFloat() * proerty.getWidth()));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns every OperatorOnPage row of the page, with no deletion filter.
     */
    public List<OperatorOnPage> getOperators(ClassPage targetPage) {
        initDatabase();
        if (dbFile == null) return null;
        try {
            Dao<OperatorOnPage, String> dao = DaoManager.createDao(connectionSource,
                    OperatorOnPage.class);
            List<OperatorOnPage> result = dao.queryForEq("pageId", targetPage.getPageId());
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Returns every event whose operateId is in ids, deleted ones included, unsorted and unscaled.
     */
    public List<TouchEvent> getPathById(List<String> ids) {
        initDatabase();
        if (dbFile == null) return new ArrayList<>();
        try {
            Dao<TouchEvent, String> touchEventDao = DaoManager.createDao(connectionSource,
                    TouchEvent.class);
            Where<TouchEvent, String> where = touchEventDao.queryBuilder().where();
            where = where.in("operateId", ids);
            return where.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 判断是否有数据，该数据包括答题的图片，路径，音频文件
     */
    public boolean containData(ClassPage currentPage) {
        // Returns true if the page has at least one touch event, image (matched on classId), audio
        // or video row, deleted rows included. All four queries run even after an earlier one has
        // found a row.
        initDatabase();
        if (dbFile == null) return false;
        try {
            boolean result = false;
            TouchEvent event = DaoManager.createDao(connectionSource, TouchEvent.class).queryBuilder
                    ().where().eq("pageId", currentPage.getPageId()).queryForFirst();
            result = event != null;

            ImageProfile profile = DaoManager.createDao(connectionSource, ImageProfile.class)
                    .queryBuilder().where().eq("classId", currentPage.getPageId())
                    .queryForFirst();
            result = result || profile != null;
            AudioProfile audioProfile = DaoManager.createDao(connectionSource, AudioProfile.class)
                    .queryBuilder().where().eq("pageId", currentPage.getPageId())
                    .queryForFirst();
            result = result || audioProfile != null;

            VideoProfile videoProfile = DaoManager.createDao(connectionSource, VideoProfile.class)
                    .queryBuilder().where().eq("pageId", currentPage.getPageId())
                    .queryForFirst();
            result = result || videoProfile != null;

            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Needs connectionSource already open. Loads every recognition region on the given pages and
     * places them in the stack of those pages.
     */
    public List<RecognizeRegion> getAllRecRegions(List<ClassPage> pages) {
        List<String> ids = new ArrayList<>();
        for (ClassPage page : pages) {
            ids.add(page.getPageId());
        }
        try {
            Dao<RecognizeRegion, String> dao = DaoManager.createDao(connectionSource,
                    RecognizeRegion.class);
            Where<RecognizeRegion, String> where = dao.queryBuilder().where();

            List<RecognizeRegion> regions = where.in("pageId", ids).query();
            handleRecoRegions(regions, pages);
            return regions;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Besides placing each region in stack space, it resets forceShowAnswer to false on every
     * load. Width and height are scaled by the full canvas and are left untouched when their
     * fraction is 0.
     */
    public void handleRecoRegions(List<RecognizeRegion> result, List<ClassPage>
            classPages) {
        // <classPageId, CanvasProerties>
        Map<String, CanvasProerties> canvasProertiesMap = new HashMap<>();
        // <classPageId, ClassPage>
        Map<String, ClassPage> classPageMap = new HashMap<>();
        // <PageId， offsetY>
        Map<String, Integer> offsetMap = new HashMap<>();
        try {
            Dao<CanvasProerties, String> canvasProertiesDao = DaoManager.createDao(connectionSource,
                    CanvasProerties.class);
            for (ClassPage page : classPages) {
                classPageMap.put(page.getPageId(), page);
            }
            List<CanvasProerties> canvusProList = canvasProertiesDao.queryBuilder().where()
                    .in("classId", classPageMap.keySet()).query();

            for (CanvasProerties item : canvusProList) {
                canvasProertiesMap.put(item.getClassId(), item);
            }

            String classId;
            for (RecognizeRegion item : result) {
                classId = item.pageId;
                ClassPage page = classPageMap.get(classId);
                long currentOrderY = page.getOrderY();

                int offsetY = 0;
                // Same early-stopping sum as the image helper, so classPages must be sorted by
                // orderY descending.
                if (!offsetMap.containsKey(page.getPageId())) {
                    for (ClassPage classPage : classPages) {
                        if (classPage.getOrderY() > currentOrderY) {
                            CanvasProerties proerties = canvasProertiesMap.get(classPage.getPageId());
                            offsetY += proerties.getHeight();
                            offsetMap.put(page.getPageId(), offsetY);
                        } else {
                            break;
                        }
                    }
                } else {
                    offsetY = offsetMap.get(page.getPageId());
                }
                CanvasProerties proerty = canvasProertiesMap.get(classId);
                item.forceShowAnswer = false;
                item.top = (int) (item.topFloat * (proerty.getSingleHeight() == 0 ? proerty
                        .getHeight() : proerty.getSingleHeight()) + offsetY);
                item.left = (int) (item.leftFloat * (proerty.getSingleWidth() == 0 ? proerty
                        .getWidth() : proerty.getSingleWidth()));
                if (item.widthFloat != 0) {
                    item.width = (int) (item.widthFloat * proerty.getWidth());
                }
                if (item.heightFloat != 0) {
                    item.height = (int) (item.heightFloat * proerty.getHeight());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Follows RecoRegionAnswerMap from the region to the operateIds of its answer strokes, then
     * loads those events in eventTime order with their stored coordinates. It returns an empty
     * list when the region has no mapped answer.
     */
    public List<TouchEvent> getAnswerPaths(RecognizeRegion recoRegion) {
        initDatabase();
        if (dbFile == null) return null;
        try {
            List<String> ids = getOptIds(recoRegion);
            if (ids != null && !ids.isEmpty()) {
                return getTouchEvents(ids);
            }
            return new ArrayList<>();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Draws the region's answer strokes into a bitmap sized to their bounding box. It returns null
     * when there are no mapped strokes, when the bounds cannot be computed, or when there is no
     * database file.
     */
    public Bitmap getAnswerImage(RecognizeRegion recoRegion) {
        initDatabase();
        if (dbFile == null) return null;
        try {
            List<String> ids = getOptIds(recoRegion);
            if (ids != null && !ids.isEmpty()) {
                RectF rectF = getPathRectF(ids);
                if(rectF == null) return null;
                List<TouchEvent> pathTemp = getTouchEvents(ids);
                return drawPathToImage(rectF, pathTemp, recoRegion.getRectF());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The bitmap is the bounding box plus 20 px in width and 30 px in height. Translating by 10 -
     * left and 10 - top leaves a 10 px margin on the left and top. Example: box
     * (100,200)-(300,260) gives a 220 × 90 bitmap and moves the point (100,200) to (10,10).
     */
    private Bitmap drawPathToImage(RectF rectF, List<TouchEvent> paths, RectF recoRectF) {
        // 新建一个空画布
        Bitmap output = Bitmap.createBitmap(
                (int) (rectF.width()) + 20,
                (int) (rectF.height()) + 30,
                Bitmap.Config.ARGB_8888);
        // On an ARGB_8888 bitmap, colour 0 is fully transparent, so only the strokes are visible.
        output.eraseColor(0);
        Canvas canvas = new Canvas(output);
        // Element 0 of the array returned by PathUtils.convertPointToPath is taken as the list of
        // paths with their paints; the cast is unchecked.
        List<HandWritingLayer.DrawPath> drawPaths =
                (List<HandWritingLayer.DrawPath>) PathUtils.convertPointToPath(paths)[0];
        Matrix matrix = new Matrix();
        matrix.postTranslate(-rectF.left + 10, -rectF.top + 10);
        for (HandWritingLayer.DrawPath path : drawPaths){
            // transform changes each path in place before it is drawn with its own paint.
            path.path.transform(matrix);
            canvas.drawPath(path.path, path.paint);
        }
        return output;
    }

    /**
     * Needs connectionSource already open. Returns the events with the given operateIds sorted by
     * eventTime ascending, unscaled, deleted rows included.
     */
    private List<TouchEvent> getTouchEvents(List<String> ids) throws SQLException {
        QueryBuilder<TouchEvent, String> builder = DaoManager.<Dao<TouchEvent, String>, TouchEvent>createDao(connectionSource,
                TouchEvent.class).queryBuilder();
        builder.orderBy("eventTime", true);
        Where<TouchEvent, String> where = builder.where();
        where = where.in("operateId", ids);
        return where.query();
    }

    /**
     * Returns null rather than an empty list when the region has no mapping rows, which is why
     * both callers test for null and for empty.
     */
    private List<String> getOptIds(RecognizeRegion recoRegion) throws SQLException {
        Dao<RecoRegionAnswerMap, String> dao = DaoManager.createDao(connectionSource,
                RecoRegionAnswerMap.class);
        List<RecoRegionAnswerMap> relations = dao.queryForEq("recoRegionId", recoRegion.regionId);
        if(relations.isEmpty()) return null;
        List<String> ids = new ArrayList<>();
        for (RecoRegionAnswerMap item : relations) {
            ids.add(item.touchEventOptId);
        }
        return ids;
    }

    /**
     * Computes the strokes' bounding box in SQL with min and max over x and y. When no event
     * matches, the aggregates come back NULL, parseFloat throws, and null is returned.
     */
    private RectF getPathRectF(List<String> optIds) throws SQLException {
        Dao<TouchEvent, String> dao = DaoManager.createDao(connectionSource,
                TouchEvent.class);
        QueryBuilder<TouchEvent, String> queryBuilder = dao
                .queryBuilder();
        queryBuilder.selectRaw("min(x),min(y),max(x),max(y)");
        Where<TouchEvent, String> where = queryBuilder.where();
        where.in("operateId", optIds);
        List<String[]> result = queryBuilder.queryRaw().getResults();
        RectF rectF = null;
        String[] strings = null;
        if (result.size() > 0) {
            strings = result.get(0);
            try {
                // The cells arrive in selectRaw order: min x, min y, max x, max y, which match
                // RectF's left, top, right and bottom.
                rectF = new RectF(Float.parseFloat(strings[0]), Float.parseFloat(strings[1]),
                        Float.parseFloat(strings[2]), Float.parseFloat(strings[3]));
            } catch (Exception e) {
                return null;
            }
        }
        if (rectF == null) return null;
        return rectF;
    }

    /**
     * Needs connectionSource already open. Loads the choice items on the given pages and places
     * them in the stack of those pages.
     */
    public List<ChoiceItem> getChoiceItems(List<ClassPage> pages) {
        List<String> pageIds = new ArrayList<>();
        for (ClassPage page : pages) {
            pageIds.add(page.getPageId());
        }
        try {
            List<ChoiceItem> result = DaoManager.createDao(connectionSource, ChoiceItem.class).queryBuilder()
                    .where().in("pageId", pageIds).query();
            handleChoiceItems(result, pages);
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Writes pixel positions to topInt and leftInt and leaves topFloat and leftFloat unchanged, so
     * running the conversion again gives the same result.
     */
    private void handleChoiceItems(List<ChoiceItem> result, List<ClassPage> classPages) {
        // <classPageId, CanvasProerties>
        Map<String, CanvasProerties> canvasProertiesMap = new HashMap<>();
        // <classPageId, ClassPage>
        Map<String, ClassPage> classPageMap = new HashMap<>();
        // <PageId， offsetY>
        Map<String, Integer> offsetMap = new HashMap<>();
        try {
            Dao<CanvasProerties, String> canvasProertiesDao = DaoManager.createDao(connectionSource,
                    CanvasProerties.class);
            for (ClassPage page : classPages) {
                classPageMap.put(page.getPageId(), page);
            }
            List<CanvasProerties> canvusProList = canvasProertiesDao.queryBuilder().where()
                    .in("classId", classPageMap.keySet()).query();
            for (CanvasProerties item : canvusProList) {
                canvasProertiesMap.put(item.getClassId(), item);
            }
            String classId;
            for (ChoiceItem item : result) {
                classId = item.pageId;
                ClassPage page = classPageMap.get(classId);
                long currentOrderY = page.getOrderY();

                int offsetY = 0;
                // Same early-stopping sum as the image helper, so it relies on descending orderY
                // in classPages.
                if (!offsetMap.containsKey(page.getPageId())) {
                    for (ClassPage classPage1 : classPages) {
                        if (classPage1.getOrderY() > currentOrderY) {
                            CanvasProerties proerties = canvasProertiesMap.get(classPage1.getPageId());
                            offsetY += proerties.getHeight();
                            offsetMap.put(page.getPageId(), offsetY);
                        } else {
                            break;
                        }
                    }
                } else {
                    offsetY = offsetMap.get(page.getPageId());
                }
                CanvasProerties proerty = canvasProertiesMap.get(classId);
                item.topInt = (int) (item.topFloat * (proerty.getSingleHeight() == 0 ? proerty
                        .getHeight() : proerty.getSingleHeight()) + offsetY);
                item.leftInt = (int) (item.leftFloat * (proerty.getSingleWidth() == 0 ? proerty
                        .getWidth() : proerty.getSingleWidth()));
                // A zero fraction leaves width and height as loaded. Nonzero fractions are scaled
                // by the full canvas, not the single-page size.
                if (item.widthFloat != 0) {
                    item.width = (int) (item.widthFloat * proerty.getWidth());
                }
                if (item.heightFloat != 0) {
                    item.height = (int) (item.heightFloat * proerty.getHeight());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs connectionSource already open. Loads the text regions on the given pages and places
     * them in the stack of those pages.
     */
    public List<TextRegion> getTextRegions(List<ClassPage> pages) {
        List<String> pageIds = new ArrayList<>();
        for (ClassPage page : pages) {
            pageIds.add(page.getPageId());
        }
        try {
            List<TextRegion> result = DaoManager.createDao(connectionSource, TextRegion.class).queryBuilder()
                    .where().in("pageId", pageIds).query();
            handleTextRegions(result, pages);
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Places each text region in stack space and converts textSizeDp with Utils.dip2px using the
     * app context.
     */
    private void handleTextRegions(List<TextRegion> result, List<ClassPage> classPages) {
        // <classPageId, CanvasProerties>
        Map<String, CanvasProerties> canvasProertiesMap = new HashMap<>();
        // <classPageId, ClassPage>
        Map<String, ClassPage> classPageMap = new HashMap<>();
        // <PageId， offsetY>
        Map<String, Integer> offsetMap = new HashMap<>();
        try {
            Dao<CanvasProerties, String> canvasProertiesDao = DaoManager.createDao(connectionSource,
                    CanvasProerties.class);
            for (ClassPage page : classPages) {
                classPageMap.put(page.getPageId(), page);
            }
            List<CanvasProerties> canvusProList = canvasProertiesDao.queryBuilder().where()
                    .in("classId", classPageMap.keySet()).query();

            for (CanvasProerties item : canvusProList) {
                canvasProertiesMap.put(item.getClassId(), item);
            }
            String classId;
            for (TextRegion item : result) {
                classId = item.pageId;
                ClassPage page = classPageMap.get(classId);
                long currentOrderY = page.getOrderY();

                int offsetY = 0;
                if (!offsetMap.containsKey(page.getPageId())) {
                    for (ClassPage classPage : classPages) {
                        if (classPage.getOrderY() > currentOrderY) {
                            CanvasProerties proerties = canvasProertiesMap.get(classPage.getPageId());
                            offsetY += proerties.getHeight();
                            offsetMap.put(page.getPageId(), offsetY);
                        } else {
                            break;
                        }
                    }
                } else {
                    offsetY = offsetMap.get(page.getPageId());
                }
                CanvasProerties proerty = canvasProertiesMap.get(classId);
                item.top = (int) (item.topFloat * (proerty.getSingleHeight() == 0 ? proerty.getHeight
                        () : proerty.getSingleHeight()) + offsetY);
                item.left = (int) (item.leftFloat * (proerty.getSingleWidth() == 0 ? proerty
                        .getWidth() : proerty.getSingleWidth()));
                // Recomputed on every load from textSizeDp, so a textSize value read from the row
                // is replaced.
                item.textSize = Utils.dip2px(MainApp.getInstance(), item.textSizeDp);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reloads the course row by id and, when found, replaces the reader's course. Later queries
     * filtered by course then use the stored values. If the row is missing or the query fails, the
     * course passed to the constructor is returned.
     */
    public Course getCourseInfo() {
        initDatabase();
        Course course = null;
        try {
            course = DaoManager.<Dao<Course, String>, Course>createDao(connectionSource, Course.class).queryForId(this.course.getCourseId());
            if(course!=null){
                this.course = course;
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
        return this.course;
    }

    /**
     * Returns every course in the file with isMainCourse 0. It does not call initDatabase(), so
     * connectionSource must already be open.
     */
    public List<Course> getCheckPoints() {
        try {
            QueryBuilder<Course, String> builder = DaoManager.<Dao<Course, String>, Course>createDao(connectionSource, Course.class).queryBuilder();
            Where<Course, String> where = builder.where();
            where.eq("isMainCourse", 0);
            builder.setWhere(where);
            return  builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
       return new ArrayList<>();
    }

    /**
     * Returns the rows for one courseId whose isMainCourse is false. Like getCheckPoints, it
     * relies on an already open connectionSource.
     */
    public List<Course> getCheckPointsById(String courseId) {
        try {
            QueryBuilder<Course, String> builder = DaoManager.<Dao<Course, String>, Course>createDao(connectionSource, Course.class).queryBuilder();
            Where<Course, String> where = builder.where();
            where.eq("courseId", courseId).and()
                    .eq("isMainCourse", false);
            builder.setWhere(where);
            return  builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Loads the recognition regions on every page whose classId is the check point id, has
     * userAnswer filled in, then stores whole-number percentages. Example: 4 regions with 3
     * correct and 2 answered give a correct rate of 75 and a complete count of 50; 2 of 3 gives 66
     * because of integer division.
     */
    public CheckPoint getCheckPointData(CheckPoint checkPoint) {
        try {
            List<RecognizeRegion> recognizeRegions = getAllRecRegions(DaoManager.createDao
                    (connectionSource, ClassPage.class).queryForEq
                            ("classId", checkPoint.getId()));
            // Returning null when there are no regions also keeps the percentage divisions below
            // from dividing by zero.
            if(recognizeRegions.isEmpty()){
                return null;
            }
            // The student's answers are kept by StudentNoteManager under the check point's course.
            Course checkPointCourse = new Course();
            checkPointCourse.setCourseId(checkPoint.getId());
            StudentNoteManager.getInstance(MainApp.getInstance()).getRecognizeRegion(recognizeRegions, checkPointCourse);
            int correctCount = 0;
            int totalCount = recognizeRegions.size();
            int userFinishRegions = 0;
            for (RecognizeRegion recognizeRegion : recognizeRegions) {
                if(!TextUtils.isEmpty(recognizeRegion.userAnswer)){
                    userFinishRegions ++;
                }
                // A region counts as correct only when its answer is non-null and exactly equals
                // userAnswer. An empty userAnswer counts as not finished.
                if (recognizeRegion.answer != null &&recognizeRegion.answer.equals(recognizeRegion
                        .userAnswer)) {
                    correctCount ++;
                }
            }
            checkPoint.setCorrectRate(correctCount*100/totalCount);
            checkPoint.setCompleteCount(userFinishRegions*100/totalCount);
            return checkPoint;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs connectionSource already open. Loads the check points placed on the given pages and
     * positions them in the stack of those pages.
     */
    public List<CheckPoint> getAllCheckPoints(List<ClassPage> pages) {
        List<String> pageIds = new ArrayList<>();
        for (ClassPage page : pages) {
            pageIds.add(page.getPageId());
        }
        try {
            List<CheckPoint> checkPoints = DaoManager.createDao(connectionSource, CheckPoint.class).queryBuilder()
                    .where().in("pageId", pageIds).query();
            handleCheckPoints(checkPoints, pages);
            return checkPoints;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Top and left use the single-page size, with the stack offset added to top. Height and width
     * scale by the full canvas. The offset sum stops early, so classPages must be sorted by orderY
     * descending.
     */
    private void handleCheckPoints(List<CheckPoint> result, List<ClassPage> classPages) {
        // <classPageId, CanvasProerties>
        Map<String, CanvasProerties> canvasProertiesMap = new HashMap<>();
        // <classPageId, ClassPage>
        Map<String, ClassPage> classPageMap = new HashMap<>();
        // <PageId， offsetY>
        Map<String, Integer> offsetMap = new HashMap<>();
        try {
            Dao<CanvasProerties, String> canvasProertiesDao = DaoManager.createDao(connectionSource,
                    CanvasProerties.class);
            for (ClassPage page : classPages) {
                classPageMap.put(page.getPageId(), page);
            }
            List<CanvasProerties> canvusProList = canvasProertiesDao.queryBuilder().where()
                    .in("classId", classPageMap.keySet()).query();

            for (CanvasProerties item : canvusProList) {
                canvasProertiesMap.put(item.getClassId(), item);
            }
            String classId;
            for (CheckPoint item : result) {
                classId = item.getPageId();
                ClassPage page = classPageMap.get(classId);
                long currentOrderY = page.getOrderY();

                int offsetY = 0;
                if (!offsetMap.containsKey(page.getPageId())) {
                    for (ClassPage classPage : classPages) {
                        if (classPage.getOrderY() > currentOrderY) {
                            CanvasProerties proerties = canvasProertiesMap.get(classPage.getPageId());
                            offsetY += proerties.getHeight();
                            offsetMap.put(page.getPageId(), offsetY);
                        } else {
                            break;
                        }
                    }
                } else {
                    offsetY = offsetMap.get(page.getPageId());
                }
                CanvasProerties proerty = canvasProertiesMap.get(classId);
                item.setTop(
                        (int) (item.getTopFloat() * (proerty.getSingleHeight() == 0 ? proerty
                                .getHeight() : proerty.getSingleHeight()) + offsetY));
                item.setLeft((int) (item.getLeftFloat() * (proerty.getSingleWidth() == 0 ? proerty.getWidth
                        () : proerty.getSingleWidth())));
                item.setHeight((int) (item.getHeightFloat() * (proerty.getHeight())));
                item.setWidth((int) (item.getWidthFloat() * proerty.getWidth()));
            }

        } catch (Exception e) {
        }
    }
}
