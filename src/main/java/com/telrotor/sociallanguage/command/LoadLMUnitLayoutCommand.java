/*
 * Supplies learning-map unit coordinates, read from the local coordinates table or, when that
 * table is empty, parsed from bundled JSON asset files and then written to it. loadJSON reads each
 * asset into a UTF-8 string. parseLayoutJSON turns that string's "layouts" array into
 * StandardUnitCoords, each carrying the file-level map_id and language. The listener gets code 0
 * and the list only when some coordinates were found; when neither source yields any, no
 * notification is sent.
 */
package com.telrotor.sociallanguage.command;

import android.content.Context;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.LessonUnitCoordsDao;
import com.telrotor.sociallanguage.vo.StandardUnitCoords;
import com.telrotor.sociallanguage.vo.UserEntireProfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadLMUnitLayoutCommand extends AbstractCommand {
    private static final String TAG = "LoadLearningMapLayoutConfCommand";
    /**
     * The files are parsed in this order and their lists are joined into one.
     */
    private static final String[] JSON_FILES = new String[] {
            "config/lm_unit_layout_zh_sl.json", "config/lm_unit_layout_en_sl.json"
    };

    private LessonUnitCoordsDao mLessonUnitCoordsDao = null;
    private UserEntireProfile mMyProfile = null;

    public LoadLMUnitLayoutCommand() {
    }

    @Override
    protected void go() {
        Logger.d(TAG, "go");

        loadUnitLayout();
    }

    private void loadUnitLayout() {
        mLessonUnitCoordsDao = DatabaseHelper.getInstance().getLessonUnitCoordsDao();
        List<StandardUnitCoords> list = getCacheData();

        // An empty or null cache triggers the asset load; otherwise the cached rows are returned
        // as they are.
        if (list == null || list.size() <= 0) {
            List<StandardUnitCoords> allList = new ArrayList<StandardUnitCoords>();
            for (int i = 0; i < JSON_FILES.length; i++) {
                String fileName = JSON_FILES[i];
                String data = loadJSON(fileName);
                List<StandardUnitCoords> singleList = parseLayoutJSON(data);
                // A file that yields no entries is skipped, and the other files still contribute.
                if (singleList != null && singleList.size() > 0)
                    allList.addAll(singleList);
            }
            list = allList;

            if (list != null && list.size() > 0) {
                response.setResultCode(0);
                response.setData(list);
                notifyListener(true);

                // The table is written after the listener is notified, so the next run reads from
                // the cache.
                mLessonUnitCoordsDao.update(list);
            }
        } else {
            response.setResultCode(0);
            response.setData(list);
            notifyListener(true);
        }
    }

    protected List<StandardUnitCoords> getCacheData() {
        return mLessonUnitCoordsDao.queryAll();
    }

    private String loadJSON(String file) {
        Context context = Controller.getInstance();
        String res = null;
        try {
            InputStream in = context.getResources().getAssets().open(file);
            // The buffer is sized from available() and filled by one read call.
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            res = EncodingUtils.getString(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.d(TAG, e.toString());
        }
        // Returns null when the asset cannot be opened or read.
        return res;
    }

    private List<StandardUnitCoords> parseLayoutJSON(String data) {
        Logger.d(TAG, "parseConfJSON: " + data);

        List<StandardUnitCoords> list = null;
        try {
            JSONObject jsonObject = new JSONObject(data);

            String mapId = jsonObject.getString("map_id");
            String language = jsonObject.getString("language");

            JSONArray array = jsonObject.getJSONArray("layouts");
            if (array != null && array.length() > 0) {
                list = new ArrayList<StandardUnitCoords>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    StandardUnitCoords unit = new StandardUnitCoords();

                    // Keys that are absent leave those fields at their defaults; map_id, language
                    // and layouts are required and throw if missing.
                    if (object.has("unit_id"))
                        unit.setId(object.getString("unit_id"));

                    unit.setMapId(mapId);
                    unit.setLanguage(language);

                    if (object.has("icon"))
                        unit.setIconName(object.getString("icon"));

                    if (object.has("x"))
                        unit.setX(object.getInt("x"));
                    if (object.has("y"))
                        unit.setY(object.getInt("y"));

                    list.add(unit);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Entries parsed before the error are still returned, and a later
            // response.setResultCode(0) replaces this code when any coordinates are found.
            response.setResultCode(ResultCode.PARSE_DATA_ERROR);
        }

        return list;
    }
}
