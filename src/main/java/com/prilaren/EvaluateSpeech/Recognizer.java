/*
 * Records microphone audio on a worker thread in fixed blocks, posts each block's peak level to a
 * Handler, and writes the capture to a timestamped AMR file under the app cache directory.
 * mRecorderRunnable only records, while mVSRRunnable also feeds each block to the Vsr engine and
 * stops when the best-path text equals the expected sentence. start() must load that sentence and
 * its prefixes into the engine before launching mVSRRunnable, and stop() sets the shared volatile
 * mStop flag and waits for the thread. Every run that initializes the recorder ends with one end
 * message whose arg1 is the result code.
 */
package com.prilaren.EvaluateSpeech;

import android.content.Context;
import android.media.AmrInputStream;
import android.media.AudioFormat;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.util.Log;

import com.telrotor.sl.recAndAmr.RecognizerManager;
import com.telrotor.sl.recAndAmr.util.SLLogUtil;
import com.prilaren.engine.Vsr;
import com.prilaren.utility.WaveFile;
import com.prilaren.utility.WaveRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One instance drives one recording at a time: each start call overwrites mThread, mStop, mTimeout
 * and the file fields, so a second start before stop() returns would share them with the thread
 * already running.
 */
public class Recognizer {
    
    private static final String TAG = "Recognizer";
    /**
     * Static yet assigned by every constructor, so all instances use the rate passed to the most
     * recently built one; the block size and the block limit in both runnables derive from it.
     */
    private static int SAMPLE_RATE = 16000;
    /**
     * Recognition timeout in milliseconds that start() uses when its timeout argument is zero or
     * negative.
     */
    private static final int VSR_TIMEOUT = 15000;
    /**
     * Milliseconds per read block: at 16000 Hz a block holds 16000 * 160 / 1000 / 2 = 1280
     * samples, which is 80 ms, so the block limit is the timeout divided by this value.
     */
    private static final int FRAME_TIME = 80;
    
    // Debug 
    private boolean mDumpWave = false;
    
    // recorder
    private int mTimeout = 0;
    /**
     * Written by stop() on the caller's thread and polled by the worker after each block and again
     * in its finally block; volatile so the worker sees the write.
     */
    private volatile boolean mStop = false;
    
    // Prilaren Recognizer
    private int mRecognizer = 0;

    
    // Other
    private Thread mThread = null;
    /**
     * Supplies the cache directory that holds the WAV and AMR files.
     */
    private Context mParent = null;
    /**
     * Receives every start, volume and result message from the worker threads, so it must be
     * non-null before any start call.
     */
    private Handler mParentHandler = null;
    
    // String compare recognizer
    private String  m_sMatchSen = null;
    /**
     * Set once the engine returns any best path during a run; the finally block of mVSRRunnable
     * uses it to report an incomplete result when no exact match was reached.
     */
    private boolean m_incomplete   = false;
    
	/**
	 * Reset to empty after each successful recorder init and filled only when mDumpWave is on.
	 */
	public String m_sWavePath = null;
	/**
	 * Full AMR output path; a recognition run without an exact match leaves the previous value in
	 * place.
	 */
	public String amrPath = null;
	/**
	 * File name only; cleared after recorder init and again when the AMR file cannot be opened, so
	 * an empty value means this run named no AMR file.
	 */
	public String m_amrfileName = null;
    
    /**
     * Overwrites the shared static SAMPLE_RATE; nothing is recorded until
     * startRecordWithoutRecognize or start is called.
     */
    public Recognizer(Context oParent, Handler handler, int sampleRate) {
        mParent = oParent;
        mParentHandler = handler;
        SAMPLE_RATE = sampleRate;
    }
    
    /**
     * Starts a record-only run on a new thread without touching the Vsr engine; timeout is in
     * milliseconds, and zero or less disables the block limit, leaving only stop() or a short read
     * to end the recording.
     */
    public void startRecordWithoutRecognize(int timeout) {
        SLLogUtil.d(TAG, "timeout:" + timeout);
        m_incomplete = false;
        mTimeout = timeout;
        mStop = false;
        mThread = new Thread(mRecorderRunnable);
        SLLogUtil.d(TAG, "mRecorderRunnable Thread to start");
        mThread.start();
    } 
    
