/*
 * Shows a leaderboard in one of two languages, zh_CN or en_US, chosen by two header buttons. Each
 * language's list is fetched through doCommand with LOAD_RANK and cached in mListMap, so switching
 * back to a language already cached reuses that list without a request. Results arrive in
 * onSuccess as a parameter and list pair. Repeated rows for the signed-in user are dropped before
 * caching, and the list is drawn only if its language is still the selected one. RankAdapter draws
 * rows with medals for ranks 1 to 3, language-specific striped backgrounds and a highlight for the
 * current user, and tapping a row opens that user's profile.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.telrotor.sociallanguage.command.param.RankParam;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.view.base.MaskImageView;
import com.telrotor.sociallanguage.vo.RankVO;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RankActivity extends BaseActivity {
    
    /**
     * Number of entries requested per language, always counted from index 0.
     */
    private static final int RANK_COUNT = 10;
    
    private static final int CMD_LOAD_RANK = 0;
    
    private static final float INFO_POPUP_WIDTH = 0.8F;
    private static final float INFO_POPUP_HEIGHT = 0.27F;
    
    private View mZhBtn = null;
    private View mZhSelectedGroup = null;
    private View mEnBtn = null;
    private View mEnSelectedGroup = null;
    
    private ListView mList = null;
    private RankAdapter mAdapter = null;
    
    private ProgressDialog mProgress = null;
    
    private PopOverDialog mInfoDialog = null;
    
    /**
     * Language code used both as the request language and as the key into mListMap; it starts as
     * zh_CN, so the first load in onCreateContent fetches the Chinese ranking.
     */
    private String mSelectedLanguage = "zh_CN";
    
    /**
     * Per-language cache filled only by onSuccess and never cleared here, so a failed request
     * leaves no entry and the next selection of that language requests again.
     */
    private Map<String, List<RankVO>> mListMap = new HashMap<String, List<RankVO>>();

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        
        Logger.d(tag, "onCreateContent");
        
        setContentView(R.layout.rank);
        
        mZhBtn = findViewById(R.id.rank_zh_short);
        mZhBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The selection group fields are assigned a few lines below this listener, which
                // works because a click can only arrive after onCreateContent has returned.
                mZhSelectedGroup.setVisibility(View.VISIBLE);
                mEnSelectedGroup.setVisibility(View.GONE);
                mSelectedLanguage = "zh_CN";
                // Serves the list from the cache if present; otherwise shows the progress dialog
                // and sends a request.
                loadData();
            }
        });
        mZhSelectedGroup = findViewById(R.id.rank_zh_selected);
        mEnBtn = findViewById(R.id.rank_en_short);
        mEnBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mZhSelectedGroup.setVisibility(View.GONE);
                mEnSelectedGroup.setVisibility(View.VISIBLE);
                mSelectedLanguage = "en_US";
                loadData();
            }
        });
        mEnSelectedGroup = findViewById(R.id.rank_en_selected);
        
        mList = (ListView) findViewById(R.id.rank_list);
        mAdapter = new RankAdapter(this);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RankVO data = (RankVO) mAdapter.getItem(position);
                // Rows without a user id, and positions past the list end (where getItem returns
                // null), do not open a profile.
                if (data != null && !StringUtil.isEmpty(data.getUserId())) {
                    Intent intent = new Intent(RankActivity.this, UserProfileActivity.class);
                    Bundle bundle = new Bundle();
                    // Only id, nickname and avatar are copied from the rank entry into the
                    // UserProfile passed under the key userProfile.
                    UserProfile userProfile = new UserProfile();
                    userProfile.setUserId(data.getUserId());
                    userProfile.setNickname(data.getNickname());
                    userProfile.setAvatar(data.getAvatar());
                    bundle.putSerializable("userProfile", userProfile);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        
        mProgress = new ProgressDialog(this);
        
        // Initial load for the default language, zh_CN.
        loadData();
    }
    
    @Override
    protected void onCreateActionBar() {
        super.onCreateActionBar();
        
        actionTitleText.setText(R.string.rank_title);
        
        // Turns the right action button into an info button that opens the ranking explanation
        // popover.
        actionRightBtn.setVisibility(View.VISIBLE);
        actionRightBtn.setEnabled(true);
        Drawable right = getResources().getDrawable(R.drawable.icon_rank_info);
        actionRightBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
        actionRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInfo(v);
            }
        });
    }
    
    private void loadData() {
        // Cache hit: the list is shown at once, with no request and no progress dialog.
        List<RankVO> list = mListMap.get(mSelectedLanguage);
        if (list != null) {
            mAdapter.setList(list, mSelectedLanguage);
        }
        else {
            String message = getResources().getString(io.rong.imkit.R.string.loading);
            progress.setMessage(message);
            progress.show();
            
            // load data
            Request request = new Request();
            request.setTag(CMD_LOAD_RANK);
            RankParam param = new RankParam();
            // Always asks for the top RANK_COUNT entries, from index 0 with a count of 10.
            param.index = 0;
            param.count = RANK_COUNT;
            param.language = mSelectedLanguage;
            request.setData(param);
            // The result comes back later through onSuccess or onError.
            doCommand(CommandID.LOAD_RANK, request);
        }
    }
    
    @Override
    public void onError(Response response) {
        super.onError(response);
        
        // Failure only closes the progress dialog; nothing is cached, so the next selection of
        // this language retries.
        if (progress != null) {
            progress.dismiss();
        }
    }

    @Override
    public void onSuccess(Response response) {
        super.onSuccess(response);
        
        if (progress != null) {
            progress.dismiss();
        }
        
        // The data is read as an Object array holding the RankParam that was sent at index 0 and
        // the ranked list at index 1. Filing the list under the returned param's language, rather
        // than under mSelectedLanguage, keeps a late reply under the language it was requested
        // for.
        Object[] objArray = (Object[]) response.getData();
        List<RankVO> list = null;
        RankParam param = null;
        if (objArray != null) {
            param = (RankParam) objArray[0];
            list = (List<RankVO>) objArray[1];
        }
        
        if (list != null && param != null) {
            String myUserId = ModelUtil.getMyUserId();
            // flag records whether the current user's first row has been seen. For example, if
            // rows 2 and 7 both carry myUserId, row 2 stays and row 7 is removed through the
            // iterator, which avoids a ConcurrentModificationException.
            boolean flag = false;
            // keep only the first entry of the current user
            Iterator<RankVO> iterator = list.iterator();
            while (iterator.hasNext()) {
                RankVO data = iterator.next();
                String userId = data.getUserId();
                if (userId != null && userId.equals(myUserId)) {
                    if (!flag) {
                        flag = true;
                    }
                    else {
                        iterator.remove();
                    }
                }
            }
            
            // Cached even if the user has since switched language, so coming back to it needs no
            // new request.
            mListMap.put(param.language, list);
            // Redraws only when the reply matches the language now selected; otherwise a slow
            // zh_CN reply would replace an en_US list on screen.
            if (param.language != null && param.language.equals(mSelectedLanguage)) {
                mAdapter.setList(list, param.language);
            }
        }
    }
    
    /**
     * Adapter over the list now shown; mLanguage chooses the zh or en background palette for each
     * row.
     */
    class RankAdapter extends BaseAdapter {
        
        private Context mContext = null;
        private LayoutInflater mLayoutInflater = null;
        private List<RankVO> list = null;
        String mLanguage = null;

        public RankAdapter(Context c) {
            mContext = c;
            mLayoutInflater = LayoutInflater.from(c);
        }
        
        /**
         * Keeps the cached list itself rather than a copy, and redraws.
         */
        public void setList(List<RankVO> list, String language) {
            this.list = list;
            mLanguage = language;
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null instead of throwing for positions past the end.
            return list != null && list.size() > position ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            ViewCache viewCache = null;
            // A recycled row reuses the ViewCache stored in its tag; a new row is inflated and
            // given one.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.rank_item_layout, parent, false);
                viewCache = new ViewCache(convertView);
                convertView.setTag(viewCache);
            }
            else {
                viewCache = (ViewCache) convertView.getTag();
            }
            
            RankVO rankData = (RankVO) getItem(position);
            
            int rank = rankData.getRank();
            viewCache.getRankText().setText("" + rank);
            // Ranks 1 to 3 show a medal in place of the number. The number is made INVISIBLE
            // rather than GONE, so the row keeps its layout space. Both branches set both
            // visibilities because a recycled row may carry the other state.
            if (rank <= 3) {
                if (rank == 1) {
                    viewCache.getBadge().setImageResource(R.drawable.icon_rank_gold);
                }
                else if (rank == 2) {
                    viewCache.getBadge().setImageResource(R.drawable.icon_rank_silver);
                }
                else if (rank == 3) {
                    viewCache.getBadge().setImageResource(R.drawable.icon_rank_bronze);
                }
                viewCache.getBadge().setVisibility(View.VISIBLE);
                viewCache.getRankText().setVisibility(View.INVISIBLE);
            }
            else {
                viewCache.getBadge().setVisibility(View.INVISIBLE);
                viewCache.getRankText().setVisibility(View.VISIBLE);
            }
            
            String avatarURL = rankData.getAvatar();
            MaskImageView avatar = viewCache.getAvatar();
            // Binds the avatar with memory and file caching on, no target width and no fallback
            // image; the callback puts whatever bitmap arrives onto the image view it is given.
            AQuery aQuery = new AQuery(mContext);
            aQuery.id(avatar).image(avatarURL, true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    iv.setImageBitmap(bm);
                }
            });
            
            TextView score = viewCache.getScoreText();
            score.setText("" + rankData.getScore());
            TextView nicknameText = viewCache.getNicknameText();
            nicknameText.setText(rankData.getNickname());
            
            // The current user's row gets the "me" color. Other rows alternate by position parity,
            // so position 0 uses the _1 color and position 1 uses _2. Any language other than
            // en_US falls to the zh palette.
            int colorId = 0;
            String userId = rankData.getUserId();
            if (userId != null && userId.equals(ModelUtil.getMyUserId())) {
                if ("en_US".equals(mLanguage)) {
                    colorId = R.color.rank_bg_color_en_me;
                }
                else {
                    colorId = R.color.rank_bg_color_zh_me;
                }
            }
            else if (position % 2 == 0) {
                if ("en_US".equals(mLanguage)) {
                    colorId = R.color.rank_bg_color_en_1;
                }
                else {
                    colorId = R.color.rank_bg_color_zh_1;
                }
            }
            else {
                if ("en_US".equals(mLanguage)) {
                    colorId = R.color.rank_bg_color_en_2;
                }
                else {
                    colorId = R.color.rank_bg_color_zh_2;
                }
            }
            if (colorId != 0) {
                convertView.setBackgroundColor(getResources().getColor(colorId));
            }
            
            return convertView;
        }
        
    }
    
    /**
     * Row holder that looks up each child view on first access and keeps it, so recycled rows skip
     * repeated findViewById calls.
     */
    class ViewCache {

        private View baseView;
        private ImageView badgeImage;
        private TextView rankText;
        private MaskImageView avatarImage;
        private TextView nameText;
        private TextView scoreText;

        public ViewCache(View baseView) {
            this.baseView = baseView;
        }

        public ImageView getBadge() {
            if (badgeImage == null) {
                badgeImage = (ImageView) baseView.findViewById(R.id.rank_item_badge);
            }
            return badgeImage;
        }

        public TextView getRankText() {
            if (rankText == null) {
                rankText = (TextView) baseView.findViewById(R.id.rank_item_rank_text);
            }
            return rankText;
        }

        public MaskImageView getAvatar() {
            if (avatarImage == null) {
                avatarImage = (MaskImageView) baseView.findViewById(R.id.rank_item_avatar);
            }
            return avatarImage;
        }

        public TextView getNicknameText() {
            if (nameText == null) {
                nameText = (TextView) baseView.findViewById(R.id.rank_item_nickname);
            }
            return nameText;
        }

        public TextView getScoreText() {
            if (scoreText == null) {
                scoreText = (TextView) baseView.findViewById(R.id.rank_item_score_num);
            }
            return scoreText;
        }

    }
    
    /**
     * The popover is built once, anchored to the view clicked the first time, and reused on later
     * clicks.
     */
    private void onInfo(View v) {
        if (mInfoDialog == null) {
            mInfoDialog = new PopOverDialog(this, v);
            mInfoDialog.setText(getResources().getString(R.string.rank_info));
        }
        mInfoDialog.show();
    }
    
}
