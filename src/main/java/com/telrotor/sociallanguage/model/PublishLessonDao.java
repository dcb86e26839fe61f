package com.telrotor.sociallanguage.model;

import com.telrotor.sociallanguage.vo.PublishedUnit;
import com.j256.ormlite.dao.RuntimeExceptionDao;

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
     * Replaces the stored record of the same user (userId is the id column) with this one.
     */
    public void update(PublishedUnit published) {
        mPublishedUnitDao.createOrUpdate(published);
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
