/*
 * Loads one user lesson from the local lesson DAO and then from the remote service; the
 * parameter's category decides whether it is a published or a learned lesson. A cache hit is
 * reported right away, and the remote call still runs to refresh the stored copy, but its result
 * is then not reported. Without a hit, the remote data and result code form the response. The
 * helper methods rely on go having set the parameter and DAO fields first.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.UserLessonDao;
import com.telrotor.sociallanguage.service.LoadUserLessonService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.service.param.UserLessonParam;
import com.telrotor.sociallanguage.vo.LearnedLesson;
import com.telrotor.sociallanguage.vo.PublishedLesson;

/**
 * 
 * LoadUserLessonCommand
 *
 */
public class LoadUserLessonCommand extends AbstractCommand {
	
	private UserLessonParam mParam = null;
	private UserLessonDao mUserLessonDao = null;
	
	@Override
	protected void go() {
		Logger.d(tag, "go");
		// load from local cache first, then load from remote cloud.
		mParam = (UserLessonParam)request.getData();
		mUserLessonDao = DatabaseHelper.getInstance().getUsreLessonDao();
		if (mParam != null) {
			
			boolean cacheExits = false;
			// forceRemote skips the cache, so the caller hears only from the remote service.
			if (!mParam.forceRemote) {
				Object data = null;
				// Any category other than "PUBLISHLESSON" reads the learned-lesson cache.
				if ( mParam.category.equals("PUBLISHLESSON") ) {
					data = getPublishedCacheData();
				} else {
					data = getLearnedCacheData();
				}
				if (data != null) {
					cacheExits = true;
					response.setResultCode(0);
					response.setData(data);
					notifyListener(true);
				}
			}
			
			LoadUserLessonService service = new LoadUserLessonService();
			RequestResult result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), mParam);
			Object data = result.data;
			// On success the data is cast to the lesson type matching the category; a category
			// that is neither value stores nothing.
			if (result.resultCode == 0) {
				if ( mParam.category.equals("PUBLISHLESSON")) {
					storePublishedLesson((PublishedLesson)data);
				} else if ( mParam.category.equals("LEARNLESSON")) {
					storeLearnedLesson((LearnedLesson)data);
				}
			}
			
			// When the cache has already answered, the remote outcome, success or failure, is not
			// sent, so the listener is notified exactly once per run with valid parameters.
			if (!cacheExits) {
				response.setData(result.data);
				response.setResultCode(result.resultCode);
				notifyListener(response.isSuccess());
			}
		} else {
			response.setResultCode(ResultCode.PARAM_ERROR);
			notifyListener(false);
		}
	}

	protected PublishedLesson getPublishedCacheData() {
		PublishedLesson lesson = null;
		if ( (mParam != null) && (mParam.publishId != null) ) {
			lesson = mUserLessonDao.searchByPublishId(mParam.publishId);
		}
		
		return lesson;
	}

	protected LearnedLesson getLearnedCacheData() {
		LearnedLesson lesson = null;
		if (mParam != null) {
			lesson = mUserLessonDao.searchByLearnId(mParam.learnId);
		}
		
		return lesson;
	}
	
	protected void storePublishedLesson(PublishedLesson lesson) {
		if (lesson != null) {
			mUserLessonDao.update(lesson);
		}
	}
	
	protected void storeLearnedLesson(LearnedLesson lesson) {
		if (lesson != null) {
			mUserLessonDao.update(lesson);
		}
	}

}
