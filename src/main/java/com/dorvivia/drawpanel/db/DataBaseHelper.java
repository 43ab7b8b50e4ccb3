/*
 * Opens the app's course database through ORMLite and keeps its SQLite schema in step with the
 * entity classes. On a fresh install the open helper calls onCreate, which builds every table from
 * its entity class in one pass. On a file stored with a lower version it calls onUpgrade instead,
 * which replays numbered migration steps from the stored version up to the current one. Those
 * steps add tables through ORMLite and add columns with raw ALTER TABLE statements, each guarded
 * by checkColumnExists so that a rerun does not add a column twice. The two paths must agree: a
 * new table or column has to appear both in its entity class, which onCreate reads, and in a new
 * onUpgrade step.
 */
package com.dorvivia.drawpanel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.modules.CanvasProerties;
import com.dorvivia.drawpanel.modules.CheckPoint;
import com.dorvivia.drawpanel.modules.ChoiceItem;
import com.dorvivia.drawpanel.modules.ChoiceItemErrorCount;
import com.dorvivia.drawpanel.modules.ChoiceItemResult;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.CourseTime;
import com.dorvivia.drawpanel.modules.ImageProfile;
import com.dorvivia.drawpanel.modules.NotePath;
import com.dorvivia.drawpanel.modules.OperatorOnPage;
import com.dorvivia.drawpanel.modules.RecoRegionAnswerMap;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.modules.RecognizeResult;
import com.dorvivia.drawpanel.modules.SpeakScore;
import com.dorvivia.drawpanel.modules.SpeakScoreResult;
import com.dorvivia.drawpanel.modules.Subject;
import com.dorvivia.drawpanel.modules.TextRegion;
import com.dorvivia.drawpanel.modules.TouchEvent;
import com.dorvivia.drawpanel.modules.UploadRecord;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.modules.VideoProfile;

import java.sql.SQLException;

