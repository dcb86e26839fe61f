/*
 * Stores UserProfile rows through ORMLite and keeps an in-memory record, per instance, of when
 * each user was last poked. The create and update methods catch and print every exception, so
 * callers get no failure signal. delete reports the number of rows removed. query pages through a
 * raw SQL select that fills only six profile fields. The poke map is never persisted and lasts
 * only as long as this object.
 */
package com.telrotor.sociallanguage.model;

import com.telrotor.sociallanguage.vo.UserProfile;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProfileDao {
	
	/**
	 * Window in milliseconds (30 s) during which isUserPoked reports a user as recently poked.
	 */
	private static final int POKE_DURATION = 30 * 1000;

	private RuntimeExceptionDao<UserProfile, Integer> mUserProfileDao = null;
	
	private UserProfile mMyProfile = null;

	/**
	 * Maps a userId to the timestamp given to setPokeUserTime, which isUserPoked compares with
	 * System.currentTimeMillis.
	 */
	private Map<String, Long> mPokedUserTimeMap = new HashMap<String, Long>();
	
	public UserProfileDao() {
		DatabaseHelper helper = DatabaseHelper.getInstance();
		mUserProfileDao = helper.getRuntimeExceptionDao(UserProfile.class);
	}

	public void create(UserProfile userProfile) {
		try {
			mUserProfileDao.createIfNotExists(userProfile);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public void update(UserProfile userProfile) {
		try {
			mUserProfileDao.createOrUpdate(userProfile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Profiles are upserted one at a time. If one throws, the loop stops: earlier profiles stay
	 * written and the rest are skipped.
	 */
	public void update(List<UserProfile> profiles) {
		try {
			if (profiles != null && profiles.size() > 0) {
				for (UserProfile profile : profiles) {
					mUserProfileDao.createOrUpdate(profile);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * delete single item
	 * @param userId
	 * @return
	 */
	public int delete(String userId) {
		// Stays 0 when building the where clause or running the delete throws, so callers cannot
		// tell an error from no matching row.
		int result = 0;
		
		// DELETE A USERPROFILE
		DeleteBuilder<UserProfile, Integer> deleteBuilder = mUserProfileDao.deleteBuilder();
		try {
			deleteBuilder.where().eq("userId", userId);
			result = deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
    public UserProfile searchById(String userId) {
    	UserProfile result = null;
    	
    	// A null id returns null without touching the database.
    	if (userId == null)
    		return result;

    	try {
	        QueryBuilder<UserProfile, Integer> qb = mUserProfileDao.queryBuilder();
	        qb.where().eq("userId", userId);
			List<UserProfile> lists = qb.query();
			if (lists.size() > 0) {
				result = lists.get(0);
			}
    	} catch (SQLException e) {
			e.printStackTrace();
    	}
		
		return result;
	}
    
    public List<UserProfile> query(int startIndex, int offset) {
    	// In SQLite's "limit a, b" form the first number is the rows to skip and the second the
    	// maximum rows returned; query(20, 10) returns rows 21 to 30. The column order here must
    	// match the resultColumns indices read in mapRow.
    	String sql = "select userid, avatar, avatarmiddle, avatarsmall, nickname, gender from userprofile limit " + startIndex + ", " + offset;
    	GenericRawResults<UserProfile> rawResults =
    			mUserProfileDao.queryRaw(sql, new RawRowMapper<UserProfile>() {
					public UserProfile mapRow(String[] columnNames,
							String[] resultColumns) throws SQLException {
						UserProfile profile = new UserProfile();
						profile.setUserId(resultColumns[0]);
						profile.setAvatar(resultColumns[1]);
						profile.setAvatarMiddle(resultColumns[2]);
						profile.setAvatarSmall(resultColumns[3]);
						profile.setNickname(resultColumns[4]);
						// Gender is stored as text in the raw result, so it is parsed back to int;
						// a null or non-numeric value makes parseInt throw.
						profile.setGender(Integer.parseInt(resultColumns[5]));
						return profile;
					}
				});
    	
    	List<UserProfile> results = new ArrayList<UserProfile>();
    	// Iterating pulls every row into the list first, so the raw results can be closed before
    	// returning.
    	for (UserProfile userProfile : rawResults) {
    		results.add(userProfile);
    	}
    	
    	try {
			rawResults.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return results;
    }

    public List<UserProfile> queryAll() {
 		List<UserProfile> profiles = mUserProfileDao.queryForAll();
    	return profiles;
    }
	
    public void deleteAll() {
    	// Loads every row through queryAll and then deletes those objects, so the whole table is
    	// read before anything is removed.
    	mUserProfileDao.delete(queryAll());
    }

    public void setPokeUserTime(String userId, long time) {
    	mPokedUserTimeMap.put(userId, time);
    }
    
    /**
     * A user with no stored time gets lastPoked 0, so now minus 0 far exceeds the window and the
     * result is false. Example: poked at 1,000,000 ms and checked at 1,020,000 gives 20,000 <
     * 30,000, so true; checked at 1,040,000 gives false.
     */
    public boolean isUserPoked(String userId) {
    	long lastPoked = 0;
    	if (mPokedUserTimeMap.containsKey(userId)) {
        	lastPoked = mPokedUserTimeMap.get(userId);
    	}
    	
    	long now = System.currentTimeMillis();
    	return (now - lastPoked < POKE_DURATION) ? true : false;
    }
    
    public void clearPokeCache() {
    	mPokedUserTimeMap.clear();
    }
}
