/*
 * Stores a student's per-course work in the ORMLite database owned by one DataBaseHelper: touch
 * strokes, spoken-test scores, recognized answers, choice selections with per-group error counts,
 * and remaining exam time. Most save methods update rows filtered by course and item id, and
 * insert a new row only when that update touches none, so repeated saves overwrite rather than
 * duplicate. Read methods either return fresh rows or copy stored values onto caller-supplied
 * objects in place. Errors are printed and swallowed, so failures show up only as empty lists,
 * null or unchanged inputs. After release, the singleton must be obtained again through
 * getInstance.
 */
package com.dorvivia.drawpanel.db;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;
import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.drawpanel.modules.CanvasProerties;
import com.dorvivia.drawpanel.modules.ChoiceItem;
import com.dorvivia.drawpanel.modules.ChoiceItemErrorCount;
import com.dorvivia.drawpanel.modules.ChoiceItemResult;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.CourseTime;
import com.dorvivia.drawpanel.modules.NotePath;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.modules.RecognizeResult;
import com.dorvivia.drawpanel.modules.SpeakScore;
import com.dorvivia.drawpanel.modules.SpeakScoreResult;
import com.dorvivia.drawpanel.modules.TouchEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentNoteManager {
    public static final int TIME_IS_UP = -1;
    public static final int TIME_NOT_EXISTS = -2;
    private Context mContext;
    /**
     * The single helper from which every method here obtains its DAOs and connections; closed by
     * release.
     */
    private DataBaseHelper dataBaseHelper;
    /**
     * Shared instance, created lazily by getInstance and cleared by release.
     */
    private static StudentNoteManager instance;

    private StudentNoteManager(Context context) {
        this.mContext = context;
        dataBaseHelper = new DataBaseHelper(context);
    }

    /**
     * Not synchronized. The first caller creates the instance, and later calls return it whatever
     * context they pass. The application context is kept so the instance does not hold on to an
     * Activity passed in.
     */
    public static StudentNoteManager getInstance(Context context) {
        if (instance == null) {
            instance = new StudentNoteManager(context.getApplicationContext());
        }
        return instance;
    }

    public void release() {
        LogUtil.e("closeStudentManager", "------------");
        // Closes the helper and drops the singleton, so the next getInstance builds a new helper;
        // references to the old instance held elsewhere keep pointing at a closed helper.
        dataBaseHelper.close();
        instance = null;
    }

    //--------------------------------
    // 操作Paths
    //-------------------------------

    public void deleteTouchPaths(String classPageId,String classId) {
        try {
            DeleteBuilder<TouchEvent, ?> builder = dataBaseHelper.getDao(TouchEvent.class).deleteBuilder();
            Where where = builder.where();
            where.eq("courseId", classId);
            // A null or empty classPageId drops the page filter, so every touch event of the
            // course is deleted.
            if (!TextUtils.isEmpty(classPageId)) {
                where.and();
                where.eq("pageId", classPageId);
            }
            builder.setWhere(where);
            builder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every touch event row sharing the given operateId.
     */
    public void deleteTouchPaths(String operateId) {
        try {
            DeleteBuilder<TouchEvent, ?> builder = dataBaseHelper.getDao(TouchEvent.class).deleteBuilder();
            Where where = builder.where();
            where.eq("operateId", operateId);
            builder.setWhere(where);
            builder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the single-id delete, but matches a whole list of operateIds in one IN clause.
     */
    public void deleteTouchPathsByIds(List<String> ids) {
        try {
            DeleteBuilder<TouchEvent, ?> builder = dataBaseHelper.getDao(TouchEvent.class).deleteBuilder();
            Where where = builder.where();
            where.in("operateId", ids);
            builder.setWhere(where);
            builder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts all events inside one manual-commit block on the TouchEvent read-write connection.
     * Null or empty input returns before any database access.
     */
    public void saveTouchPaths(List<TouchEvent> events) {
        if (events == null || events.isEmpty())
            return;
        try {
            Dao<TouchEvent, ?> dao = dataBaseHelper.getDao(TouchEvent.class);
            DatabaseConnection connection = dataBaseHelper.getConnectionSource().getReadWriteConnection("TouchEvent");
            // 设置为手动提交模式
            dao.setAutoCommit(connection, false);
            for (TouchEvent event : events) {
                dao.create(event);
            }
            // Reached only when every create succeeds; an exception skips the commit and is only
            // printed.
            dao.commit(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one page of touch events for a page, type and course. Offset is a page index, not a
     * row count: offset 2 with limit 50 skips 2 * 50 = 100 rows and returns rows 101 to 150. A
     * negative offset, or a limit of 0 or less, returns every match.
     */
    public List<TouchEvent> getTouchPaths(int offset,long limit,int type,ClassPage classPage){
        try {
            QueryBuilder<TouchEvent, ?> queryBuilder = dataBaseHelper.getDao(TouchEvent.class).queryBuilder();
            if(queryBuilder == null) return new ArrayList<>();

            Where where = queryBuilder.where();
            where.eq("pageId", classPage.getPageId())
                    .and().eq("type", type)
                    .and().eq("courseId", classPage.getClassId());

            queryBuilder.setWhere(where);
            if(offset >= 0 && limit > 0) {
                queryBuilder.limit(limit);
                queryBuilder.offset(offset * limit);
            }
            if(queryBuilder == null) return new ArrayList<>();

            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * 获取所有笔记id
     */
    public List<String> getAllTouchIds(int type, List<String> pageIds) {
        try {
            QueryBuilder<TouchEvent, ?> queryBuilder = dataBaseHelper.getDao(TouchEvent.class).queryBuilder();
            // Only the distinct operateId column is selected, so each id appears once and the
            // returned TouchEvent objects carry only that field.
            queryBuilder.distinct();
            queryBuilder.selectColumns("operateId");
            Where<TouchEvent, ?> where = queryBuilder.where();
            // A closed helper, for example after release, yields an empty list before the query
            // runs.
            if(!dataBaseHelper.isOpen()) return new ArrayList<>();

            List<TouchEvent> events = where.in("pageId",pageIds)
                    .and().eq("type",type)
                    .query();
            List<String> result = new ArrayList<>();
            for (TouchEvent e : events) {
                result.add(e.getOperateId());
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Unlike the paged variant, this has no course filter: it returns every event of the given
     * type on any listed page, across courses.
     */
    public List<TouchEvent> getTouchPaths(int type,List<String> pageIds){
        try {
            QueryBuilder<TouchEvent, ?> queryBuilder = dataBaseHelper.getDao(TouchEvent.class).queryBuilder();
            Where where = queryBuilder.where();
            where.in("pageId",pageIds)
                 .and().eq("type",type);
            queryBuilder.setWhere(where);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public CanvasProerties getCanvasProperties(ClassPage page) {
        try {
            // Matches the classId column against the page's pageId and returns the first row, or
            // null when there is none or the query fails.
            List<CanvasProerties> list = dataBaseHelper.getDao(CanvasProerties.class).queryForEq("classId", page.getPageId());
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private List<TouchEvent> handlePoints(List<TouchEvent> list,ClassPage page){
        CanvasProerties canvasProerties = getCanvasProperties(page);
        for (TouchEvent p : list) {
            p.setY(p.getY() * canvasProerties.getHeight());
            p.setX(p.getX() * canvasProerties.getWidth());
        }
        return list;
    }

    /**
     * Inserts one NotePath; any SQL error is printed and the path is not saved.
     */
    public void savePath(NotePath path){
        try {
            dataBaseHelper.getDao(NotePath.class).create(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns events whose operateId is in the list. Only SQLException is caught, so runtime
     * failures propagate to the caller.
     */
    public List<TouchEvent> getPathById(List<String> id) {
        try {
            return dataBaseHelper.getDao(TouchEvent.class)
                    .queryBuilder()
                    .where().in("operateId", id)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    //--------------------------------
    // 操作口语评测结果
    //-------------------------------
    public void saveSpeakScore(SpeakScore score, Course course) {
        // Writes one score inside its own manual-commit block on the SpeakScoreResult connection.
        try {
            Dao<SpeakScoreResult, ?> dao = dataBaseHelper.getDao(SpeakScoreResult.class);
            DatabaseConnection connection = dataBaseHelper.getConnectionSource()
                    .getReadWriteConnection("SpeakScoreResult");
            // 设置为手动提交模式
            dao.setAutoCommit(connection, false);
            saveSpeakScore(course, score, dao);
            dao.commit(connection);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same write for a batch, committed once after the loop. Scores must not be null, because
     * iterating a null list throws an exception that is not caught here.
     */
    public void saveSpeakScores(List<SpeakScore> scores, Course course) {
        try {
            Dao<SpeakScoreResult, ?> dao = dataBaseHelper.getDao(SpeakScoreResult.class);
            DatabaseConnection connection = dataBaseHelper.getConnectionSource()
                    .getReadWriteConnection("SpeakScoreResult");
            // 设置为手动提交模式
            dao.setAutoCommit(connection, false);
            for (SpeakScore score : scores) {
                saveSpeakScore(course, score, dao);
            }
            dao.commit(connection);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Update-then-insert keyed on (speakExamId, courseId). If no row matches, a new
     * SpeakScoreResult is created; if several rows already match, all of them get the new score.
     */
    private void saveSpeakScore(Course course, SpeakScore score,
            Dao<SpeakScoreResult, ?> dao) throws SQLException {
        UpdateBuilder<SpeakScoreResult, ?> builder = dao.updateBuilder();
        builder.updateColumnValue("score", score.score)
                .where().eq("speakExamId", score.id)
                .and().eq("courseId", course.getCourseId());

        int count = builder.update();
        if (count == 0) {
            SpeakScoreResult speakScoreResult = new SpeakScoreResult();
            speakScoreResult.courseId = course.getCourseId();
            speakScoreResult.score = score.score;
            speakScoreResult.speakExamId = score.id;
            dao.create(speakScoreResult);
        }
    }

    /**
     * Copies stored scores onto the passed objects in place, marking them scored, and returns the
     * same list. On a query error the scores come back unchanged. Each score.id must be non-null,
     * since equals is called on it.
     */
    public List<SpeakScore> getSpeakScores(
            List<SpeakScore> scores, Course course) {
        try {
            List<String> speakExamIds = new ArrayList<>();
            for (SpeakScore score : scores) {
                speakExamIds.add(score.id);
            }

            Dao<SpeakScoreResult, ?> dao = dataBaseHelper.getDao(SpeakScoreResult.class);
            dao.isTableExists();
            // One query fetches every stored row for the course. The nested loops then match rows
            // back by id, so n scores against m rows cost n * m comparisons.
            List<SpeakScoreResult> results = dao.queryBuilder().where()
                    .eq("courseId", course.getCourseId()).and().in("speakExamId", speakExamIds).query();
            for (SpeakScoreResult result : results) {
                for (SpeakScore score : scores) {
                    if (score.id.equals(result.speakExamId)) {
                        score.score = result.score;
                        score.isScored = true;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return scores;
    }

    //--------------------------------
    // 操作识别结果：选填、大题
    //-------------------------------
    public void saveRecoRegions(List<RecognizeRegion> recoRegions, Course course) {
        // Writes every region in one manual-commit block. Any exception, including a runtime one,
        // stops the remaining regions and skips the commit.
        try {
            Dao<RecognizeResult, ?> recognizeResultDao = dataBaseHelper.getDao(RecognizeResult.class);
            DatabaseConnection connection = dataBaseHelper.getConnectionSource()
                    .getReadWriteConnection("RecognizeResult");
            recognizeResultDao.setAutoCommit(connection, false);

            for (RecognizeRegion region : recoRegions) {
                saveRecoRegion(course, region, recognizeResultDao);
            }

            recognizeResultDao.commit(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyed on (recoRegionId, courseId). The update and the insert set the same four fields
     * (answer, error count, submit flag, answer source), so both branches leave identical state.
     */
    private void saveRecoRegion(Course course, RecognizeRegion region,
            Dao<RecognizeResult, ?> dao) throws SQLException {
        UpdateBuilder<RecognizeResult, ?> builder = dao.updateBuilder();
        builder.updateColumnValue("userAnswer", region.userAnswer)
                .updateColumnValue("errorCount", region.errorCount)
                .updateColumnValue("hasSubmit", region.isSubmit())
                .updateColumnValue("userAnswerSource",region.userAnswerSource)
                .where().eq("recoRegionId", region.regionId)
                .and().eq("courseId", course.getCourseId());

        int count = builder.update();
        if (count == 0) {
            RecognizeResult result = new RecognizeResult();
            result.courseId = course.getCourseId();
            result.errorCount = region.errorCount;
            result.recoRegionId = region.regionId;
            result.userAnswer = region.userAnswer;
            result.hasSubmit = region.isSubmit();
            result.userAnswerSource = region.userAnswerSource;
            dao.create(result);
        }
    }

    /**
     * Copies stored answers back onto the given regions in place and returns the same list;
     * regions without a stored row keep their current values. Each regionId must be non-null,
     * because equals is called on it.
     */
    public List<RecognizeRegion> getRecognizeRegion(List<RecognizeRegion> recoRegions, Course course) {
        try {
            List<String> recoRegionIds = new ArrayList<>();
            for (RecognizeRegion r : recoRegions) {
                recoRegionIds.add(r.regionId);
            }
            Dao<RecognizeResult, ?> dao = dataBaseHelper.getDao(RecognizeResult.class);
            List<RecognizeResult> results = dao.queryBuilder()
                    .where()
                    .eq("courseId", course.getCourseId()).and()
                    .in("recoRegionId", recoRegionIds).query();
            for (RecognizeResult result : results) {
                for (RecognizeRegion region : recoRegions) {
                    if (region.regionId.equals(result.recoRegionId)) {
                        region.userAnswer = result.userAnswer;
                        region.userAnswerSource = result.userAnswerSource;
                        region.errorCount = result.errorCount;
                        region.setSubmit(result.hasSubmit);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return recoRegions;
    }

    /**
     * Removes the stored result for one region of the course; a region with no row is a no-op.
     */
    public void deleteRecoRegion(RecognizeRegion region, Course course) {
        try {
            Dao<RecognizeResult, ?> recognizeResultDao = dataBaseHelper.getDao(RecognizeResult.class);
            DeleteBuilder<RecognizeResult, ?> builder = recognizeResultDao.deleteBuilder();
            builder.where().eq("courseId", course.getCourseId()).and()
                    .eq("recoRegionId", region.regionId);
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //--------------------------------
    // 操作 选择题、判断题 结果
    //-------------------------------
    public List<ChoiceItem> getChoiceItemResult(List<ChoiceItem> items, Course course) {
        // Collects every item id for the result query, and each distinct groupId once for the
        // error-count query.
        List<Integer> choiceItemIds = new ArrayList<>();
        List<String> groupIds = new ArrayList<>();
        for (ChoiceItem i : items) {
            choiceItemIds.add(i.id);
            if (!groupIds.contains(i.groupId))
                groupIds.add(i.groupId);
        }
        try {
            List<ChoiceItemResult> results = dataBaseHelper.getDao(ChoiceItemResult.class)
                    .queryBuilder().where().eq("courseId", course.getCourseId()).and()
                    .in("choiceItemId", choiceItemIds).query();
            List<ChoiceItemErrorCount> errorCounts = dataBaseHelper.getDao(ChoiceItemErrorCount.class)
                    .queryBuilder().where().eq("courseId", course.getCourseId()).and()
                    .in("groupId", groupIds).query();
            // If several error-count rows share a groupId, the one read last wins.
            Map<String, ChoiceItemErrorCount> errorCountMap = new HashMap<>();
            for (ChoiceItemErrorCount errorCount : errorCounts) {
                errorCountMap.put(errorCount.groupId, errorCount);
            }

            // Each stored result marks its whole group. The loop first finds the item's group,
            // then, for every item in that group, copies hasSubmit and the group's error count;
            // studentSelected is set only on the item whose id matches. Example: group g holds
            // items 1, 2 and 3 and a checked row exists for item 2. Item 2 becomes selected, items
            // 1 and 3 keep their selection, and all three take that row's hasSubmit.
            for (ChoiceItemResult result : results) {
                String groupId = "";
                for (ChoiceItem i : items) {
                    if (i.id == result.choiceItemId) {
                        groupId = i.groupId;
                        break;
                    }
                }
                // Results whose id matches no item, or whose item has an empty groupId, are
                // skipped.
                if (TextUtils.isEmpty(groupId))
                    continue;

                for (ChoiceItem i : items) {
                    // Every item's groupId must be non-null, because equals is called on it.
                    if (i.groupId.equals(groupId)) {
                        if (i.id == result.choiceItemId) {
                            i.studentSelected = result.isChecked;
                        }
                        i.hasSubmit = result.hasSubmit;
                        ChoiceItemErrorCount errorCount = errorCountMap.get(i.groupId);
                        if (errorCount != null) {
                            i.errorCount = errorCount.errorCount;
                        }
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Keeps the table in step with the current selection. Rows for unselected items are deleted
     * first, then each selected item is written, so afterward only selected items have rows. The
     * group error-count table is not touched here.
     */
    public void saveChoiceResult(Course course, List<ChoiceItem> items) {
        try {
            Dao<ChoiceItemResult, ?> resultDao = dataBaseHelper.getDao(ChoiceItemResult.class);

            List<ChoiceItem> choiceItems = new ArrayList<>();
            List<Integer> unselectedIds = new ArrayList<>();
            for (ChoiceItem i : items) {
                if (i.studentSelected) {
                    choiceItems.add(i);
                } else {
                    unselectedIds.add(i.id);
                }
            }
            // This delete runs before the manual-commit block begins.
            DeleteBuilder<ChoiceItemResult, ?> builder = resultDao.deleteBuilder();
            Where where = builder.where();
            where.eq("courseId", course.getCourseId()).and()
                    .in("choiceItemId", unselectedIds);
            builder.setWhere(where);
            builder.delete();

            DatabaseConnection connection = dataBaseHelper.getConnectionSource()
                    .getReadWriteConnection("ChoiceItemResult");
            // 设置为手动提交模式
            resultDao.setAutoCommit(connection, false);

            for (ChoiceItem i : choiceItems) {
                UpdateBuilder<ChoiceItemResult, ?> choiceItemBuilder = resultDao.updateBuilder();
                Where itemWhere = choiceItemBuilder.where();
                itemWhere.eq("courseId", course.getCourseId()).and().eq("choiceItemId", i.id);
                choiceItemBuilder.updateColumnValue("errorCount", i.errorCount)
                        .updateColumnValue("isChecked", i.studentSelected)
                        .updateColumnValue("hasSubmit", i.hasSubmit);
                choiceItemBuilder.setWhere(itemWhere);
                // A count of zero means the item has no row yet for this course. It is then
                // inserted together with its groupId, which lets getChoiceItemResult map it back
                // to its group.
                int count = choiceItemBuilder.update();
                if (count <= 0) {
                    ChoiceItemResult result = new ChoiceItemResult();
                    result.choiceItemId = i.id;
                    result.courseId = course.getCourseId();
                    result.groupId = i.groupId;
                    result.errorCount = i.errorCount;
                    result.isChecked = i.studentSelected;
                    result.hasSubmit = i.hasSubmit;
                    resultDao.create(result);
                }
            }
            resultDao.commit(connection);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves one item: a selected item is updated or inserted, an unselected one has its row
     * deleted. In both cases the group's error count is then written from the item.
     */
    public void saveChoiceItem(ChoiceItem item, Course course) {
        try {
            Dao<ChoiceItemResult, ?> dao = dataBaseHelper.getDao(ChoiceItemResult.class);
            if (item.studentSelected) {
                UpdateBuilder<ChoiceItemResult, ?> builder = dao.updateBuilder();
                Where where = builder.where();
                where.eq("courseId", course.getCourseId()).and()
                        .eq("choiceItemId", item.id);
                builder.setWhere(where);
                int count = builder.updateColumnValue("errorCount", item.errorCount)
                        .updateColumnValue("isChecked", item.studentSelected)
                        .updateColumnValue("hasSubmit", item.hasSubmit).update();
                if (count <= 0) {
                    ChoiceItemResult result = new ChoiceItemResult();
                    result.choiceItemId = item.id;
                    result.courseId = course.getCourseId();
                    result.errorCount = item.errorCount;
                    result.isChecked = item.studentSelected;
                    result.hasSubmit = item.hasSubmit;
                    result.groupId = item.groupId;
                    dao.create(result);
                }
            } else {
                DeleteBuilder<ChoiceItemResult, ?> builder = dao.deleteBuilder();
                Where where = builder.where();
                where.eq("courseId", course.getCourseId()).and().eq("choiceItemId", item.id);
                builder.setWhere(where);
                builder.delete();
            }

            saveErrorCount(item, course);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void getErrorCount(){
        
    }

    /**
     * Update-or-insert keyed on (courseId, groupId), so all items of a group share one count and
     * the last saved item's value wins. It catches its own SQLException, so a failure here leaves
     * the caller's already saved row in place.
     */
    private void saveErrorCount(ChoiceItem item, Course course) {
        try {
            Dao<ChoiceItemErrorCount, ?> dao = dataBaseHelper.getDao(ChoiceItemErrorCount.class);
            UpdateBuilder<ChoiceItemErrorCount, ?> builder = dao.updateBuilder();
            builder.updateColumnValue("errorCount", item.errorCount);
            builder.where().eq("courseId", course.getCourseId()).and()
                    .eq("groupId", item.groupId);
            int count = builder.update();
            if (count <= 0) {
                ChoiceItemErrorCount errorCount = new ChoiceItemErrorCount();
                errorCount.courseId = course.getCourseId();
                errorCount.groupId = item.groupId;
                errorCount.errorCount = item.errorCount;
                dao.create(errorCount);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除某一课程的所有答题
     */
    public void deleteCourse(Course course) {
        // Deletes by courseId from six tables in turn, with no transaction around them. If one
        // delete throws, the earlier deletes stay done and the later ones are skipped.
        try {
            DeleteBuilder<ChoiceItemResult, ?> builder = dataBaseHelper.getDao(ChoiceItemResult.class).deleteBuilder();
            builder.where().eq("courseId", course.getCourseId());
            builder.delete();

            DeleteBuilder<RecognizeResult, ?> recoRegionBuilder = dataBaseHelper.getDao(RecognizeResult.class).deleteBuilder();
            recoRegionBuilder.where().eq("courseId", course.getCourseId());
            recoRegionBuilder.delete();

            DeleteBuilder<SpeakScoreResult, ?> speakBuilder = dataBaseHelper.getDao(SpeakScoreResult.class).deleteBuilder();
            speakBuilder.where().eq("courseId", course.getCourseId());
            speakBuilder.delete();

            DeleteBuilder<TouchEvent, ?> touchBuilder = dataBaseHelper.getDao(TouchEvent.class).deleteBuilder();
            touchBuilder.where().eq("courseId", course.getCourseId());
            touchBuilder.delete();

            DeleteBuilder<ChoiceItemErrorCount, ?> errorCountBuilder = dataBaseHelper.getDao(ChoiceItemErrorCount.class).deleteBuilder();
            errorCountBuilder.where().eq("courseId", course.getCourseId());
            errorCountBuilder.delete();

            DeleteBuilder<CourseTime, ?> courseTimeBuilder = dataBaseHelper.getDao(CourseTime.class).deleteBuilder();
            courseTimeBuilder.where().eq("courseId", course.getCourseId());
            courseTimeBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //--------------------------------
    // 操作CourseTime
    //-------------------------------

    /**
     * 保存剩余时间
     */
    public void saveTimeLeft(long timeLeft, Course course) {
        // Replaces rather than updates: existing rows for the course are deleted and one new row
        // is inserted, so there is a single row per course as long as only this method writes the
        // table.
        try {
            Dao<CourseTime, ?> dao = dataBaseHelper.getDao(CourseTime.class);
            DeleteBuilder<CourseTime, ?> builder = dao.deleteBuilder();
            Where where = builder.where();
            where.eq("courseId", course.getCourseId());
            builder.setWhere(where);
            builder.delete();

            CourseTime courseTime = new CourseTime();
            courseTime.courseId = course.getCourseId();
            // timeLeft is narrowed to int, so values beyond int range wrap. The course's own time
            // limit is stored alongside it.
            courseTime.timeLeft = (int) timeLeft;
            courseTime.timeLimit = course.getTimeLimit();

            dao.create(courseTime);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从本地获取剩余时间
     */
    public CourseTime getTimeLeft(Course course) {
        // Returns the first stored row for the course, or null when there is none or the query
        // fails.
        try {
            Dao<CourseTime, ?> dao = dataBaseHelper.getDao(CourseTime.class);
            QueryBuilder<CourseTime, ?> queryBuilder = dao.queryBuilder();
            Where builder = queryBuilder.where();
            builder.eq("courseId", course.getCourseId());
            queryBuilder.setWhere(builder);

            List<CourseTime> query = queryBuilder.query();
            if (!query.isEmpty()) {
                return query.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

}
