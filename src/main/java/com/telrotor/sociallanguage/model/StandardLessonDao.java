/*
 * Wraps the ORM runtime-exception dao for StandardLessonData rows taken from DatabaseHelper. The
 * class counts rows, inserts a row only if it is absent, and inserts or replaces one row or a
 * list. It also looks up one lesson by id or every lesson for a language. Lookup failures caught
 * as SQLException are printed and turned into null results, so callers must handle null.
 */
package com.telrotor.sociallanguage.model;

import com.telrotor.sociallanguage.vo.StandardLessonData;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

public class StandardLessonDao {
	private RuntimeExceptionDao<StandardLessonData, Integer> mLessonDao = null;
	
	public StandardLessonDao()
	{
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		
		mLessonDao = databaseHelper.getRuntimeExceptionDao(StandardLessonData.class);
	}
	
	//====================exposed functions====================//
	public long getCount() {
		// Total number of rows in the lesson table.
		return mLessonDao.countOf();
	}
	
	public void create(StandardLessonData lesson)
	{
		// An existing row is left unchanged, and exceptions are not caught here.
		mLessonDao.createIfNotExists(lesson);
	}
	
	public void update(StandardLessonData lesson)
	{
		try{
			// Any exception is printed and swallowed, so callers cannot tell whether the write
			// happened.
			mLessonDao.createOrUpdate(lesson);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void update(List<StandardLessonData> list) {
		// A null or empty list does nothing.
		if(list==null||list.size()<=0)return;
		
		for(StandardLessonData lesson : list) {
			try{
				mLessonDao.createOrUpdate(lesson);
			}catch(Exception e)
			{
				e.printStackTrace();
				// The first failure ends the whole update: earlier lessons stay saved and the
				// later ones are skipped.
				return;
			}
		}
	}
	
	public StandardLessonData searchById(String lessonId) {
		try {
			// Matches the "id" column against the string argument; with several matches, only the
			// first returned row is used.
			List<StandardLessonData> list = mLessonDao.queryBuilder().where().eq("id", lessonId).query();
			if(list.size()>0){
				return list.get(0);
			} else {
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
    }
	
	
	public List<StandardLessonData> searchByLanguage(String language) {
		List<StandardLessonData> list = null;
		try {
			// An empty list when no lesson matches, but null when the query throws.
			list = mLessonDao.queryBuilder().where().eq("language", language).query();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}

        return list;
    }
	
	public List<StandardLessonData> queryAll(){
		List<StandardLessonData> list = null;
		if (mLessonDao.isTableExists()) {
			// Returns null, not an empty list, when the table does not exist.
			list = mLessonDao.queryForAll();
		}
		return list;
	}
}