/**
 * As a subclass of OrmLiteSqliteOpenHelper, the Android open helper picks between onCreate and
 * onUpgrade by comparing the version stored in the file with the version passed to the
 * constructor. Neither method runs when the two match.
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Name of the database file, also used as the lock object at the start of onUpgrade. Because
     * it is a string literal it is interned, so any code in the process that synchronizes on the
     * same literal shares that lock.
     */
    private static final String COURSE_DB = "course.db";

    /**
     * Version written into the file after a successful create or upgrade. Raising it makes the
     * next open call onUpgrade with the stored value as oldVersion. For example, a file stored at
     * 60 then runs the steps guarded by oldVersion < 61 through oldVersion < 65. A new schema
     * change goes under a guard that uses the new number.
     */
    public static final int CURRENT_DB_VERSION = 65;

    /**
     * Passing null as the cursor factory gives the platform's default cursors. The file name and
     * version are fixed, so every instance opens the same file.
     */
    public DataBaseHelper(Context context) {
        super(context, COURSE_DB, null, CURRENT_DB_VERSION);
    }

    /**
     * Runs only when the file has no stored version yet, and upgrade steps are not replayed on a
     * fresh install, so this method alone must build the full current schema. Each table's columns
     * come from the annotated fields of its entity class. createTableIfNotExists leaves an
     * existing table of the same name untouched.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A single try wraps every call, so the first failing create skips all the tables listed
        // after it. The error is rethrown, so the open fails and onCreate runs again next time.
        try {
            TableUtils.createTableIfNotExists(connectionSource, Course.class);
            TableUtils.createTableIfNotExists(connectionSource, CanvasProerties.class);
            TableUtils.createTableIfNotExists(connectionSource, Subject.class);
            TableUtils.createTableIfNotExists(connectionSource, TouchEvent.class);
            TableUtils.createTableIfNotExists(connectionSource, User.class);
            TableUtils.createTableIfNotExists(connectionSource, ClassPage.class);
            TableUtils.createTableIfNotExists(connectionSource, ImageProfile.class);
            TableUtils.createTableIfNotExists(connectionSource, UploadRecord.class);
            TableUtils.createTableIfNotExists(connectionSource, AudioProfile.class);
            TableUtils.createTableIfNotExists(connectionSource, VideoProfile.class);
            TableUtils.createTableIfNotExists(connectionSource, OperatorOnPage.class);
            TableUtils.createTableIfNotExists(connectionSource, NotePath.class);
            TableUtils.createTableIfNotExists(connectionSource, RecognizeRegion.class);
            TableUtils.createTableIfNotExists(connectionSource, SpeakScore.class);
            TableUtils.createTableIfNotExists(connectionSource, SpeakScoreResult.class);
            TableUtils.createTableIfNotExists(connectionSource, RecognizeResult.class);
            TableUtils.createTableIfNotExists(connectionSource, RecoRegionAnswerMap.class);
            TableUtils.createTableIfNotExists(connectionSource, ChoiceItem.class);
            TableUtils.createTableIfNotExists(connectionSource, ChoiceItemResult.class);
            TableUtils.createTableIfNotExists(connectionSource, CourseTime.class);
            TableUtils.createTableIfNotExists(connectionSource, ChoiceItemErrorCount.class);
            TableUtils.createTableIfNotExists(connectionSource, TextRegion.class);
            TableUtils.createTableIfNotExists(connectionSource, CheckPoint.class);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }


    /**
     * Called inside the open helper's transaction, with the stored version as oldVersion. Each
     * step is guarded by oldVersion < N, and the guards rise in order, so a database several
     * versions behind runs every later step once, oldest first. For example, oldVersion 30 skips
     * everything up to and including the oldVersion < 30 guard and runs from oldVersion < 31
     * onwards. Versions 20, 21, 33 and 39 to 49 have no step. The errors the blocks catch are only
     * logged or dropped, so the method returns normally and the file is still stamped with the new
     * version. A step that failed is therefore not tried again on a later open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only the steps up to the oldVersion < 35 guard run while this lock is held. The block
        // closes before the oldVersion < 36 step, so every later step runs without it.
        synchronized (COURSE_DB) {
            // Each of the three table creations has its own try, so a failure in one still lets
            // the others and the Course columns run.
            if (oldVersion < 3) {
                try {
                    TableUtils.createTableIfNotExists(connectionSource, ClassPage.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    TableUtils.createTableIfNotExists(connectionSource, ImageProfile.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    TableUtils.createTableIfNotExists(connectionSource, UploadRecord.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // These four Course columns share one try that catches any Exception. If one ALTER
                // fails, the columns after it in this block are not added.
                try {
                    // SQLite rejects ALTER TABLE ADD COLUMN when the column already exists, so
                    // each add is preceded by checkColumnExists. This makes the step harmless on a
                    // table that already has the column.
                    if(!checkColumnExists(database,"Course","localVersion")){
                        database.execSQL("alter table 'Course' add column localVersion INTEGER;");
                    }
                    if(!checkColumnExists(database,"Course","remoteVersion")){
                        database.execSQL("alter table 'Course' add column remoteVersion INTEGER;");
                    }
                    if(!checkColumnExists(database,"Course","lastTag")){
                        database.execSQL("alter table 'Course' add column lastTag TEXT;");
                    }
                    if(!checkColumnExists(database,"Course","remoteId")){
                        database.execSQL("alter table 'Course' add column remoteId TEXT;");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            try {
                if (oldVersion < 5) {
                    // SQLite matches table names without regard to case, so the lowercase name
                    // here and the mixed-case names elsewhere reach the same table.
                    if(!checkColumnExists(database,"audioprofile","name")){
                        database.execSQL("alter table 'audioprofile' add column name TEXT;");
                    }
                }
            } catch (android.database.SQLException e) {
                e.printStackTrace();
            }
            if (oldVersion < 7) {
                try {
                    // On a file that already has the table this call does nothing. Otherwise it
                    // creates the table with the columns the entity class declares now, and the
                    // column checks in later steps then find any of those columns already present
                    // and skip them.
                    TableUtils.createTableIfNotExists(connectionSource, AudioProfile.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                try {
                    // If the named table does not exist, checkColumnExists returns false and the
                    // ALTER itself throws android.database.SQLException, which this catch logs.
                    if(!checkColumnExists(database, "drawpath", "audioId")){
                        database.execSQL("alter table 'drawpath' add column audioId TEXT;");
                    }
                } catch (android.database.SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldVersion < 8) {
                // All five editVersion and editUserId additions share one try. A failure on an
                // earlier table, such as drawpath, leaves the later columns of this step unadded.
                try {
                    if(!checkColumnExists(database, "drawpath", "editVersion")){
                        database.execSQL("alter table 'drawpath' add column editVersion Integer;");
                    }
                    if(!checkColumnExists(database, "drawpath", "editUserId")){
                        database.execSQL("alter table 'drawpath' add column editUserId Text;");
                    }

                    if(!checkColumnExists(database, "classpage", "editVersion")){
                        database.execSQL("alter table 'classpage' add column editVersion Integer;");
                    }

                    if(!checkColumnExists(database, "AudioProfile", "editVersion")){
                        database.execSQL("alter table 'AudioProfile' add column editVersion Integer;");
                    }

                    if(!checkColumnExists(database, "imageProfile", "editVersion")){
                        database.execSQL("alter table 'imageProfile' add column editVersion Integer;");
                    }

                } catch (android.database.SQLException e) {
                    e.printStackTrace();
                }
            }

            try {
                if (oldVersion < 9) {
                    if(!checkColumnExists(database, "AudioProfile", "editUserId")){
                        database.execSQL("alter table 'AudioProfile' add column editUserId Text;");
                    }
                }
            } catch (android.database.SQLException e) {
                e.printStackTrace();
            }

            if (oldVersion < 10) {
                // Unlike the step above, each isDelete column has its own try, so a failure on one
                // table does not stop the others.
                try {
                    if(!checkColumnExists(database, "drawpath", "isDelete")){
                        database.execSQL("alter table 'drawpath' add column isDelete INTEGER;");
                    }
                } catch (android.database.SQLException e) {
                    e.printStackTrace();
                }
                try {
                    if(!checkColumnExists(database, "ImageProfile", "isDelete")){
                        database.execSQL("alter table 'ImageProfile' add column isDelete INTEGER;");
                    }
                } catch (android.database.SQLException e) {
                    e.printStackTrace();
                }
                try {
                    if(!checkColumnExists(database, "AudioProfile", "isDelete")){
                        database.execSQL("alter table 'AudioProfile' add column isDelete INTEGER;");
                    }
                } catch (android.database.SQLException e) {
                    e.printStackTrace();
                }
                try {
                    if(!checkColumnExists(database, "classpage", "isDelete")){
                        database.execSQL("alter table 'classpage' add column isDelete INTEGER;");
                    }
                } catch (android.database.SQLException e) {
                    e.printStackTrace();
                }


            }


            if (oldVersion < 11) {
                try {
                    // WHERE 1 = 1 matches every row. A row that existed before version 10 has NULL
                    // in the isDelete column just added and holds 0 after this statement. The text
                    // '0' is stored as the integer 0 when the column has INTEGER affinity, as the
                    // ALTER in the previous step declares it.
                    database.execSQL(" UPDATE AudioProfile SET isDelete = '0' WHERE 1 = 1;");
                } catch (android.database.SQLException e) {
                    e.printStackTrace();
                }

                try {
                    database.execSQL(" UPDATE drawpath SET isDelete = '0' WHERE 1 = 1;");
                } catch (android.database.SQLException e) {
                    e.printStackTrace();
                }

                try {
                    database.execSQL(" UPDATE ImageProfile SET isDelete = '0' WHERE 1 = 1;");
                } catch (android.database.SQLException e) {
                    e.printStackTrace();
                }

                try {
                    database.execSQL(" UPDATE classpage SET isDelete = '0' WHERE 1 = 1;");
                } catch (android.database.SQLException e) {
                    e.printStackTrace();
                }


            }

            try {
                if (oldVersion < 12) {
                    if(!checkColumnExists(database, "ImageProfile", "sequenceId")){
                        database.execSQL("alter table 'ImageProfile' add column sequenceId Text;");
                    }
                }
            } catch (android.database.SQLException e) {
                e.printStackTrace();
            }

            // The catch is empty, so a failure here is dropped without even a log line. The same
            // holds for the other empty catches below.
            try {
                if (oldVersion < 13) {
                    if(!checkColumnExists(database, "classpage", "anchor")){
                        database.execSQL("alter table 'classpage' add column anchor Text;");
                    }
                }
            } catch (android.database.SQLException e) {
            }
            try {
                if (oldVersion < 14) {
                    if(!checkColumnExists(database, "AudioProfile", "duration")){
                        database.execSQL("alter table 'AudioProfile' add column duration Integer;");
                    }
                }
            } catch (android.database.SQLException e) {
            }
            if (oldVersion < 15) {
                try {
                    // No VideoProfile column steps follow, but the table is dropped and recreated
                    // in the oldVersion < 64 step.
                    TableUtils.createTableIfNotExists(connectionSource, VideoProfile.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if(oldVersion < 16) {
                // Steps 16 and 17 give each AudioProfile column its own try with an empty catch,
                // so one failed ALTER neither stops the other nor leaves a log line.
                try {
                    if(!checkColumnExists(database, "AudioProfile", "btnLeft")){
                        database.execSQL("alter table 'AudioProfile' add column btnLeft Integer;");
                    }
                } catch (android.database.SQLException e) {

                }

                try {
                    if(!checkColumnExists(database, "AudioProfile", "btnTop")){
                        database.execSQL("alter table 'AudioProfile' add column btnTop Integer;");
                    }
                } catch (android.database.SQLException e) {

                }
            }
            if(oldVersion < 17) {
                try {
                    if(!checkColumnExists(database, "AudioProfile", "btnLeftFloat")){
                        database.execSQL("alter table 'AudioProfile' add column btnLeftFloat Integer;");
                    }
                } catch (android.database.SQLException e) {

                }

                try {
                    if(!checkColumnExists(database, "AudioProfile", "btnTopFloat")){
                        database.execSQL("alter table 'AudioProfile' add column btnTopFloat Integer;");
                    }
                } catch (android.database.SQLException e) {

                }

            }
            if(oldVersion < 18) {
                try {
                    // OperatorOnPage is created here, one version before the oldVersion < 19 step
                    // adds leftFloat, topFloat and strId to it. If the current entity class
                    // already declares those fields, the checks in the next step find the columns
                    // and skip them. That step gives each column its own try.
                    TableUtils.createTableIfNotExists(connectionSource, OperatorOnPage.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    if(!checkColumnExists(database, "AudioProfile", "audioType")){
                        database.execSQL("alter table 'AudioProfile' add column audioType Integer;");
                    }
                } catch (android.database.SQLException e) {

                }

            }
            if(oldVersion < 19) {
                try {
                    if(!checkColumnExists(database, "OperatorOnPage", "leftFloat")){
                        database.execSQL("alter table 'OperatorOnPage' add column leftFloat REAL;");
                    }
                } catch (android.database.SQLException e) {
                    e.printStackTrace();
                }
                try {
                    if(!checkColumnExists(database, "OperatorOnPage","topFloat")){
                        database.execSQL("alter table 'OperatorOnPage' add column topFloat REAL;");
                    }
                } catch (android.database.SQLException e) {
                    e.printStackTrace();
                }
                try {
                    if(!checkColumnExists(database, "OperatorOnPage","strId")){
                        database.execSQL("alter table 'OperatorOnPage' add column strId TEXT;");
                    }
                } catch (android.database.SQLException e) {
                    e.printStackTrace();
                }

            }
            if(oldVersion < 22) {
                try {
                    TableUtils.createTableIfNotExists(connectionSource, NotePath.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            try {
                if(oldVersion < 23){
                    // Steps 23, 24 and 25 each add one CanvasProerties column under its own guard.
                    // For example, a file at version 23 gets singleHeight and isPdfImage, while
                    // its singleWidth step is skipped as already applied.
                    if(!checkColumnExists(database, "CanvasProerties", "singleWidth")){
                        database.execSQL("alter table 'CanvasProerties' add column singleWidth Integer;");
                    }
                }

            } catch (android.database.SQLException e) {
                e.printStackTrace();
            }
            try {
                if(oldVersion < 24){
                    if(!checkColumnExists(database, "CanvasProerties", "singleHeight")){
                        database.execSQL("alter table 'CanvasProerties' add column singleHeight Integer;");
                    }
                }

            } catch (android.database.SQLException e) {
                e.printStackTrace();
            }
            try {
                if(oldVersion < 25){
                    if(!checkColumnExists(database, "CanvasProerties", "isPdfImage")){
                        database.execSQL("alter table 'CanvasProerties' add column isPdfImage Integer;");
                    }
                }

            } catch (android.database.SQLException e) {
                e.printStackTrace();
            }
            try {
                if(oldVersion < 26){
                    if(!checkColumnExists(database, "ClassPage", "orderZ")){
                        database.execSQL("alter table 'ClassPage' add column orderZ Integer;");
                    }
                }

            } catch (android.database.SQLException e) {
            }
            if(oldVersion < 27){
                try {
                    // The empty catch means a failed RecognizeRegion creation leaves no trace, and
                    // the RecognizeRegion column steps that follow then fail inside their own
                    // catches.
                    TableUtils.createTableIfNotExists(connectionSource, RecognizeRegion.class);
                } catch (SQLException e) {
                }
            }
            if(oldVersion < 28) {
                // relatedRecoRegionId and errorCount share one try. If the AudioProfile ALTER
                // throws, errorCount is not added to RecognizeRegion in this step.
                try {
                    if(!checkColumnExists(database, "AudioProfile", "relatedRecoRegionId")){
                        database.execSQL("alter table 'AudioProfile' add column relatedRecoRegionId TEXT;");
                    }
                    if(!checkColumnExists(database, "RecognizeRegion", "errorCount")){
                        database.execSQL("alter table 'RecognizeRegion' add column errorCount INTEGER;");
                    }
                } catch (android.database.SQLException e) {
                }

            }
            try {
                if(oldVersion < 29) {
                    if(!checkColumnExists(database, "RecognizeRegion", "userAnswerSource")){
                        database.execSQL("alter table 'RecognizeRegion' add column userAnswerSource INTEGER;");
                    }
                }
            } catch (android.database.SQLException e) {
            }
            if(oldVersion < 30){
                try {
                    if(!checkColumnExists(database, "RecognizeRegion", "forceShowAnswer")){
                        database.execSQL("alter table 'RecognizeRegion' add column forceShowAnswer INTEGER;");
                    }
                    if(!checkColumnExists(database, "RecognizeRegion", "needRecognize")){
                        database.execSQL("alter table 'RecognizeRegion' add column needRecognize INTEGER;");
                    }
                } catch (android.database.SQLException e) {
                }
            }
            try {
                if(oldVersion < 31){
                    if(!checkColumnExists(database, "AudioProfile", "source")){
                        database.execSQL("alter table 'AudioProfile' add column source INTEGER;");
                    }
                }
            } catch (android.database.SQLException e) {
            }
            if(oldVersion < 32){
                // A failed ALTER is dropped silently, while a failure of the ORMLite update below,
                // which throws java.sql.SQLException, is logged.
                try {
                    if(!checkColumnExists(database, "AudioProfile", "isRecorded")){
                        database.execSQL("alter table 'AudioProfile' add column isRecorded INTEGER;");
                    }
                    // The update builder has no where clause, so every existing AudioProfile row
                    // gets isRecorded set to true. This runs even when the column already existed,
                    // overwriting any values stored in it.
                    UpdateBuilder updateBuilder = getDao(AudioProfile.class).updateBuilder();
                    updateBuilder.updateColumnValue("isRecorded", true).update();
                } catch (android.database.SQLException e) {
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }
            }
            if(oldVersion < 34){
                try {
                    TableUtils.createTableIfNotExists(connectionSource, SpeakScore.class);
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }
            }
            // The five SpeakScore columns share one try, so a failed ALTER leaves the rest of this
            // step's columns out.
            if(oldVersion < 35) {
                try {
                    if(!checkColumnExists(database, "SpeakScore", "text")){
                        database.execSQL("alter table 'SpeakScore' add column text TEXT;");
                    }
                    if(!checkColumnExists(database, "SpeakScore", "textColor")){
                        database.execSQL("alter table 'SpeakScore' add column textColor INTEGER;");
                    }
                    if(!checkColumnExists(database, "SpeakScore", "textSize")){
                        database.execSQL("alter table 'SpeakScore' add column textSize INTEGER;");
                    }

                    if(!checkColumnExists(database, "SpeakScore", "width")){
                        database.execSQL("alter table 'SpeakScore' add column width INTEGER;");
                    }
                    if(!checkColumnExists(database, "SpeakScore", "height")){
                        database.execSQL("alter table 'SpeakScore' add column height INTEGER;");
                    }
                } catch (android.database.SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // From here on the steps run outside the synchronized block on COURSE_DB, though still
        // within the same onUpgrade call.
        try {
            if(oldVersion < 36){
                if(!checkColumnExists(database, "SpeakScore", "isShow")){
                    database.execSQL("alter table 'SpeakScore' add column isShow INTEGER;");
                }
            }
        } catch (android.database.SQLException e) {
        }
        if(oldVersion < 37){
            try {
                if(!checkColumnExists(database, "RecognizeRegion", "widthFloat")){
                    database.execSQL("alter table 'RecognizeRegion' add column widthFloat REAL;");
                }
                if(!checkColumnExists(database, "RecognizeRegion", "heightFloat")){
                    database.execSQL("alter table 'RecognizeRegion' add column heightFloat REAL;");
                }

                if(!checkColumnExists(database, "SpeakScore", "widthFloat")){
                    database.execSQL("alter table 'SpeakScore' add column widthFloat REAL;");
                }
                if(!checkColumnExists(database, "SpeakScore", "heightFloat")){
                    database.execSQL("alter table 'SpeakScore' add column heightFloat REAL;");
                }
            } catch (android.database.SQLException e) {
            }
        }

        if(oldVersion < 38){
            try {
                if(!checkColumnExists(database, "SpeakScore", "btnRight")){
                    database.execSQL("alter table 'SpeakScore' add column btnRight Integer;");
                }
                if(!checkColumnExists(database, "SpeakScore", "btnRightFloat")){
                    database.execSQL("alter table 'SpeakScore' add column btnRightFloat REAL;");
                }
            } catch (android.database.SQLException e) {
            }
        }

        if(oldVersion < 50){
            try {
                // Both tables share one try, so if RecognizeResult cannot be created,
                // SpeakScoreResult is skipped too.
                TableUtils.createTableIfNotExists(connectionSource, RecognizeResult.class);
                TableUtils.createTableIfNotExists(connectionSource, SpeakScoreResult.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 51){
            try {
                if(!checkColumnExists(database, "AudioProfile", "widthFloat")){
                    database.execSQL("alter table 'AudioProfile' add column widthFloat REAL;");
                }
                if(!checkColumnExists(database, "AudioProfile", "heightFloat")){
                    database.execSQL("alter table 'AudioProfile' add column heightFloat REAL;");
                }
            } catch (android.database.SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 52){
            try {
                if(!checkColumnExists(database, "RecognizeResult", "hasSubmit")){
                    database.execSQL("alter table 'RecognizeResult' add column hasSubmit INTEGER;");
                }
            } catch (android.database.SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 53){
            try {
                // Catches any Exception, not only SQL errors, so a runtime failure while building
                // this table is also only logged.
                TableUtils.createTableIfNotExists(connectionSource, RecoRegionAnswerMap.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 54){
            try {
                TableUtils.createTableIfNotExists(connectionSource, ChoiceItem.class);
                TableUtils.createTableIfNotExists(connectionSource, ChoiceItemResult.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 55){
            // The multi-catch with an empty body drops a failure in either the ALTER or the table
            // creation without a log.
            try {
                if(!checkColumnExists(database, "Course", "timeLimit")){
                    database.execSQL("alter table 'Course' add column timeLimit Integer;");
                }
                TableUtils.createTableIfNotExists(connectionSource, CourseTime.class);
            } catch (android.database.SQLException | java.sql.SQLException e) {
            }
        }
        if(oldVersion < 56){
            try {
                if(!checkColumnExists(database, "ChoiceItemResult", "groupId")){
                    database.execSQL("alter table 'ChoiceItemResult' add column groupId TEXT;");
                }
                // CourseTime is created in both the oldVersion < 55 and oldVersion < 56 steps. For
                // a file at 54 this second call finds the table and does nothing, while a file
                // already at 55 gets the table only from this call.
                TableUtils.createTableIfNotExists(connectionSource, CourseTime.class);
            } catch (android.database.SQLException | java.sql.SQLException e) {
            }
        }
        if(oldVersion < 57){
            try {
                TableUtils.createTableIfNotExists(connectionSource, ChoiceItemErrorCount.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 58){
            try {
                TableUtils.createTableIfNotExists(connectionSource, TextRegion.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        try {
            if(oldVersion < 59){
                if(!checkColumnExists(database, "AudioProfile", "bgColor")){
                    database.execSQL("alter table 'AudioProfile' add column bgColor INTEGER;");
                }
            }
        } catch (android.database.SQLException e) {
            e.printStackTrace();
        }

        // The tag column goes to five tables in one try, in the order shown. A failure on one
        // table skips the tables after it; for example, a missing ChoiceItem table leaves
        // RecognizeRegion and ImageProfile without tag from this step.
        if(oldVersion < 60){
            try {
                if(!checkColumnExists(database, "AudioProfile", "tag")){
                    database.execSQL("alter table 'AudioProfile' add column tag TEXT;");
                }
                if(!checkColumnExists(database, "SpeakScore", "tag")){
                    database.execSQL("alter table 'SpeakScore' add column tag TEXT;");
                }
                if(!checkColumnExists(database, "ChoiceItem", "tag")){
                    database.execSQL("alter table 'ChoiceItem' add column tag TEXT;");
                }
                if(!checkColumnExists(database, "RecognizeRegion", "tag")){
                    database.execSQL("alter table 'RecognizeRegion' add column tag TEXT;");
                }
                if(!checkColumnExists(database, "ImageProfile", "tag")){
                    database.execSQL("alter table 'ImageProfile' add column tag TEXT;");
                }
            } catch (android.database.SQLException e) {
                e.printStackTrace();
            }
        }
        try {
            if(oldVersion < 61){
                if(!checkColumnExists(database, "ImageProfile", "relatedId")){
                    database.execSQL("alter table 'ImageProfile' add column relatedId TEXT;");
                }
            }
        } catch (android.database.SQLException e) {
            e.printStackTrace();
        }

        try {
            if(oldVersion < 62){
                // isMainCourse is filled with 1 only in the branch that adds the column. Existing
                // Course rows all become main courses once, and values in a column that already
                // existed are left as they are.
                if(!checkColumnExists(database, "Course", "isMainCourse")){
                    database.execSQL("alter table 'Course' add column isMainCourse INTEGER;");
                    // createDao can throw java.sql.SQLException, which is why this block has a
                    // second catch. If it throws, the UPDATE below does not run and existing rows
                    // keep NULL in the new column.
                    DaoManager.createDao(connectionSource, Course.class);
                    database.execSQL("update Course set isMainCourse=1 where 1=1");
                }
            }
        } catch (android.database.SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        if(oldVersion < 63){
            try {
                TableUtils.createTableIfNotExists(connectionSource, CheckPoint.class);
            } catch (android.database.SQLException e) {
                e.printStackTrace();
            }catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 64){
            try {
                // Passing true as ignoreErrors lets the drop pass when the table is missing. The
                // table is then rebuilt from the current entity class, so every VideoProfile row
                // stored before version 64 is discarded.
                TableUtils.dropTable(connectionSource,VideoProfile.class,true);
                TableUtils.createTableIfNotExists(connectionSource, VideoProfile.class);
            } catch (android.database.SQLException e) {
                e.printStackTrace();
            }catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 65){
            try {
                // Unlike the earlier steps, this ALTER is not preceded by checkColumnExists. If
                // the column is already there, SQLite rejects the statement and the catch only
                // logs it, so the table ends with the column either way.
                database.execSQL("alter table 'AudioProfile' add column playBtnResId INTEGER;");
            } catch (android.database.SQLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reports whether tableName has a column named columnName by reading the column names of an
     * empty query result. It returns false both when the column is absent and when the query
     * fails, for example because the table does not exist, so callers cannot tell those cases
     * apart. An ALTER issued after a false caused by a missing table then throws in the caller.
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName
            , String columnName) {
        boolean result = false ;
        Cursor cursor = null ;
        try{
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names, so
            // no data is read. tableName is joined into the SQL text without quoting, so it must
            // be a plain identifier; every caller in this class passes a fixed literal.
            cursor = db.rawQuery( "SELECT * FROM " + tableName + " LIMIT 0"
                    , null);
            if( cursor != null ){
                // getColumnIndex returns -1 for a name the cursor does not have, which is the only
                // way a successful query leaves result false.
                result = cursor.getColumnIndex(columnName)  != -1 ;
            }
        }catch(Exception e){
            // Any failure, including an unknown table, is logged and leaves result at false.
            e.printStackTrace();
        }finally{
            // Closing in finally releases the cursor whether or not the check succeeded. The
            // cursor stays null when rawQuery throws, hence the null check.
            if(cursor != null && !cursor.isClosed()){
                cursor.close() ;
            }
        }
        return result ;
    }
}
