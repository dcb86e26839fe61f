package com.telrotor.sociallanguage.utils;

/**
 * MD5 of a text asset, used to tell whether a config file changed since its data was cached.
 */
public class FileMD5Util {

    /**
     * The lower-case hex MD5 of the asset at assetPath, or null when it can't be read.
     */
    public static String getFileMD5(String assetPath) {
        String data = IOUtil.loadAssetsFileString(assetPath);
        return data == null ? null : StringUtil.md5(data);
    }
}
