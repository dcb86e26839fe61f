package com.telrotor.sociallanguage.utils;

import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import com.androidquery.util.AQUtility;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.controller.Controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Finds the pictures the config files name. Unit, map and language icons are drawables looked up
 * by name; lesson images ship as assets under images/standard/ and are handed to AQuery by URL.
 */
public class ResourceUtil {
    private static final String TAG = "ResourceUtil";

    private static final String LANGUAGE_ICON_PREFIX = "icon_language_";
    private static final String LANGUAGE_ICON_DEFAULT = "icon_language_default";
    private static final String LESSON_IMG_ASSETS = "images/standard/";
    private static final String LESSON_IMG_URL = "asset:///" + LESSON_IMG_ASSETS;

    /**
     * Icon of a language code, e.g. "en_US" gives drawable icon_language_en_us; null or an unknown
     * code gives icon_language_default.
     */
    public static Drawable getLanguageIconDrawable(String language) {
        Drawable d = null;
        if (language != null) {
            d = getDrawable(LANGUAGE_ICON_PREFIX + language.toLowerCase());
        }
        return d != null ? d : getDrawable(LANGUAGE_ICON_DEFAULT);
    }

    /**
     * Icon of a unit on the learning map; a unit not reached yet gets it in grey.
     */
    public static Drawable getLearningMapIcon(String iconName, boolean enabled) {
        Drawable d = getDrawable(iconName);
        if (d != null && !enabled) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            d.mutate().setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        return d;
    }

    public static Drawable getUnitIcon(String iconName) {
        return getDrawable(iconName);
    }

    /**
     * URL of a lesson's picture for AQuery. The picture is an asset; it is put into AQuery's file
     * cache under this URL, so AQuery (with file caching on) loads it from there and never goes
     * to the network. Returns null if there is no such asset.
     */
    public static String getLessonImgURL(String icon) {
        if (icon == null || icon.length() == 0) {
            return null;
        }
        String url = LESSON_IMG_URL + icon;
        File cached = AQUtility.getCacheFile(AQUtility.getCacheDir(Controller.getInstance()), url);
        if (!cached.exists()) {
            byte[] data = IOUtil.loadAssetsFileByte(LESSON_IMG_ASSETS + icon);
            if (data == null) {
                return null;
            }
            try {
                FileOutputStream out = new FileOutputStream(cached);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                Logger.d(TAG, "getLessonImgURL, " + e.toString());
                cached.delete();
                return null;
            }
        }
        return url;
    }

    /**
     * The app's drawable of that name (a file name extension is ignored), or null.
     */
    private static Drawable getDrawable(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        Controller ctl = Controller.getInstance();
        Resources res = ctl.getResources();
        int id = res.getIdentifier(name, "drawable", ctl.getPackageName());
        return id != 0 ? res.getDrawable(id) : null;
    }
}
