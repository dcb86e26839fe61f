/*
 * Loads assets and files as byte arrays or UTF-8 text, and reads a photo's EXIF rotation. The
 * asset loaders form a chain: loadAssetsFileStream opens the asset, loadAssetsFileByte drains it
 * with readAll, and loadAssetsFileString decodes those bytes. A failure at any step becomes null,
 * and each later step passes that null on. readAll closes every stream it is given.
 */
package com.telrotor.sociallanguage.utils;

import android.media.ExifInterface;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.controller.Controller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files from the app's assets and from the file system. The loaders return null when the
 * file can't be read.
 */
public class IOUtil {
    public static final String TAG = "IOUtil";

    public static InputStream loadAssetsFileStream(String fileName) {
        try {
            // Controller's instance is used as the Context whose AssetManager opens the asset; a
            // missing asset throws IOException, which becomes null here.
            return Controller.getInstance().getAssets().open(fileName);
        } catch (IOException e) {
            Logger.d(TAG, "asset not found: " + fileName);
            return null;
        }
    }

    public static byte[] loadAssetsFileByte(String fileName) {
        // A null stream from a missing asset goes to readAll, which returns null for it.
        return readAll(loadAssetsFileStream(fileName));
    }

    public static String loadAssetsFileString(String fileName) {
        byte[] data = loadAssetsFileByte(fileName);
        // The bytes are always decoded as UTF-8, whatever the device's default charset is.
        return data == null ? null : new String(data, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static byte[] loadFileByte(String path) {
        try {
            // A missing file throws FileNotFoundException, an IOException, before readAll runs;
            // once the stream opens, readAll closes it.
            return readAll(new FileInputStream(path));
        } catch (IOException e) {
            Logger.d(TAG, "file not found: " + path);
            return null;
        }
    }

    /**
     * The clockwise rotation in degrees that the photo's EXIF orientation asks for, 0 when it has
     * none.
     */
    public static int getExifRotation(File file) {
        try {
            // The default ORIENTATION_NORMAL covers photos without the tag.
            int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    // Mirrored and transposed orientations also fall here and count as no
                    // rotation.
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Reads the whole stream into memory and closes it on both paths; a read error gives null
     * rather than a partial array.
     */
    private static byte[] readAll(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Logger.d(TAG, e.toString());
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
