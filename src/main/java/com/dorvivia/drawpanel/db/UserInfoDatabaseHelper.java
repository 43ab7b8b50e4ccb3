/*
 * Opens the SQLite database userprofile.db through ORMLite at schema version 27, with the
 * application instance as context. It makes sure the CooperSendHistory table exists both on a
 * fresh install and on an upgrade from any version below 3.
 */
package com.dorvivia.drawpanel.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dorvivia.drawpanel.MainApp;
import com.dorvivia.drawpanel.modules.CooperSendHistory;

import java.sql.SQLException;

public class UserInfoDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "userprofile.db";
    private static final int dbVersion = 27;

    public UserInfoDatabaseHelper() {
        super(MainApp.getInstance(), DB_NAME, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, CooperSendHistory.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        // Upgrades that start at version 3 or later change nothing here. A SQLException from table
        // creation is printed and not rethrown, so the create or upgrade callback returns normally
        // either way.
        if (oldVersion < 3) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, CooperSendHistory.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

}
