/*
 * Thin ORMLite wrapper over two tables, published lessons and learned lessons, both taken from the
 * shared DatabaseHelper instance in the constructor. Each table gets an insert-if-absent method,
 * an upsert method and a lookup by a string id column.
 */
package com.telrotor.sociallanguage.model;

import com.telrotor.sociallanguage.vo.LearnedLesson;
import com.telrotor.sociallanguage.vo.PublishedLesson;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public class UserLessonDao {

	private RuntimeExceptionDao<PublishedLesson, Integer> mPublishedLessonDao = null;
	private RuntimeExceptionDao<LearnedLesson, Integer> mLearnedLessonDao = null;

	public UserLessonDao() {
		DatabaseHelper helper = DatabaseHelper.getInstance();
		mPublishedLessonDao = helper.getRuntimeExceptionDao(PublishedLesson.class);
		mLearnedLessonDao = helper.getRuntimeExceptionDao(LearnedLesson.class);
	}

	public void create(PublishedLesson lesson) {
		// createIfNotExists leaves an existing row with the same id unchanged; call update to
		// overwrite it.
		mPublishedLessonDao.createIfNotExists(lesson);
	}

	public void update(PublishedLesson lesson) {
		mPublishedLessonDao.createOrUpdate(lesson);
	}
	
	public PublishedLesson searchByPublishId(String publishId) {
		// If several rows share the publishId, only the first match is returned; no match gives
		// null. The column name must match the mapped field name in PublishedLesson.
		List<PublishedLesson> lessons = mPublishedLessonDao.queryForEq("publishId", publishId);
		if (lessons != null && lessons.size() > 0) {
			return lessons.get(0);
		} else {
			return null;
		}
	}
	
	public void create(LearnedLesson lesson) {
		mLearnedLessonDao.createIfNotExists(lesson);
	}

	public void update(LearnedLesson lesson) {
		mLearnedLessonDao.createOrUpdate(lesson);
	}
	
	public LearnedLesson searchByLearnId(String learnId) {
		// Same lookup as searchByPublishId but on the learnId column: first match or null.
		List<LearnedLesson> lessons = mLearnedLessonDao.queryForEq("learnId", learnId);
		if (lessons != null && lessons.size() > 0) {
			return lessons.get(0);
		} else {
			return null;
		}
	}

}
