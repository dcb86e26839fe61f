/*
 * Submits a quiz unit score and, on result code 0, updates local data. It stores the higher of
 * this score and the server's historic best for the unit, and adds the quiz and bonus awards to
 * the locally stored coin balance. The service data and code are forwarded either way.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.QuizDao;
import com.telrotor.sociallanguage.model.UserProfileDao;
import com.telrotor.sociallanguage.service.GetQuizScoreService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.vo.QuizAward;
import com.telrotor.sociallanguage.vo.QuizUnitData;
import com.telrotor.sociallanguage.vo.UserProfile;

public class GetQuizAwardCommand extends AbstractCommand {

	@Override
	protected void go() {
		Logger.d(tag, "go");
		
		// Request data must be an Object[] of unit id, language and an Integer score.
		Object[] data = (Object[]) request.getData();
		String unitId = (String) data[0];
		String language = (String) data[1];
		int score = (Integer) data[2];
		
		GetQuizScoreService getQuizScoreService = new GetQuizScoreService();
		RequestResult result = getQuizScoreService.request(
				ModelUtil.getMyUserId(), 
				ModelUtil.getSession(), 
				unitId, language, score);
		
		// On any non-zero code no local data is touched.
		if (result.resultCode == 0) {
			// update and cache local award
			QuizAward quizAward = (QuizAward) result.data;
			
			cacheHistoryScore(unitId, quizAward);
			
			// update user coin
			int coin = quizAward.quizAward + quizAward.bonusAward;
			
			UserProfileDao mUserProfileDao = DatabaseHelper.getInstance().getProfileDao();
			UserProfile myProfile = mUserProfileDao.searchById(ModelUtil.getMyUserId());
			if (myProfile != null) {
				int myCoin = myProfile.getCoin();
				myCoin += coin;
				// The balance is clamped at zero, e.g. 3 coins with a total award of -5 gives 0.
				myCoin = myCoin < 0 ? 0 : myCoin;
				myProfile.setCoin(myCoin);
				mUserProfileDao.update(myProfile);
			}
		}
		
		response.setData(result.data);
		response.setResultCode(result.resultCode);
		
		notifyListener(response.isSuccess());
	}

	private void cacheHistoryScore(String unitId, QuizAward quizAward) {
		if (unitId == null || quizAward == null) {
			return;
		}
		QuizDao quizDao = DatabaseHelper.getInstance().getQuizDao();
		QuizUnitData quizData = quizDao.searchByUnitId(unitId);
		// Only units already stored locally are updated; nothing new is inserted.
		if (quizData != null) {
			// E.g. score 70 with historyHighest 85 stores 85.
			int highestScore = Math.max(quizAward.score, quizAward.historyHighest);
			quizData.setHighestScore(highestScore);
			quizDao.update(quizData);
		}
	}
}
