/*
 * Test screen that shows a ViewPager of learning languages with a circle indicator, starting with
 * en_US. The add button opens SelectLanugageActivity, and the returned language codes replace the
 * list. It also holds a sequential audio loop. startLoadURL marks entry mCurrent as heard and
 * requests its URL through LOAD_AUDIO_FILES. onSuccess then plays the first returned path, and
 * when mRecognizeHandler receives "playbackFinished" it advances mCurrent and loads the next
 * entry. ListAdapter shows each URL, with a gray background once heard.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telrotor.sl.recAndAmr.AudioPlayManager;
import com.telrotor.sl.recAndAmr.RecAmrResultData;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.utils.IOUtil;
import com.telrotor.sociallanguage.utils.RecognizeUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.view.base.MaskImageView;
import com.telrotor.sociallanguage.view.base.PullToRefreshHeaderGridView;
import com.telrotor.sociallanguage.vo.LanguageProfile;
import com.telrotor.sociallanguage.vo.UserProfile;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TestActivity extends BaseActivity {
    
    /**
     * Request code that onActivityResult matches to the language picker's result.
     */
    private static final int SELECT_LANGUAGE = 0;
    
    private UserProfile mUserProfile = null;
    /**
     * Index of the entry being loaded or played; the handler increments it after each finished
     * playback.
     */
    private int mCurrent = -1;
    private List<ItemData> list;
    private ListView listView;
    private List<UserProfile> mPopularList;
    private UserListAdapter mDataAdapter;
    private GridView mGridView;
    private View mGridHeader = null;
    private PullToRefreshHeaderGridView mPullRefreshGridView = null;
    private LanguagePagerAdapter mLanguageAdapter = null;
    private ViewPager mLanguageViewPager = null;
    private PageIndicator mLanguagePageIndicator = null;
    private ArrayList<LanguageProfile> mLanguages = null;
    private ImageButton mLanguageAddBtn = null;
    private MaskImageView mAvatar = null;
    private ListAdapter adapter = null;
    private boolean mIsPlaying = false;
    
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
	Logger.d(tag, "onCreateContent");

	setContentView(R.layout.test);
	mLanguageViewPager = (ViewPager)findViewById(R.id.test_language_pager);
	mLanguageAdapter = new LanguagePagerAdapter(getSupportFragmentManager());
	mLanguageViewPager.setAdapter(mLanguageAdapter);
	mLanguagePageIndicator = (CirclePageIndicator)findViewById(R.id.test_language_indicator);
	mLanguagePageIndicator.setViewPager(mLanguageViewPager);

	mLanguages = new ArrayList<LanguageProfile>();
	LanguageProfile lps = new LanguageProfile();
	lps.setLanguage("zh_CN");
	LanguageProfile lpe = new LanguageProfile();
	lpe.setLanguage("en_US");
	// Only the en_US profile is added, so the pager starts with one page.
	mLanguages.add(lpe);
	mLanguageAdapter.setLanguages(mLanguages);

	mLanguageAddBtn = (ImageButton)findViewById(R.id.test_lesson_add_btn);
	mLanguageAddBtn.setOnClickListener(onAddLanguageClickListener);
    }

    private View.OnClickListener onAddLanguageClickListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Intent intent = new Intent(TestActivity.this, SelectLanugageActivity.class);
		intent.putExtra("singleSelection", false);
		intent.putExtra("isLearn", true);

		Bundle bundle = new Bundle();
		// The current profiles travel as a Serializable extra; the picker replies with a string
		// list under the same key.
		bundle.putSerializable("languages", mLanguages);
		intent.putExtras(bundle);

		startActivityForResult(intent, SELECT_LANGUAGE);
	    }
	};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
	switch (requestCode) {
	case SELECT_LANGUAGE:
	    if(resultCode == RESULT_OK){
		List<String> languages = data.getStringArrayListExtra("languages");
		// A cancelled or empty result leaves the current languages unchanged.
		if(languages != null && languages.size() > 0){
		    updateLanguage(languages);
		}
	    }


	// SELECT_LANGUAGE reaches here by fall-through; default does nothing.
	default:
	    break;
	}
    }

    private void updateLanguage(List<String> languages){
	// The existing list object is cleared and refilled, so the adapter receives the same instance
	// with new contents.
	if(mLanguages == null){
	    mLanguages = new ArrayList<LanguageProfile>();
	}else{
	    mLanguages.clear();
	}
	for(String language : languages){
	    LanguageProfile lp = new LanguageProfile();
	    lp.setLanguage(language);
	    mLanguages.add(lp);
	}
	mLanguageAdapter.setLanguages(mLanguages);
    }

    private PorterDuff.Mode[] mods = {
	PorterDuff.Mode.CLEAR,
	PorterDuff.Mode.DARKEN,
	PorterDuff.Mode.DST,
	PorterDuff.Mode.DST_ATOP,
	PorterDuff.Mode.DST_IN,
	PorterDuff.Mode.DST_OUT,
	PorterDuff.Mode.DST_OVER,
	PorterDuff.Mode.LIGHTEN,
	PorterDuff.Mode.MULTIPLY,
	PorterDuff.Mode.SCREEN,
	PorterDuff.Mode.SRC,
	PorterDuff.Mode.SRC_ATOP,
	PorterDuff.Mode.SRC_IN,
	PorterDuff.Mode.SRC_OUT,
	PorterDuff.Mode.SRC_OVER,
	PorterDuff.Mode.XOR
    };

    /**
     * Only logs: on idle it logs the grid's scrollY, while touch-scroll and fling do nothing.
     */
    private AbsListView.OnScrollListener mOnGridViewScrollListener = new AbsListView.OnScrollListener() {
	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
		Logger.d(tag, "onScrollStateChanged, scrollState: " + scrollState);
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		    {
			int scrollY = mGridView.getScrollY();
			Logger.d(tag, "SCROLL_STATE_IDLE, scrollY: " + scrollY);
			return;
		    }
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		    // explicit fall-through
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		    break;
		}
	    }

	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		Logger.d(tag, "onScroll, : ");
	    }
	};

    // Plays the next entry once the current playback has finished
    private Handler mRecognizeHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		// msg.obj is expected to be RecAmrResultData; codes other than "playbackFinished" are only
		// logged.
		RecAmrResultData data = (RecAmrResultData) msg.obj;
		if(data != null){
		    String code = data.code;
		    String level = data.level;
		    Logger.d(tag, "RecognizeHandler code: " + code + ", level: " + level);
		    if("playbackFinished".equals(code)){
			mIsPlaying = false;
			// Advances first, then selects that row so the list scrolls to the next entry before
			// it is loaded.
			mCurrent++;
			listView.setSelection(mCurrent);
			startLoadURL();
		    }
		}
	    }
	};

    private void startLoadURL(){
	// Stops the chain at the end of the list: with 3 entries, nothing is loaded once mCurrent
	// reaches 3.
	if(list != null && list.size() > mCurrent){
	    String url = list.get(mCurrent).url;
	    // Marks the entry heard before the request goes out so its row turns gray at once.
	    list.get(mCurrent).heard = true;
	    adapter.notifyDataSetChanged();

	    Request request = new Request();
	    List<String> audioFiles = new ArrayList<String>();
	    audioFiles.add(url);
	    request.setData(audioFiles);
	    doCommand(CommandID.LOAD_AUDIO_FILES, request);
	}
    }

    private List<ItemData> loadJSON(String fileName){
	// Expects the asset to be a JSON array of path strings, each becoming an unheard ItemData; on
	// a JSON error, the entries parsed so far are returned.
	String data = IOUtil.loadAssetsFileString(fileName);
	List<ItemData> list = new ArrayList<ItemData>();
	try {
	    JSONArray array = new JSONArray(data);
	    for(int i = 0; i < array.length(); i++){
		String path = array.getString(i);
		StringUtil.getFileName(path);
		ItemData item = new ItemData();
		item.url = path;
		item.heard = false;
		list.add(item);
	    }
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return list;
    }

    @Override
    public void onSuccess(Response response){
	super.onSuccess(response);
	// Takes the first element of the response's data list as the local audio path.
	String audioPath = (String)((List<?>)response.getData()).get(0);
	play(audioPath);
    }

    private void play(String audioPath){
	mIsPlaying = true;
	// The text after the last slash is used to look up the sampling rate; for example, "a/b/c.amr"
	// gives "c.amr".
	String fileName = audioPath.substring(audioPath.lastIndexOf("/") + 1);
	int samplingRate = RecognizeUtil.getAudioSamplingRate(fileName);
	// Passing mRecognizeHandler routes the playback-finished message back here, which drives the
	// next entry.
	AudioPlayManager.getInstance().playSound(audioPath, samplingRate, this, mRecognizeHandler);
    }

    private void stop(){
	AudioPlayManager.getInstance().stopPlayback();
	mIsPlaying = false;
    }

    class ListAdapter extends BaseAdapter {
	private List<ItemData> list = null;

	public void setList(List<ItemData> list){
	    this.list = list;
	    notifyDataSetChanged();
	}

	@Override
	public int getCount(){
	    return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position){
	    return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position){
	    // Every row reports id 0.
	    return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
	    // Text color is set once, when a view is created; the background is set on every bind
	    // because recycled views keep their previous color.
	    if(convertView == null){
		convertView = new TextView(getApplicationContext());
		((TextView)convertView).setTextColor(Color.BLACK);
	    }
	    ItemData itemData = (ItemData)getItem(position);
	    ((TextView)convertView).setText(itemData.url);
	    if(itemData.heard){
		convertView.setBackgroundColor(Color.GRAY);
	    }else{
		convertView.setBackgroundColor(Color.WHITE);
	    }
	    return convertView;
	}
    }

    class ItemData {
	public String url;
	/**
	 * Set by startLoadURL and read by getView to pick the row background.
	 */
	public boolean heard = false;
    }
}
