/*
 * Packs recording, recognition, volume and playback events into Android Handler messages. Each
 * public method builds a type code and a pipe-joined content string, logs both, and hands them to
 * dispatch. A null handler makes any public method do nothing. Every message carries what 0, so
 * the receiver tells events apart only by the code string inside RecAmrResultData.
 */
package com.telrotor.sl.recAndAmr.util;

import android.os.Handler;
import android.os.Message;

import com.telrotor.sl.recAndAmr.RecAmrResultData;

public class DispatchUtil {
    /**
     * Wraps the code and content in a RecAmrResultData as the message obj and sends it. The
     * handler must be non-null; each caller checks this first.
     */
    private static void dispatch(Handler handler, String code, String levelStr) {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = new RecAmrResultData(code, levelStr);

        handler.sendMessage(msg);
    }

    //录音、识别事件传递给handler
    public static void DispatchRecognizedEventToAs(int addSampleRet, int nResultCP, int isSucceed, String resfile, Handler handler) {
        if (handler != null) {
            String code = "recognized";  //类型
            // The receiver splits on "|" in this fixed order, e.g. addSampleRet 1, nResultCP 85,
            // isSucceed 1, resfile "a.amr" gives "1|85|1|a.amr".
            String levelStr = addSampleRet + "|" + nResultCP + "|" + isSucceed + "|" + resfile; //内容

            SLLogUtil.d("DispatchRecognizedEventToAs", "code: " + code + ", levelStr: " + levelStr);

            dispatch(handler, code, levelStr);
        }
    }

    //录音音量传递给handler
    public static void DispatchVolumeEventToAs(int volume, Handler handler) {
        if (handler != null) {
            String code = "volume";  //类型
            // The volume travels as decimal text, e.g. 42 becomes "42".
            String levelStr = volume + ""; //内容

            SLLogUtil.d("DispatchVolumeEventToAs", "code: " + code + ", levelStr: " + levelStr);

            dispatch(handler, code, levelStr);
        }
    }

    //录音（不识别）事件传递给handler
    public static void DispatchRecordWithoutRecognizedEventToAs(int isSucceed, String resfile, Handler handler) {
        if (handler != null) {
            String code = "recorded";  //类型
            // Two fields only, success flag first, e.g. "1|a.amr".
            String levelStr = isSucceed + "|" + resfile; //内容

            SLLogUtil.d("DispatchRecordWithoutRecognizedEventToAs", "code: " + code + ", levelStr: " + levelStr);

            dispatch(handler, code, levelStr);
        }
    }

    //播放结束事件传递给handler
    public static void DispatchPlaybackFinishedEventToAs(int isSucceed, String resfile, Handler handler) {
        if (handler != null) {
            String code = "playbackFinished";  //类型
            // Same layout as the recorded event, but under its own code.
            String levelStr = isSucceed + "|" + resfile; //内容

            SLLogUtil.d("DispatchPlaybackFinishedEventToAs", "code: " + code + ", levelStr: " + levelStr);

            dispatch(handler, code, levelStr);
        }
    }
}
