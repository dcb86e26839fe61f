/*
 * Wraps the ORM runtime-exception dao for QuizUnitData rows taken from DatabaseHelper. create
 * inserts a row only if it is absent, while the update overloads insert or replace one row or a
 * list. searchByUnitId returns the first row whose unitId matches. queryAll returns every row, or
 * null when the table does not exist.
 */
package com.telrotor.sociallanguage.model;

import com.telrotor.sociallanguage.vo.QuizUnitData;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

public class QuizDao {
	private RuntimeExceptionDao<QuizUnitData, Integer> mQuizDao = null;
	
	public QuizDao()
	{
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		
		mQuizDao = databaseHelper.getRuntimeExceptionDao(QuizUnitData.class);
	}
	
	//====================exposed functions====================//
	public void create(QuizUnitData quizUnitData)
	{
		// An existing row is left unchanged, and exceptions are not caught here.
		mQuizDao.createIfNotExists(quizUnitData);
	}
	
	public void update(QuizUnitData quizUnitData)
	{
		try{
			mQuizDao.createOrUpdate(quizUnitData);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void update(List<QuizUnitData> list) {
		// A null or empty list does nothing.
		if(list==null||list.size()<=0)return;
		
		for(QuizUnitData lesson : list) {
			try{
				mQuizDao.createOrUpdate(lesson);
			}catch(Exception e)
			{
				e.printStackTrace();
				// The first failure stops the loop: rows already written stay saved and the rest
				// of the list is skipped.
				return;
			}
		}
	}
	
	public QuizUnitData  searchByUnitId(String unitId) {
		try{
			List<QuizUnitData> list = mQuizDao.queryBuilder().where().eq("unitId", unitId).query();
			// With several matches, only the first row the query returns is used.
			if(list.size()>0) {
				return list.get(0);
			} else {
				return null;
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
    }
	
	public List<QuizUnitData> queryAll(){
		List<QuizUnitData> list = null;
		// Returns null, not an empty list, when the table is missing, so callers must check for
		// null.
		if (mQuizDao.isTableExists()) {
			list = mQuizDao.queryForAll();
		}
		return list;
	}
}
