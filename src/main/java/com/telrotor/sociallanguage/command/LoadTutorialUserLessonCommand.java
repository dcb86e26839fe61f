/*
 * Runs a tutorial lesson lookup for another user. go reads a target user id and a lesson id from
 * the request and sends them, with the current user id and session, to the remote service. The
 * service's data and result code become the response, and then the listener is notified. The cache
 * helpers below read and write through the lesson DAO field and return null while the parameter
 * field is null.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.UserLessonDao;
import com.telrotor.sociallanguage.service.LoadTutorialUserLessonService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.service.param.UserLessonParam;
import com.telrotor.sociallanguage.vo.LearnedLesson;
import com.telrotor.sociallanguage.vo.PublishedLesson;

/**
 * 
 * LoadTutorialUserLessonCommand
 * 
 */
public class LoadTutorialUserLessonCommand extends AbstractCommand {
	
	@SuppressWarnings("unused")
	private UserLessonParam mParam = null;
	private UserLessonDao mUserLessonDao = null;
	
	@Override
	protected void go() {
		Logger.d(tag, "go");
		// The request data must be an Object array with the target user id at index 0 and the
		// lesson id at index 1; any other shape fails the cast.
		Object[] param = (Object[]) request.getData();
		String targetUserId = (String) param[0];
		String lessonId = (String) param[1];
		
		// When either id is missing the method returns without setting a result or notifying the
		// listener, so a caller waiting for a callback gets none.
		if (lessonId == null || targetUserId == null) {
			return;
		}
		
		// String userId, String session, String targetUserId, String lessonId
		LoadTutorialUserLessonService service = new LoadTutorialUserLessonService();

		RequestResult result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), targetUserId, lessonId);
		
		response.setData(result.data);
		response.setResultCode(result.resultCode);
		// Success is judged by the response from the result code set just above.
		notifyListener(response.isSuccess());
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
