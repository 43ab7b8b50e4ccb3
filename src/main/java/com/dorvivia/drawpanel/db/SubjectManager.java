/*
 * Caches subjects in the ORMLite database through a lazily created singleton that holds its own
 * DataBaseHelper on the application context. Each method fetches the Subject DAO and runs one
 * operation. SQL errors are printed and swallowed, so reads fall back to an empty list and writes
 * do nothing.
 */
package com.dorvivia.drawpanel.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.dorvivia.drawpanel.modules.Subject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存科目
 */
public class SubjectManager {

	private static SubjectManager subjectCacheManager;
	private DataBaseHelper dataBaseHelper;

	private SubjectManager(Context context) {
		dataBaseHelper = new DataBaseHelper(context.getApplicationContext());
	}

	/**
	 * Not synchronized. There is no release method, so the helper lives as long as the process.
	 */
	public static SubjectManager getInstance(Context context) {
		if (subjectCacheManager == null) {
			subjectCacheManager = new SubjectManager(context);
		}
		return subjectCacheManager;
	}

	/**
	 * 获取所有缓存科目信息
	 */
	public List<Subject> getAllSubjects() {
		try {
			Dao<Subject, String> dao = dataBaseHelper
					.getDao(Subject.class);
			return dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	/**
	 * 批量插入数据
	 */
	public void insertSubjects(List<Subject> subjects) {
		try {
			Dao<Subject, String> dao = dataBaseHelper
					.getDao(Subject.class);
			// The collection form of create inserts every subject in the list in one call.
			dao.create(subjects);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void insertSubject(Subject subject){
		try {
			Dao<Subject, String> dao = dataBaseHelper
					.getDao(Subject.class);
			dao.create(subject);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void update(Subject subject) {
		try {
			Dao<Subject, String> dao = dataBaseHelper
					.getDao(Subject.class);
			// Updates the row matching the subject's id field with all of its current values.
			dao.update(subject);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void delete(Subject subject) {
		try {
			Dao<Subject, String> dao = dataBaseHelper
					.getDao(Subject.class);
			DeleteBuilder<Subject, String> builder = dao.deleteBuilder();
			Where<Subject, String> where = builder.where();
			where.eq("subjectId", subject.getSubjectId());
			builder.setWhere(where);
			// Deletes every row whose subjectId equals the subject's, through a prepared delete
			// statement.
			dao.delete(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
