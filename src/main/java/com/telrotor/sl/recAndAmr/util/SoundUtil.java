package com.telrotor.sl.recAndAmr.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;

public class SoundUtil {

    /**
     * Length of the sound file in ms, as the platform's metadata reader gives it. Throws when the
     * file cannot be read or carries no duration.
     */
    public static float getDurationOfSound(Context cxt, String absPath) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(absPath);
            return Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            retriever.release();
        }
    }
}
