/*
 * Redirects SQLite database opening to one fixed file given at construction, wrapping a base
 * context so that a helper opening a database by name ends up at that file rather than the app's
 * private database directory. Both openOrCreateDatabase overloads resolve their path through
 * getDatabasePath.
 */
package com.dorvivia.drawpanel.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * 数据库存放到SD卡上
 */
public class SDcardDatabaseContext extends ContextWrapper {

    private File dbFile;

    public SDcardDatabaseContext(Context base, File dbFile) {
        super(base);
        this.dbFile = dbFile;
    }

    /**
     * The name is ignored: every database name maps to the same file. Null is returned when
     * external storage is not mounted.
     */
    @Override
    public File getDatabasePath(String name) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Log.e("SD卡管理：", "SD卡不存在，请加载SD卡");
            return null;
        }
        return dbFile;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
            SQLiteDatabase.CursorFactory factory) {

        // Mode and factory are not used; the file is opened with no cursor factory.
        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);

        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
            SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name),
                null);
    }

}
