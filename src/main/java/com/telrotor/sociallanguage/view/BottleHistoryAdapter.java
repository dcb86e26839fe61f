/*
 * Backs a list of drift bottle history entries; each row shows the sender's avatar, a title chosen
 * by category and a localised date. Rows are recycled through a ViewCache stored as the view's
 * tag, and it looks up its child views lazily the first time each is needed. Tapping an avatar
 * opens UserProfileActivity for that user, unless the entry has no user id or belongs to the
 * signed-in user.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.view.base.MaskImageView;
import com.telrotor.sociallanguage.vo.DriftBottleHistory;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.List;

public class BottleHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<DriftBottleHistory> mHistroyList = null;

	public BottleHistoryAdapter(Context c) {
		this.mContext = c;
		this.mLayoutInflater = LayoutInflater.from(c);
	}
	
	/**
	 * Keeps the caller's list as given and redraws; passing null empties the list because getCount
	 * then returns 0.
	 */
	public void setList(List<DriftBottleHistory> list) {
		mHistroyList = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return (mHistroyList != null) ? mHistroyList.size() : 0;
	}


	/**
	 * Returns null for positions past the end or when no list is set.
	 */
	public Object getItem(int position) {
		return (mHistroyList != null && position < mHistroyList.size()) ? mHistroyList.get(position) : null;
	}

	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Make a view to hold each row.
	 *
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;

		// convertView is null only when no recycled row is available; otherwise its ViewCache from
		// an earlier call is reused, which skips the inflate and the view lookups.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.me_feeds_list_item, parent, false);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		DriftBottleHistory history = (DriftBottleHistory)getItem(position);

		String avatarURL = history.getAvatarURL();
		MaskImageView avatar = viewCache.getAvatar();
		// A new AQuery is made on each call, with memory and file caching on; the callback sets
		// the bitmap on the avatar once it has loaded.
		new AQuery(mContext).id(avatar).image(avatarURL,true,true,0,0,new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				iv.setImageBitmap(bm);
			}
		});

		// The row's entry is stored as the avatar's tag, so the click handler reads the entry that
		// this recycled view shows now.
		avatar.setTag(history);
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DriftBottleHistory feedsNews = (DriftBottleHistory) v.getTag();
				if (feedsNews != null) {
					String userId = feedsNews.getUserId();
					// Builds a minimal UserProfile holding the id, nickname and avatar URL, and
					// passes it as the "userProfile" extra.
					if (userId != null && !userId.equals(ModelUtil.getMyUserId())) {
						Intent intent = new Intent(mContext, UserProfileActivity.class);
						Bundle bundle = new Bundle();
						UserProfile up = new UserProfile();
						up.setUserId(userId);
						up.setNickname(feedsNews.getNickname());
						up.setAvatar(feedsNews.getAvatarURL());

						bundle.putSerializable("userProfile", up);
						intent.putExtras(bundle);

						mContext.startActivity(intent);
					}
				}

			}
		});

		TextView titleText = viewCache.getTitleText();
		String title = getTitleByType(history);
		titleText.setText(title);

		String date = StringUtil.parseDateToLocal(history.getDate());
		TextView dateText = viewCache.getDateText();
		dateText.setText(date);

		return convertView;
	}

	private String getTitleByType(DriftBottleHistory history) {
		String category = history.getCategory();

		Resources res = mContext.getResources();

		// The category "COMMENT" selects bottle_history_comment, and any other value, null
		// included, selects bottle_history_learn; the nickname is the format argument for both.
		String title = res.getString("COMMENT".equals(category) ? R.string.bottle_history_comment : R.string.bottle_history_learn, history.getNickname());

		return title;
	}

	/**
	 * Holds the row's child views; each getter calls findViewById only the first time and returns
	 * the stored view after that.
	 */
	class ViewCache {

		private MaskImageView avatarImage;
		private TextView titleText;
		private TextView dateText;
		private ImageView accessoryImage;

		private View baseView;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public MaskImageView getAvatar() {
			if (avatarImage == null) {
				avatarImage = (MaskImageView) baseView.findViewById(R.id.feeds_item_avatar);
			}

			return avatarImage;
		}

		public TextView getTitleText() {
			if (titleText == null) {
				titleText = (TextView) baseView.findViewById(R.id.feeds_item_title);
			}

			return titleText;
		}

		public TextView getDateText() {
			if (dateText == null) {
				dateText = (TextView) baseView.findViewById(R.id.feeds_item_date);
			}

			return dateText;
		}

		public void setAccessoryVisible(boolean visible) {
			if (accessoryImage == null) {
				accessoryImage = (ImageView) baseView.findViewById(R.id.feeds_item_accessory);
			}

			accessoryImage.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
