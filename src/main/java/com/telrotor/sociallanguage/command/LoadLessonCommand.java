/*
 * Returns one lesson by id or, when no id is given, fills the lesson table if it is empty. Lessons
 * are read first from StandardLessonDao. On a miss, the bundled JSON assets are parsed, all
 * lessons from every file of the chosen set are written with one update call, and the lesson is
 * read from the DAO again. The tutorial flag set in go() decides which asset set loadJSONByStream
 * and loadJSON read, and the parsers record the requested lesson in mTargetLessonData as they go.
 * Each path through go() ends with one notifyListener call.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.StandardLessonDao;
import com.telrotor.sociallanguage.utils.IOUtil;
import com.telrotor.sociallanguage.vo.SentenceData;
import com.telrotor.sociallanguage.vo.StandardLessonData;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadLessonCommand extends AbstractCommand {
	/**
	 * Standard lesson assets. They are read in this order and merged into one list before a single
	 * DAO update.
	 */
	private static final String[] JSON_FILES = {"config/standard_data_en.json","config/standard_data_zh.json"};
	/**
	 * Tutorial assets, used instead of JSON_FILES when the requested id is one of the two tutorial
	 * ids. Here the Chinese file is read first.
	 */
	private static final String[] JSON_FILES_TUTORIAL = {"config/tutorial_data_zh.json","config/tutorial_data_en.json"};
	private StandardLessonDao mStandardLessonDao = null;
	/**
	 * Lesson id taken from the request. Null means no single lesson is wanted, and go() only seeds
	 * the table when it has no rows.
	 */
	private String mLessonId = null;
	private long time = 0;
	/**
	 * The parsers assign this when they meet a lesson with the requested id, but go() replaces it
	 * with a fresh DAO read after loading.
	 */
	private StandardLessonData mTargetLessonData = null;
	private boolean mIsTutorial = false;
	
	@Override
	protected void go() {
		Logger.d(tag, "go");
		time = System.currentTimeMillis();
		mLessonId = (String)request.getData();
		if(mLessonId!=null && (mLessonId.equals("en_sl_tutorial") || mLessonId.equals("zh_sl_tutorial"))){
			mIsTutorial = true;
		}
		mStandardLessonDao = DatabaseHelper.getInstance().getStandardLessonDao();
		if(mLessonId!=null){
			mTargetLessonData = this.getCacheData();
			// On a miss, the chosen files are parsed and stored, then the id is looked up again.
			// What is returned is whatever the DAO gives back after the update, not the parsed
			// object.
			if(mTargetLessonData==null){
				this.loadJSONByStream();
				mTargetLessonData = this.getCacheData();
			}
			if(mTargetLessonData!=null){
				response.setResultCode(0);
				response.setData(mTargetLessonData);
				notifyListener(true);
			} else {
				response.setResultCode(ResultCode.DATABASE_NO_RESULT_FOUND);
				notifyListener(false);
			}
		} else {
			// With no id, the standard files are loaded only when the table has no rows. A
			// non-empty table is left as is and the call still reports success. The tutorial set
			// is never picked here because mIsTutorial stays false.
			if(mStandardLessonDao.getCount()<=0){
				this.loadJSONByStream();
			}
			response.setResultCode(0);
			notifyListener(true);
		}
	}
	protected StandardLessonData getCacheData(){
		StandardLessonData lessonData = mStandardLessonDao.searchById(mLessonId);
		return lessonData;
	}
	/**
	 * A file with a null stream, or whose reader throws on close, adds nothing. The update runs
	 * only when at least one lesson was parsed across all files: en yielding 12 lessons and zh
	 * yielding 0 still updates with 12.
	 */
	protected void loadJSONByStream(){
		List<StandardLessonData> list = new ArrayList<StandardLessonData>();
		String[] fileList;
		if(mIsTutorial){
			fileList = JSON_FILES_TUTORIAL;
		} else {
			fileList = JSON_FILES;
		}
		for(int i=0; i<fileList.length; i++){
			String fileName = fileList[i];			
			InputStream in = IOUtil.loadAssetsFileStream(fileName);
			List<StandardLessonData> singleList = null;
			try {
				singleList = parseConfJSONStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(singleList != null && singleList.size()>0){
				list.addAll(singleList);
			}
		}
		if(list != null && list.size()>0){
			mStandardLessonDao.update(list);
		}
	}
	/**
	 * Streams a top-level array of lesson objects with Gson's JsonReader instead of holding the
	 * whole file as a string. Returns null for a null stream.
	 */
	private List<StandardLessonData> parseConfJSONStream(InputStream in) throws IOException{
		Logger.d(tag, "parseConfJSONStream");
		if(in == null){
			return null;
		}
    	List<StandardLessonData> list = null;
    	JsonReader reader = null;
    	try{
    		reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
    		reader.beginArray();
    		// The list is created only after the opening bracket is read. A failure at the very
    		// start therefore returns null, while a later IOException returns the lessons
    		// completed so far.
    		list = new ArrayList<StandardLessonData>();
    		while (reader.hasNext()) {
    			reader.beginObject();
    			StandardLessonData lesson = new StandardLessonData();
        		// Unknown keys are skipped with skipValue, so extra fields do not stop the parse.
        		// Missing keys just leave the matching field unset.
        		while (reader.hasNext()) {
        			String name = reader.nextName();
        			if (name.equals("lesson_id")) {
        				lesson.setId(reader.nextString());
        			} else if (name.equals("lesson_name")) {
        				lesson.setName(reader.nextString());
        			} else if (name.equals("language")) {
        				lesson.setLanguage(reader.nextString());
        			} else if (name.equals("description")) {
        				lesson.setDescription(reader.nextString());
        			} else if (name.equals("tag")) {
        				lesson.setTag(reader.nextString());
        			} else if (name.equals("content")) {
        				ArrayList<SentenceData> sentences = new ArrayList<SentenceData>();
        				reader.beginArray();
        				while (reader.hasNext()) {
        					reader.beginObject();
        					SentenceData sentence = new SentenceData();
        					while (reader.hasNext()) {
        						String name2 = reader.nextName();
        						if (name2.equals("audio")) {
        							sentence.setAudio(reader.nextString());
        						} else if (name2.equals("original")) {
        							sentence.setOriginal(reader.nextString());
        						} else if (name2.equals("translate")) {
        							sentence.setTranslate(reader.nextString());
        						} else if (name2.equals("voiceText")) {
        							sentence.setVoiceText(reader.nextString());
        						} else if (name2.equals("symbol")) {
        							sentence.setSymbol(reader.nextString());
        						} else {
        							reader.skipValue();
        						}
        					}
        					reader.endObject();
        					sentences.add(sentence);
        				}
        				reader.endArray();
        				lesson.setSentences(sentences);
        			} else {
        				reader.skipValue();
        			}
        		}
        		list.add(lesson);
            	// getId() is compared with equals here, so each lesson object is expected to carry
            	// lesson_id.
            	if(mLessonId != null && lesson.getId().equals(mLessonId)){
    				mTargetLessonData = lesson;
    			}
    			reader.endObject();
    		}
    		reader.endArray();
    	}catch (UnsupportedEncodingException e) {
    		Logger.d(tag, "parseConfJSONStream error");
			e.printStackTrace();
		} catch (IOException e) {
			Logger.d(tag, "parseConfJSONStream error");
			e.printStackTrace();
		} finally {
			// Closing the reader also closes the InputStreamReader and the asset stream beneath
			// it. An IOException from close() leaves this method, and the caller then drops this
			// file's lessons.
			if(reader !=null){
				reader.close();
			}
		}
    	return list;
	} 
	
	/**
	 * Same flow as loadJSONByStream, but each asset is read whole into a string and parsed with
	 * org.json.
	 */
	protected void loadJSON(){
		List<StandardLessonData> list = new ArrayList<StandardLessonData>();
		String[] fileList;
		if(mIsTutorial){
			fileList = JSON_FILES_TUTORIAL;
		} else {
			fileList = JSON_FILES;
		}
		for(int i=0; i<fileList.length; i++){
			String fileName = fileList[i];			
			String data = IOUtil.loadAssetsFileString(fileName);
			List<StandardLessonData> singleList = parseConfJSON(data);
			if(singleList != null && singleList.size()>0){
				list.addAll(singleList);
			}
		}
		if(list != null && list.size()>0){
			mStandardLessonDao.update(list);
		}
	}
	
	/**
	 * Unlike the streaming parser, every field except voiceText is required. getString throws
	 * JSONException for a missing key, which ends the whole parse, sets PARSE_DATA_ERROR on the
	 * response and returns the lessons finished before the bad one.
	 */
	private List<StandardLessonData> parseConfJSON(String data){
		Logger.d(tag, "parseConfJSON");
		List<StandardLessonData> list = null;
		try {
			JSONArray array = new JSONArray(data);
			// An empty array returns null rather than an empty list.
			if(array!=null && array.length()>0){
				list = new ArrayList<StandardLessonData>();
				for(int i=0; i<array.length(); i++){
					JSONObject object = array.getJSONObject(i);
					StandardLessonData lesson = new StandardLessonData();
					lesson.setId(object.getString("lesson_id"));
					lesson.setLanguage(object.getString("language"));
					lesson.setName(object.getString("lesson_name"));
					lesson.setDescription(object.getString("description"));
					lesson.setTag(object.getString("tag"));
					
					JSONArray sentenceArray = object.getJSONArray("content");
					// An empty content array leaves the lesson's sentences unset, whereas the
					// streaming parser sets an empty list.
					if(sentenceArray!=null && sentenceArray.length()>0){
						ArrayList<SentenceData> sentences = new ArrayList<SentenceData>();
						for(int j=0; j<sentenceArray.length(); j++){
							JSONObject lessonObj = sentenceArray.getJSONObject(j);
							SentenceData sentence = new SentenceData();
							sentence.setAudio(lessonObj.getString("audio"));
							sentence.setOriginal(lessonObj.getString("original"));
							sentence.setTranslate(lessonObj.getString("translate"));
							if(lessonObj.has("voiceText")){
								sentence.setVoiceText(lessonObj.getString("voiceText"));
							}
							sentence.setSymbol(lessonObj.getString("symbol"));
							sentences.add(sentence);
						}
						lesson.setSentences(sentences);
					}
					list.add(lesson);
					if(mLessonId!=null && lesson.getId().equals(mLessonId)){
						mTargetLessonData = lesson;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			response.setResultCode(ResultCode.PARSE_DATA_ERROR);
		}
		return list;
	}
}
