/*
 * Manages StandardUnitCoords rows through an ORMLite runtime DAO from the shared DatabaseHelper,
 * with insert, upsert, lookups by language and by id, and a full wipe.
 */
package com.telrotor.sociallanguage.model;

import com.telrotor.sociallanguage.vo.StandardUnitCoords;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

public class LessonUnitCoordsDao {

	private RuntimeExceptionDao<StandardUnitCoords, Integer> mLessonUnitCoordsDao = null;

	public LessonUnitCoordsDao() {
		DatabaseHelper helper = DatabaseHelper.getInstance();
		mLessonUnitCoordsDao = helper
				.getRuntimeExceptionDao(StandardUnitCoords.class);
	}

	/**
	 * Skips the insert when a row with the same id already exists.
	 */
	public void create(StandardUnitCoords lessonUnitCoords) {
		mLessonUnitCoordsDao.createIfNotExists(lessonUnitCoords);
	}

	public void update(StandardUnitCoords lessonUnitCoords) {
		mLessonUnitCoordsDao.createOrUpdate(lessonUnitCoords);

	}

	/**
	 * An exception from one item propagates and leaves the later items unwritten.
	 */
	public void update(List<StandardUnitCoords> list) {
		if (list != null && list.size() > 0) {
			for (StandardUnitCoords item : list) {
				mLessonUnitCoordsDao.createOrUpdate(item);
			}
		}

	}

	public List<StandardUnitCoords> search(String lang) {
		try {
			List<StandardUnitCoords> list = mLessonUnitCoordsDao.queryBuilder()
					.where().eq("language", lang).query();

			// An empty result and an SQLException both return null.
			if (list.size() > 0) {
				return list;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;

	}

	public List<StandardUnitCoords> queryAll() {
		List<StandardUnitCoords> list = mLessonUnitCoordsDao.queryForAll();
		return list;
	}
	
	
    /**
     * Returns the first row whose id equals the given value, or null.
     */
    public StandardUnitCoords searchByUnitId(String id) {

        try {
            List<StandardUnitCoords> list = mLessonUnitCoordsDao.queryBuilder().where()
                    .eq("id", id).query();
            
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

	// Clear all the data
	public void deleteAll() {
		// Deletes exactly the rows that queryAll returns at that moment.
		List<StandardUnitCoords> list = queryAll();
		mLessonUnitCoordsDao.delete(list);
	}

}
