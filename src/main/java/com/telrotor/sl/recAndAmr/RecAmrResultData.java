/*
 * Holder pairing a result code string with a level string, both set by its constructor.
 */
package com.telrotor.sl.recAndAmr;

public class RecAmrResultData {

    public static final int MSG_RECOGNITION_START = 0x01;

    public String code = null;
    public String level = null;

    public RecAmrResultData(String _code, String _level){
        code = _code;
        level = _level;
    }
}
