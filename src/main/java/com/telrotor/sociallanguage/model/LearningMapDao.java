/*
 * Reads and upserts learning-map rows in the LearningMap table through an ORMLite runtime DAO from
 * the shared DatabaseHelper.
 */
package com.telrotor.sociallanguage.model;

import com.telrotor.sociallanguage.vo.LearningMap;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

public class LearningMapDao {

	private RuntimeExceptionDao<LearningMap, Integer> mMapDao = null;

	public LearningMapDao() {
		DatabaseHelper helper = DatabaseHelper.getInstance();

		mMapDao = helper.getRuntimeExceptionDao(LearningMap.class);
	}

	public void update(List<LearningMap> list) {
		if (list != null && list.size() > 0) {
			for (LearningMap map : list) {
				mMapDao.createOrUpdate(map);
			}
		}

	}

	public List<LearningMap> search(String lang) {
		try {
			List<LearningMap> list = mMapDao.queryBuilder().where()
					.eq("language", lang).query();

			// No match and a failed query both return null rather than an empty list, so callers
			// must check for null.
			if (list.size() > 0) {
				return list;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;

	}

	public List<LearningMap> queryAll() {
		List<LearningMap> list = mMapDao.queryForAll();
		return list;
	}

}
