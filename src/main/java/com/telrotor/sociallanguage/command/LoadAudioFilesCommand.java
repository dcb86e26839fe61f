/*
 * Turns a list of audio references into local file paths, index for index. Entries containing
 * "http" map to cache files named by their last path segment, and only those with no cached path
 * are downloaded. Other entries are names of files under audios/standard in the assets, copied
 * into the audio/standard cache. Downloads run one by one, and the first failure stops the rest
 * and becomes the result code. The returned list always matches the input size, with "" where no
 * path was found.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.utils.CacheUtil;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.IOUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadAudioFilesCommand extends AbstractCommand {

    @Override
    protected void go() {
        List<String> audioFiles = (List<String>) request.getData();
        // Prefilled with one "" per input, so paths can later be placed by index with set;
        // unresolved slots stay "".
        List<String> nativeList = new ArrayList<String> ();
        for (int i = 0; audioFiles != null && i < audioFiles.size(); i++) {
            Logger.d(tag, "audioFiles: " + audioFiles.get(i));
            nativeList.add("");
        }
        if (audioFiles != null && audioFiles.size() > 0) {
            // first check out what file are cached locally, don't download if exists
            HashMap<Integer, String> downloadFiles = new HashMap<Integer, String>();
            HashMap<Integer, String> nativePaths = new HashMap<Integer, String>();
            for (int i = 0; i < audioFiles.size(); i++) {
                String audioURL = audioFiles.get(i);
                String nativeURL = getCachedNativePath(audioURL);
                if (nativeURL == null) {
                    downloadFiles.put(i, audioURL);
                } else {
                    nativePaths.put(i, nativeURL);
                }
            }

            // Holds the last download code; stays 0 when nothing needs downloading.
            int result = 0;
            for (Map.Entry<Integer, String> entry : downloadFiles.entrySet()) {
                int key = entry.getKey();
                String audioURL = entry.getValue();
                // The first non-zero code ends the loop, so downloads later in map order are
                // skipped.
                result = downloadAudio(audioURL);
                if (result == 0) {
                    // Rebuilds the path from the same last-segment name that downloadAudio cached
                    // under.
                    String nativePath = CacheUtil.getTmpCacheFileNativePathByName(
                            audioURL.substring(audioURL.lastIndexOf("/") + 1),
                            "audio"
                            );
                    nativePaths.put(key, nativePath);
                } else {
                    break;
                }
            }
            for (Map.Entry<Integer, String> entry : nativePaths.entrySet()) {
                int key = entry.getKey();
                Logger.d(tag, "=================================Map to List, key: " + key);
                String nativePath = entry.getValue();
                // E.g. inputs [u0, u1, u2] with u1 cached and u0, u2 resolved give three paths; if
                // u2's download failed its slot stays "".
                nativeList.set(key, nativePath);
            }
            for (int i = 0; i < nativeList.size(); i++) {
                Logger.d(tag, "nativeList: " + nativeList.get(i));
            }
            // A partial list is still returned together with the failure code.
            response.setResultCode(result);
            response.setData(nativeList);
            notifyListener(response.isSuccess());
        } else {
            // A null or empty list gives PARAM_ERROR.
            response.setResultCode(ResultCode.PARAM_ERROR);
            notifyListener(false);
        }
    }

    private String getCachedNativePath(String url) {
        String path = null;
        if (url == null) {
            //do nothing
        } else {
            // Any entry containing "http" anywhere is treated as remote; e.g. ".../a/b.mp3" is
            // looked up as "b.mp3" in the audio cache.
            if (url.contains("http")){
                path = CacheUtil.getTmpCacheFileNativePathByName(
                        url.substring(url.lastIndexOf("/") + 1),
                        "audio"
                        );
            } else {
                //standard audio file in assets
                String audioFileName = url;
                String audioFileInAssets = "audios/standard/" + audioFileName;
                // The asset is read and copied into the cache on every call, even when a copy
                // already exists.
                byte[] data = IOUtil.loadAssetsFileByte(audioFileInAssets);
                CacheUtil.cacheDirectlyInCacheDir(data,
                        audioFileName,
                        "audio/standard"
                        );
                path = CacheUtil.getTmpCacheFileNativePathByName(audioFileName,
                        "audio/standard"
                        );
            }
        }
        return path;
    }

    private int downloadAudio(String url) {
        Logger.d(tag, "downloadAudio, url: " + url);
        int result;
        // Codes: 100 for a null or empty url, 400 when the download or caching gives no file, 0 on
        // success.
        if (url == null || url.length() <= 0) {
            result = 100;
        } else {
            // The cache file name is everything after the last "/", matching the name
            // getCachedNativePath looks up.
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            byte[] data = HttpTool.downloadFile(url);
            String filePath = null;
            if (data != null) {
                filePath = CacheUtil.cacheDirectlyInCacheDir(data, fileName, "audio");
            }
            if (filePath == null) {
                result = 400;
            } else {
                result = 0;
            }
            Logger.d(tag, "downloadAudio, result: " + result);
        }
        return result;
    }

}
