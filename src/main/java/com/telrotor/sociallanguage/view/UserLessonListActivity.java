/*
 * Shows the lessons of one learning unit owned by a user, either the signed-in user (mIsMe) or
 * someone else, and routes taps on them. On each start it sends a USER_LESSON_LIST command, and
 * the results come back through onSuccess and onError, matched by the request tag constants. A
 * DATABASE_NO_DATA error on the list starts a STANDARD_LESSON load, whose success loads the list
 * again. A tapped row opens publish history or lesson detail, warns that the lesson is
 * unpublished, or first runs a coin check whose answer opens detail or a no-coin dialog. For the
 * owner, a one-time tutorial mask outlines the first row once the list has loaded.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.service.param.UserLessonListParam;
import com.telrotor.sociallanguage.utils.BroadcastUtil;
import com.telrotor.sociallanguage.utils.ResourceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.utils.TutorialUtil;
import com.telrotor.sociallanguage.view.base.TutorialMaskImageView;
import com.telrotor.sociallanguage.vo.AbstractLesson;
import com.telrotor.sociallanguage.vo.UnitData;
import com.telrotor.sociallanguage.vo.UserLessonIntro;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.ArrayList;

public class UserLessonListActivity extends BaseActivity {
	/**
	 * Tags that tie each asynchronous Response to the request that sent it; onSuccess and onError
	 * switch on them, so the three values must stay distinct.
	 */
	private static final int CMD_LOAD_LESSON_LIST = 0;
	private static final int CMD_LOAD_STANDARD_LESSON = 1;
	private static final int CMD_CHECK_COIN = 2;
	/**
	 * True only when the passed profile's user id equals the signed-in id; it picks the requested
	 * category, the titles, the click routing and whether the tutorial runs.
	 */
	private boolean mIsMe = false;
	private UnitData mUnitData = null;
	private UserProfile mUserProfile = null;
	private LessonListAdapter mListAdapter = null;
	private ImageView mImageView = null;
	private TextView mTitleText = null;
	private ListView mListView = null;
	private ProgressDialog mProgress = null;
	private PopUpDialog mCoinDialog = null;
	private View mTutorialLayout = null;
	/**
	 * The row tapped last, kept so that the asynchronous coin-check answer in onSuccess knows
	 * which lesson to open.
	 */
	private UserLessonIntro mSelctedLesson = null;

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		Logger.d(tag, "onCreateContent");
		setContentView(R.layout.user_lesson_list);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The icon and title below read from the unit at once, so the starting intent is expected
		// to carry "unitData".
		mUnitData = (UnitData) bundle.getSerializable("unitData");
		mUserProfile = (UserProfile) bundle.getSerializable("userProfile");

		if (mUserProfile != null
				&& mUserProfile.getUserId().equals(ModelUtil.getMyUserId())) {
			mIsMe = true;
		}

		mImageView = (ImageView) this.findViewById(R.id.user_lesson_list_icon);
		Drawable d = ResourceUtil.getLearningMapIcon(mUnitData.getIcon(), true);
		mImageView.setImageDrawable(d);

		mTitleText = (TextView) findViewById(R.id.user_lesson_list_title);
		// The Chinese unit name is shown only to the owner and only when the unit's language is
		// zh_CN; every other case shows the default name.
		if (mIsMe && "zh_CN".equals(mUnitData.getLanguage()))
			mTitleText.setText(mUnitData.getNameZh());
		else
			mTitleText.setText(mUnitData.getName());

		mListView = (ListView) this.findViewById(R.id.user_lesson_list_list);
		mListAdapter = new LessonListAdapter(this);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(onItemClickListener);

		mTutorialLayout = this.findViewById(R.id.tutorial);

		mProgress = new ProgressDialog(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the activity becomes visible, so the list is requested again
		// after returning from a detail or history screen, not only on first creation.
		loadLessonList();
	}

	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();

		// Fallback title: the unit name, or an empty string when no unit was passed.
		String s = mUnitData == null ? "" : mUnitData.getName();
		String title = "";
		if (mIsMe)
			title = getResources().getString(R.string.user_lesson_title_me);
		else if (mUserProfile != null)
			if (mUserProfile.getNickname() != null) {
				title = getResources()
						.getString(R.string.user_lesson_title,
								mUserProfile.getNickname());
			}

		// Priority is the owner's own title, then the other user's title with the nickname filled
		// in, then the unit name. For example, another user with a null nickname leaves title
		// empty, so the unit name is shown.
		actionTitleText.setText(!StringUtil.isEmpty(title) ? title : s);
	}

	/**
	 * Does nothing without a unit. The owner asks for its PUBLISHLESSON category and a visitor for
	 * LEARN_FROM_USER, both scoped to the unit id, owner id and unit language; the answer arrives
	 * under CMD_LOAD_LESSON_LIST.
	 */
	private void loadLessonList() {
		if (mUnitData != null) {
			String content = getResources().getString(io.rong.imkit.R.string.loading);
			progress.setMessage(content);
			progress.show();
			Request request = new Request();
			request.setTag(CMD_LOAD_LESSON_LIST);
			UserLessonListParam param = new UserLessonListParam();
			param.unitId = mUnitData.getId();

			// The owner id comes from the passed profile, so this request expects "userProfile" to
			// be present as well.
			param.ownerId = mUserProfile.getUserId();
			if (mIsMe)
				param.category = "PUBLISHLESSON";
			else
				param.category = "LEARN_FROM_USER";
			param.language = mUnitData.getLanguage();
			request.setData(param);
			doCommand(CommandID.USER_LESSON_LIST, request);
		}
	}

	/**
	 * Every request shows the progress dialog before it is sent, so it is dismissed here before
	 * any branch runs.
	 */
	public void onSuccess(Response response) {
		super.onSuccess(response);
		int tag = (Integer) response.getTag();
		progress.dismiss();
		switch (tag) {
		case CMD_LOAD_LESSON_LIST:
			ArrayList<AbstractLesson> list = (ArrayList<AbstractLesson>) response
					.getData();
			// The adapter keeps this list reference and refreshes the rows itself.
			mListAdapter.setList(list);

			// Runs only after the data is set, because the tutorial measures a real first row.
			checkTutorial();
			break;
		case CMD_LOAD_STANDARD_LESSON:
			/** 课程列表拿不到，加载出公共课程，再去加载课程列表 */
			loadLessonList();
			break;
		case CMD_CHECK_COIN:
			if (response.getData() != null) {
				// The coin check answers with a Boolean; null data leaves the screen as it is.
				// Enough coins with a remembered row opens its detail, while too few coins shows
				// the dialog.
				boolean coinEnough = (Boolean) response.getData();
				if (coinEnough && mSelctedLesson != null)
					enterLessonDetailView(mSelctedLesson);
				else if (!coinEnough)
					showNoCoinAlert();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Dismisses progress for every tag; only the two cases below take any further action.
	 */
	public void onError(Response response) {
		super.onError(response);

		int tag = (Integer) response.getTag();

		progress.dismiss();

		switch (tag) {
		case CMD_LOAD_LESSON_LIST:
			// Only DATABASE_NO_DATA starts the fallback: the standard lessons are loaded, and
			// onSuccess for CMD_LOAD_STANDARD_LESSON then calls loadLessonList again. Any other
			// list error just closes the progress dialog.
			if (response.getResultCode() == ResultCode.DATABASE_NO_DATA) {
				String content = getResources().getString(
						R.string.loading_lesson_data);
				progress.setMessage(content);
				progress.show();
				Request request = new Request();
				request.setTag(CMD_LOAD_STANDARD_LESSON);
				doCommand(CommandID.STANDARD_LESSON, request);
			}
			break;
		case CMD_CHECK_COIN:
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG)
					.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Row routing: a visitor on a lesson with no learn id gets the unpublished alert when no
	 * publish id exists, else a coin check at the lesson's price; the owner on a published lesson
	 * goes to publish history; anything else, such as a lesson the visitor already learned or the
	 * owner's unpublished one, goes to detail.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			UserLessonIntro lessonData = (UserLessonIntro) mListAdapter
					.getItem(pos);
			mSelctedLesson = lessonData;
			if (lessonData != null) {
				if (!mIsMe && lessonData.getLearnId() == null) {
					if (StringUtil.isEmpty(lessonData.getPublishId())) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								UserLessonListActivity.this);
						builder.setMessage(R.string.user_lesson_not_published)
								.setPositiveButton(R.string.ok, null);
						AlertDialog dialog = builder.create();
						dialog.show();
					} else {
						checkCoinEnough(lessonData.getPrice());
					}
				} else if (lessonData != null && mIsMe
						&& lessonData.getPublishId() != null)
					enterPublishHistory(lessonData);
				else
					enterLessonDetailView(lessonData);
			}
		}
	};

	/**
	 * Runs only for the owner and only until the tutorial flag is saved. The list's bounds are cut
	 * to the first row's height, found by measuring a fresh row view with unspecified specs; for
	 * example, a list top of 200 and a row of 120 give a rect from 200 to 320, and the hint image
	 * sits below 320 plus the margin dimension.
	 */
	private void checkTutorial() {
		if (mIsMe
				&& !SharedPreferenceMD.getTutorialPublishLesson()) {
			Rect rect = TutorialUtil.getTargetBounds(mListView);
			TutorialUtil.normalizeRect(rect, this);

			// getItem returns null for an empty list and getView skips binding then, so this still
			// yields a row view to measure.
			View childView = mListAdapter.getView(0, null, mListView);
			childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int itemHeight = childView.getMeasuredHeight();
			rect.bottom = rect.top + itemHeight;

			TutorialMaskImageView mask = (TutorialMaskImageView) mTutorialLayout
					.findViewById(R.id.tutorial_mask);
			mask.setType(1, rect);
			mask.setBackgroundColor(getResources().getColor(
					R.color.sl_tutorial_bg));

			ImageView img = (ImageView) mTutorialLayout
					.findViewById(R.id.tutorial_img);
			img.setImageResource(R.drawable.tutorial_publish3_lesson);
			int imgY = rect.bottom
					+ getResources().getDimensionPixelSize(
							R.dimen.tutorial_img_margin);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = imgY;
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			img.setLayoutParams(params);

			ImageView btn = (ImageView) mTutorialLayout
					.findViewById(R.id.tutorial_btn);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is saved before hiding, so later list loads skip the tutorial for
					// good.
					SharedPreferenceMD.putTutorialPublishLesson(true);
					hideTutorial();
				}
			});
			mTutorialLayout.setVisibility(View.VISIBLE);
		}
	}

	private void hideTutorial() {
		mTutorialLayout.setVisibility(View.GONE);
	}

	/**
	 * The price travels as the request data; the answer is handled under CMD_CHECK_COIN, with a
	 * network-error toast on failure.
	 */
	private void checkCoinEnough(int pirce) {
		String content = getResources().getString(R.string.loading_coin);
		progress.setMessage(content);
		progress.show();
		Request request = new Request();
		request.setData(pirce);
		request.setTag(CMD_CHECK_COIN);
		doCommand(CommandID.CHECK_COIN, request);
	}

	/**
	 * Builds a fresh dialog on each call; its OK button leads to the home screen through
	 * mOnCoinOKClick.
	 */
	private void showNoCoinAlert() {
		mCoinDialog = new PopUpDialog(this);
		mCoinDialog.setHasCancel(true);
		String title = getResources().getString(R.string.coin_not_enough_title);
		String content = getResources().getString(
				R.string.coin_not_enough_content);
		mCoinDialog.setTitle(title);
		mCoinDialog.setText(content);
		mCoinDialog.setOnOKListener(mOnCoinOKClick);
		if (!mCoinDialog.isShowing())
			mCoinDialog.show();
	}

	private View.OnClickListener mOnCoinOKClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The same intent both navigates up to TabHomeActivity and goes out as a local
			// broadcast, so receivers registered for TYPE_NAVIGATE_ME also get it.
			Intent intent = new Intent(UserLessonListActivity.this,
					TabHomeActivity.class);
			intent.setAction(BroadcastUtil.TYPE_NAVIGATE_ME);
			NavUtils.navigateUpTo(UserLessonListActivity.this, intent);
			LocalBroadcastManager.getInstance(UserLessonListActivity.this)
					.sendBroadcast(intent);
		}
	};

	/**
	 * Opens history only for the owner and only for a published lesson, passing isMe=true along
	 * with the lesson, profile and unit.
	 */
	private void enterPublishHistory(UserLessonIntro lessonData) {
		if (mIsMe) {
			if (lessonData.getPublishId() != null) {
				Intent intent = new Intent(this, LessonHistoryAcitivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isMe", true);
				bundle.putSerializable("lesson", lessonData);
				bundle.putSerializable("userProfile", mUserProfile);
				bundle.putSerializable("unitData", mUnitData);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	/**
	 * A visitor reaches detail only for a published lesson; the owner always does. Both paths pass
	 * the same three extras.
	 */
	private void enterLessonDetailView(UserLessonIntro lessonData) {
		if (!mIsMe) {
			if (lessonData.getPublishId() != null) {
				Intent intent = new Intent(UserLessonListActivity.this,
						LessonDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("lesson", lessonData);
				bundle.putSerializable("userProfile", mUserProfile);
				bundle.putSerializable("unitData", mUnitData);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent(UserLessonListActivity.this,
					LessonDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("lesson", lessonData);
			bundle.putSerializable("userProfile", mUserProfile);
			bundle.putSerializable("unitData", mUnitData);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * A null list counts as empty, and out-of-range positions give null instead of throwing; the
	 * click handler and the tutorial measurement both depend on this.
	 */
	class LessonListAdapter extends BaseAdapter {

		private ArrayList<AbstractLesson> list = null;
		private LayoutInflater mLayoutInflater;

		public LessonListAdapter(Context c) {
			mLayoutInflater = LayoutInflater.from(c);
		}

		public void setList(ArrayList<AbstractLesson> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null && list.size() > position ? list.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used; the click handler looks rows up by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewCache;
			// New rows are inflated once and keep their ViewCache in the tag; recycled rows reuse
			// it.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.user_lesson_item_layout, parent, false);
				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}

			UserLessonIntro lesson = (UserLessonIntro) getItem(position);

			if (lesson != null) {
				String ownerId = lesson.getOwnerId();
				String learnId = lesson.getLearnId();
				String publishId = lesson.getPublishId();
				viewCache.getTitleText().setText(lesson.getLessonName());

				// Row state is chosen in this order: the signed-in user's own lesson (published or
				// not), then a learned lesson, then a published one not yet learned, then an
				// unpublished one from another user. For example, another user's lesson with learn
				// id "a" and score 0 gets the waiting icon and waiting background.
				if (ownerId != null
						&& ownerId.equals(ModelUtil.getMyUserId())) {
					if (publishId != null) {
						viewCache.setPublished(true);
						convertView
								.setBackgroundResource(R.drawable.item_lesson_bg_published);
					} else {
						viewCache.setPublished(false);
						convertView
								.setBackgroundResource(R.drawable.item_lesson_bg_not_published_me);
					}
					// Replaces the title set above with the Chinese name only when the viewer is
					// the owner, the lesson is zh_CN and that name is not empty.
					if (mIsMe && "zh_CN".equals(lesson.getLanguage())
							&& !StringUtil.isEmpty(lesson.getLessonNameZh()))
						viewCache.getTitleText()
								.setText(lesson.getLessonNameZh());
					else
						viewCache.getTitleText().setText(lesson.getLessonName());
				} else if (learnId != null && learnId.length() > 0) {
					// A positive score shows as stars; zero or less means the learning is still
					// waiting for a score.
					if (lesson.getScore() > 0) {
						viewCache.setScore(lesson.getScore());
						convertView
								.setBackgroundResource(R.drawable.item_lesson_bg_score);
					} else {
						viewCache.setWaiting();
						convertView
								.setBackgroundResource(R.drawable.item_lesson_bg_waiting);
					}
				} else if (publishId != null) {
					viewCache.setPrice(lesson.getPrice());
					convertView
							.setBackgroundResource(R.drawable.item_lesson_bg_not_learned);
				} else {
					viewCache.setPrice(lesson.getPrice());
					convertView
							.setBackgroundResource(R.drawable.item_lesson_bg_not_published_user);
				}

			}

			return convertView;
		}

	}

	/**
	 * Finds each child view on first use and keeps it, so findViewById runs once per row view.
	 * Each set method shows one badge group and hides the others, so a recycled row never keeps an
	 * earlier row's badge.
	 */
	class ViewCache {
		private View baseView;
		private TextView titleText;
		private RatingBar ratingBar;
		private ImageView waitingIcon;
		private ImageView coinIcon;
		private TextView coinText;
		private ImageView publishIcon;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTitleText() {
			if (titleText == null) {
				titleText = (TextView) baseView
						.findViewById(R.id.user_lesson_item_title);
			}
			return titleText;
		}

		public ImageView getWaitingIcon() {
			if (waitingIcon == null) {
				waitingIcon = (ImageView) baseView
						.findViewById(R.id.user_lesson_item_wating_icon);
			}
			return waitingIcon;
		}

		public RatingBar getRatingBar() {
			if (ratingBar == null) {
				ratingBar = (RatingBar) baseView
						.findViewById(R.id.user_lesson_item_ratingbar);
			}
			return ratingBar;
		}

		public ImageView getCoinIcon() {
			if (coinIcon == null) {
				coinIcon = (ImageView) baseView
						.findViewById(R.id.user_lesson_item_coin_icon);
			}
			return coinIcon;
		}

		public TextView getCoinText() {
			if (coinText == null) {
				coinText = (TextView) baseView
						.findViewById(R.id.user_lesson_item_coin_text);
			}
			return coinText;
		}

		public ImageView getPublishIcon() {
			if (publishIcon == null) {
				publishIcon = (ImageView) baseView
						.findViewById(R.id.user_lesson_item_published_icon);
			}
			return publishIcon;
		}

		public void setWaiting() {
			getWaitingIcon().setVisibility(View.VISIBLE);
			getRatingBar().setVisibility(View.GONE);
			getCoinIcon().setVisibility(View.GONE);
			getCoinText().setVisibility(View.GONE);
			getPublishIcon().setVisibility(View.GONE);
		}

		public void setScore(int score) {
			getWaitingIcon().setVisibility(View.GONE);
			getRatingBar().setVisibility(View.VISIBLE);
			// Five stars, with the raw score used as the rating.
			getRatingBar().setNumStars(5);
			getRatingBar().setRating(score);
			getCoinIcon().setVisibility(View.GONE);
			getCoinText().setVisibility(View.GONE);
			getPublishIcon().setVisibility(View.GONE);
		}

		public void setPrice(int price) {
			getWaitingIcon().setVisibility(View.GONE);
			getRatingBar().setVisibility(View.GONE);
			getCoinIcon().setVisibility(View.VISIBLE);
			getCoinText().setVisibility(View.VISIBLE);
			// The getCoinText call just above ensures coinText is already looked up here.
			coinText.setText("" + price);
			getPublishIcon().setVisibility(View.GONE);
		}

		public void setPublished(boolean value) {
			getWaitingIcon().setVisibility(View.GONE);
			getRatingBar().setVisibility(View.GONE);
			getCoinIcon().setVisibility(View.GONE);
			getCoinText().setVisibility(View.GONE);
			if (value)
				getPublishIcon().setVisibility(View.VISIBLE);
			else
				getPublishIcon().setVisibility(View.GONE);
		}
	}

}
