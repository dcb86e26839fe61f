package com.prilaren.EvaluateSpeech;

/**
  * This class contains the constants for event messages. The different states of result are represented by different integers.
  */ 
public class SDKMessage
{
	/**
	 * Indicate the speech recognition is started.
	 */
	public static final int MSG_RECOGNITION_START = 0x21;
	
	/**
	 * Indicate the speech recognition ends.
	 */
	public static final int MSG_RECOGNITION_END = 0x22;
	
	/**
	 * Indicate the initialization of audio recorder fails. 
	 */
	public static final int MSG_RECORDER_INITIALIZE_FAIL = 0x23;
	
	/**
	 * Indicate the volume.
	 */
	public static final int MSG_RECORDER_VOLUME   =0x24;
	
	/**
	 * Indicate the request of restart.
	 */
	public static final int MSG_RESTART = 0x25;
	
	/**
	 * Indicate speech recognition is completed successfully.
	 */
	public static final int RESULT_RECOGNITION_OK = 1;
	
	/**
	 * Speech recognition is aborted.
	 */
	public static final int RESULT_RECOGNITION_ABORT = 2;
	
	/**
	 * Speech recognition is aborted due to timeout.
	 */
	public static final int RESULT_RECOGNITION_TIMEOUT = 3;
	
	/**
	 * Speech recognition is aborted due to failure of opening on Waveform file.
	 */
	public static final int RESULT_RECOGNITION_OPEN_WAVE_FAIL = 4;
	
	/**
	 * Speech recognition fails.
	 */
	public static final int RESULT_RECOGNITION_FAIL =5;
	
	/**
	 * Speech recognition is aborted due to insufficient large of recording buffer.
	 */
	public static final int RESULT_RECOGNITION_INCOMPLETE =260;
	
	/**
	 * Indicate starting to record WITHOUT REC JOIN.
	 */
	public static final int MSG_RECORD_WITHOUT_REC_START = 289 ;
	
	/**
	 * Indicate recording WITHOUT REC JOIN is finished.
	 */
	public static final int MSG_RECORD_WITHOUT_REC_END = 290;
	
	/**
	 * Indicate making WITHOUT REC JOIN fail due to the initialization of audio recorder fails.
	 */
	public static final int MSG_RECORD_WITHOUT_REC_INITIALIZE_FAIL = 291;	
	
	/**
	 * Indicate the volume of WITHOUT REC JOIN.
	 */
	public static final int MSG_RECORD_WITHOUT_REC_VOLUME   =292;
	
	/**
	 * Indicate that WITHOUT REC JOIN is restarted.
	 */
	public static final int MSG_RECORD_WITHOUT_REC_RESTART = 293;
	
	/**
	 * Indicate that recording WITHOUT REC JOIN is completed.
	 */
	public static final int RESULT_RECORD_WITHOUT_REC_TIMEOUT = 258;
	
	/**
	 * Indicate that WITHOUT REC JOIN is aborted.
	 */
	public static final int RESULT_RECORD_WITHOUT_REC_ABORT = 257;
	
	/**
	 * Indicate that making WITHOUT REC JOIN fails.
	 */
	public static final int RESULT_RECORD_WITHOUT_REC_FAIL =259;
}
