/*
 * Writes the unit data carried by the request into the local lesson unit table through the shared
 * database helper. It then reports success with code 0 and does not inspect any outcome of the
 * update.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.LessonUnitDao;
import com.telrotor.sociallanguage.vo.UnitData;

public class UpdateUnitDataCommand extends AbstractCommand {

	private LessonUnitDao mLessonUnitDao = null;
	
	@Override
	protected void go() {
		Logger.d(tag, "go");
		
		UnitData mUnitData = (UnitData)request.getData();
		// The DAO is fetched from the helper's singleton on each run.
		mLessonUnitDao = DatabaseHelper.getInstance().getLessonUnitDao();
		mLessonUnitDao.update(mUnitData);
		
		response.setResultCode(0);
		notifyListener(true);
	}

}
