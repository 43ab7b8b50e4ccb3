/*
 * Finds courses cached on storage and mirrors them into the app's own course table. scan walks
 * each folder under the course cache path and opens every .db file there through a storage-backed
 * database context. It brings older schemas up to the current version, skips newer ones, and
 * copies the first Course row, tagged with its folder, into the local table. The other methods
 * query, delete or update that local table, and each opens its own helper and closes it in
 * finally.
 */
package com.dorvivia.drawpanel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.drawpanel.db.DataBaseHelper;
import com.dorvivia.drawpanel.db.SDcardDatabaseContext;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.Course;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * des: scan cached course from storage
 * fileName: CourseScanner.java
 */
public class CourseScanner {

    public final String SD_CACHE_PATH = PathUtil.getCourseCache();
    private Context mContext;

    public CourseScanner(Context context) {
        super();
        mContext = context;
    }

    /**
     * If the cache folder is missing or empty, listFiles yields null or no entries and an empty
     * list is returned without touching the local table; otherwise the result is the pruned list
     * from getLocalCourses.
     */
    public List<Course> scan(Context context) {
        List<Course> list = new ArrayList<>();
        File dir = new File(SD_CACHE_PATH);
        File[] files = dir.listFiles();
        if(files != null && files.length > 0) {
            for (File file : files) {
                if (file != null)
                    getCourseInfo(file);
            }
            list = getLocalCourses();
        }
        return list;
    }
    /**
     * 读取课程目录中的数据库文件
     *
     * @param file
     */
    private void getCourseInfo(File file) {
        if (file == null)
            return;
        // Only the direct children of each cache entry are checked; plain files return null from
        // listFiles and are skipped.
        File[] files = file.listFiles();
        if(files == null) return;
        for (File f : files) {
            if (f != null && f.getName().endsWith(".db")) {
                readProfileFromDb(f);
            }
        }
    }

    private void readProfileFromDb(File db) {
        DataBaseHelper mDataBaseHelper;
        SDcardDatabaseContext sContext = new SDcardDatabaseContext(mContext, db);
        mDataBaseHelper = new DataBaseHelper(sContext);
        SQLiteDatabase sqLiteDatabase = mDataBaseHelper.getReadableDatabase();
        // The version is read before any write so the three cases below can be told apart. Older
        // files are upgraded and stamped with CURRENT_DB_VERSION so the next scan reads them
        // directly, newer files are closed and skipped, and files at the same version are read as
        // they are.
        int version = sqLiteDatabase.getVersion();
        SQLiteDatabase writableDatabase = mDataBaseHelper.getWritableDatabase();
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(writableDatabase);
        if (version < DataBaseHelper.CURRENT_DB_VERSION) {
            mDataBaseHelper.onUpgrade(writableDatabase, connectionSource, 43/*oldVersion*/, DataBaseHelper.CURRENT_DB_VERSION/*newVersion*/);
            mDataBaseHelper.getWritableDatabase().setVersion(DataBaseHelper.CURRENT_DB_VERSION);
        } else if (version > DataBaseHelper.CURRENT_DB_VERSION) {
            try {
                connectionSource.close();
                writableDatabase.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        Course course = null;
        try {
            // Only the first Course row is used; its file path is set to the folder holding the
            // .db file, and getLocalCourses later checks that this folder exists.
            Dao<Course, String> dao = DaoManager.createDao(connectionSource, Course.class);
            List<Course> list = dao.queryForAll();
            if(list != null && !list.isEmpty()) {
                course = list.get(0);
                course.setFilePath(db.getParent());
                // Looks for any file in the img subfolder whose name starts with cover; a missing
                // folder gives null and is skipped.
                String[] array = new File(db.getParent()+"/img").list();
                if(array != null && array.length > 0) {
                    for (String name : array) {
                        if (name.startsWith("cover")) {
                            course.setFilePath(db.getParent());
                            break;
                        }
                    }
                }
                // createIfNotExists inserts only when no row has the same id, so rescanning a
                // course leaves its existing local row unchanged.
                saveToLocalCache(course);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                connectionSource.close();
                writableDatabase.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null or empty id returns null without opening the database. If several rows share the
     * courseId, ordering by recTime descending makes queryForFirst return the newest, and a query
     * failure also returns null.
     */
    public Course getLocalCourseById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        DataBaseHelper databaseHelper = new DataBaseHelper(mContext);
        Course course;
        try {
            Dao<Course, String> courseDao = databaseHelper.getDao(Course.class);
            QueryBuilder<Course, String> queryBuilder = courseDao
                    .queryBuilder();
            queryBuilder.orderBy("recTime", false);
            Where<Course, String> where = queryBuilder.where();
            where.eq("courseId", id);
            queryBuilder.setWhere(where);
            course = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                databaseHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return course;
    }
    // 查询本地课程列表
    public List<Course> getLocalCourses() {
        DataBaseHelper databaseHelper = new DataBaseHelper(mContext);
        List<Course> list;
        try {
            Dao<Course, String> courseDao = databaseHelper.getDao(Course.class);
            QueryBuilder<Course, String> queryBuilder = courseDao.queryBuilder();
            queryBuilder.orderBy("recTime", false);
            UserManager.getInstance(mContext).getCurrentUser();
            PreparedQuery<Course> prepare = queryBuilder.prepare();
            list = courseDao.query(prepare);
            // Rows whose folder is gone are deleted from the table and collected here, then
            // removed after the loop, because removing from list while iterating over it would
            // throw ConcurrentModificationException.
            List<Course> needDeleteList = new ArrayList<>();
            for(Course course:list) {
                String path = course.getFilePath();
                File file = new File(path);
                if(!file.exists()) {
                    courseDao.delete(course);
                    needDeleteList.add(course);
                }
            }
            list.removeAll(needDeleteList);
        } catch (SQLException e) {
            e.printStackTrace();
            // A failed query gives an empty list, never null.
            return new ArrayList<>();
        } finally {
            try {
                databaseHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private void saveToLocalCache(Course course) {
        DataBaseHelper databaseHelper = new DataBaseHelper(mContext);
        try {
            Dao<Course, String> userDao = databaseHelper.getDao(Course.class);
            userDao.createIfNotExists(course);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                databaseHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteFromLocalCache(Course course) {
        DataBaseHelper databaseHelper = new DataBaseHelper(mContext);
        try {
            Dao<Course, String> userDao = databaseHelper.getDao(Course.class);
            userDao.delete(course);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                databaseHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新本地课程
     */
    public void updateLocalCourse(Course course) {
        DataBaseHelper databaseHelper = new DataBaseHelper(mContext);
        try {
            Dao<Course, String> courseDao = databaseHelper.getDao(Course.class);
            // The update matches the row by the Course id; a SQLException is printed and
            // swallowed.
            courseDao.update(course);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            databaseHelper.close();
        }
    }
}
