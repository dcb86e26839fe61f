/*
 * Owns the app's single SQLite database file through ORMLite. One shared helper instance is
 * created on first request, and its schema version is taken from the installed package's
 * versionCode; the tables are created, or dropped and rebuilt, around that version. Each
 * table-specific DAO wrapper is built lazily by its getter and cached in a field until close()
 * clears it. The wrapper constructors call getInstance() themselves to fetch ORMLite runtime DAOs,
 * so they all work through this helper's connection source. Because the version follows the app
 * build, an install with a higher versionCode runs onUpgrade, which drops every table with its
 * rows.
 */
package com.telrotor.sociallanguage.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.vo.City;
import com.telrotor.sociallanguage.vo.Country;
import com.telrotor.sociallanguage.vo.FeedsNews;
import com.telrotor.sociallanguage.vo.FileMD5;
import com.telrotor.sociallanguage.vo.LearnedLesson;
import com.telrotor.sociallanguage.vo.LearningMap;
import com.telrotor.sociallanguage.vo.PublishedLesson;
import com.telrotor.sociallanguage.vo.PublishedUnit;
import com.telrotor.sociallanguage.vo.QuizUnitData;
import com.telrotor.sociallanguage.vo.StandardLessonData;
import com.telrotor.sociallanguage.vo.StandardUnitCoords;
import com.telrotor.sociallanguage.vo.UnitData;
import com.telrotor.sociallanguage.vo.UserEntireProfile;
import com.telrotor.sociallanguage.vo.UserProfile;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "social_language.db";
    /**
     * Shared instance handed out by getInstance(); close() does not reset it and only clears the
     * cached DAO wrappers.
     */
    private static DatabaseHelper _helperInstance = null;
    /**
     * Schema version passed to the superclass constructor. It is static so getInstance() can fill
     * it from the package versionCode before the helper is constructed. It keeps its default of 0
     * if that lookup fails.
     */
    private static int versionNumber;

    /**
     * Cached DAO wrappers, each null until its getter first runs and set back to null by close().
     */
    private UserProfileDao mUserProfileDao = null;
    private MyProfileDao mMyProfileDao = null;
    private LearningMapDao mLearningMapDao = null;
    private LessonUnitDao mLessonUnitDao = null;
    private LessonUnitCoordsDao mLessonUnitCoordsDao = null;
    private QuizDao mQuizDao = null;
    private StandardLessonDao mStandardLessonDao = null;
    private PublishLessonDao mPublishedLessonDao = null;
    private UserLessonDao mUserLessonDao = null;
    private CountryDao mCountryDao = null;
    private CityDao mCityDao = null;
    private FileMD5Dao mFileMD5Dao = null;
    private FeedsDao mFeedsDao = null;

    /**
     * getInstance() reaches this constructor through OpenHelperManager.getHelper, which
     * instantiates the class by its Context constructor. versionNumber must already hold the
     * package versionCode here, because the superclass compares it with the stored database
     * version to choose between onCreate and onUpgrade.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, versionNumber);

    }

    /**
     * Lazily builds the shared helper. The versionCode lookup must come before getHelper, or the
     * constructor would read an unset versionNumber. For example, a build with versionCode 12
     * opening a database stored at version 11 gets onUpgrade(…, 11, 12) when the database is first
     * opened.
     */
    public static DatabaseHelper getInstance() {
        if (_helperInstance == null) {
            Controller ctl = Controller.getInstance();
            try {
                PackageInfo pinfo = ctl.getPackageManager().getPackageInfo(
                        ctl.getPackageName(), 0);
                versionNumber = pinfo.versionCode;
                Logger.d("DatabaseHelper", "getInstance, versionNumber: " + versionNumber);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();

            }
            // OpenHelperManager keeps its own reference count for the helper. The result is cached
            // here, so later calls skip the package lookup.
            _helperInstance = OpenHelperManager.getHelper(Controller.getInstance(),
                    DatabaseHelper.class);
        }

        return _helperInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Using createTableIfNotExists lets onUpgrade reuse this method. An SQLException on one
        // table is only printed, and the tables after it in this list are not created.
        try {
            // Create table
            TableUtils.createTableIfNotExists(connectionSource, UserProfile.class);
            TableUtils.createTableIfNotExists(connectionSource, UserEntireProfile.class);
            TableUtils.createTableIfNotExists(connectionSource, UnitData.class);
            TableUtils.createTableIfNotExists(connectionSource, StandardUnitCoords.class);
            TableUtils.createTableIfNotExists(connectionSource, LearningMap.class);
            TableUtils.createTableIfNotExists(connectionSource, QuizUnitData.class);
            TableUtils.createTableIfNotExists(connectionSource, StandardLessonData.class);
            TableUtils.createTableIfNotExists(connectionSource, PublishedUnit.class);
            TableUtils.createTableIfNotExists(connectionSource, PublishedLesson.class);
            TableUtils.createTableIfNotExists(connectionSource, LearnedLesson.class);
            TableUtils.createTableIfNotExists(connectionSource, Country.class);
            TableUtils.createTableIfNotExists(connectionSource, City.class);
            TableUtils.createTableIfNotExists(connectionSource, FileMD5.class);
            TableUtils.createTableIfNotExists(connectionSource, FeedsNews.class);

        } catch (SQLException ex) {
            ex.printStackTrace();

        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer,
            int newVer) {
        // Tables are dropped with ignoreErrors set to true, so a table missing from an older
        // schema does not abort the sequence; the full set is then recreated. Every stored row is
        // lost, whatever oldVer and newVer are.
        try {
            TableUtils.dropTable(connectionSource, UserProfile.class, true);
            TableUtils.dropTable(connectionSource, UserEntireProfile.class, true);
            TableUtils.dropTable(connectionSource, UnitData.class, true);
            TableUtils.dropTable(connectionSource, StandardUnitCoords.class, true);
            TableUtils.dropTable(connectionSource, LearningMap.class, true);
            TableUtils.dropTable(connectionSource, QuizUnitData.class, true);
            TableUtils.dropTable(connectionSource, StandardLessonData.class, true);
            TableUtils.dropTable(connectionSource, PublishedUnit.class, true);
            TableUtils.dropTable(connectionSource, PublishedLesson.class, true);
            TableUtils.dropTable(connectionSource, LearnedLesson.class, true);
            TableUtils.dropTable(connectionSource, Country.class, true);
            TableUtils.dropTable(connectionSource, City.class, true);
            TableUtils.dropTable(connectionSource, FileMD5.class, true);
            TableUtils.dropTable(connectionSource, FeedsNews.class, true);

            onCreate(database, connectionSource);

        } catch (SQLException e) {
            e.printStackTrace();

        }

    }

    /**
     * Each getter below follows the same pattern: it creates the wrapper on the first call and
     * returns the cached one afterwards. The wrapper constructor looks up its ORMLite DAO through
     * getInstance(), so the shared helper must be obtainable at that point.
     */
    public UserProfileDao getProfileDao() {
        if (mUserProfileDao == null) {
            mUserProfileDao = new UserProfileDao();
        }
        return mUserProfileDao;
    }

    public MyProfileDao getMyProfileDao() {
        if (mMyProfileDao == null) {
            mMyProfileDao = new MyProfileDao();
        }

        return mMyProfileDao;
    }

    public LessonUnitDao getLessonUnitDao() {
        if (mLessonUnitDao == null) {
            mLessonUnitDao = new LessonUnitDao();
        }

        return mLessonUnitDao;
    }

    public LessonUnitCoordsDao getLessonUnitCoordsDao() {
        if (mLessonUnitCoordsDao == null) {
            mLessonUnitCoordsDao = new LessonUnitCoordsDao();
        }

        return mLessonUnitCoordsDao;
    }

    public LearningMapDao getLearningMapDao() {
        if (mLearningMapDao == null) {
            mLearningMapDao = new LearningMapDao();
        }

        return mLearningMapDao;
    }

    public StandardLessonDao getStandardLessonDao() {
        if (mStandardLessonDao == null) {
            mStandardLessonDao = new StandardLessonDao();
        }

        return mStandardLessonDao;
    }

    public QuizDao getQuizDao() {
        if (mQuizDao == null) {
            mQuizDao = new QuizDao();
        }

        return mQuizDao;
    }

    public PublishLessonDao getPublishedDao() {
        if (mPublishedLessonDao == null) {
            mPublishedLessonDao = new PublishLessonDao();
        }

        return mPublishedLessonDao;
    }

    public UserLessonDao getUsreLessonDao() {
        if (mUserLessonDao == null) {
            mUserLessonDao = new UserLessonDao();
        }

        return mUserLessonDao;
    }

    public CountryDao getCountryDao() {
        if (mCountryDao == null) {
            mCountryDao = new CountryDao();
        }

        return mCountryDao;
    }

    public CityDao getCityDao() {
        if (mCityDao == null) {
            mCityDao = new CityDao();
        }

        return mCityDao;
    }

    public FileMD5Dao getMD5Dao() {
        if (mFileMD5Dao == null) {
            mFileMD5Dao = new FileMD5Dao();
        }

        return mFileMD5Dao;
    }
    
    public FeedsDao getFeedsDao() {
        if (mFeedsDao == null) {
            mFeedsDao = new FeedsDao();
        }
        
        return mFeedsDao;
    }

    /**
     * Closes the connection through the superclass and drops the cached wrappers, so the next
     * getter call builds a fresh wrapper that fetches its runtime DAO again.
     */
    @Override
    public void close() {
        super.close();

        mUserProfileDao = null;
        mMyProfileDao = null;
        mLessonUnitDao = null;
        mLessonUnitCoordsDao = null;
        mLearningMapDao = null;
        mQuizDao = null;
        mStandardLessonDao = null;
        mPublishedLessonDao = null;
        mUserLessonDao = null;
        mCountryDao = null;
        mCityDao = null;
        mFileMD5Dao = null;
        mFeedsDao = null;
    }

}
