/*
 * Loads learning-map units from the local lesson unit table, either one unit by id or all units of
 * a language with the requested category. go first sends a VIEW_NEED_PROGRESS notification, then
 * reads the cache. For a single unit with unitCategory 0, it fetches the user's lessons learned
 * from the official source and copies their price and learn id onto matching StandardLessonIntro
 * entries. When every lesson is learned, the profile's current chapter moves past this unit. It
 * ends by notifying code 0 with the list, or DATABASE_NO_DATA when a looked-up unit is missing.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.command.param.UnitParam;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.LessonUnitDao;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.MyProfileDao;
import com.telrotor.sociallanguage.service.LoadLessonListService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.vo.AbstractLesson;
import com.telrotor.sociallanguage.vo.StandardLessonIntro;
import com.telrotor.sociallanguage.vo.UnitData;
import com.telrotor.sociallanguage.vo.UserLessonIntro;

import java.util.ArrayList;
import java.util.List;

public class LoadLMUnitDataCommand extends AbstractCommand {
    private static final String TAG = "LoadLearningMapConfigCommand";

    private UnitParam mParam = null;
    private String mUnitId = null;

    private LessonUnitDao mLessonUnitDao = null;
    private UnitData mTargetUnit = null;

    /**
     * Start time of go, used only for the elapsed time logged in getCacheData.
     */
    private long time = 0;

    public LoadLMUnitDataCommand() {
    }

    @Override
    protected void go() {
        Logger.d(TAG, "go");
        time = System.currentTimeMillis();

        mParam = (UnitParam) request.getData();
        mUnitId = mParam.unitId;

        // The progress notification goes out before any database or network work.
        response.setResultCode(ResultCode.VIEW_NEED_PROGRESS);
        notifyListener(true);

        List<UnitData> list = getCacheData();

        // check learning progress (by user learned lesson list)
        if (list != null && mUnitId != null && mParam.unitCategory == 0) {
            // With a unit id, getCacheData returns exactly one element, which is null when the id
            // was not found.
            UnitData unit = list.get(0);

            if (unit != null) {
                LoadLessonListService service = new LoadLessonListService();
                RequestResult result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(),
                        "LEARN_FROM_OFFICIAL", "OFFICIAL",
                        mParam.language, mParam.unitId);
                // Every learned entry is later cast to UserLessonIntro.
                ArrayList<AbstractLesson> learnedList = (ArrayList<AbstractLesson>) result.data;

                ArrayList<AbstractLesson> lessons = unit.getLessons();
                if (lessons != null && learnedList != null) {
                    int learnedCount = 0;
                    for (AbstractLesson lesson : lessons) {
                        if (lesson instanceof StandardLessonIntro) {
                            StandardLessonIntro slesson = (StandardLessonIntro) lesson;
                            if (slesson.getId() != null) {
                                for (AbstractLesson learned : learnedList) {
                                    String lessonId = ((UserLessonIntro) learned).getLessonId();
                                    String learnId = ((UserLessonIntro) learned).getLearnId();
                                    int price = ((UserLessonIntro) learned).getPrice();

                                    // The price is copied on any id match, even when the learned
                                    // entry has no learn id.
                                    if (slesson.getId().equals(lessonId))
                                        slesson.setPrice(price);

                                    // The break stops at the first learned match, so each lesson
                                    // adds at most one to learnedCount.
                                    if (learnId != null && slesson.getId().equals(lessonId)) {
                                        slesson.setLearnId(learnId);
                                        learnedCount++;

                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // The count is compared with all lessons, including entries that are not
                    // StandardLessonIntro and so never count. For id "unit_3", indexStr is "3" and
                    // the chapter becomes 4. A suffix that is not a number makes Integer.valueOf
                    // throw.
                    if (learnedCount == lessons.size()) {
                        String indexStr = mUnitId.substring(mUnitId.lastIndexOf("_") + 1);
                        int unitIndex = Integer.valueOf(indexStr);
                        MyProfileDao dao = DatabaseHelper.getInstance().getMyProfileDao();
                        dao.setCurrentChapter(unit.getLanguage(), unitIndex + 1);
                    }
                }
            }

        }

        // An empty list still reports code 0; a unit id that was not found reports code 310.
        if (list != null && (list.isEmpty() || list.get(0) != null)) {
            response.setResultCode(0);
            response.setData(list);
            notifyListener(true);
        } else {
            // No data is set on this path; only the code tells the listener the unit was missing.
            response.setResultCode(ResultCode.DATABASE_NO_DATA);
            notifyListener(false);
        }
    }

    @Override
    protected void dispose() {
        super.dispose();

        mLessonUnitDao = null;
    }

    protected List<UnitData> getCacheData() {
        // getCacheData also stores the DAO in the field that dispose later clears.
        mLessonUnitDao = DatabaseHelper.getInstance().getLessonUnitDao();
        List<UnitData> list = new ArrayList<UnitData>();

        if (mUnitId != null) {
            UnitData unit = mLessonUnitDao.searchByUnitId(mUnitId);
            // A null result is still added, which is how go tells a missing unit from an empty
            // list.
            list.add(unit);
        } else if (mParam.language != null) {
            List<UnitData> listByL = mLessonUnitDao.searchByLanguage(mParam.language);

            if (listByL != null)
                for (int i = 0; i < listByL.size(); i++) {
                    UnitData data = listByL.get(i);
                    // Units of the language are kept only when their category equals unitCategory.
                    if (data.getCategory() == mParam.unitCategory)
                        list.add(data);
                }
        }

        long elapsed = System.currentTimeMillis() - time;
        Logger.d(TAG, "getCacheData, time elapsed: " + elapsed);

        return list;
    }

}
