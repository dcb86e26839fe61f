/*
 * Drives a native speech engine. init sets the sample rate, language and library paths, copies
 * engine data out of the assets, creates the lexicon and VSR handles, and builds a Recognizer
 * wired to ActivityHandler. start, startRecordWithoutRecognize and stop all call into mRecognizer,
 * which stays null until init has run. Each start call stores the caller's Handler, and
 * ActivityHandler turns Recognizer messages into DispatchUtil events on it: recognition results
 * with a code, score and recording path, record-only results, and volume levels. The VSR handle is
 * shared between start, which sets its language, and the result path, which reads the best match
 * and score from it.
 */
package com.telrotor.sl.recAndAmr;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.telrotor.sl.recAndAmr.util.DispatchUtil;
import com.telrotor.sl.recAndAmr.util.SLLogUtil;
import com.prilaren.EvaluateSpeech.Recognizer;
import com.prilaren.EvaluateSpeech.SDKMessage;
import com.prilaren.engine.CBSDKTool;
import com.prilaren.engine.Lexicon;
import com.prilaren.engine.Vsr;
import com.prilaren.utility.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecognizerManager {
	private static final String TAG = "RecognizerManager";
	private static RecognizerManager m_instance = null;

	private static final String RESULT_FAIL = "-1";
	private static final String RESULT_INCOMPLETE = "-2";
	private static final String RESULT_TIMEOUT = "-3";
	private static final String RESULT_INIT_FAIL = "-4";

	private SoundPool soundPool;
	/**
	 * Value the engine reports from getEngineSupported, passed straight back to
	 * setEngineSupported.
	 */
	private int mSupportEngine = 0;

	public Context mCtx = null;
	/**
	 * Receives every dispatched event; it is replaced by each start or startRecordWithoutRecognize
	 * call.
	 */
	private Handler mOriginalHandler = null;
	public boolean mDownSamplingEnabled = true;

	/**
	 * Native handles from Lexicon.Create and Vsr.CreateRecognizer; both stay 0 until init runs.
	 */
	private int mLexMgr = 0;
	private int mVSR = 0;
	private Recognizer mRecognizer = null;
	private ActivityHandler mHandler = null;

    private String m_msg = "";

    private RecognizerManager() {

    }

	/**
	 * Lazily creates the shared instance; synchronized so that concurrent first calls do not build
	 * two.
	 */
	public synchronized static RecognizerManager getInstance() {
		if (null == m_instance) {
			m_instance = new RecognizerManager();
		}
		return m_instance;
	}

	/**
	 * Sets the preferred language on the VSR handle before starting, so it applies to this
	 * session. The result arrives later as MSG_RECOGNITION_END on ActivityHandler.
	 */
	public void start(String sensitivityKey, int timeout, String language, Handler oriHandler) {
        SLLogUtil.d(TAG, "start: " + sensitivityKey);
        mOriginalHandler = oriHandler;

        m_msg = sensitivityKey;
        SLLogUtil.d(TAG, "mRecognizer: "+mRecognizer);
        SLLogUtil.d(TAG, "language: "+language);
        mRecognizer.setPriorLanguage(mVSR,language);
        mRecognizer.start(mVSR, sensitivityKey, timeout);
    }

    /**
     * Records without recognition. The outcome arrives as MSG_RECORD_WITHOUT_REC_END and is
     * reported through DispatchRecordWithoutRecognizedEventToAs.
     */
    public void startRecordWithoutRecognize(int timeout, Handler oriHandler) {
		SLLogUtil.d(TAG, "startRecordWithoutRecognize, timeout:" + timeout);
		mOriginalHandler = oriHandler;

		mRecognizer.startRecordWithoutRecognize(timeout);
    }

	public void stop() {
        SLLogUtil.d(TAG, "stop");
        mRecognizer.stop();
    }

	public void setWave(byte[] wave) {

	}
	/**
	 * The steps run in a fixed order: sample rate and language are set first, then the library and
	 * data paths, then the asset copy and engine support check. The lexicon handle is passed into
	 * CreateRecognizer, and the Recognizer is built last with ActivityHandler as its callback
	 * target.
	 */
	public void init(Context cxt, int sampling_rate, int rejectionLevel, boolean downSamplingEnabled) {
		SLLogUtil.d(TAG, "init, sampleRate:"+sampling_rate);

		mCtx = cxt;
		mDownSamplingEnabled = downSamplingEnabled;
		// Created with the no-argument Handler constructor, so recognizer messages are handled on
		// the Looper of the thread that calls init.
		mHandler = new ActivityHandler();

		Log.setLogLevel(6);

        // sampling rate
        SLLogUtil.d(TAG, "SetSampleRate");
        CBSDKTool.SetSampleRate(sampling_rate);
        SLLogUtil.d(TAG, "after SetSampleRate");

		CBSDKTool.specifyLanguage((byte) 4, (byte) 2);
	    SLLogUtil.d(TAG, " after specifyLanguage");
	    
	    // set library path
        String strLibPath = Toolkit.getNativeLibPath(mCtx);
        // The parent of the files directory plus "/files/" is the app files directory with a
        // trailing slash, so file names can be appended to it directly.
        String strDataPath = mCtx.getFilesDir().getParent() + "/files/";
        SLLogUtil.d(TAG, "strLibPath: "+strLibPath);
        SLLogUtil.d(TAG, "strDataPath: "+strDataPath);
        CBSDKTool.setLibResDir(strLibPath,strDataPath);
        
        // copy engine data files
        int copyState = CopyAssetsFilesToDataFolder(strDataPath);
        // The copy result is only logged; init continues even when the data files could not be
        // prepared.
        SLLogUtil.d(TAG, "CopyAssetsFilesToDataFolder: "+copyState);

		mSupportEngine = CBSDKTool.getEngineSupported();

		if(mSupportEngine == 201)
			SLLogUtil.d(TAG, "================Engine error===================");
		
		SLLogUtil.d(TAG, "mSupportEngine = "+ mSupportEngine);
		CBSDKTool.setEngineSupported(mSupportEngine);

        // create VSR and Lex
        mLexMgr = Lexicon.Create();
        SLLogUtil.d(TAG, String.format("mLexMgr = 0x%X", mLexMgr));
        
        SLLogUtil.d(TAG, "mLexMgr: "+mLexMgr);
        // The lexicon handle is passed in; every other input is null or 0.
        mVSR = Vsr.CreateRecognizer (mLexMgr,
                null, 0, 
                null,0, 
                null, 0,  
                0);
        SLLogUtil.d(TAG, String.format("mVSR = 0x%X", mVSR));
        SLLogUtil.d(TAG, "mVSR: "+mVSR);

        // Applies the caller's rejection level to the VSR handle before any recognition starts.
        Vsr.SetCPRejectionLevel(mVSR, rejectionLevel);
        SLLogUtil.d(TAG, "RejectionLevel: "+rejectionLevel);

        Vsr.SetVsrUse16kModel(true);

        // init Recognizer
        mRecognizer = new Recognizer(mCtx, mHandler, sampling_rate);

		SLLogUtil.d(TAG, "inited");
    }
	
	/**
	 * Handles each Recognizer message on the init thread's Looper with at most one DispatchUtil
	 * call on mOriginalHandler. Start and restart messages are only logged.
	 */
	private final class ActivityHandler extends Handler {
		@Override
        public void handleMessage(Message msg) {
            // handle the message which is sent from Recognizer callback
            switch (msg.what) {
                case SDKMessage.MSG_RECOGNITION_START:
                	SLLogUtil.d(TAG, "MSG_RECOGNITION_START");

                    break;

                // Stops the recognizer and drops queued volume messages so that no volume event
                // follows the result. Codes sent: 0 on an exact match, -3 on a mismatch or
                // incomplete speech, -4 on engine failure, and -2 on timeout.
                case SDKMessage.MSG_RECOGNITION_END: 
                	SLLogUtil.d(TAG, "MSG_RECOGNITION_END");
                	// handle recognition result
                	mRecognizer.stop();
                	removeMessages(SDKMessage.MSG_RECORDER_VOLUME);
                	
                	switch (msg.arg1) {
	                	case SDKMessage.RESULT_RECOGNITION_OK:
	                		String sCmd;
	                		SLLogUtil.d(TAG, "RESULT_RECOGNITION_OK");
	                		
	                        // iCmdLen starts at the 128-char buffer size and is read back
	                        // afterwards as the length of the top candidate written into chCmd.
	                        char[] chCmd = new char[128];
	                        int[] iCmdId = new int[1];
	                        int[] iCmdLen = new int[1];
	                        iCmdLen[0] = 128;
	                        if (Vsr.GetNBest(mVSR, 0, chCmd, iCmdLen, iCmdId, 1) == 0) {
	                            // The last counted character is left out: a returned length of 6
	                            // copies chars 0 to 4.
	                            sCmd = String.copyValueOf(chCmd, 0, iCmdLen[0] - 1);
								SLLogUtil.d(TAG, "sCmd: "+sCmd);


	                            // A result counts only when it equals the expected sentence from
	                            // getMatchSen; then the CP score and the recording path are sent
	                            // with code 0 and flag 1.
	                            if (mRecognizer.getMatchSen().compareTo(sCmd) == 0) { //Exact match
									int nScore = Vsr.GetResultCPScore(mVSR);
                                    DispatchUtil.DispatchRecognizedEventToAs(0, nScore, 1, mRecognizer.amrPath, mOriginalHandler);
	                            } else {
									SLLogUtil.d(TAG, "shuo de bu gou wan zheng");
                                    DispatchUtil.DispatchRecognizedEventToAs(-3, -1, 0, "", mOriginalHandler);
                                }
	                        } else {
								SLLogUtil.d(TAG, "else");
                                DispatchUtil.DispatchRecognizedEventToAs(-4, -1, 0, "", mOriginalHandler);
	                        }

	                        break;
	                    case SDKMessage.RESULT_RECOGNITION_FAIL:

                            SLLogUtil.d(TAG, "RESULT_RECOGNITION_FAIL");
                            DispatchUtil.DispatchRecognizedEventToAs(-4, -1, 0, "", mOriginalHandler);
							break;
	                    case SDKMessage.RESULT_RECOGNITION_INCOMPLETE:

                            SLLogUtil.d(TAG, "RESULT_RECOGNITION_INCOMPLETE");
                            DispatchUtil.DispatchRecognizedEventToAs(-3, -1, 0, "", mOriginalHandler);

		                	break;
	                	// closeRecogDialog has an empty body, so an abort sends no event to
	                	// mOriginalHandler.
	                	case SDKMessage.RESULT_RECOGNITION_ABORT:
	                		SLLogUtil.d(TAG, "RESULT_RECOGNITION_ABORT");

	                		closeRecogDialog();
							// 返回取消
		                	break;
	                	case SDKMessage.RESULT_RECOGNITION_TIMEOUT:
	                		SLLogUtil.d(TAG, "RESULT_RECOGNITION_TIMEOUT");

                            DispatchUtil.DispatchRecognizedEventToAs(-2, -1, 0, "", mOriginalHandler);

		                	break;
                	}
                	break;

                // A recorder that cannot start is reported like incomplete speech, with code -3.
                case SDKMessage.MSG_RECORDER_INITIALIZE_FAIL:
                	// stop recognition batch
                	SLLogUtil.d(TAG, "MSG_RECORDER_INITIALIZE_FAIL");
                	closeRecogDialog();

                    DispatchUtil.DispatchRecognizedEventToAs(-3, -1, 0, "", mOriginalHandler);
                	break;

                case SDKMessage.MSG_RECORDER_VOLUME:
                	// update volume level of recorder
                	SLLogUtil.d(TAG, "MSG_RECORDER_VOLUME");
					DispatchUtil.DispatchVolumeEventToAs(msg.arg1, mOriginalHandler);
                	break;
                	
                case SDKMessage.MSG_RESTART:
                	// runtime restart
                	SLLogUtil.d(TAG, "MSG_RESTART");

                	break;

				case SDKMessage.MSG_RECORD_WITHOUT_REC_START:
					// 只录音开始
					SLLogUtil.d(TAG, "MSG_RECORD_WITHOUT_REC_START");

					break;

				// Does the same stop and volume purge as the recognition end. Abort and timeout
				// both report flag 1 with the recording path, failure reports 0 with an empty
				// path, and any other code sends nothing.
				case SDKMessage.MSG_RECORD_WITHOUT_REC_END:
					// 只录音结束
					SLLogUtil.d(TAG, "MSG_RECORD_WITHOUT_REC_END, msg.arg1:" + msg.arg1);

					mRecognizer.stop();
					removeMessages(SDKMessage.MSG_RECORD_WITHOUT_REC_VOLUME);

					switch (msg.arg1) {
						case SDKMessage.RESULT_RECORD_WITHOUT_REC_ABORT:
							SLLogUtil.d(TAG, "RESULT_RECORD_WITHOUT_REC_ABORT ");
                            DispatchUtil.DispatchRecordWithoutRecognizedEventToAs(1, mRecognizer.amrPath, mOriginalHandler);
							break;
						case SDKMessage.RESULT_RECORD_WITHOUT_REC_TIMEOUT:
							SLLogUtil.d(TAG, "RESULT_RECORD_WITHOUT_REC_TIMEOUT ");
                            DispatchUtil.DispatchRecordWithoutRecognizedEventToAs(1, mRecognizer.amrPath, mOriginalHandler);
							break;
						case SDKMessage.RESULT_RECORD_WITHOUT_REC_FAIL:
							SLLogUtil.d(TAG, "RESULT_RECORD_WITHOUT_REC_FAIL");

                            DispatchUtil.DispatchRecordWithoutRecognizedEventToAs(0, "", mOriginalHandler);
							break;
						default:
							break;
					}
					break;

				// Reported like a record-only failure: flag 0 and an empty path.
				case SDKMessage.MSG_RECORD_WITHOUT_REC_INITIALIZE_FAIL:
					// stop recognition batch
					SLLogUtil.d(TAG, "MSG_RECORD_WITHOUT_REC_INITIALIZE_FAIL");
					closeRecogDialog();
                    DispatchUtil.DispatchRecordWithoutRecognizedEventToAs(0, "", mOriginalHandler);
					break;

				case SDKMessage.MSG_RECORD_WITHOUT_REC_VOLUME:
					// update volume level of recorder
					SLLogUtil.d(TAG, "MSG_RECORD_WITHOUT_REC_VOLUME");
                    DispatchUtil.DispatchVolumeEventToAs(msg.arg1, mOriginalHandler);

					break;
					
				case SDKMessage.MSG_RECORD_WITHOUT_REC_RESTART:
					// runtime restart
					SLLogUtil.d(TAG, "MSG_RECORD_WITHOUT_REC_RESTART");

					break;
                // Message ids not listed above go to the base Handler and produce no dispatch.
                default:
                	SLLogUtil.d(TAG, "default");
                    super.handleMessage(msg);
            }
        }
    }
	
	private void closeRecogDialog() {
	}

	/**
	 * Copies engine data from assets into strDataFolderPath. Only the .mod file's existence is
	 * checked, so once it exists the .bin files are never rewritten. Returns 0 on success or skip,
	 * -1 without AssetManager, -4 or -6 on the .mod, -8 when a .bin cannot be created or completed, and -3 when
	 * closing fails.
	 */
	private int CopyAssetsFilesToDataFolder(String strDataFolderPath) {
		String aFileList[] = new String[] {
			"Garb04G_16k_36d_TW_INT.mod",
		};
		// Files are copied in chunks of up to 1024 bytes; a read returning 0 or -1 ends a copy.
		byte[] buffer = new byte[1024];
		int nCnt, i;
		int length;
		InputStream assetsFileInput = null;
		OutputStream dataFolderFileOutput = null;
		String outputfile;
		AssetManager assetManager;
	

		assetManager = mCtx.getAssets();
		if (assetManager == null) {
			SLLogUtil.d(TAG, "GetAssetsFile(): fail to get AssetManager");
			return -1;
		}

		outputfile = strDataFolderPath + aFileList[0];
		// f is the final .mod path, checked here and used again as the rename target at the end.
		File f = new File(outputfile);
		// The .mod is renamed into place last, so its presence shows that the .bin files were
		// completed.
		if(f.exists())
		{	SLLogUtil.d(TAG, "data files exist");
			return 0; // data files exist, do nothing.
		}

		// prepare .mod file that is not compressed.
		nCnt = aFileList.length;
		for (i = 0; i < nCnt; ++i) {
			try {
				assetsFileInput = assetManager.open(aFileList[i]);
				if (assetsFileInput==null) 
				{
					SLLogUtil.d(TAG, "fail to open asserst file="+aFileList[i]);
					return -4;
				}
				
				// The .mod is written under a .tmp name, so a partial copy can never make the
				// existence check above pass.
				outputfile = strDataFolderPath + aFileList[i] + ".tmp";
				dataFolderFileOutput = new FileOutputStream(outputfile);

				while ((length = assetsFileInput.read(buffer))>0) {
					dataFolderFileOutput.write(buffer, 0, length);
				}
				assetsFileInput.close();

				dataFolderFileOutput.flush();
				dataFolderFileOutput.close();
			} catch (IOException e) 
			{
				SLLogUtil.d(TAG, e.toString());
				SLLogUtil.d(TAG, "IOExpection: open assests file->"+aFileList[i]);
				closeQuietly(assetsFileInput);
				closeQuietly(dataFolderFileOutput);
				return -6;
			}
		}


		// prepare .bin file that is split into two parts.
		String aFileList2[] = new String[] {
			"VSRPro_Bilingual_16k.0804_cut_1.bin",
			"VSRPro_Bilingual_16k.0804_cut_2.bin", };
		outputfile = strDataFolderPath + "VSRPro_Bilingual_16k.0804.bin";
		try {
			// Opening the stream truncates any earlier copy, so a retry after a failed run
			// rewrites the whole file.
			dataFolderFileOutput = new FileOutputStream(outputfile);
		} catch (IOException e) 
		{
			SLLogUtil.d(TAG, "IOExpection: open file->"+outputfile);
			return -8;
		}

		nCnt = aFileList2.length;
		// Parts are appended in array order, cut_1 then cut_2, into one output file.
		for (i = 0; i < nCnt; ++i) {
			try {
				assetsFileInput = assetManager.open(aFileList2[i]);
				if (assetsFileInput==null) 
				{
					SLLogUtil.d(TAG, "fail to open assests file="+aFileList2[i]);
					// A part that cannot be read ends the loop and leaves only the earlier parts
					// in the file. The method then returns an error after closing the file.
					break;
				}
				while ((length = assetsFileInput.read(buffer))>0) {
					dataFolderFileOutput.write(buffer, 0, length);
				}
				assetsFileInput.close();

			} catch (IOException e) {
				SLLogUtil.d(TAG, "IOExpection: open file->"+outputfile);
				closeQuietly(assetsFileInput);
				break;
			}
		}
		// The output is closed before the loop result is checked, so the file is not left open
		// when a part fails.
		try {
			dataFolderFileOutput.flush();
			dataFolderFileOutput.close();
		} catch (IOException e) {
			SLLogUtil.d(TAG, "IOExpection: open assests file->"+outputfile);
			closeQuietly(dataFolderFileOutput);
			return -3;
		}
		// i reaches nCnt only when every part was copied; a break on the second part leaves i at 1
		// and returns -8.
		if (i < nCnt) {
			return -8;
		}


		// prepare .bin file that is split into two parts.
		String aFileList3[] = new String[] {
			"VSRPro_Bilingual_CP_16k.0804_cut_1.bin",
			"VSRPro_Bilingual_CP_16k.0804_cut_2.bin", };
		// Repeats the concatenation above for the CP model, with the same error codes.
		outputfile = strDataFolderPath + "VSRPro_Bilingual_CP_16k.0804.bin";
		try {
			dataFolderFileOutput = new FileOutputStream(outputfile);
		} catch (IOException e) 
		{
			SLLogUtil.d(TAG, "IOExpection: open file->"+outputfile);
			return -8;
		}

		nCnt = aFileList3.length;
		for (i = 0; i < nCnt; ++i) {
			try {
				assetsFileInput = assetManager.open(aFileList3[i]);
				if (assetsFileInput==null) 
				{
					SLLogUtil.d(TAG, "fail to open assests file="+aFileList3[i]);
					break;
				}
				while ((length = assetsFileInput.read(buffer))>0) {
					dataFolderFileOutput.write(buffer, 0, length);
				}
				assetsFileInput.close();

			} catch (IOException e) {
				SLLogUtil.d(TAG, "IOExpection: open file->"+outputfile);
				closeQuietly(assetsFileInput);
				break;
			}
		}
		try {
			dataFolderFileOutput.flush();
			dataFolderFileOutput.close();
		} catch (IOException e) {
			SLLogUtil.d(TAG, "IOExpection: open assests file->"+outputfile);
			closeQuietly(dataFolderFileOutput);
			return -3;
		}
		if (i < nCnt) {
			return -8;
		}

		// Any failure before this point leaves the .mod missing, so the next init repeats the
		// whole copy. A false result from renameTo gives -6.
		if (!new File(strDataFolderPath + aFileList[0] + ".tmp").renameTo(f)) {
			SLLogUtil.d(TAG, "fail to rename file->"+f.getPath());
			return -6;
		}

		return 0;
	}

	/**
	 * Closes c when it is not null, logging any IOException rather than throwing it, for use on
	 * error paths that are already returning.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			SLLogUtil.d(TAG, e.toString());
		}
	}

	/**
	 * Plays a file under the external storage root at rate 2.0 and the current music volume. A new
	 * pool is built on each call, and the listener plays the id that load stored in soundID.
	 */
	private void playSound(String srcFile) {
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				// 音效资源加载成功后的回调监听，开始播放

				AudioManager mgr = (AudioManager) mCtx.getSystemService(Context.AUDIO_SERVICE);
				float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
				float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				float volume = streamVolumeCurrent / streamVolumeMax;

				soundPool.play(soundID, volume, volume, 1, 0, 2.0f); // 播放

				SLLogUtil.d("Test", "Played sound");
			}
		});
		
		String sound = Environment.getExternalStorageDirectory() + "/" + srcFile;
		SLLogUtil.d(TAG, "soundPool.load filePath: "+sound);
		soundID = soundPool.load(sound, 1);
	}

	/**
	 * Written from load in playSound and read by its load-complete listener.
	 */
	private int soundID = 0;

	/**
	 * Plays a file under external storage with MediaPlayer. Setup and prepare errors are only
	 * printed, and start still runs afterwards.
	 */
	private void playSoundMediaPlayer(String srcFile) {
		String sound = Environment.getExternalStorageDirectory() + "/" + srcFile;
		SLLogUtil.d(TAG, "soundPool.load filePath: "+sound);

	
		MediaPlayer mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(sound);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mPlayer.start();
		
		// The player is stopped and released only here, once playback completes.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
				mp.release();

			}
		});
	}

}
