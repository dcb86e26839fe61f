/*
 * Shows the contacts of one user profile as four pull-to-refresh grids: tutors, students,
 * following and followers. Four header buttons pick the grid that is shown. The picked grid gets
 * the height left under the buttons, and the other grids are hidden. loadData sends a contact
 * request through doCommand. Results come back in onSuccess, which merges them into the matching
 * backing list with setData and then refreshes that grid's adapter. Pulling down reloads a
 * category from the start, and pulling up appends to it. After each successful load, the page size
 * is measured again from a grid cell.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.framework.view.BaseFragment;
import com.telrotor.sociallanguage.service.param.UserContactParam;
import com.telrotor.sociallanguage.view.base.CustomScrollView;
import com.telrotor.sociallanguage.vo.UserContacts;
import com.telrotor.sociallanguage.vo.UserProfile;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshCustomGridView;
import com.handmark.pulltorefresh.library.extras.CustomGridView;

import java.util.ArrayList;
import java.util.List;

public class UserProfileContactsFragment extends BaseFragment {

    /**
     * Tag set on each contact request and read back in onSuccess to route the response.
     */
    private static final int CMD_LOAD_LIST = 0;

    /**
     * Page size sent as param.count until calculateRequestNum has measured a grid cell.
     */
    private static final int DEFAULT_REQUEST_NUM = 16;

    private static final float DEFAULT_REQUEST_PAGE_NUM = 1.3f;  // テーブルに収まる数量より多い分のデータを少し予め先読みするための係数

    /**
     * loadData does nothing while this is null; it is kept across recreation through the
     * instance-state bundle.
     */
    @Nullable private UserProfile mUserProfile = null;

    private LinearLayout mRootView;

    private CustomScrollView mScrollView;

    /**
     * Sent as param.count on every request and recomputed after each successful load.
     */
    private int mRequestNum = DEFAULT_REQUEST_NUM;

    /**
     * Each category has a pull-to-refresh wrapper, its inner grid, a backing list and an adapter
     * built over that same list object, so setData edits appear after notifyDataSetChanged.
     */
    private PullToRefreshCustomGridView mPTRTutorGridView = null;
    private CustomGridView mTutorGridView = null;
    private List<UserProfile> mTutorList = new ArrayList<UserProfile>();
    private UserListAdapter mTutorAdapter;
    private PullToRefreshCustomGridView mPTRStudentGridView = null;
    private CustomGridView mStudentGridView = null;
    private List<UserProfile> mStudentList = new ArrayList<UserProfile>();
    private UserListAdapter mStudentAdapter;
    private PullToRefreshCustomGridView mPTRFollowingGridView = null;
    private CustomGridView mFollowingGridView = null;
    private List<UserProfile> mFollowingList = new ArrayList<UserProfile>();
    private UserListAdapter mFollowingAdapter;
    private PullToRefreshCustomGridView mPTRFollowerGridView = null;
    private CustomGridView mFollowerGridView = null;
    private List<UserProfile> mFollowerList = new ArrayList<UserProfile>();
    private UserListAdapter mFollowerAdapter;
    private ProgressDialog mProgress = null;

    /**
     * One listener is shared by all four wrappers; the wrapper passed in tells loadData which
     * category to fetch.
     */
    private PullToRefreshBase.OnRefreshListener2<CustomGridView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<CustomGridView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<CustomGridView> refreshView) {
            // Pull down reloads this category from index 0.
            loadData((PullToRefreshCustomGridView)refreshView, false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<CustomGridView> refreshView) {
            // Pull up asks for more, starting at the current size of this category's list.
            loadData((PullToRefreshCustomGridView)refreshView, true);
        }
    };

    private Button mTutorButton = null;
    private Button mStudentButton = null;
    private Button mFollowingButton = null;
    private Button mFollowerButton = null;
    /**
     * True from onCreateView until the first header tap, so that first tap is never filtered out.
     */
    private boolean mIsFolded = false;
    private Button mPreviousButton = null;

    /**
     * mTutorButton is still null when fields are initialised, so this stays null until
     * onCreateView assigns it.
     */
    private Button mSelectedButton = mTutorButton;

    private View.OnClickListener mOnSpinnerBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // While folded, any header tap goes through; after that, a tap on mPreviousButton is
            // ignored.
            if (mIsFolded) {
                // Nop
            } else if (view == mPreviousButton) {
                return;
            }
            mIsFolded = false;
            selectSpinner((Button) view);
        }
    };

    /**
     * Set on a wrapper whose grid is made non-scrollable; it returns true only for ACTION_MOVE, so
     * drag moves are consumed and taps still pass.
     */
    private View.OnTouchListener mDisableScrollTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return (event.getAction() == MotionEvent.ACTION_MOVE);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // The parent is whichever of the four grids was tapped, so its own adapter returns the
            // tapped profile.
            UserListAdapter adapter = (UserListAdapter)parent.getAdapter();
            UserProfile userProfile = (UserProfile)adapter.getItem(position);

            Intent intent = new Intent(getActivity(), UserProfileActivity.class);
            Bundle bundle = new Bundle();
            // The tapped profile is sent to the new activity serialized under the key
            // "userProfile".
            bundle.putSerializable("userProfile", userProfile);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    public UserProfileContactsFragment() {
        super();
    }

    public UserProfileContactsFragment(UserProfile userProfile) {
        super();
        mUserProfile = userProfile;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The no-arg constructor leaves the profile null, so onCreateView reads it back from this
        // key when the fragment is recreated.
        outState.putSerializable("mUserProfile", mUserProfile);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("mUserProfile")) {
                mUserProfile = (UserProfile) savedInstanceState.getSerializable("mUserProfile");
            }
        }

        // Every new view starts folded.
        mIsFolded = true;
        mRootView = (LinearLayout)inflater.inflate(R.layout.user_profile_contacts, container, false);
        mScrollView = (CustomScrollView)mRootView.findViewById(R.id.user_profile_contacts_scroll_view);

        // Tutor grid
        mTutorButton = (Button)mRootView.findViewById(R.id.user_profile_contacts_tutor_btn);
        mTutorButton.setOnClickListener(mOnSpinnerBtnClickListener);
        mPTRTutorGridView = (PullToRefreshCustomGridView)mRootView.findViewById(R.id.user_profile_contacts_tutor_grid);
        mPTRTutorGridView.setOnRefreshListener(mOnRefreshListener);
        mTutorGridView = mPTRTutorGridView.getRefreshableView();
        // Fresh lists are made each time the view is created, and each adapter is given the exact
        // list that setData later edits.
        mTutorList = new ArrayList<UserProfile>();
        mTutorAdapter = new UserListAdapter(getActivity(), mTutorList);
        mTutorGridView.setAdapter(mTutorAdapter);
        mTutorGridView.setOnItemClickListener(mOnItemClickListener);

        // Student grid
        mStudentButton = (Button)mRootView.findViewById(R.id.user_profile_contacts_student_btn);
        mStudentButton.setOnClickListener(mOnSpinnerBtnClickListener);
        mPTRStudentGridView = (PullToRefreshCustomGridView)mRootView.findViewById(R.id.user_profile_contacts_student_grid);
        mPTRStudentGridView.setOnRefreshListener(mOnRefreshListener);
        mStudentGridView = mPTRStudentGridView.getRefreshableView();
        mStudentList = new ArrayList<UserProfile>();
        mStudentAdapter = new UserListAdapter(getActivity(), mStudentList);
        mStudentGridView.setAdapter(mStudentAdapter);
        mStudentGridView.setOnItemClickListener(mOnItemClickListener);

        // Following grid
        mFollowingButton = (Button)mRootView.findViewById(R.id.user_profile_contacts_following_btn);
        mFollowingButton.setOnClickListener(mOnSpinnerBtnClickListener);
        mPTRFollowingGridView = (PullToRefreshCustomGridView)mRootView.findViewById(R.id.user_profile_contacts_following_grid);
        mPTRFollowingGridView.setOnRefreshListener(mOnRefreshListener);
        mFollowingGridView = mPTRFollowingGridView.getRefreshableView();
        mFollowingList = new ArrayList<UserProfile>();
        mFollowingAdapter = new UserListAdapter(getActivity(), mFollowingList);
        mFollowingGridView.setAdapter(mFollowingAdapter);
        mFollowingGridView.setOnItemClickListener(mOnItemClickListener);

        // Follower grid
        mFollowerButton = (Button)mRootView.findViewById(R.id.user_profile_contacts_follower_btn);
        mFollowerButton.setOnClickListener(mOnSpinnerBtnClickListener);
        mPTRFollowerGridView = (PullToRefreshCustomGridView)mRootView.findViewById(R.id.user_profile_contacts_follower_grid);
        mPTRFollowerGridView.setOnRefreshListener(mOnRefreshListener);
        mFollowerGridView = mPTRFollowerGridView.getRefreshableView();
        mFollowerList = new ArrayList<UserProfile>();
        mFollowerAdapter = new UserListAdapter(getActivity(), mFollowerList);
        mFollowerGridView.setAdapter(mFollowerAdapter);
        mFollowerGridView.setOnItemClickListener(mOnItemClickListener);

        // Initialize grid's sizing
        mPTRTutorGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mPTRStudentGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        mPTRFollowerGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        mPTRFollowingGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

        mProgress = new ProgressDialog(getActivity());

        mSelectedButton = mTutorButton;

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads all categories (type 4) each time the fragment starts; the response also refreshes
        // the button counts and runs selectSpinner.
        loadData(null, false);
    }

    /**
     * Switches to another profile and reloads all categories, replacing the lists from index 0.
     */
    public void update(UserProfile userProfile) {
        mUserProfile = userProfile;
        loadData(null, false);
    }

    /**
     * Fits one page of the tutor grid, plus the prefetch factor. If there is no first cell, or its
     * height is still 0, mRequestNum is left as it was. Example: root height 1000 and four
     * 100-pixel buttons leave 600; with 200-pixel cells that is 3 rows, and with 3 columns the
     * count is (int)(3*3*1.3) = 11.
     */
    private void calculateRequestNum() {
        View child = mTutorGridView.getChildAt(0);
        if (child != null) {
            int height = child.getHeight();
            if (height > 0) {
                int gridHeight = mRootView.getHeight()
                        - mTutorButton.getHeight()
                        - mStudentButton.getHeight()
                        - mFollowerButton.getHeight()
                        - mFollowingButton.getHeight();
                // At least one row is counted, even when the space left is shorter than a cell.
                int lineNumInAPage = Math.max(1, gridHeight / height);
                int columnNum = mTutorGridView.getNumColumns();
                mRequestNum = (int)(columnNum * lineNumInAPage * DEFAULT_REQUEST_PAGE_NUM);
            }
        }
    }

    /**
     * A null wrapper means all categories (type 4). Otherwise the wrapper is matched by identity
     * to its type and list, and that list's size is used as the offset for loading more.
     */
    private void loadData(PullToRefreshCustomGridView pullToRefreshCustomGridView, boolean isLoadMore) {

        if (mUserProfile == null) {
            return;
        }

        // 0: tutor, 1: student, 2: following, 3: follower, 4: all
        int contactType = 4;
        int startIndex = 0;
        if (pullToRefreshCustomGridView == mPTRTutorGridView) {
            contactType = 0;
            startIndex = (mTutorList != null) ? mTutorList.size() : 0;
        } else if (pullToRefreshCustomGridView == mPTRStudentGridView) {
            contactType = 1;
            startIndex = (mStudentList != null) ? mStudentList.size() : 0;
        } else if (pullToRefreshCustomGridView == mPTRFollowerGridView) {
            contactType = 3;
            startIndex = (mFollowerList != null) ? mFollowerList.size() : 0;
        } else if (pullToRefreshCustomGridView == mPTRFollowingGridView) {
            contactType = 2;
            startIndex = (mFollowingList != null) ? mFollowingList.size() : 0;
        }

        Request request = new Request();
        request.setTag(CMD_LOAD_LIST);
        UserContactParam param = new UserContactParam();
        // Pull-down requests and type-4 requests always start at 0, so onSuccess replaces the
        // lists instead of appending.
        param.index = (isLoadMore) ? startIndex : 0;
        param.count = mRequestNum;
        param.type = contactType;
        param.targetUserId = mUserProfile.getUserId();
        request.setData(param);
        // The reply arrives later through onSuccess or onError; nothing else here waits for it.
        doCommand(CommandID.USER_CONTACT, request);
    }

    /**
     * Makes the given button the selected one, sets its arrow icons and shows its grid. A null
     * button is ignored.
     */
    private void selectSpinner(Button selectedBtn) {
        if (selectedBtn == null) return;

        mSelectedButton = selectedBtn;

        // In tutor, student, following, follower order, buttons before the selected one get the
        // down icon and buttons after it get the up icon; the selected button's icon is cleared
        // below.
        if (mSelectedButton == mTutorButton) {
            mStudentButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_spinner_up, 0);
            mFollowingButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_spinner_up, 0);
            mFollowerButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_spinner_up, 0);
        } else if (mSelectedButton == mStudentButton) {
            mTutorButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_spinner_down, 0);
            mFollowingButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_spinner_up, 0);
            mFollowerButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_spinner_up, 0);
        } else if (mSelectedButton == mFollowingButton) {
            mTutorButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_spinner_down, 0);
            mStudentButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_spinner_down, 0);
            mFollowerButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_spinner_up, 0);
        } else if (mSelectedButton == mFollowerButton) {
            mTutorButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_spinner_down, 0);
            mStudentButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_spinner_down, 0);
            mFollowingButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_spinner_down, 0);
        }
        mSelectedButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Height left for one grid under the four buttons. It is 0 or less until the root view has
        // been laid out, which is why onSuccess calls this again.
        int gridHeight = mRootView.getHeight()
                - mTutorButton.getHeight()
                - mStudentButton.getHeight()
                - mFollowerButton.getHeight()
                - mFollowingButton.getHeight();

        // Only the selected wrapper gets the new height and is made visible; the other three are
        // set to GONE, so their stale heights do not matter.
        if (mSelectedButton == mTutorButton) {
            setGridViewScrollable(mTutorGridView, true);
            mPTRTutorGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridHeight));
            mPTRTutorGridView.setVisibility(View.VISIBLE);
            mPTRStudentGridView.setVisibility(View.GONE);
            mPTRFollowerGridView.setVisibility(View.GONE);
            mPTRFollowingGridView.setVisibility(View.GONE);
        } else if (mSelectedButton == mStudentButton) {
            setGridViewScrollable(mStudentGridView, true);
            mPTRStudentGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridHeight));
            mPTRTutorGridView.setVisibility(View.GONE);
            mPTRStudentGridView.setVisibility(View.VISIBLE);
            mPTRFollowerGridView.setVisibility(View.GONE);
            mPTRFollowingGridView.setVisibility(View.GONE);
        } else if (mSelectedButton == mFollowerButton) {
            setGridViewScrollable(mFollowerGridView, true);
            mPTRFollowerGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridHeight));
            mPTRTutorGridView.setVisibility(View.GONE);
            mPTRStudentGridView.setVisibility(View.GONE);
            mPTRFollowerGridView.setVisibility(View.VISIBLE);
            mPTRFollowingGridView.setVisibility(View.GONE);
        } else if (mSelectedButton == mFollowingButton) {
            setGridViewScrollable(mFollowingGridView, true);
            mPTRFollowingGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridHeight));
            mPTRTutorGridView.setVisibility(View.GONE);
            mPTRStudentGridView.setVisibility(View.GONE);
            mPTRFollowerGridView.setVisibility(View.GONE);
            mPTRFollowingGridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scrolling is given either to the grid or to the outer scroll view, never both. When the grid
     * is not scrollable, its wrapper also gets the move-blocking listener; passing true clears
     * that listener.
     */
    private void setGridViewScrollable(CustomGridView gridView, boolean scrollable) {
        gridView.setScrollable(scrollable);
        View.OnTouchListener listener = (scrollable) ? null : mDisableScrollTouchListener;
        mScrollView.setScrollable(!scrollable);
        if (gridView == mTutorGridView) {
            mPTRTutorGridView.setOnTouchListener(listener);
        } else if (gridView == mStudentGridView) {
            mPTRStudentGridView.setOnTouchListener(listener);
        } else if (gridView == mFollowerGridView) {
            mPTRFollowerGridView.setOnTouchListener(listener);
        } else if (gridView == mFollowingGridView) {
            mPTRFollowingGridView.setOnTouchListener(listener);
        }
    }

    @Override
    public void onSuccess(Response response) {

        // The tag must be the Integer set in loadData; only CMD_LOAD_LIST is handled.
        int tag = (Integer)response.getTag();

        mProgress.dismiss();

        switch (tag) {
            case CMD_LOAD_LIST: {
                // All four refresh indicators are stopped, because the reply does not record which
                // wrapper started the load.
                mPTRTutorGridView.onRefreshComplete();
                mPTRStudentGridView.onRefreshComplete();
                mPTRFollowerGridView.onRefreshComplete();
                mPTRFollowingGridView.onRefreshComplete();

                // The data is an array holding the request param echoed back at [0] and the
                // UserContacts at [1].
                Object[] resultData = (Object[])response.getData();
                if (response == null || resultData == null) {
                    break;
                }
                UserContactParam param = (UserContactParam)resultData[0];
                UserContacts userContacts = (UserContacts) resultData[1];

                // Lays out the selected grid again now that the views have real heights; this runs
                // even when the param or contacts are missing.
                selectSpinner(mSelectedButton);
                if (param == null || userContacts == null) {
                    break;
                }

                mPTRTutorGridView.getRefreshableView().getColumnWidth();
                Resources rcs = Controller.getInstance().getResources();

                // A type-4 reply fills every list and updates each button's count title. A
                // single-type reply touches only its own list and leaves the titles as they were.
                if (param.type == 0 || param.type == 4) {
                    setData(mTutorList, userContacts.tutorList, param);
                    mTutorAdapter.notifyDataSetChanged();

                    if (param.type == 4) {
                        String tutorTitle = rcs.getString(R.string.user_contacts_tutor) + "(" + userContacts.tutorNum + ")";
                        mTutorButton.setText(tutorTitle);
                    }
                }
                if (param.type == 1 || param.type == 4) {
                    setData(mStudentList, userContacts.studentList, param);
                    mStudentAdapter.notifyDataSetChanged();
                    if (param.type == 4) {
                        String studentTitle = rcs.getString(R.string.user_contacts_student) + "(" + userContacts.studentNum + ")";
                        mStudentButton.setText(studentTitle);
                    }
                }
                if (param.type == 3 || param.type == 4) {
                    setData(mFollowerList, userContacts.followerList, param);
                    mFollowerAdapter.notifyDataSetChanged();

                    // The follower count is corrected against the list: an empty or null list
                    // forces it to 0, and a count of 0 with a non-empty list takes the list size.
                    // For example, followerNum 0 with 5 entries becomes 5.
                    if (userContacts.followerList == null || userContacts.followerList.size() <= 0) {
                        userContacts.followerNum = 0;
                    }
                    if (userContacts.followerNum == 0 && userContacts.followerList != null) {
                        if (userContacts.followerList.size() > 0)
                            userContacts.followerNum = userContacts.followerList.size();
                    }

                    if (param.type == 4) {
                        String followerTitle = rcs.getString(R.string.user_contacts_follower) + "(" + userContacts.followerNum + ")";
                        mFollowerButton.setText(followerTitle);
                    }
                }
                if (param.type == 2 || param.type == 4) {
                    setData(mFollowingList, userContacts.followingList, param);
                    mFollowingAdapter.notifyDataSetChanged();

                    // Same correction as for followers, applied to the following count and list.
                    if (userContacts.followingList == null || userContacts.followingList.size() <= 0) {
                        userContacts.followingNum = 0;
                    }
                    if (userContacts.followingNum == 0 && userContacts.followingList != null) {
                        if (userContacts.followingList.size() > 0)
                            userContacts.followingNum = userContacts.followingList.size();
                    }

                    if (param.type == 4) {
                        String followingTitle = rcs.getString(R.string.user_contacts_following) + "(" + userContacts.followingNum + ")";
                        mFollowingButton.setText(followingTitle);
                    }
                }

                // The page size is measured again after each successful load, so later requests
                // use it in place of the default.
                calculateRequestNum();

                break;
            }
            default:
                break;
        }
    }

    /**
     * Trims the list back to param.index, then appends the new page. Example: with 20 items and
     * index 0, all 20 are removed and the new page replaces them; with 16 items and index 16,
     * nothing is removed and the page is appended. A null page only trims.
     */
    private void setData(List<UserProfile> listToSet, List<UserProfile> newList, UserContactParam param) {
        if (listToSet.size() > param.index) {
            // Removing from the end down to index keeps the remaining indices valid during the
            // loop.
            for (int i = listToSet.size() - 1; i >= param.index; i--) {
                listToSet.remove(i);
            }
        }

        if (newList != null) {
            listToSet.addAll(newList);
        }
    }

    @Override
    public void onError(Response response) {
        // Failure does the same cleanup as success but leaves all lists and titles unchanged.
        mProgress.dismiss();
        mPTRTutorGridView.onRefreshComplete();
        mPTRStudentGridView.onRefreshComplete();
        mPTRFollowerGridView.onRefreshComplete();
        mPTRFollowingGridView.onRefreshComplete();
    }
}
