package com.telrotor.sociallanguage.model;

import com.telrotor.sociallanguage.vo.PublishedUnit;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Cache of the units a user has published lessons in: one PublishedUnit per user.
 */
public class PublishLessonDao {

    private RuntimeExceptionDao<PublishedUnit, String> mPublishedUnitDao = null;

    public PublishLessonDao() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        mPublishedUnitDao = helper.getRuntimeExceptionDao(PublishedUnit.class);
    }

    /**
     * Replaces the stored record of the same user with this one.
     */
    public void update(PublishedUnit published) {
        try {
            DeleteBuilder<PublishedUnit, String> deleteBuilder = mPublishedUnitDao.deleteBuilder();
            deleteBuilder.where().eq("userId", published.getUserId());
            deleteBuilder.delete();
        } catch (SQLException e) {
            Logger.d("PublishLessonDao", "update, delete error: " + e.toString());
        }
        mPublishedUnitDao.create(published);
    }

    /**
     * The user's record, or null when none is stored.
     */
    public PublishedUnit searchByUserId(String userId) {
        List<PublishedUnit> list = mPublishedUnitDao.queryForEq("userId", userId);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }
}
