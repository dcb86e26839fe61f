/*
 * Loads a user's published lesson units for one language, answering first from the cached
 * published record and then from the remote service. Each unit in the remote result gets its icon
 * copied from the matching standard unit, and the units are sorted with UnitDataComparator before
 * the result is cached and sent, so the stored copy already carries icons and order. getCacheData
 * sets the DAO field that storeToCache uses.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.LessonUnitDao;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.PublishLessonDao;
import com.telrotor.sociallanguage.service.LoadLessonSummaryService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.UnitDataComparator;
import com.telrotor.sociallanguage.vo.PublishedUnit;
import com.telrotor.sociallanguage.vo.UnitData;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 
 * LoadUserLessonSummaryCommand
 *
 */
public class LoadUserLessonSummaryCommand extends AbstractCommand {
	
	private String mTargetUserId = null;
	private String mLanguage = null;
	private PublishLessonDao mPublishedDao = null;

	@Override
	protected void go() {
		Logger.d(tag, "go");
		// Request data must be an Object array holding the target user id, then the language.
		Object[] params= (Object[]) request.getData();
		mTargetUserId = (String) params[0];
		mLanguage = (String) params[1];
		
		if ( (mTargetUserId != null) && (mLanguage != null) ) {
			PublishedUnit cacheData = getCacheData();
			// A cache hit notifies the listener once here, and the remote outcome notifies it
			// again.
			if (cacheData != null) {
				response.setResultCode(0);
				response.setData(cacheData);
				notifyListener(true);
			}
			
			LoadLessonSummaryService service = new LoadLessonSummaryService();
			RequestResult result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), mTargetUserId, mLanguage);
			PublishedUnit data = (PublishedUnit) result.data;
			// Icons and sorting run before the result code is checked; both return at once when
			// the data or its unit list is null.
			setUnitIconName(data);

			orderByUnit(data);
			// Only a successful result replaces the cache; the remote data and code are reported
			// either way.
			if (result.resultCode == 0) {	
				storeToCache(data);
			}
			response.setData(result.data);
			response.setResultCode(result.resultCode);
			notifyListener(response.isSuccess());
		} else {
			response.setResultCode(ResultCode.PARAM_ERROR);
			notifyListener(false);
		}
	}

	private PublishedUnit getCacheData() {
		PublishedUnit cacheUnitList = null;
		mPublishedDao = DatabaseHelper.getInstance().getPublishedDao();
		if (mTargetUserId != null) {
			cacheUnitList = mPublishedDao.searchByUserId(mTargetUserId);
		}
		
		// The cache is looked up by user id alone, so a record stored for a different language
		// than the one requested counts as a miss.
		if ( (cacheUnitList != null) && (cacheUnitList.getLanguage().equals(mLanguage)) ) {
			return cacheUnitList;
		} else {
			return null;
		}
	}
	
	private void storeToCache(PublishedUnit lessonData) {
		if (lessonData != null) {
			mPublishedDao.update(lessonData);
		}
	}
	
	// Copy each unit's icon from the matching standard unit
	private void setUnitIconName(PublishedUnit published) {
		if ( (published != null) && (published.getUnits() != null) ) {
			LessonUnitDao lessonUnitDao = DatabaseHelper.getInstance().getLessonUnitDao();
			ArrayList<UnitData> publishedUnits = published.getUnits();
			for (UnitData unitData : publishedUnits) {
				String unitId = unitData.getId();
				// Units with no matching standard unit keep their existing icon.
				UnitData standardUnit = lessonUnitDao.searchByUnitId(unitId);
				if (standardUnit != null) {
					unitData.setIcon(standardUnit.getIcon());
				}
			}
		}
	}
	
	// Sort Publish units
	private void orderByUnit(PublishedUnit published) {
		if ( (published != null) && (published.getUnits() != null) ) {
			ArrayList<UnitData> publishedUnits = published.getUnits();
			UnitDataComparator cmpt = new UnitDataComparator();
			// Sorts the unit list in place, so the new order stays in the returned record itself.
			Collections.sort(publishedUnits, cmpt);
		}
	}
}
