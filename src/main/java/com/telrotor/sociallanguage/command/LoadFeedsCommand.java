/*
 * Loads feed items for the category "ACTION", "NEWS" or "ALL" for a command request, answering
 * from the local feeds table first and then from the remote service. go reads the LoadFeedsParam
 * from the request. Unless forceRemote is set, it reports non-empty cached lists with code 0, then
 * calls getRemote in either case, so a listener can be notified twice. getRemote fetches each
 * needed category, keeps the unread action count in shared preferences and refreshes the cache for
 * a first page. Each notification carries an array of the param and a Feeds object.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.command.param.LoadFeedsParam;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.FeedsDao;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.service.LoadFeedsService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.vo.Feeds;
import com.telrotor.sociallanguage.vo.FeedsNews;

import java.util.List;

public class LoadFeedsCommand extends AbstractCommand {
    private LoadFeedsParam mParam = null;
    private FeedsDao mFeedsDao = null;

    @Override
    protected void go() {
        Logger.d(tag, "go");

        // A missing param ends the command without any notification.
        mParam = (LoadFeedsParam) request.getData();
        if (mParam == null) {
            return;
        }
        mFeedsDao = DatabaseHelper.getInstance().getFeedsDao();

        if (!mParam.forceRemote) {
            Feeds feeds = new Feeds();
            // get from local first
            boolean getFromDB = false;
            // "ALL" takes both branches, so both lists come from the cache.
            if (mParam.category.equals("ACTION")
                    || mParam.category.equals("ALL")) {
                feeds.actionsList = getCacheData("ACTION");
                // One non-empty category is enough to report the cached result; an empty or null
                // list in the other is passed on as it is.
                if (feeds.actionsList != null && feeds.actionsList.size() > 0)
                    getFromDB = true;
            }
            if (mParam.category.equals("NEWS")
                    || mParam.category.equals("ALL")) {
                feeds.newsList = getCacheData("NEWS");
                if (feeds.newsList != null && feeds.newsList.size() > 0)
                    getFromDB = true;
            }
            // The unread count is the value saved by the last remote ACTION load, not anything
            // read from the feeds table.
            feeds.unreadActionNum = SharedPreferenceMD.getFeedsUnread();

            if (getFromDB) {
                response.setResultCode(0);

                Object[] resultData = new Object[] {
                        mParam, feeds
                };
                response.setData(resultData);

                // Cached rows reach the listener before the network call, so the remote result
                // arrives as a second notification.
                notifyListener(true);
            }

            // get remote feeds
            getRemote();
        } else {
            // get remote feeds
            getRemote();
        }
    }

    private List<FeedsNews> getCacheData(String category) {
        return mParam != null ? mFeedsDao.queryByCategory(category) : null;
    }

    private void getRemote() {
        LoadFeedsService service = new LoadFeedsService();
        RequestResult result;
        Feeds feeds = new Feeds();
        // must get both news and actions
        if (mParam.category.equals("ALL")) {
            // "ALL" makes two separate requests, and result is reassigned, so the final result
            // code comes from the NEWS request only.
            result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(),
                    "ACTION", mParam.index, mParam.count);
            Object[] data = (Object[]) result.data;
            if (data != null) {
                feeds.actionsList = (List<FeedsNews>) data[0];
                // Only an ACTION response carries the unread count at index 1; the NEWS branch
                // reads index 0 alone.
                feeds.unreadActionNum = (Integer) data[1];

                SharedPreferenceMD.putFeedsUnread(feeds.unreadActionNum);
            }

            result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(),
                    "NEWS", mParam.index, mParam.count);
            data = (Object[]) result.data;
            if (data != null) {
                feeds.newsList = (List<FeedsNews>) data[0];
            }

        } else {
            result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), mParam.category,
                    mParam.index, mParam.count);
            Object[] data = (Object[]) result.data;

            if (data != null) {
                List<FeedsNews> list = (List<FeedsNews>) data[0];

                if (mParam.category.equals("ACTION")) {
                    feeds.unreadActionNum = (Integer) data[1];
                    feeds.actionsList = list;

                    SharedPreferenceMD.putFeedsUnread(feeds.unreadActionNum);
                } else
                    feeds.newsList = list;
            }
        }

        // Only the first page refreshes the cache: index 0 with count 20 stores, while index 20 or
        // a count of 1 leaves the table unchanged.
        if (feeds != null && mParam.index == 0 && mParam.count > 1) {
            // storing to db
            storeToCache(feeds.actionsList);
            storeToCache(feeds.newsList);
        }

        Object[] resultData = new Object[] {
                mParam, feeds
        };
        response.setData(resultData);
        response.setResultCode(result.resultCode);
        notifyListener(response.isSuccess());
    }

    // feeds cache
    private void storeToCache(List<FeedsNews> actionList) {
        if (actionList != null && actionList != null && actionList.size() > 0) {
            // The category is taken from the first item, and all rows of that category are deleted
            // before the new list is written, so the table holds only the latest first page.
            mFeedsDao.deleteByCategory(actionList.get(0).getCategory());
            mFeedsDao.update(actionList);
        }
    }
}
