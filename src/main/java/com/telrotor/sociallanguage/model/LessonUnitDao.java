/*
 * Serves lesson units from the UnitData table and seeds that table from bundled JSON asset files
 * whenever it is found empty. Each read method first checks the row count, and at zero it runs
 * loadJSONFiles. That method reads each asset as UTF-8 text, parses it into UnitData objects with
 * nested StandardLessonIntro lessons, and upserts them. Units from the learning-map files get
 * category 0 and units from the publish files get category 1. Writes go straight through an
 * ORMLite runtime DAO obtained from the shared DatabaseHelper.
 */
package com.telrotor.sociallanguage.model;

import android.content.Context;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.vo.AbstractLesson;
import com.telrotor.sociallanguage.vo.StandardLessonIntro;
import com.telrotor.sociallanguage.vo.UnitData;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonUnitDao {
    private final static String TAG = "LessonUnitDao";
    private RuntimeExceptionDao<UnitData, Integer> mLessonUnitDao = null;

    /**
     * Asset paths, loaded in array order; each file supplies one map_id and one language for all
     * the units it lists.
     */
    private final static String[] JSON_FILES_LM = { "config/lm_unit_info_zh_sl_lm.json",
            "config/lm_unit_info_en_sl_lm.json",

    };
    
    private final static String[] JSON_FILES_PUBLISH = { "config/lm_unit_info_zh_sl_publish.json",
        "config/lm_unit_info_en_sl_publish.json",

    };

    public LessonUnitDao() {
        DatabaseHelper helper = DatabaseHelper.getInstance();

        mLessonUnitDao = helper.getRuntimeExceptionDao(UnitData.class);
    }

    // Load the bundled unit config files when the table is empty
    public void initData() {
        if (mLessonUnitDao.countOf() == 0) {
            loadJSONFiles();
        }
    }

    public void create(UnitData lessonUnit) {
        mLessonUnitDao.createIfNotExists(lessonUnit);

    }

    /**
     * Failures here are printed, not thrown.
     */
    public void update(UnitData lessonUnit) {
        try {
            mLessonUnitDao.createOrUpdate(lessonUnit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first failing unit the loop breaks, so the units after it in the list are not
     * written.
     */
    public void updateList(List<UnitData> list) {
        if (list != null && list.size() > 0) {
            for (UnitData unit : list) {
                try {
                    mLessonUnitDao.createOrUpdate(unit);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

    }

    /**
     * Unlike update, exceptions from the upsert propagate to the caller.
     */
    public void updateUnit(UnitData lessonUnit) {

        mLessonUnitDao.createOrUpdate(lessonUnit);

    }

    /**
     * Returns the number of rows removed for that userId, or 0 if the delete throws.
     */
    public int delete(String userId) {
        DeleteBuilder<UnitData, Integer> deleteBuilder = mLessonUnitDao.deleteBuilder();
        int count = 0;
        try {
            deleteBuilder.where().eq("userId", userId);
            count = deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public UnitData searchByUnitId(String id) {
        // Reading an empty table triggers seeding first, so a table emptied by deleteAll is
        // refilled from the assets on the next lookup.
        if (mLessonUnitDao.countOf() == 0) {
            loadJSONFiles();
        }
        try {
            List<UnitData> list = mLessonUnitDao.queryBuilder().where()
                    .eq("id", id).query();
            
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<UnitData> searchByLanguage(String language) {
        if (mLessonUnitDao.countOf() == 0) {
            loadJSONFiles();
        }
        List<UnitData> list = null;
        try {
            list = mLessonUnitDao.queryBuilder().where()
                    .eq("language", language).query();
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<UnitData> searchByMapId(String mapId) {
        if (mLessonUnitDao.countOf() == 0) {
            loadJSONFiles();
        }
        List<UnitData> list = null;
        try {
            list = mLessonUnitDao.queryBuilder().where()
                    .eq("mapId", mapId).query();
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<UnitData> queryAll() {
        if (mLessonUnitDao.countOf() == 0) {
            loadJSONFiles();
        }
        List<UnitData> lessons = null;
        // Returns null when the table does not exist.
        if (mLessonUnitDao.isTableExists()) {
            lessons = mLessonUnitDao.queryForAll();
        }
        return lessons;

    }

    // Clear all the data
    public void deleteAll() {
        // queryAll seeds an empty table before returning, so calling this on an empty table loads
        // the assets and then deletes those rows again.
        List<UnitData> list = queryAll();
        mLessonUnitDao.delete(list);
    }

    private void loadJSONFiles() {

        // learning map units are category 0, published units category 1
        for (int i = 0; i < JSON_FILES_LM.length; i++) {
            String fileName = JSON_FILES_LM[i];
            String json = loadJSON(fileName);
            List<UnitData> list = parseConfJSON(json, 0);
            if (list != null && list.size() > 0) {
                updateList(list);
            }
        }
        
        for (int i = 0; i < JSON_FILES_PUBLISH.length; i++) {
            String fileName = JSON_FILES_PUBLISH[i];
            String json = loadJSON(fileName);
            List<UnitData> list = parseConfJSON(json, 1);
            if (list != null && list.size() > 0) {
                updateList(list);
            }
        }
    }

    /**
     * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8. On an
     * IOException, such as a missing file, it returns null; parseConfJSON then returns a null
     * list, so loadJSONFiles skips that file.
     */
    private String loadJSON(String fileName) {
        Logger.d(TAG, "loadJSON: " + fileName);
        String json = null;
        Context mContext = Controller.getInstance();

        try {

            InputStream is = mContext.getResources().getAssets()
                    .open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = EncodingUtils.getString(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            Logger.d(TAG, ex.toString());
            return null;
        }
        return json;
    }

    /**
     * Expects a top-level object with map_id, language and a units array; every unit takes that
     * map_id and language plus the given category. Required keys are read with getString, getInt
     * or getJSONArray, so a missing key throws a JSONException. The exception is logged, and the
     * units already added are returned, so the result can be partial. A file with an empty units
     * array returns null.
     */
    private List<UnitData> parseConfJSON(String json, int category) {
        List<UnitData> list = null;
        if (json == null) return list;

        try {
            JSONObject obj = new JSONObject(json);
            String mapId = obj.getString("map_id");
            String language = obj.getString("language");
            
            JSONArray unitArr = obj.getJSONArray("units");
            if (unitArr != null && unitArr.length() > 0) {
                list = new ArrayList<UnitData>();
                for (int i = 0; i < unitArr.length(); i++) {
                    JSONObject unitObj = unitArr.getJSONObject(i);
                    UnitData unit = new UnitData();
                    
                    unit.setLanguage(language);
                    unit.setMapId(mapId);
                    unit.setId(unitObj.getString("unit_id"));
                    unit.setName(unitObj.getString("name"));
                    // name_zh is optional on units and on lessons; when it is absent, the setter
                    // is not called.
                    if (unitObj.has("name_zh")) {
                        unit.setNameZh(unitObj.getString("name_zh"));
                    }
                    unit.setIcon(unitObj.getString("icon"));
                    unit.setCategory(category);
                    
                    JSONArray lessonArr = unitObj.getJSONArray("lessons"); 
                    // lessonNum mirrors the parsed lesson count, so three lesson objects give
                    // lessonNum 3. An empty lessons array leaves both lessons and lessonNum unset.
                    if (lessonArr != null && lessonArr.length() > 0) {
                        ArrayList<AbstractLesson> lessonList = new ArrayList<AbstractLesson>();
                        for (int j = 0; j < lessonArr.length(); j++) {
                            JSONObject lessonObj = lessonArr.getJSONObject(j);
                            StandardLessonIntro lesson = new StandardLessonIntro();
                            lesson.setId(lessonObj.getString("lesson_id"));
                            lesson.setIcon(lessonObj.getString("icon"));
                            lesson.setName(lessonObj.getString("name"));
                            if (lessonObj.has("name_zh")) {
                                lesson.setNameZh(lessonObj.getString("name_zh"));
                            }
                            lesson.setSentenceNum(lessonObj.getInt("sentence_num"));
                            lessonList.add(lesson);
                        }
                        
                        unit.setLessons(lessonList);
                        unit.setLessonNum(lessonList.size());
                    }
                    list.add(unit);
                }
            }
            
        } catch (JSONException ex) {
            Logger.d(TAG,
                    "parseConfJSON error: " + ex.toString());
            ex.printStackTrace();
        }

        return list;
    }
}
