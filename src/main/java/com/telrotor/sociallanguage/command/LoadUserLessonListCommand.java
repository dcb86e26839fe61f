/*
 * Builds the lesson list for one unit of a lesson owner. After answering from the cached published
 * unit when one is found, go picks one of three remote paths by owner. "OFFICIAL" lessons are
 * returned as fetched, without caching. Another user's lessons get standard lesson names filled in
 * from the local standard lesson table before caching. The current user's own lessons are merged
 * with the unit's standard lessons, so each standard lesson appears once. getCacheData sets the
 * published DAO field that storeToCache later uses, so it must run first.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.LessonUnitDao;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.PublishLessonDao;
import com.telrotor.sociallanguage.model.StandardLessonDao;
import com.telrotor.sociallanguage.service.LoadLessonListService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.service.param.UserLessonListParam;
import com.telrotor.sociallanguage.vo.AbstractLesson;
import com.telrotor.sociallanguage.vo.PublishedUnit;
import com.telrotor.sociallanguage.vo.StandardLessonData;
import com.telrotor.sociallanguage.vo.StandardLessonIntro;
import com.telrotor.sociallanguage.vo.UnitData;
import com.telrotor.sociallanguage.vo.UserLessonIntro;

import java.util.ArrayList;

/**
 * 
 * LoadUserLessonListCommand
 *
 */
public class LoadUserLessonListCommand extends AbstractCommand {
	
	private LessonUnitDao mLessonUnitDao = null;
	private PublishLessonDao mPublishedDao = null;
	private UserLessonListParam mParam = null;
	
