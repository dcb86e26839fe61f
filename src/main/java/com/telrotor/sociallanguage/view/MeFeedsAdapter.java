/*
 * Binds a list of FeedsNews items to me_feeds_list_item rows and recycles row views through a
 * ViewCache kept as each row's tag. For each row it picks an avatar URL, falling back to the
 * user's own profile images for own learning news, and loads it with AQuery. It then builds a
 * localized title from the item's category and type, colors the background by read status, sets
 * the date, and shows an accessory icon for ACTION items. Tapping an avatar opens
 * UserProfileActivity with a minimal profile built from the item.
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
import com.telrotor.sociallanguage.vo.FeedsNews;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.List;

public class MeFeedsAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * Null until setFeedsList is called; getCount and getItem then act as if the list were empty.
	 */
	private List<FeedsNews> mFeedsList = null;
	
	public MeFeedsAdapter(Context c) {
		mContext = c;
		mLayoutInflater = LayoutInflater.from(c);
	}
	
	public void setFeedsList(List<FeedsNews> list) {
		mFeedsList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mFeedsList != null ? mFeedsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mFeedsList != null ? mFeedsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewCache viewCache = null;
		// A fresh row gets a new ViewCache. A recycled row reuses the one stored in its tag.
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.me_feeds_list_item, parent, false);
			
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		}else {
			viewCache = (ViewCache)convertView.getTag();
		}
		
		FeedsNews feedsNews = (FeedsNews)getItem(position);
		if(feedsNews != null) {
			
			// own learning news carry no avatar, fall back to my profile's
			String avatarURL = feedsNews.getAvatarURL();
			// Applies only to NEWS/LEARN items with no avatar URL while an own profile is cached:
			// it tries the small, then the middle, then the full avatar. getCategory and getType
			// must be non-null here, since equals is called on them.
			if(avatarURL == null && feedsNews.getCategory().equals("NEWS") && feedsNews.getType().equals("LEARN")
					&& ModelUtil.getMyProfile() != null) {
				avatarURL = ModelUtil.getMyProfile().getAvatarSmall();
				if(avatarURL == null)
					avatarURL = ModelUtil.getMyProfile().getAvatarMiddle();
				if(avatarURL == null) 
					avatarURL = ModelUtil.getMyProfile().getAvatar();
			}
			
			MaskImageView avatar = viewCache.getAvatar();
			AQuery aq = new AQuery(mContext);
			// Caches in memory and on file; the callback sets whatever bitmap it gets directly on
			// the view.
			aq.id(avatar).image(avatarURL, true, true, 0, 0,
					new BitmapAjaxCallback() {
						@Override
						protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
							iv.setImageBitmap(bm);
						}
			});
			
			// Storing the item as the avatar's tag lets the click listener read the item bound to
			// this row when it was last bound.
			avatar.setTag(feedsNews);
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FeedsNews feedsNews = (FeedsNews)v.getTag();
					if(feedsNews != null) {
						String userId = feedsNews.getUserId();
						
						// LEARN items open a profile only when they name another user. For
						// example, a LEARN item whose userId is null or equal to my id does
						// nothing, while a FOLLOW item opens even with a null userId. The profile
						// passed on carries the item's own avatar URL, not the fallback chosen
						// above.
						if(!feedsNews.getType().equals("LEARN") ||
								(userId != null && !userId.equals(ModelUtil.getMyUserId()))) {
							Intent intent = new Intent(mContext, UserProfileActivity.class);
							Bundle bundle = new Bundle();
							
							UserProfile profile = new UserProfile();
							profile.setUserId(userId);
							profile.setNickname(feedsNews.getNickname());
							profile.setAvatar(feedsNews.getAvatarURL());
							
							bundle.putSerializable("userProfile", profile);
							intent.putExtras(bundle);
							
							mContext.startActivity(intent);
						}
					}
				}
			});
			
			TextView titleText = viewCache.getTitleText();
			String title = getTitleByType(feedsNews);
			titleText.setText(title);
			
			if(feedsNews.isReadStatus()) {
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.feeds_item_bg_read));
			}else {
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.feeds_item_bg_unread));
			}
			
			TextView dateText = viewCache.getDateText();
			
			String date = StringUtil.parseDateToLocal(feedsNews.getDate());
			dateText.setText(date);
			// "ACTION".equals accepts a null category, unlike the equals calls made on the
			// category earlier.
			if("ACTION".equals(feedsNews.getCategory()))  {
				viewCache.setAccessoryVisible(true);
			}else {
				viewCache.setAccessoryVisible(false);
			}
		}
		
		return convertView;
	}

	/**
	 * Returns null for any other category or any unlisted type. FOLLOW maps to the same string
	 * under both categories, and NEWS/LEARN passes only the lesson name, not a nickname.
	 */
	private String getTitleByType(FeedsNews feedsNews) {
		String type = feedsNews.getType();
		String title = null;
		
		Resources res = mContext.getResources();
		
		if(feedsNews.getCategory().equals("ACTION")) {
			if(type.equals("RATING")) {
				title = res.getString(R.string.feeds_comment, feedsNews.getNickname());
			}else if(type.equals("LEARN")) {
				title = res.getString(R.string.feeds_take_lesson, feedsNews.getNickname(), feedsNews.getLessonName());
			}else if(type.equals("FOLLOW")) {
				title = res.getString(R.string.feeds_following, feedsNews.getNickname());
			}else if(type.equals("INVITECHAT")) {
				title = res.getString(R.string.feeds_chat, feedsNews.getNickname());
			}else if(type.equals("ACCEPTCHAT")) {
				title = res.getString(R.string.feeds_chat_accept, feedsNews.getNickname());
			}
		}else if(feedsNews.getCategory().equals("NEWS")) {
			if(type.equals("PHOTO")) {
				title = res.getString(R.string.feeds_change_photo, feedsNews.getNickname());
			}else if(type.equals("LOCATION")) {
				title = res.getString(R.string.feeds_change_location, feedsNews.getNickname());
			}else if(type.equals("PUBLISHLESSON")) {
				title = res.getString(R.string.feeds_add_lesson, feedsNews.getNickname(), feedsNews.getLessonName());
			}else if(type.equals("POKE")) {
				// en_US and zh_CN become the matching language name followed by one space; other
				// or missing codes insert an empty string.
				String lanStr = "";
				if(feedsNews.getPokeLanguage() != null) {
					if(feedsNews.getPokeLanguage().equals("en_US")) {
						lanStr = res.getString(R.string.language_english) + " ";
					}else if(feedsNews.getPokeLanguage().equals("zh_CN")) {
						lanStr = res.getString(R.string.language_chinese) + " ";
					}
				}
				title = res.getString(R.string.feeds_poke, feedsNews.getNickname(), lanStr);
			}else if(type.equals("LEARN")) {
				title = res.getString(R.string.feeds_learn, feedsNews.getLessonName());
			}else if(type.equals("THUMB")) {
				title = res.getString(R.string.feeds_like, feedsNews.getNickname());
			}else if(type.equals("REJECTCHAT")) {
				title = res.getString(R.string.feeds_chat_reject, feedsNews.getNickname());
			}else if(type.equals("FOLLOW")) {
				title = res.getString(R.string.feeds_following, feedsNews.getNickname());
			}
		}
		return title;
	}

	/**
	 * Looks up each child view the first time it is requested and keeps it, so a recycled row runs
	 * findViewById at most once per child.
	 */
	class ViewCache {
		private View baseView = null;
		private MaskImageView avatarImage = null;
		private TextView titleText = null;
		private TextView dateText = null;
		private ImageView accessoryImage = null;
		
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public MaskImageView getAvatar() {
			if(avatarImage == null) {
				avatarImage = (MaskImageView)baseView.findViewById(R.id.feeds_item_avatar);
			}
			return avatarImage;
		}
		
		public TextView getTitleText() {
			if(titleText == null) {
				titleText = (TextView)baseView.findViewById(R.id.feeds_item_title);
			}
			return titleText;
		}
		
		public TextView getDateText() {
			if(dateText == null) {
				dateText = (TextView)baseView.findViewById(R.id.feeds_item_date);
			}
			return dateText;
		}
		
		public void setAccessoryVisible(boolean visible) {
			if(accessoryImage == null) {
				accessoryImage = (ImageView)baseView.findViewById(R.id.feeds_item_accessory);
			}
			
			accessoryImage.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		
	}
	
}
