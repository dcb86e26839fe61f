/*
 * Binds a list of UserProfile objects to avatar cells showing nickname, avatar, a name bar colored
 * by gender, the most-liked language, a like count and an online marker. Cells are recycled
 * through a ViewCache kept in the view tag, and avatars load through AQuery. Inside a
 * HeaderGridView or CustomGridView, the avatar is made square at the column width, and wide
 * columns take a larger avatar URL.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.view.base.HeaderGridView;
import com.telrotor.sociallanguage.vo.UserProfile;
import com.handmark.pulltorefresh.library.extras.CustomGridView;

import java.util.List;

public class UserListAdapter extends BaseAdapter {
	private static final float MASK_ALPHA = 0.5f;
	private static final int AVATAR_WIDHT_BIG = 512;
	/**
	 * Column-width threshold in pixels above which the middle-size avatar is used instead of the
	 * small one.
	 */
	private static final int AVATAR_WIDHT_MIDDLE = 256;

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<UserProfile> mList;

	public UserListAdapter(Context c, List<UserProfile> list) {
		mContext = c;
		mLayoutInflater = LayoutInflater.from(mContext);
		mList = list;
	}

	public void setItemList(List<UserProfile> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Reads mList directly, so the list must not be null while the adapter is attached, even
		// though getItem tolerates null.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList != null && mList.size() > position ? mList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.user_list_item_layout, parent, false);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		DeviceUtil.screenWidth(mContext);
		UserProfile profile = mList.get(position);
		String nickName = profile.getNickname();
		if (nickName != null) {
			viewCache.getNameTextView().setText(nickName);
		} else {
			viewCache.getNameTextView().setText("");
		}

		ImageView imageView = viewCache.getImageView();

		// Both grid types report a column width, and the avatar is set to that width on both sides
		// so the cell stays square.
		if (parent != null
				&& (parent instanceof HeaderGridView || parent instanceof CustomGridView)) {
			int imgSize = 0;
			if (parent instanceof HeaderGridView) {
				imgSize = ((HeaderGridView) parent).getColumnWidth();
			} else {
				imgSize = ((CustomGridView) parent).getColumnWidth();
			}
			imageView.getLayoutParams().height = imgSize;
			imageView.getLayoutParams().width = imgSize;
		}
		
		int columnWidth = 0;
		if (parent != null
				&& parent instanceof HeaderGridView) {
			columnWidth = ((HeaderGridView) parent).getColumnWidth();
		}
		if (parent != null
				&& parent instanceof CustomGridView) {
			columnWidth = ((CustomGridView) parent).getColumnWidth();
		}
		
		String avatarURL = profile.getAvatarSmall();
		// Picks the small avatar unless it is empty or the column is wider than 256, then the
		// middle one, then the full avatar if still empty. For example, a 300-pixel column with an
		// empty middle URL ends up loading getAvatar().
		if (StringUtil.isEmpty(avatarURL) || columnWidth > AVATAR_WIDHT_MIDDLE) {
			avatarURL = profile.getAvatarMiddle();
		}
		if (StringUtil.isEmpty(avatarURL))
			avatarURL = profile.getAvatar();

		((AQuery) viewCache.aq.id(viewCache.getImageView())).image(avatarURL,
				true, true, 0, 0, null, AQuery.FADE_IN, 1.0f);

		Resources res = mContext.getResources();
		// Gender 0 gets the female color; any other value gets the male color.
		if (profile.getGender() == 0)
			viewCache.getNameBgView().setBackgroundColor(
					res.getColor(R.color.sl_user_list_female));
		else
			viewCache.getNameBgView().setBackgroundColor(
					res.getColor(R.color.sl_user_list_male));

		String maxLikeLan = profile.getMaxLikeLanguage();
		// Only en_US and zh_CN get a label; any other value clears the text so a recycled cell
		// does not keep an old label.
		if (maxLikeLan != null && maxLikeLan.equals("en_US"))
			viewCache.getLanguageTextView().setText(
					R.string.user_list_language_en);
		else if (maxLikeLan != null && maxLikeLan.equals("zh_CN"))
			viewCache.getLanguageTextView().setText(
					R.string.user_list_language_zh);
		else
			viewCache.getLanguageTextView().setText("");

		viewCache.getLikeTextView().setText(
				"" + profile.getMaxLikeNum());

		// A forced-online profile always shows the marker; otherwise the last-active value decides
		// through StringUtil.isOnline.
		if (profile.isForceOnline()) {
			viewCache.getOnlineView().setVisibility(View.VISIBLE);
		} else if (StringUtil.isOnline(profile.getLastActive())) {
			viewCache.getOnlineView().setVisibility(View.VISIBLE);
		} else {
			viewCache.getOnlineView().setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds an AQuery bound to the row view for image loading, plus child views that are looked up
	 * on first use and then reused.
	 */
	public class ViewCache {

		private View baseView;

		public AQuery aq;
		private TextView textView;
		private TextView lanTextView;
		private TextView likeTextView;
		private ImageView imageView;
		private ImageView onlineView;
		private View nameBgView;

		public ViewCache(View baseView) {
			this.baseView = baseView;
			aq = new AQuery(this.baseView);
		}

		public View getNameBgView() {
			if (nameBgView == null) {
				nameBgView = baseView
						.findViewById(R.id.user_list_item_name_bg);
			}
			return nameBgView;
		}

		public TextView getNameTextView() {
			if (textView == null) {
				textView = (TextView) baseView
						.findViewById(R.id.user_list_item_nickname);
			}
			return textView;
		}

		public ImageView getImageView() {
			if (imageView == null) {
				imageView = (ImageView) baseView
						.findViewById(R.id.user_list_item_avatar);
			}
			return imageView;
		}

		public ImageView getOnlineView() {
			if (onlineView == null) {
				onlineView = (ImageView) baseView
						.findViewById(R.id.user_list_item_online);
			}
			return onlineView;
		}

		public TextView getLanguageTextView() {
			if (lanTextView == null) {
				lanTextView = (TextView) baseView
						.findViewById(R.id.user_list_item_lan);
			}
			return lanTextView;
		}

		public TextView getLikeTextView() {
			if (likeTextView == null) {
				likeTextView = (TextView) baseView
						.findViewById(R.id.user_list_item_like);
			}
			return likeTextView;
		}
	}
}
