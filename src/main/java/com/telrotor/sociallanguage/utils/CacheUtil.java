/*
 * Resolves app storage directories and writes, finds and clears files in a common cache folder.
 * The three static File fields are filled lazily from the Controller instance on first access and
 * then reused, so the Controller must be ready before the first call. Files live at
 * common/<subPath>/<fileName> under the internal cache root, with subPath usually one of the
 * SUB_PATH constants; writers create the sub-folder, finders only test existence, and
 * clearAllCache deletes plain files in the audio and image folders.
 */
package com.telrotor.sociallanguage.utils;

import android.graphics.Bitmap;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.controller.Controller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CacheUtil {
    public static final String TAG = "CacheUtil";
    private static File _cache_root_dir = null;
    private static File _external_root_dir = null;
    private static File _common_cache_dir = null;

    public static final String EXTERNAL_ROOT_PATH = "SocialLanguage";

    public static final String CACHE_PATH_COMMON = "common";
    public static final String SUB_PATH_IMG = "image";
    public static final String SUB_PATH_AUDIO = "audio";
    public static final String SUB_PATH_AUDIO_QUIZ = "audio/quiz";
    public static final String SUB_PATH_AUDIO_STANDARD = "audio/standard";
    /**
     * cache root dir, pointing to internal storage
     */
    public static File getCacheRootDir() {
        // Fetched on the first call only; later calls return the stored File without asking the
        // Controller again.
        if(_cache_root_dir == null) {
            Controller ctrl = Controller.getInstance();
            _cache_root_dir = ctrl.getCacheDir();
        }
        return _cache_root_dir;
    }

    /**
     * external root dir, pointing to external storage, may be set to null if invalid
     */
    public static File getExternalRootDir() {
        // A null result is not stored, so each call asks the Controller again until it returns a
        // directory.
        if(_external_root_dir == null) {
            Controller ctrl = Controller.getInstance();
            _external_root_dir = ctrl.getExternalCacheDir();
        }
        return _external_root_dir;
    }

    public static File getCommonCacheDir() {
        if(_common_cache_dir == null) {
            // Created with mkdirs only when first resolved; if the folder is deleted later it is
            // not recreated here, though cacheDirectlyInCacheDir makes its own sub-folder with
            // parents.
            _common_cache_dir = new File(getCacheRootDir(), CACHE_PATH_COMMON);
            if(!_common_cache_dir.exists()) {
                _common_cache_dir.mkdirs();
            }
        }

        return _common_cache_dir;
    }

    public static File getExternalImgDir() throws Exception {
        // When no external root is available, getAbsolutePath on null throws a
        // NullPointerException to the caller.
        File path = new File(getExternalRootDir().getAbsolutePath() + "/" +SUB_PATH_IMG);
        if(!path.exists()) {
            path.mkdirs();
        }

        return path;
    }

    public static boolean existInTmpCache(String fileName, String subPath) {
        // For example subPath "audio/quiz" and name "a.amr" resolve to <cache
        // root>/common/audio/quiz/a.amr.
        String path = CacheUtil.getCommonCacheDir().getAbsolutePath() + "/" + subPath;
        File imgFile = new File(path, fileName);
        if(imgFile.exists()) {
            return true;
        }

        return false;
    }

    /**
     * Same lookup as existInTmpCache, but gives the absolute path, or null when the file is
     * absent.
     */
    public static String getTmpCacheFileNativePathByName(String fileName, String subPath) {
        String path = CacheUtil.getCommonCacheDir().getAbsolutePath() + "/" + subPath;
        File imgFile = new File(path, fileName);
        if(imgFile.exists()) {
            return imgFile.getAbsolutePath();
        }

        return null;
    }

    /**
     * Writes the bytes to common/<subPath>/<fileName>, replacing any existing file, and returns
     * its absolute path, or null for null data or a failed write.
     */
    public static String cacheDirectlyInCacheDir(byte[] data, String fileName, String subPath) {
        if(data == null) {
            return null;
        }

        String path = CacheUtil.getCommonCacheDir().getAbsolutePath() + "/" + subPath;
        File subDir = new File(path);
        if(!subDir.exists()) {
            subDir.mkdirs();
        }

        File imgFile = new File(path, fileName);
        String nativePath = imgFile.getAbsolutePath();
        // try-with-resources closes the stream before the path is returned; after a write error
        // the partial file is deleted, while a failed open leaves nothing to delete.
        try (FileOutputStream fOut = new FileOutputStream(imgFile)) {
            fOut.write(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            imgFile.delete();
            return null;
        }

        return nativePath;
    }

    public static String cacheDirectlyInCacheDir(Bitmap bitmap, String fileName, String subPath) {
        if(bitmap == null) {
            return null;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; the whole image is encoded in
        // memory before the byte overload writes it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        byte[] data = outputStream.toByteArray();

        return cacheDirectlyInCacheDir(data, fileName, subPath);
    }

    /**
     * Only direct files of common/audio and common/image are removed; clearFileDir skips
     * sub-folders such as audio/quiz and audio/standard, so their files stay.
     */
    public static void clearAllCache() {
        List<String> cachePaths = new ArrayList<>();
        cachePaths.add(CacheUtil.getCommonCacheDir().getAbsolutePath() + "/" + SUB_PATH_AUDIO);
        cachePaths.add(CacheUtil.getCommonCacheDir().getAbsolutePath() + "/" + SUB_PATH_IMG);

        for(String cachePath : cachePaths) {
            File cacheDir = new File(cachePath);
            clearFileDir(cacheDir);
        }

    }

    private static void clearFileDir(File path) {
        if(path == null) {
            return;
        }

        if(!path.exists()) {
            return;
        }

        // listFiles gives null for a non-directory or an I/O error, which ends the call quietly.
        File[] fileList = path.listFiles();
        if(fileList == null) {
            return;
        }

        if(fileList.length <= 0) {
            return;
        }

        for(File file : fileList) {
            if(!file.isFile()) {
                continue;
            }

            // Each deletion is logged at debug level on success and error level on failure, and a
            // failure does not stop the loop.
            boolean result = file.delete();
            if(result) {
                Logger.d(TAG, "clear cache: " + result + ", file: " + file.getAbsolutePath());
            } else {
                Logger.e(TAG, "clear cache: " + result + ", file: " + file.getAbsolutePath());
            }

        }
    }

}
