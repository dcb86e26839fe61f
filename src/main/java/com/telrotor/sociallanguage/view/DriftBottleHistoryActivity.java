/*
 * Shows a paged, pull-to-refresh list of drift bottle history entries, and lets the user fetch a
 * new bottle by tapping the empty-state text. Each request goes out through doCommand with an
 * integer tag, and onSuccess and onError dispatch the reply by that tag. History replies are
 * spliced into mBottleList at their requested offset, while a bottle reply is stored in mBottle
 * and shown in a dialog. The dialog's open button launches CommentActivity with that bottle, and
 * its close button sends a discard command; both clear the dialog and the bottle so the next fetch
 * builds them fresh.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrotor.sociallanguage.command.param.DriftHistoryParam;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.vo.DriftBottle;
import com.telrotor.sociallanguage.vo.DriftBottleHistory;
import com.telrotor.sociallanguage.vo.UserProfile;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 漂流瓶历史
 */
public class DriftBottleHistoryActivity extends BaseActivity {
  /**
   * Page size for each history request; mRequestNum starts from this value and is sent as the
   * count.
   */
  private static final int DEFAULT_REQUEST_NUM = 10;

  /**
   * Request tags, read back from the reply as an Integer in onError and onSuccess; CMD_DISCARD has
   * no case there, so its reply reaches only the base class handlers.
   */
  private static final int CMD_GET_BOTTLE = 0;
  private static final int CMD_HISTORY = 1;
  private static final int CMD_DISCARD = 2;
  
  private PullToRefreshListView mListView;
  /**
   * Entries loaded so far; its size is the offset sent with the next pull-up page.
   */
  private List<DriftBottleHistory> mBottleList = null;
  private BottleHistoryAdapter mAdapter = null;
  private int mRequestNum = DEFAULT_REQUEST_NUM;

  private TextView mEmptyText = null;

  /**
   * Bottle from the last CMD_GET_BOTTLE reply, cleared again once the dialog is opened or closed.
   */
  private DriftBottle mBottle = null;
  private DriftBottleDialog mBottleDialog = null;

