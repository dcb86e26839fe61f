/*
 * Stores news-feed items in the FeedsNews table through an ORMLite runtime DAO fetched from the
 * shared DatabaseHelper. It offers insert, upsert, lookup by id, paged category queries and
 * category-wide deletes.
 */
package com.telrotor.sociallanguage.model;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.vo.FeedsNews;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class FeedsDao {

    private RuntimeExceptionDao<FeedsNews, Integer> mFeedsDao = null;

    public FeedsDao() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        mFeedsDao = helper.getRuntimeExceptionDao(FeedsNews.class);
    }

    /**
     * Inserts only when no row with the same id exists; an existing row is left unchanged, unlike
     * update().
     */
    public void create(FeedsNews feeds) {
        mFeedsDao.createIfNotExists(feeds);
    }

    public void update(List<FeedsNews> feedsList) {

        // The try wraps the whole loop, so a runtime failure on one item stops the remaining items
        // from being written.
        try {
            if (feedsList != null && feedsList.size() > 0) {
                for (FeedsNews item : feedsList) {
                    mFeedsDao.createOrUpdate(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void update(FeedsNews feeds) {
        mFeedsDao.createOrUpdate(feeds);
    }

    // Clear all the data
    public void deleteAll() {
        List<FeedsNews> list = mFeedsDao.queryForAll();
        mFeedsDao.delete(list);
    }

    public FeedsNews searchById(String id) {
        List<FeedsNews> list = mFeedsDao.queryForEq("id", id);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }
    
    /**
     * Returns one page of a category, newest date first. start rows are skipped and at most num
     * are returned, so start 20 with num 10 gives the 21st to 30th newest items. Returns null if
     * the query throws.
     */
    public List<FeedsNews> queryByDate(int start, int num, String category) {
        List<FeedsNews> list = null;
        try {
            QueryBuilder<FeedsNews, Integer> queryBuilder = mFeedsDao
                    .queryBuilder();
            queryBuilder.where().eq("category", category);
            queryBuilder.orderBy("date", false);
            list = queryBuilder.offset(start).limit(num).query();

        } catch (SQLException e) {
            Logger.d("FeedsDao", "queryByDate error!!!!");
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * Returns null, not an empty list, when the query throws.
     */
    public List<FeedsNews> queryByCategory(String category) {
        List<FeedsNews> list = null;
        try {
            QueryBuilder<FeedsNews, Integer> queryBuilder = mFeedsDao
                    .queryBuilder();

            list = queryBuilder.where().eq("category", category).query();

        } catch (SQLException e) {
            Logger.d("FeedsDao", "queryByCategory error!!!!");
            e.printStackTrace();
        }
        return list;
    }

    public void deleteByCategory(String category) {

        try {
            DeleteBuilder<FeedsNews, Integer> deleteBuilder = mFeedsDao
                    .deleteBuilder();

            deleteBuilder.where().eq("category", category);
            deleteBuilder.delete();
        } catch (SQLException e) {
            Logger.d("FeedsDao", "deleteByCategory error!!!!");
            e.printStackTrace();
        }
        // Runs even after a failed delete and logs how many rows remain across all categories.
        Logger.d("FeedsDao", "deleteByCategory: " + category + ", left number: " + mFeedsDao.countOf());
    }
}
