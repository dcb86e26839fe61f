/*
 * Supplies the list of learning maps for each language, served from the local learning map table
 * or, when that table is empty, parsed from the bundled asset "config/lm_map_config.json" and
 * stored. The asset is a JSON array of language objects, each with an optional "maps" array. Each
 * map entry becomes a LearningMap holding that language and its map_id. The listener gets code 0
 * and the list when any maps are found; when neither source yields any, no notification is sent.
 */
package com.telrotor.sociallanguage.command;

import android.content.Context;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.LearningMapDao;
import com.telrotor.sociallanguage.vo.LearningMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadLearningMapConfigCommand extends AbstractCommand {
    private static final String TAG = "LoadLearningMapConfigCommand";

    private LearningMapDao mMapDao = null;

    public LoadLearningMapConfigCommand() {
    }

    @Override
    protected void go() {
        Logger.d(TAG, "go");

        loadLearningMapConfig();
    }

    private void loadLearningMapConfig() {
        mMapDao = DatabaseHelper.getInstance().getLearningMapDao();
        List<LearningMap> list = getLMCacheData();

        // Only an empty or null table causes the asset to be read.
        if (list == null || list.size() <= 0) {
            String fileName = "config/lm_map_config.json";
            String data = loadJSON(fileName);
            list = parseLMConfJSON(data);

            if (list != null && list.size() > 0) {
                response.setResultCode(0);
                response.setData(list);
                notifyListener(true);

                // The table is written after notifying, so later runs take the cache branch.
                mMapDao.update(list);
            }
        } else {
            response.setResultCode(0);
            response.setData(list);
            notifyListener(true);
        }
    }

    private String loadJSON(String file) {
        Context context = Controller.getInstance();
        String res = null;
        try {
            InputStream in = context.getResources().getAssets().open(file);
            // The buffer is sized from available() and filled by one read call; an IOException
            // leaves the result null.
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            res = EncodingUtils.getString(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.d(TAG, e.toString());
        }
        return res;
    }

    protected List<LearningMap> getLMCacheData() {
        return mMapDao.queryAll();
    }

    private List<LearningMap> parseLMConfJSON(String data) {
        Logger.d(TAG, "parseConfJSON");

        List<LearningMap> list = null;
        try {
            JSONArray array = new JSONArray(data);

            if (array != null && array.length() > 0) {
                list = new ArrayList<LearningMap>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    // language is required on every element and a missing value throws, while a
                    // missing maps key just adds nothing for that language.
                    String language = object.getString("language");
                    if (object.has("maps")) {
                        JSONArray maps = object.getJSONArray("maps");
                        for (int j = 0; j < maps.length(); j++) {
                            LearningMap map = new LearningMap();
                            JSONObject mapObj = maps.getJSONObject(j);
                            map.setLanguage(language);
                            // map_id is required on each map entry.
                            String mapId = mapObj.getString("map_id");
                            map.setId(mapId);
                            list.add(map);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Maps parsed before the error stay in the returned list, and code 0 overwrites this
            // code if that list is not empty.
            response.setResultCode(ResultCode.PARSE_DATA_ERROR);
        }

        return list;
    }

}