  @Override
  protected void onCreateContent(Bundle savedInstanceState) {
    Logger.d(tag, "onCreateContent");

    setContentView(R.layout.bottle_history);

    mBottleList = new ArrayList<DriftBottleHistory>();
    mListView = (PullToRefreshListView) findViewById(R.id.bottle_history_list);
    mAdapter = new BottleHistoryAdapter(this);
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(mOnItemClickListener);
    mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadHistory(true);
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadHistory(false);
      }
    });

    // Inflated without a parent and only set as the list's empty view after a history load fails
    // or returns nothing; tapping it asks for a new bottle.
    mEmptyText = (TextView) LayoutInflater.from(this).inflate(R.layout.text_empty, null, false);
    mEmptyText.setText(R.string.bottle_history_empty);
    mEmptyText.setMovementMethod(LinkMovementMethod.getInstance());
    mEmptyText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadDrftBottle();
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Runs each time the activity becomes visible, so returning from CommentActivity reloads the
    // first page from offset 0.
    loadHistory(true);
  }
  
  @Override
  protected void onCreateActionBar() {
    super.onCreateActionBar();
    
    actionTitleText.setText(R.string.bottle_history_title);
  }

  @SuppressWarnings("static-access")
  private void loadHistory(boolean refresh) {
    Request request = new Request();
    request.setTag(CMD_HISTORY);

    // Pull-down restarts at offset 0, while pull-up continues after the cached entries; with 20
    // cached, pull-up asks for index 20 and num 10.
    int index = refresh ? 0 : mBottleList.size();
    int num = mRequestNum;
    DriftHistoryParam param = new DriftHistoryParam(num, index);
    
    request.setData(param);
    doCommand(CommandID.LOAD_DRIFT_HISTORY, request);
  }

  private void loadDrftBottle() {
    Request request = new Request();
    request.setTag(CMD_GET_BOTTLE);

    doCommand(CommandID.LOAD_DRIFT, request);
  }

  @Override
  public void onError(Response response) {
    super.onError(response);
    // Stops the refresh spinner for a failure of any command, not only a history load.
    mListView.onRefreshComplete();
    int tag = (Integer) response.getTag();
    switch(tag) {
      case CMD_HISTORY:
        mListView.setEmptyView(mEmptyText);
        break;
    }
  }

  @Override
  public void onSuccess(Response response) {
    super.onSuccess(response);
    mListView.onRefreshComplete();
    int tag = (Integer) response.getTag();
    switch(tag) {
      case CMD_GET_BOTTLE:
        mBottle = (DriftBottle) response.getData();
        // Skips the dialog when the reply arrives after the activity has begun finishing.
        if (!isFinishing()) {
          showDialog();
        }
        break;
      case CMD_HISTORY:
        // The reply carries the request's own param at slot 0 and the page list at slot 1;
        // param.index tells where the page belongs in the cache.
        Object[] obj = (Object[]) response.getData();
        DriftHistoryParam param =  (DriftHistoryParam) obj[0];
        List<DriftBottleHistory> list = (List<DriftBottleHistory>) obj[1];
        if (list != null) {
          // Entries at param.index and beyond are dropped before the page is appended, so a
          // refresh at index 0 replaces the whole list and a repeated page does not duplicate
          // entries; with 25 cached and a reply for index 20, positions 24 down to 20 are removed,
          // leaving 20, and then the page is added.
          if (mBottleList.size() > param.index) {
            // Removes from the end backward so that each removal does not shift the positions
            // still to be removed.
            for (int i = mBottleList.size() - 1; i >= param.index; i--) {
              mBottleList.remove(i);
            }
          }
          mBottleList.addAll(list);
          mAdapter.setList(mBottleList);
        }
        if (list == null || list.size() <= 0) {
          mListView.setEmptyView(mEmptyText);
        }
        break;
    }
  }

  private void showDialog() {
    // The dialog is built lazily and reused until the open or close handler sets it back to null.
    if (mBottleDialog == null) {
      mBottleDialog = new DriftBottleDialog(this);
      mBottleDialog.setOnOpenListener(mOnOpenClick);
      mBottleDialog.setOnCloseListener(mOnCloseClick);
    }

    if (mBottle != null) {
      mBottleDialog.setAvatar(mBottle.getAvatar());
      mBottleDialog.setCountry(mBottle.getCountry());
      mBottleDialog.setLanguage(mBottle.getLanguage());
    } else {
      // A reply with no bottle still shows the dialog, but in its empty state.
      mBottleDialog.setEmpty(true);
    }
    mBottleDialog.show();
  }

  private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The row position is reduced by one because the pull-to-refresh list puts its header row
      // before the first adapter entry.
      DriftBottleHistory history = (DriftBottleHistory) mAdapter.getItem(position - 1);
      if (history != null) {
        // COMMENT entries open CommentActivity with the lesson id and drift flag; LEARN entries
        // open ReviewCommentActivity with only the learn id; any other category is ignored.
        if ("COMMENT".equals(history.getCategory())) {
          Intent intent = new Intent(DriftBottleHistoryActivity.this,
              CommentActivity.class);
          Bundle bundle = new Bundle();
          UserProfile profile = new UserProfile();
          profile.setAvatar(history.getAvatarURL());
          profile.setUserId(history.getUserId());
          profile.setNickname(history.getNickname());
          bundle.putSerializable("userProfile", profile);
          bundle.putString("learnId", history.getLearnId());
          bundle.putString("lessonId", history.getLessonId());
          bundle.putBoolean("isDriftingBottle", true);
          intent.putExtras(bundle);
          startActivity(intent);
        } else if ("LEARN".equals(history.getCategory())) {
          Intent intent = new Intent(DriftBottleHistoryActivity.this,
              ReviewCommentActivity.class);
          Bundle bundle = new Bundle();
          UserProfile profile = new UserProfile();
          profile.setAvatar(history.getAvatarURL());
          profile.setUserId(history.getUserId());
          profile.setNickname(history.getNickname());
          bundle.putSerializable("userProfile", profile);
          bundle.putString("learnId", history.getLearnId());
          intent.putExtras(bundle);
          startActivity(intent);
        }
      }
    }
  };

  /**
   * Besides the ids, the whole bottle is passed as "newBottle"; the profile carries only the user
   * id. The dialog and the bottle are cleared even when no bottle was present.
   */
  private View.OnClickListener mOnOpenClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (mBottle != null) {
        Intent intent = new Intent(DriftBottleHistoryActivity.this,
            CommentActivity.class);
        Bundle bundle = new Bundle();
        UserProfile profile = new UserProfile();
        profile.setUserId(mBottle.getUserId());
        bundle.putSerializable("userProfile", profile);
        bundle.putString("learnId", mBottle.getLearnId());
        bundle.putString("lessonId", mBottle.getLessonId());
        bundle.putBoolean("isDriftingBottle", true);
        bundle.putSerializable("newBottle", mBottle);
        intent.putExtras(bundle);
        startActivity(intent);
      }
      mBottleDialog.dismiss();
      mBottleDialog = null;
      mBottle = null;
    }
  };

  /**
   * Closing discards the bottle on the server by its id, but only if a bottle was received; an
   * empty dialog just closes.
   */
  private View.OnClickListener mOnCloseClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      mBottleDialog.dismiss();
      mBottleDialog = null;

      if (mBottle != null) {
        Request request = new Request();
        request.setTag(CMD_DISCARD);

        request.setData(mBottle.getBottleId());
        doCommand(CommandID.SUBMIT_DRIFT_DISCARD, request);

        mBottle = null;
      }
    }
  };

}
