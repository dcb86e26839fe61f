package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrotor.sociallanguage.command.param.LoadFeedsParam;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.framework.view.BaseFragment;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.utils.BroadcastUtil;
import com.telrotor.sociallanguage.vo.Feeds;
import com.telrotor.sociallanguage.vo.FeedsCategory;
import com.telrotor.sociallanguage.vo.FeedsNews;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Feed page of the Me screen: the user's actions and news in one list, newest first. Pulling down
 * reloads from the server; tapping an unread item marks it read. Every new unread count is sent
 * to the tab badge as TYPE_FEEDS_UNREAD with int extra "feeds_unread". A feed's avatar opens that
 * user's profile (see MeFeedsAdapter).
 */
public class MeFeedsFragment extends BaseFragment {

	private static final int CMD_LOAD_FEEDS = 0;
	private static final int CMD_READ_FEEDS = 1;

	private static final int FEEDS_NUM = 20;

	private UserProfile mUserProfile = null;
	private PullToRefreshListView mListView = null;
	private MeFeedsAdapter mAdapter = null;

	public MeFeedsFragment() {
		super();
	}

	public MeFeedsFragment(UserProfile userProfile) {
		super();
		mUserProfile = userProfile;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Re-created through the no-argument constructor, so the profile is kept here.
		outState.putSerializable("mUserProfile", mUserProfile);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey("mUserProfile")) {
			mUserProfile = (UserProfile) savedInstanceState.getSerializable("mUserProfile");
		}

		View rootView = inflater.inflate(R.layout.me_feeds, container, false);
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.me_feeds_list);
		mAdapter = new MeFeedsAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFeeds(true);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's own adapter counts the pull header, so it gives the right item.
				FeedsNews feedsNews = (FeedsNews) parent.getItemAtPosition(position);
				if (feedsNews != null && !feedsNews.isReadStatus()) {
					markRead(feedsNews);
				}
			}
		});

		loadFeeds(false);
		return rootView;
	}

	/**
	 * Keeps the newer profile and redraws the list, whose own news show the profile's avatar.
	 */
	public void update(UserProfile userProfile) {
		mUserProfile = userProfile;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Without forceRemote the cached feeds come first and the server's follow.
	 */
	private void loadFeeds(boolean forceRemote) {
		LoadFeedsParam param = new LoadFeedsParam();
		param.index = 0;
		param.count = FEEDS_NUM;
		param.category = FeedsCategory.ALL;
		param.forceRemote = forceRemote;

		Request request = new Request();
		request.setTag(CMD_LOAD_FEEDS);
		request.setData(param);
		doCommand(CommandID.LOAD_FEEDS, request);
	}

	private void markRead(FeedsNews feedsNews) {
		feedsNews.setReadStatus(true);
		mAdapter.notifyDataSetChanged();

		Request request = new Request();
		request.setTag(CMD_READ_FEEDS);
		request.setData(feedsNews);
		doCommand(CommandID.SUBMIT_FEEDS_READ, request);
	}

	private void sendUnreadNum(int unread) {
		Intent intent = new Intent(BroadcastUtil.TYPE_FEEDS_UNREAD);
		intent.putExtra("feeds_unread", unread);
		LocalBroadcastManager.getInstance(Controller.getInstance()).sendBroadcast(intent);
	}

	/**
	 * Actions and news in one list, newest first. The dates are "yyyy-MM-ddTHH:mm:ss", so their
	 * text order is their time order; items without a date go last.
	 */
	private List<FeedsNews> mergeFeeds(Feeds feeds) {
		List<FeedsNews> list = new ArrayList<FeedsNews>();
		if (feeds.actionsList != null) {
			list.addAll(feeds.actionsList);
		}
		if (feeds.newsList != null) {
			list.addAll(feeds.newsList);
		}
		Collections.sort(list, new Comparator<FeedsNews>() {
			@Override
			public int compare(FeedsNews lhs, FeedsNews rhs) {
				String l = lhs.getDate();
				String r = rhs.getDate();
				if (l == null || r == null) {
					return l == null ? (r == null ? 0 : 1) : -1;
				}
				return r.compareTo(l);
			}
		});
		return list;
	}

	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);
		int cmd = (Integer) response.getTag();
		Logger.d(tag, "onSuccess, cmd: " + cmd);

		switch (cmd) {
		case CMD_LOAD_FEEDS:
			mListView.onRefreshComplete();
			Object[] data = (Object[]) response.getData();
			Feeds feeds = data != null ? (Feeds) data[1] : null;
			if (feeds != null) {
				mAdapter.setFeedsList(mergeFeeds(feeds));
				sendUnreadNum(feeds.unreadActionNum);
			}
			break;
		case CMD_READ_FEEDS:
			sendUnreadNum(SharedPreferenceMD.getFeedsUnread());
			break;
		}
	}

	@Override
	public void onError(Response response) {
		super.onError(response);
		int cmd = (Integer) response.getTag();
		Logger.d(tag, "onError, cmd: " + cmd + ", code: " + response.getResultCode());

		if (cmd == CMD_LOAD_FEEDS) {
			mListView.onRefreshComplete();
		}
	}
}
