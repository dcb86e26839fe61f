/*
 * Looks up a quiz unit in QuizDao and, on a miss, rebuilds units from the bundled config files. It
 * then copies each quiz's audio from assets into the audio cache before answering. Parsing fills
 * mQuizMap, which is shared across both files and keyed by unit id. getCacheData must run first
 * because it is where mQuizDao is assigned. Each outcome ends in a single notifyListener call.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.QuizDao;
import com.telrotor.sociallanguage.utils.CacheUtil;
import com.telrotor.sociallanguage.utils.IOUtil;
import com.telrotor.sociallanguage.vo.QuizData;
import com.telrotor.sociallanguage.vo.QuizUnitData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returns the quiz unit for the requested id. On a cache miss it parses both config files, stores
 * every unit not yet stored with highest score 0, then picks the requested unit.
 */
public class LoadQuizConfigCommand extends AbstractCommand {
	private static final String[] JSON_FILES = {"config/quiz_config_en.json","config/quiz_config_zh.json"};
	/**
	 * Paired by index with JSON_FILES: quizzes from the en file get en_US, and those from the zh
	 * file get zh_CN.
	 */
	private static final String[] LANGUAGES = {"en_US", "zh_CN"};
	private String mUnitId = null;
	private QuizDao mQuizDao = null;
	private QuizUnitData mQuizResultData = null;
	/**
	 * Built lazily by parseConfJSON and kept across both calls. A unit id found in both files
	 * therefore collects quizzes from both, in file order.
	 */
	private HashMap<String, ArrayList<QuizData>> mQuizMap = null;

	@Override
	protected void go() {
		Logger.d(tag, "go");
		mUnitId = (String)request.getData();
		if(mUnitId !=null){
			mQuizResultData = this.getCacheData();
			if(mQuizResultData !=null){
				// When restoreAudio fails, the listener gets false and no result code is set here.
				if(restoreAudio()){
					response.setResultCode(0);
					response.setData(mQuizResultData);
					notifyListener(true);
				} else {
					notifyListener(false);
				}
			} else {
				for(int i=0; i<JSON_FILES.length; i++){
					String fileName = JSON_FILES[i];
					String data = IOUtil.loadAssetsFileString(fileName);
					parseConfJSON(data, LANGUAGES[i]);
				}
				if(mQuizMap != null){
					Iterator<Entry<String, ArrayList<QuizData>>> it = mQuizMap.entrySet().iterator();
					while (it.hasNext()) {
						Entry<String, ArrayList<QuizData>> entry = it.next();
						String unitId = entry.getKey();
						ArrayList<QuizData> quizData = entry.getValue();
						QuizUnitData quizUnitData = new QuizUnitData();
						quizUnitData.setUnitId(unitId);
						quizUnitData.setHighestScore(0);
						quizUnitData.setQuiz(quizData);
						// An existing row is left untouched, so a unit already stored keeps its
						// highest score. Units are written here, before restoreAudio appends its
						// extra entries.
						if(mQuizDao.searchByUnitId(unitId) == null){
							mQuizDao.update(quizUnitData);
						}
						if(unitId.equals(mUnitId)){
							mQuizResultData = quizUnitData;
						}
						
					}
				}
				if(mQuizResultData != null){
					if(restoreAudio()){
						response.setResultCode(0);
						response.setData(mQuizResultData);
						notifyListener(true);
					} else {
						notifyListener(false);
					}
				} else {
					// Result code 1 means the requested unit is in neither config file.
					response.setResultCode(1);
					notifyListener(false);
				}
			}
		} else {
			response.setResultCode(ResultCode.PARAM_ERROR);
			notifyListener(false);
		}
	}
	protected QuizUnitData getCacheData(){
		mQuizDao = DatabaseHelper.getInstance().getQuizDao();
		QuizUnitData quizData = mQuizDao.searchByUnitId(mUnitId);
		return quizData;
	}
	/**
	 * Each object must carry every key read with getString; only pinyin is optional. A
	 * JSONException stops this file at the failing object, keeps the quizzes added before it and
	 * sets PARSE_DATA_ERROR. go() later overwrites that code with 0 or 1 unless restoreAudio
	 * fails.
	 */
	private HashMap<String, ArrayList<QuizData>> parseConfJSON(String data, String language){
		Logger.d(tag, "parseConfJSON");
		if(mQuizMap==null){
			mQuizMap = new HashMap<String, ArrayList<QuizData>>();
		}
		try {
			JSONArray array = new JSONArray(data);
			if(array!=null && array.length()>0){
				for(int i=0; i<array.length(); i++){
					JSONObject object = array.getJSONObject(i);
					QuizData quiz = new QuizData();
					String quizId = object.getString("quiz_id");
					quiz.setQuizId(quizId);
					String unitId = object.getString("unit_id");
					quiz.setUnitId(unitId);
					quiz.setLanguage(language);
					quiz.setUnitName(object.getString("unit_name"));
					quiz.setOptionRight(object.getString("option_right"));
					// Exactly two wrong options are read, option_wrong1 first and then
					// option_wrong2.
					ArrayList<String> optionWrong = new ArrayList<String>();
					optionWrong.add(object.getString("option_wrong1"));
					optionWrong.add(object.getString("option_wrong2"));
					quiz.setOptionWrong(optionWrong);
					quiz.setQuizSentence(object.getString("quiz_sentence"));
					if(object.has("pinyin")){
						quiz.setQuizPinyin(object.getString("pinyin"));
					}
					quiz.setAudio(object.getString("audio"));
					
					ArrayList<QuizData> list = mQuizMap.get(unitId);
					if(list == null){
						list = new ArrayList<QuizData>();
						mQuizMap.put(unitId, list);
					}
					list.add(quiz);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			response.setResultCode(ResultCode.PARSE_DATA_ERROR);
		}
		return mQuizMap;
	}
	
	/**
	 * Appends two entries holding only the failure and success sounds to the unit's quiz list, so
	 * a unit of 5 quizzes yields 7 audio names to check. Files already in the audio/quiz temp
	 * cache are skipped. Others are read from assets under audios/quiz/ and cached, and the first
	 * null path stops the loop and returns false.
	 */
	private boolean restoreAudio(){
		ArrayList<QuizData> list = mQuizResultData.getQuiz();
		for(int i=0; i<2; i++){
			QuizData qData = new QuizData();
			if(i == 0){
				qData.setAudio("quiz_failed.amr");
			} else {
				qData.setAudio("quiz_success.amr");
			}
			list.add(qData);
		}
		boolean success = true;
		Iterator<QuizData> iterator = list.iterator();
		while(iterator.hasNext()) {
			QuizData quizData = iterator.next();
			String audioName = quizData.getAudio();
			if(CacheUtil.existInTmpCache(audioName, "audio/quiz")){
				continue;
			}
			String assetsPath = "audios/quiz/"+audioName;
			String path = CacheUtil.cacheDirectlyInCacheDir(IOUtil.loadAssetsFileByte(assetsPath), audioName, "audio/quiz");
			if(path == null){
				success = false;
				break;
			}
		}
		return success;
	}
}