	@Override
	protected void go() {
		Logger.d(tag, "go");
		
		mParam = (UserLessonListParam) request.getData();
		if (mParam != null) {
			// A cache hit notifies the listener here, and the remote path below notifies it again
			// with fresh data.
			ArrayList<AbstractLesson> cacheData = getCacheData();
			if (cacheData != null) {
				response.setResultCode(0);
				response.setData(cacheData);
				notifyListener(true);
			}
			
			// ownerId is compared with equals, so it must not be null.
			if (mParam.ownerId.equals("OFFICIAL")) {
				LoadLessonListService service = new LoadLessonListService();
				RequestResult result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), mParam.category, mParam.ownerId, mParam.language, mParam.unitId);
				ArrayList<AbstractLesson> remoteLessons = (ArrayList<AbstractLesson>) result.data;
				response.setData(result.data);
				response.setResultCode(result.resultCode);
				notifyListener(response.isSuccess());
			} else if (!mParam.ownerId.equals(ModelUtil.getMyUserId())){
				LoadLessonListService service = new LoadLessonListService();
				RequestResult result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), mParam.category, mParam.ownerId, mParam.language, mParam.unitId);
				ArrayList<AbstractLesson> remoteLessons = (ArrayList<AbstractLesson>) result.data;
				int resultCode = result.resultCode;
				// Names are filled in place on the remote list objects, so the data sent below
				// already carries them.
				int lessonNameResult = loadStandardLessonName(remoteLessons);
				
				// The list is cached only when both the request and the name lookup succeeded; a
				// name lookup error replaces a success code, while a remote failure code is kept
				// as it is.
				if ( (result.resultCode == 0) && (lessonNameResult == 0) ) {
					storeToCache(remoteLessons);
				} else if ( (result.resultCode == 0) && (lessonNameResult != 0) ) {
					// Standard lesson names could not be loaded from DB, so respond with that error.
					resultCode = lessonNameResult;
				}
				
				response.setData(result.data);
				response.setResultCode(resultCode);
				notifyListener(response.isSuccess());
			} else {
				// User Cache UserLesson Data cache first, then try to get remote lessonList.
				
				// Standard units and their lessons come from the local DB
				mLessonUnitDao = DatabaseHelper.getInstance().getLessonUnitDao();
				
				// Get user's published lessons from remote
				LoadLessonListService service = new LoadLessonListService();
				RequestResult result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), mParam.category, mParam.ownerId, mParam.language, mParam.unitId);
				ArrayList<AbstractLesson> publishedLesson = (ArrayList<AbstractLesson>) result.data;
				// The unit's standard lesson list comes from the local unit table, keyed by the
				// requested unit id.
				UnitData unit = mLessonUnitDao.searchByUnitId(mParam.unitId);
				// If the request fails or the unit is not stored locally, no data is set on this
				// path and only the result code is updated.
				if ( (result.resultCode == 0) && (unit != null) ) {
					ArrayList<AbstractLesson> allMyLessons = new ArrayList<AbstractLesson>();
					
					// Output follows the order of the standard lessons, and published lessons
					// whose id matches no standard lesson are left out. Example: standard lessons
					// A, B, C with only B published gives [placeholder A, published B, placeholder
					// C].
					ArrayList<AbstractLesson> standardLessons = unit.getLessons();
					if (standardLessons != null) {
						for (int i = 0; i < standardLessons.size(); i++) {
							AbstractLesson standard = standardLessons.get(i);
							String lessonId = ((StandardLessonIntro)standard).getId();
							String lessonName = ((StandardLessonIntro)standard).getName();
							String lessonNameZh = ((StandardLessonIntro)standard).getNameZh();
							String language = unit.getLanguage();
							boolean isFound = false;
							
							if (publishedLesson != null) {
								// The first published lesson with a matching lesson id is taken,
								// given the standard names and the unit language, and marked as
								// owned by the current user.
								for (AbstractLesson mylesson : publishedLesson) {
									if (lessonId.equals(((UserLessonIntro)mylesson).getLessonId())){
										((UserLessonIntro)mylesson).setLessonName(lessonName);
										((UserLessonIntro)mylesson).setLessonNameZh(lessonNameZh);
										((UserLessonIntro)mylesson).setLanguage(language);
										((UserLessonIntro)mylesson).setOwnerId(ModelUtil.getMyUserId());
										allMyLessons.add(mylesson);
										isFound = true;
										break;
									}
								}
							}
							
							// A standard lesson with no published entry gets a placeholder intro
							// carrying only its id, owner, names and language.
							if (!isFound) {
								AbstractLesson newLesson = new UserLessonIntro();
								((UserLessonIntro)newLesson).setLessonId(lessonId);
								((UserLessonIntro)newLesson).setOwnerId(mParam.ownerId);
								((UserLessonIntro)newLesson).setLessonName(lessonName);
								((UserLessonIntro)newLesson).setLessonNameZh(lessonNameZh);
								((UserLessonIntro)newLesson).setLanguage(language);
								
								allMyLessons.add(newLesson);
							}
						}
					}
					
					storeToCache(allMyLessons);
					response.setData(allMyLessons);
				}
				response.setResultCode(result.resultCode);
				notifyListener(response.isSuccess());
			}
		} else {
			response.setResultCode(ResultCode.PARAM_ERROR);
			notifyListener(false);
		}
	}
	
	/**
	 * Looks up the owner's cached published record and returns the lesson list of the unit whose
	 * id matches the requested unit id, or null when nothing matches. A missing record or unit
	 * list raises an exception that is caught and logged, which also gives null.
	 */
	private ArrayList<AbstractLesson> getCacheData() {
		ArrayList<AbstractLesson> cacheLessonList = null;
		mPublishedDao = DatabaseHelper.getInstance().getPublishedDao();
		
		if (mParam != null) {
			try {
				PublishedUnit published = mPublishedDao.searchByUserId(mParam.ownerId);	
				ArrayList<UnitData> units = published.getUnits();
				for (UnitData unitData : units) {
					if (unitData.getId().equals(mParam.unitId)) {
						cacheLessonList = unitData.getLessons();
						break;
					} else {
						continue;
					}
				}
			} catch (Exception e){
				Logger.d(tag, "getCacheData published lesson is null.");
			}
		}
		
		return cacheLessonList;
	}
	
	/**
	 * Fills names and languages from the standard lesson table into each UserLessonIntro whose id
	 * is found there; other entries are left as they are. It returns 310 before touching any
	 * lesson when the table has no rows, and returns 0 otherwise, including for a null list.
	 */
	private int loadStandardLessonName(ArrayList<AbstractLesson> lessonList) {
		int result = 0;
		
		if (lessonList != null) {
			StandardLessonDao standardLessonDao = DatabaseHelper.getInstance().getStandardLessonDao();
			
			// An empty standard lesson table means the startup initialization has not run.
			if (standardLessonDao.getCount() <= 0) {
				return 310;
			}
			
			for (AbstractLesson lesson : lessonList) {
				if (lesson instanceof UserLessonIntro) {
					String lessonId = ((UserLessonIntro)lesson).getLessonId();
					StandardLessonData standardLessonData = standardLessonDao.searchById(lessonId);
					if (standardLessonData != null) {
						((UserLessonIntro)lesson).setLessonName(standardLessonData.getName());
						((UserLessonIntro)lesson).setLanguage(standardLessonData.getLanguage());
					}
				}
			}
		}	
		
		return result;
	}
	
	/**
	 * Replaces the lesson list of the matching unit in the owner's cached published record and
	 * writes the whole record back through the DAO set by getCacheData. When no unit matches, the
	 * record is written back unchanged. Any exception, such as a missing record for the owner, is
	 * logged and leaves the cache as it was.
	 */
	private void storeToCache(ArrayList<AbstractLesson> lessonList) {
		if ( (lessonList == null) || (mParam == null) ) {
			return;
		} else {
			try {
				PublishedUnit published = mPublishedDao.searchByUserId(mParam.ownerId);	
				ArrayList<UnitData> units = published.getUnits();
				if (units != null) {
					for (UnitData unitData : units) {
						if (unitData.getId().equals(mParam.unitId)) {
							unitData.setLessons(lessonList);
							break;
						} else {
							continue;
						}
					}
				}
				
				mPublishedDao.update(published);
			} catch (Exception exp) {
				Logger.d(tag, "storeToCache error.");
			}
		}
	}
}