    /**
     * One record-only session: init the recorder with one retry, capture blocks into bos until a
     * break condition, encode bos to AMR, stop and release the recorder in finally, then send
     * MSG_RECORD_WITHOUT_REC_END with the result in arg1.
     */
    private Runnable mRecorderRunnable = new Runnable() {
        @Override
        public void run() {
            SLLogUtil.d(TAG, "Record initialize run.");

            int block_number      = 0; // number of blocks being sent
            // Kept when the loop ends on a short read with no exception, so the end message then
            // carries this initial code.
            int return_value      = 259; // return value
            WaveRecord recorder   = new WaveRecord(); // wave recorder
            WaveFile waveFile     = null;
            // Ten blocks of slack beyond the timeout: for 15000 ms this is 15000 / 80 + 10 = 197,
            // and the check fires after block 198, about 15.8 s of audio.
            int nMaxBlockNum = mTimeout / FRAME_TIME + 10;
            SLLogUtil.d(TAG, String.format("mSample = %d, VSR_TIMEOUT = %d", SAMPLE_RATE, mTimeout));
            
            // Set thread priority to high
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            
            // Initialize recorder: buffer size in bytes for 160 ms of 16-bit audio
            int nSamples = SAMPLE_RATE * 160 / 1000;
            // Half of nSamples, so each read fills one FRAME_TIME block of shorts.
            short[] sample_data = new short[nSamples / 2];
            
            // A failed init is retried once with the same arguments; a second failure posts
            // MSG_RECORD_WITHOUT_REC_INITIALIZE_FAIL and returns, so no end message follows.
            recorder.initialize(AudioSource.MIC, AudioFormat.CHANNEL_IN_MONO, SAMPLE_RATE, nSamples, 100);
            if (!recorder.isInitOK()) {
                SLLogUtil.d(TAG, "Record fail_1");
                recorder.initialize(AudioSource.MIC, AudioFormat.CHANNEL_IN_MONO, SAMPLE_RATE, nSamples, 100);
                if (!recorder.isInitOK()) {
                    SLLogUtil.d(TAG, "Record fail_2, MSG_RECORD_WITHOUT_REC_INITIALIZE_FAIL");
                    mParentHandler.sendMessage(mParentHandler.obtainMessage(SDKMessage.MSG_RECORD_WITHOUT_REC_INITIALIZE_FAIL));
                    return;
                }
            }
            // Cleared only after init succeeds, so an init failure leaves the previous run's names
            // in place.
            m_amrfileName = "";
            m_sWavePath = "";
            // Recording started
            mParentHandler.sendMessage(mParentHandler.obtainMessage(SDKMessage.MSG_RECORD_WITHOUT_REC_START, 0, 0));
            try {
                if (mDumpWave) {
                    // save the raw recording under the cache dir common/audio/
                    Date curTime = new Date();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
					m_sWavePath = mParent.getCacheDir().getAbsolutePath() + "/common/audio/" + String.format("/record_%s.wav", dateFormat.format(curTime));
					SLLogUtil.d(TAG,"====m_sWavePath: " + m_sWavePath);
                    waveFile = new WaveFile(mParent, m_sWavePath);
                    waveFile.setFormat(16, 1, SAMPLE_RATE);
                }
                
                recorder.start();
                
                // Grows for the whole session and is encoded only after capture ends, so memory
                // use scales with the recording length.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();//字节流用于存储重采样后的数据
                while (true) {
                    int readShortWave = recorder.readShortWave(sample_data);
                    SLLogUtil.d(TAG, "readShortWave:  " + readShortWave);
                    // A short or failed read ends capture but not the session: the audio gathered
                    // so far is still encoded below.
                    if (readShortWave != sample_data.length)
                    {
                        SLLogUtil.d(TAG, "readShortWave != sample_data.length, break");
                        break;
                    }
                     
                    // get max amplitude for VU meter
                    int maxVal = 0;
                    // Math.abs works on the widened int, so a sample of -32768 yields 32768 and
                    // maxVal ranges from 0 to 32768; it travels as arg1 of the volume message.
                    for (int i = 0; i < sample_data.length; i++) {
                        int val = Math.abs(sample_data[i]);
                        if (val > maxVal) {
                            maxVal = val;
                        }
                    }
                    mParentHandler.sendMessage(mParentHandler.obtainMessage(SDKMessage.MSG_RECORD_WITHOUT_REC_VOLUME, maxVal, 0));
                    
                    // The flag is read from the RecognizerManager singleton on every block;
                    // without down-sampling a block of 1280 shorts becomes 2560 bytes.
                    if (!RecognizerManager.getInstance().mDownSamplingEnabled) {
                    	ByteBuffer indexDataBytes = ByteBuffer.allocate(sample_data.length * 2);
                    	indexDataBytes.rewind();
                    	// The short view writes into the same backing array, so array() returns
                    	// the samples in little-endian byte order.
                    	indexDataBytes.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(sample_data);
                    	bos.write(indexDataBytes.array());
                    } else {
                    	// down sampling by 2: keep every other sample
                    	int index = 0;
                    	short[] tempbyte;
						// For a 1280-sample block this copies indices 0, 2, ..., 1278 into 640
						// shorts, halving the sample rate; an odd length also keeps the last
						// sample, giving length / 2 + 1 shorts.
						if ((sample_data.length % 2) == 0) {
							tempbyte = new short[sample_data.length/2];
							for (int i = 0; i < sample_data.length; i++) {
								if (i % 2 == 0) {
									System.arraycopy(sample_data, i, tempbyte, index, 1);
									index++;
	                        	}
							}
						} else {
							tempbyte = new short[sample_data.length/2+1];
							for (int i = 0; i < sample_data.length; i++) {
								if (i % 2 == 0) {
									System.arraycopy(sample_data, i, tempbyte, index, 1);
									index++;
	                        	}
							}
						}
						// For an even block, sample_data.length bytes hold exactly the length / 2
						// kept shorts.
						ByteBuffer indexDataBytes = ByteBuffer.allocate(sample_data.length);
                    	indexDataBytes.rewind();
                    	indexDataBytes.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(tempbyte);
                    	bos.write(indexDataBytes.array());
                    }
                    

                    // write wave
                    if (waveFile != null) {
                        // The WAV copy always receives the full-rate block, whatever the
                        // down-sampling flag says.
                        waveFile.writeData(sample_data);
                    }
                    
                    // check timeout
                    block_number++;
                    // Checked before mStop, so a block that meets both conditions reports a
                    // timeout here; the finally block may still turn it into an abort.
                    if (mTimeout > 0 && block_number > nMaxBlockNum) {
                        return_value = SDKMessage.RESULT_RECORD_WITHOUT_REC_TIMEOUT;
                        SLLogUtil.d(TAG, "RESULT_RECORD_WITHOUT_REC_TIMEOUT: " + return_value);
                        break;
                    }
                    
                    // check if there is request to stop
                    if (mStop) {
                        return_value = SDKMessage.RESULT_RECORD_WITHOUT_REC_ABORT;
                        SLLogUtil.d(TAG, "RESULT_RECORD_WITHOUT_REC_ABORT: " + return_value);
                        break;
                    }
                }
                SLLogUtil.d(TAG, "bos.toByteArray().length: " + bos.toByteArray().length);
                byte[] resampledWaveData = bos.toByteArray();//重采样后的一维数组二进制数据
                SLLogUtil.d(TAG, "resampledWaveData.length: " + resampledWaveData.length);
                
                SLLogUtil.d(TAG, "start AmrInputStream");
                // The whole capture is encoded after recording ends: the byte stream goes through
                // AmrInputStream into a timestamped file under cache/common/audio.
                try {
                	Date curTime = new Date();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
					m_amrfileName = String.format("record_%s.amr", dateFormat.format(curTime));
					amrPath = mParent.getCacheDir().getAbsolutePath() + "/common/audio/";
					SLLogUtil.d(TAG,"=======amrPath: " + amrPath);
					amrPath = amrPath + m_amrfileName;
                    SLLogUtil.d(TAG,"fileName: " + m_amrfileName);
                    ByteArrayInputStream inputS = new ByteArrayInputStream(resampledWaveData);

                    File file = new File(amrPath);// amr output file
                    if(!file.getParentFile().exists()){
                        file.getParentFile().mkdirs();
                    }
                    // The AMR header is in the file before any encoder output is copied after it.
                    FileOutputStream out = openAmrFile(file);
                    AmrInputStream ais = new AmrInputStream(inputS);
                    // Copies encoder output until read returns -1 (0 means no output yet). An IOException ends the
                    // copy, but the streams are still closed below.
                    byte [] x = new byte[1024];
                    int len = 0;
                    try {
                        while((len = ais.read(x)) >= 0){
                            out.write(x,0,len);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        inputS.close();
                        out.close();
                        ais.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    
                } catch (FileNotFoundException e) {
                    // Only an open failure lands here: the empty name tells callers that no AMR
                    // file exists and keeps the finally block from turning this failure into an
                    // abort. An IOException from the header write reaches the outer catch instead.
                    e.printStackTrace();
                    m_amrfileName = "";
                    return_value = SDKMessage.RESULT_RECORD_WITHOUT_REC_FAIL;
                }
                SLLogUtil.d(TAG, "end AmrInputStream");
                
                //关闭字节流
                bos.close();
            } catch (Exception e) {
                // Any other exception, a header write failure included, ends the session as a
                // failure; m_amrfileName keeps its value, so a stop request can still override
                // this result.
                return_value = SDKMessage.RESULT_RECORD_WITHOUT_REC_FAIL;
                SLLogUtil.d(TAG, "MSG_RECOGNITION_FAIL: " + return_value);
            } finally {
                // Runs on every exit once init has succeeded, exceptions included, so the
                // microphone is stopped and released before the result message is sent.
                recorder.stop();//停止
                SLLogUtil.d(TAG, "recorder.stop();");
                
                recorder.release();
                SLLogUtil.d(TAG, "recorder.release();");
                if (waveFile != null) {
                    try {
                        waveFile.close();
                    } catch (Exception e) {
                    }
                }
                
                // check if there is request to stop
                if (mStop && !"".equals(m_amrfileName)) {
                    // Runs after the catch as well, so a stop request overrides any result already
                    // set, including a timeout or a failure, unless no AMR file could be written.
                    return_value = SDKMessage.RESULT_RECORD_WITHOUT_REC_ABORT;
                    SLLogUtil.d(TAG, "RESULT_RECORD_WITHOUT_REC_ABORT: " + return_value);
                }
            }
            
            // Send recording result
            mParentHandler.sendMessage(mParentHandler.obtainMessage(SDKMessage.MSG_RECORD_WITHOUT_REC_END, return_value, 0));
            SLLogUtil.d(TAG, "Recognition ends : " + return_value);
        }
    };
    
    /**
     * Passes one of two fixed argument pairs to Vsr.SetActiveLanguage: the first when language is
     * exactly "en", the second for anything else, including null, because equals is called on the
     * literal.
     */
    public void setPriorLanguage(int recognizer,String language){
        if(("en").equals(language)){
            Vsr.SetActiveLanguage(recognizer, 4, 2);
        }else{
            Vsr.SetActiveLanguage(recognizer, 2, 4);
        }
    }
    
    /**
     * Loads the engine with the full sentence plus up to three shorter prefixes, then launches
     * mVSRRunnable. sRecogSen must be non-null because its length is read first, and a timeout of
     * zero or less becomes VSR_TIMEOUT.
     */
    public void start(int recognizer, String sRecogSen, int timeout) {
        SLLogUtil.d(TAG, "recognizer:" + recognizer + "; sRecogSen:" + sRecogSen + "; timeout:" + timeout);
        
        m_incomplete = false;
        
        boolean bHasEngWord = false;
        int nMaxPreMatchNum = 4;
        int nRecogSenLen = sRecogSen.length();
        
        String sAddSubSen = sRecogSen;
        
        if (timeout <= 0)
        	mTimeout = VSR_TIMEOUT;
        else
        	mTimeout = timeout;
        
        mRecognizer = recognizer;
        
        Vsr.RemoveAllCommandEx(mRecognizer, 1);

		// pre-add up to four prefixes of the sentence to the vsr engine
		m_sMatchSen = sRecogSen;
        sAddSubSen = sRecogSen;
		// The full sentence gets id 1000, and each prefix gets its cut index i, or 100 + i when
		// the cut follows a Latin word, so the ids record where each prefix was cut.
		Vsr.AddCommandEx(mRecognizer,m_sMatchSen, false, 1000, 1);
        SLLogUtil.d(TAG, "Add match command : " + m_sMatchSen);
        
		// Caps the total, full sentence included, at 4, or at the sentence length if that is
		// shorter.
		if(nMaxPreMatchNum > nRecogSenLen) nMaxPreMatchNum = nRecogSenLen;
		// Walks leftward from the last character and stops once the engine reports nMaxPreMatchNum
		// commands. For five non-Latin letters c0..c4, with each add raising the count by one, it
		// adds c0..c3, c0..c2 and c0c1 with ids 4, 3 and 2, then stops.
		for(int i= nRecogSenLen-1; i>=0 && Vsr.GetNumCommandEx(mRecognizer, 1) < nMaxPreMatchNum; i--){
            char ch = sRecogSen.charAt(i);

            // Latin letters are skipped, so a word is never cut in the middle; bHasEngWord records
            // that a word lies to the right.
            if(isEnglishAlpha(ch)){
                bHasEngWord = true  ;
                if(i!=0)continue;
            }else{
                // At the first non-Latin character left of a Latin word, the prefix ending with
                // this character is added; for "xx ab" the space at index 2 adds "xx " with id
                // 102.
                if(bHasEngWord==true){
                    bHasEngWord = false  ;
                    sAddSubSen = sRecogSen.substring(0,i+1);
                    Vsr.AddCommandEx(mRecognizer, sAddSubSen, false, 100+i, 1);
                    SLLogUtil.d(TAG, "Add EN command : " + sAddSubSen);
                }
                // A character that is neither a letter nor a digit adds no further prefix.
                if(Character.isLetterOrDigit(ch)==false){
                    continue;
                }
            }
            // For a letter or digit at index i, adds the prefix before it, so this character is
            // the first one cut off.
            sAddSubSen = sRecogSen.substring(0, i);
            Vsr.AddCommandEx(mRecognizer, sAddSubSen, false, i, 1);
            SLLogUtil.d(TAG, "Add CN command : " + sAddSubSen);
		}
		if(sAddSubSen==null){
			SLLogUtil.d(TAG, "No valid text!=====================");
			return;
		}
		
        // Cleared before the thread starts so that a stop flag left by the previous run does not
        // abort this one at once.
        mStop = false;
        mThread = new Thread(mVSRRunnable);
        SLLogUtil.d(TAG, "m_sMatchSen: " + m_sMatchSen);
        SLLogUtil.d(TAG, "mThread to start");
        mThread.start();
    } 
    
    /**
     * Sets mStop and polls every 50 ms until the worker finishes, so the caller blocks for up to
     * one more block plus AMR encoding; each runnable's finally block then decides whether the
     * result becomes an abort. If the calling thread is interrupted, the wait ends early and
     * mThread stays set.
     */
    public void stop() {
        mStop = true;
        try {
        	if(mThread != null){
        		while(mThread.isAlive())
        			Thread.sleep(50);
        		mThread = null;
        	}
        }catch(NullPointerException e){
        	Log.e(TAG,e.toString());
        }catch(Exception e){
        	
		}
    }
    
    
    /**
     * Same capture loop as mRecorderRunnable, but every block also goes to Vsr.AddSample, and AMR
     * encoding happens inside the loop only when the best-path text equals m_sMatchSen; otherwise
     * no AMR file is written. It ends with MSG_RECOGNITION_END carrying the result in arg1.
     */
    private Runnable mVSRRunnable = new Runnable() {
        @Override
        public void run() {   
            SLLogUtil.d(TAG, "Record initialize run.");
            
            int block_number      = 0; // number of blocks being sent
            // Kept when the loop ends on a short read without a match, unless a partial path turns
            // it into RESULT_RECOGNITION_INCOMPLETE in finally.
            int return_value      = 5; // return value
            WaveRecord recorder   = new WaveRecord(); // wave recorder
            WaveFile waveFile     = null;
            int nMaxBlockNum = mTimeout / FRAME_TIME + 10;
            SLLogUtil.d(TAG, String.format("mSample = %d, mTimeout = %d", SAMPLE_RATE, mTimeout));
            
            // Set thread priority to high
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            
            // Initialize recorder: buffer size in bytes for 160 ms of 16-bit audio
            int nSamples = SAMPLE_RATE * 160 / 1000;
            short[] sample_data = new short[nSamples / 2];
            
            recorder.initialize(AudioSource.MIC, AudioFormat.CHANNEL_IN_MONO, SAMPLE_RATE, nSamples, 100);
            if (!recorder.isInitOK()) {
                SLLogUtil.d(TAG, "Record fail_1");
                recorder.initialize(AudioSource.MIC, AudioFormat.CHANNEL_IN_MONO, SAMPLE_RATE, nSamples, 100);
                if (!recorder.isInitOK()) {
                    SLLogUtil.d(TAG, "Record fail_2, MSG_RECORDER_INITIALIZE_FAIL");
                    mParentHandler.sendMessage(mParentHandler.obtainMessage(SDKMessage.MSG_RECORDER_INITIALIZE_FAIL));
                    return;
                }
            }
            m_amrfileName = "";
            m_sWavePath = "";
            // Recording started
            mParentHandler.sendMessage(mParentHandler.obtainMessage(SDKMessage.MSG_RECOGNITION_START, 0, 0));
            try {
                if (mDumpWave) {
                    // save the raw recording under the cache dir common/audio/
                    Date curTime = new Date();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    m_sWavePath = mParent.getCacheDir().getAbsolutePath() + "/common/audio/" + String.format("/record_%s.wav", dateFormat.format(curTime));
                    SLLogUtil.d(TAG,"m_sWavePath: " + m_sWavePath);
                    waveFile = new WaveFile(mParent, m_sWavePath);
                    waveFile.setFormat(16, 1, SAMPLE_RATE);
                }
                
                recorder.start();
                // The short cast keeps values up to 32767 unchanged; start() supplies 15000 by
                // default.
                Vsr.SetTimeout(mRecognizer, (short) mTimeout);
                SLLogUtil.d(TAG, "Vsr.StartRecognition(mRecognizer), mRecognizer: " + mRecognizer);
                
                // A non-zero code becomes an exception, so the outer catch reports
                // RESULT_RECOGNITION_FAIL and finally still releases the recorder.
                int nRetCode = Vsr.StartRecognition(mRecognizer);
                if (nRetCode != 0) {
                    SLLogUtil.d(TAG, "Fail to start recognition. error code =" + nRetCode);
                    throw new Exception("Fail to start recognition");
                }
                
                ByteArrayOutputStream bos = new ByteArrayOutputStream();//字节流用于存储重采样后的数据
                while (true) {
                    int readShortWave = recorder.readShortWave(sample_data);
                    SLLogUtil.d(TAG, "readShortWave:  " + readShortWave);
                    if (readShortWave != sample_data.length)
                    {
                        SLLogUtil.d(TAG, "Fail to get record data from audio!");
                        break;
                    }
                     
                    // get max amplitude for VU meter
                    int maxVal = 0;
                    for (int i = 0; i < sample_data.length; i++) {
                        int val = Math.abs(sample_data[i]);
                        if (val > maxVal) {
                            maxVal = val;
                        }
                    }
                    mParentHandler.sendMessage(mParentHandler.obtainMessage(SDKMessage.MSG_RECORDER_VOLUME, maxVal, 0));
                    
                    // This code is tested after the buffer steps below: 0 leads to a best-path
                    // query, -2 to a timeout, and any other value only to the block-limit and stop
                    // checks.
                    nRetCode = Vsr.AddSample(mRecognizer, sample_data, sample_data.length);
                    if (!RecognizerManager.getInstance().mDownSamplingEnabled) {
                    	ByteBuffer indexDataBytes = ByteBuffer.allocate(sample_data.length * 2);
                    	indexDataBytes.rewind();
                    	indexDataBytes.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(sample_data);
                    	bos.write(indexDataBytes.array());
                    } else {
                    	// down sampling by 2: keep every other sample
                    	int index = 0;
                    	short[] tempbyte;
						if ((sample_data.length % 2) == 0) {
							tempbyte = new short[sample_data.length/2];
							for (int i = 0; i < sample_data.length; i++) {
								if (i % 2 == 0) {
									System.arraycopy(sample_data, i, tempbyte, index, 1);
									index++;
	                        	}
							}
						} else {
							tempbyte = new short[sample_data.length/2+1];
							for (int i = 0; i < sample_data.length; i++) {
								if (i % 2 == 0) {
									System.arraycopy(sample_data, i, tempbyte, index, 1);
									index++;
	                        	}
							}
						}
						ByteBuffer indexDataBytes = ByteBuffer.allocate(sample_data.length);
                    	indexDataBytes.rewind();
                    	indexDataBytes.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(tempbyte);
                    	bos.write(indexDataBytes.array());
                    }
                    
                    // write wave
                    if (waveFile != null) {
                        waveFile.writeData(sample_data);
                    }
                    
                    block_number++;
                    if (nRetCode == 0 || nRetCode == -2) {
                        if (nRetCode != 0) {
                            return_value = SDKMessage.RESULT_RECOGNITION_TIMEOUT;
                            SLLogUtil.d(TAG, "MSG_RECOGNITION_TIMEOUT");
                            break;
                        }
                        // check evaluation result
                        int[] length = new int[3];
                        int[] commandID = new int[3];
                        String allString = "";
                        short[] score = new short[1];
                        length[0] = 0;
                        // Called twice: the first call, with null buffers, fills the three segment
                        // lengths, and the second fills buffers sized from them; only path index 0
                        // is queried.
                        if(Vsr.GetNBestPath(mRecognizer, 0, score, null, null, null, length, commandID) == 0)
                        {
                            // Any returned path counts as partial progress, even one that is not
                            // the target sentence.
                            m_incomplete = true;
                            char[] preCmdBuf = new char[length[0]];
                            char[] centralCmdBuf = new char[length[1]];
                            char[] postCmdBuf = new char[length[2]];
                            Vsr.GetNBestPath(mRecognizer, 0, score, preCmdBuf, centralCmdBuf, postCmdBuf, length, commandID);
                            String preCmdStr = String.copyValueOf(preCmdBuf);
                            String centralCmdStr = String.copyValueOf(centralCmdBuf);
                            String postCmdStr = String.copyValueOf(postCmdBuf);
                            // The three segments are joined and trimmed, and m_sMatchSen is
                            // trimmed in place, so the match ignores leading and trailing
                            // whitespace and getMatchSen then returns the trimmed text.
                            allString = allString + preCmdStr+centralCmdStr+postCmdStr + "\n";
                            allString = allString.trim();
                            m_sMatchSen = m_sMatchSen.trim();
                            
                            SLLogUtil.d(TAG, "allString: " + allString);
                            SLLogUtil.d(TAG, "allString.length(): " + allString.length());
                            SLLogUtil.d(TAG, "m_sMatchSen: " + m_sMatchSen);
                            SLLogUtil.d(TAG, "m_sMatchSen.length(): " + m_sMatchSen.length());
                            // Only an exact match after trimming ends recognition; if a prefix
                            // command wins instead, the loop keeps running until a timeout, a stop
                            // request or a short read.
                            if (allString.equals(m_sMatchSen)) {
                            	SLLogUtil.d(TAG, "allString == m_sMatchSen ");
                                return_value = SDKMessage.RESULT_RECOGNITION_OK;
                                SLLogUtil.d(TAG, "MSG_RECOGNITION_OK");
                                SLLogUtil.d(TAG, "bos.toByteArray().length: " + bos.toByteArray().length);
                                // Encodes everything captured up to and including the matching
                                // block; the directory is created before the file is opened.
                                byte[] resampledWaveData = bos.toByteArray();//识别并重采样后的二进制数据
                                SLLogUtil.d(TAG, "resampledWaveData.length: " + resampledWaveData.length);
                                // AmrInputStream
                                SLLogUtil.d(TAG, "start AmrInputStream");//amr编码
                                try {
                                	Date curTime = new Date();
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                                	m_amrfileName = String.format("record_%s.amr", dateFormat.format(curTime));
                                	amrPath = mParent.getCacheDir().getAbsolutePath() + "/common/audio";
                                	File dirFile = new File(amrPath);
                                	if(!dirFile.exists()){
                                		dirFile.mkdirs();
                                	}
                                	SLLogUtil.d(TAG,"amrPath: " + amrPath);
									amrPath = amrPath + "/" +  m_amrfileName;
                                    SLLogUtil.d(TAG,"fileName: " + m_amrfileName);
                                    ByteArrayInputStream inputS = new ByteArrayInputStream(resampledWaveData);

                                    File file = new File(amrPath);// amr output file
                                    FileOutputStream out = openAmrFile(file);
                                    AmrInputStream ais = new AmrInputStream(inputS);
                                    byte [] x = new byte[1024];
                                    int len = 0;
                                    try {
                                        while((len = ais.read(x)) >= 0){
                                            out.write(x,0,len);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        inputS.close();
                                        out.close();
                                        ais.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    
                                } catch (FileNotFoundException e) {
                                    // An open failure clears the name and m_incomplete, so finally
                                    // reports RESULT_RECOGNITION_FAIL rather than incomplete,
                                    // unless a stop request turns it into an abort.
                                    e.printStackTrace();
                                    m_amrfileName = "";
                                    return_value = SDKMessage.RESULT_RECOGNITION_FAIL;
                                    m_incomplete = false;
                                }
								SLLogUtil.d(TAG, "end AmrInputStream");
								
                                // Leaves the loop right after encoding, skipping the timeout and
                                // stop checks for this block.
                                break;
                            }
                        }
                    }
                    
                    // check timeout
                    if (mTimeout > 0 && block_number > nMaxBlockNum) {
                        // start() always sets mTimeout above zero, so this limit applies to every
                        // recognition run, with the same ten-block slack as the record-only path.
                        return_value = SDKMessage.RESULT_RECOGNITION_TIMEOUT;
                        SLLogUtil.d(TAG, "MSG_RECOGNITION_TIMEOUT");
                        break;
                    }
                    
                    // check if there is request to stop
                    if (mStop) {
                        return_value = SDKMessage.RESULT_RECOGNITION_ABORT;
                        SLLogUtil.d(TAG, "MSG_RECOGNITION_ABORT");
                        break;
                    }
                }
                //关闭字节流
                bos.close();
                
                
            } catch (Exception e) {
                // Covers a failed StartRecognition and any exception from the loop; if a path had
                // already been found, finally still changes this result to incomplete.
                return_value = SDKMessage.RESULT_RECOGNITION_FAIL; 
                SLLogUtil.d(TAG, "MSG_RECOGNITION_FAIL");
            } finally {
                recorder.stop();
                SLLogUtil.d(TAG, "recorder.stop();");
                
                recorder.release();
                SLLogUtil.d(TAG, "recorder.release();");
                if (waveFile != null) {
                    try {
                        waveFile.close();
                    } catch (Exception e) {
                    }
                }
                // partial match without full match counts as incomplete
                if ((return_value != 1) && m_incomplete)
                    return_value = SDKMessage.RESULT_RECOGNITION_INCOMPLETE;
                // Cleared so the flag does not carry over into the next run.
                m_incomplete = false;
                
                // check if there is request to stop
                if (mStop) {
                    // Unlike the record-only path, a stop request overrides every result here, an
                    // exact match included.
                    return_value = SDKMessage.RESULT_RECOGNITION_ABORT;
                }
            }
            
            // Send recognition result
            mParentHandler.sendMessage(mParentHandler.obtainMessage(SDKMessage.MSG_RECOGNITION_END, return_value, 0));
            SLLogUtil.d(TAG, "Recognition ends : " + return_value);
        }
    };
    
    

    /**
     * Returns the sentence given to the last start(), trimmed if a recognition run found a best
     * path, or null before any start().
     */
    public String getMatchSen() {
        return m_sMatchSen;
    }
    
    /** Opens file and writes the AMR file header "#!AMR\n"; if the header fails, the file is closed again. */
    private static FileOutputStream openAmrFile(File file) throws IOException {
        // A FileNotFoundException from this constructor reaches the caller's FileNotFoundException
        // handler, which marks the run as failed.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(35);
            out.write(33);
            out.write(65);
            out.write(77);
            out.write(82);
            out.write(10);
        } catch (IOException e) {
            out.close();
            throw e;
        }
        return out;
    }

    private boolean isEnglishAlpha(char ch) {
        // ASCII letters only; accented Latin letters and other scripts count as non-English in the
        // prefix walk of start().
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }
}
