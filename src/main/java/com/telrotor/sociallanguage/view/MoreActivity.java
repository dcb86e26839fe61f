/*
 * Shows the app's "more" settings screen: a list built from a string array, where each index
 * becomes the row's type, plus a footer with the version label and a logout button. Row clicks
 * either open other screens or start a command through doCommand. Check-update and clear-cache
 * requests carry a tag that comes back on the Response, and onSuccess switches on that tag to
 * dismiss the shared progress dialog and show the result. The push row's switch reads and updates
 * mPushEnabled, which is first loaded from the "config" preferences.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.model.PushMD;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.utils.ChannelUtil;
import com.telrotor.sociallanguage.utils.CompatUtil;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.vo.UpdateInfo;

import de.ankri.views.Switch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MoreActivity extends BaseActivity {

	/**
	 * Tags set on requests and read back from response.getTag() in onSuccess to tell which command
	 * finished; they only need to differ from each other.
	 */
	private static final int CMD_CHECK_UPDATE = 0;
	private static final int CMD_CLEAR_CACHE = 1;
	
	
	private ListView mList = null;	
	private ListAdapter mAdapter = null;
	private Button mLogoutBtn = null;
	/**
	 * Loaded from the "push_enabled" key in onCreateContent and updated by the push row's switch;
	 * getView reads it so a rebound row shows the current state.
	 */
	private boolean mPushEnabled = false;
	private ProgressDialog mProgress = null;
	/**
	 * Holds whichever alert was shown last; each new dialog overwrites it.
	 */
	private Dialog mDialog = null;
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows come from the adapter list, whose type equals the index in the titles array, so
			// position 3 gives PUSH.
			ItemData itemData = (ItemData) mAdapter.getItem(position);
			Intent intent = null;
			switch (itemData.type) {
			case ItemData.TUTORIAL:
				intent = new Intent(MoreActivity.this,
						SelectLanugageActivity.class);
				intent.putExtra("singleSelection", true); 
				intent.putExtra("isLearn", true);
				intent.putExtra("isTutorial", true);
				MoreActivity.this.startActivity(intent);
				break;
			case ItemData.RANK:
				intent = new Intent(MoreActivity.this, RankActivity.class);
				MoreActivity.this.startActivity(intent);
				break;
			case ItemData.DRIFT_BOTTLE:
				intent = new Intent(MoreActivity.this,
						DriftBottleActivity.class);
				MoreActivity.this.startActivity(intent);
				break;
			case ItemData.PUSH:
				// The push row is toggled only through its switch, so a tap on the row itself does
				// nothing.
				break;
			case ItemData.QA:
				String qaURL = "http://www.chatlingo.example/qa-en";
				// Locale.toString() gives "zh_CN" for China and "zh_TW" for Taiwan; only an exact
				// match on one of these picks the Chinese page, so plain "zh" or "zh_HK" keeps the
				// English one.
				String userLanguage =  java.util.Locale.getDefault().toString();
				if (userLanguage.equals(Locale.CHINA.toString())
						|| userLanguage.equals(Locale.TAIWAN.toString())) {
					qaURL = "http://www.chatlingo-cn.example/qa-zh";
				}			
				intent = new Intent(MoreActivity.this, WebActivity.class);
				intent.setData(Uri.parse(qaURL));
				intent.putExtra("title", getResources().getString(
						R.string.qa_title));
				MoreActivity.this.startActivity(intent);
				break;
			case ItemData.FEEDBACK:
				intent = new Intent(MoreActivity.this, SubmitTextActivity.class);
				intent.putExtra("category", 1);
				MoreActivity.this.startActivity(intent);
				break;
			case ItemData.CHECK_UPDATE:
				String content = getResources().getString(R.string.check_update_loading);
				// progress is the dialog inherited from the base activity; onSuccess or onError
				// dismisses it once the command returns.
				progress.setMessage(content);
				progress.show();

				Request request = new Request();
				// The tag travels with the request so onSuccess can route the response to the
				// update branch.
				request.setTag(CMD_CHECK_UPDATE);
				doCommand(CommandID.CHECK_UPDATE, request);
				break;
			case ItemData.CLEAR_CACHE:
				AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
				// The cache is cleared only after the user confirms; cancel just closes the dialog
				// and sends no request.
				builder.setMessage(R.string.clear_cache_ensure)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {			
					public void onClick(DialogInterface dialog, int which) {
						String content = getResources().getString(R.string.clear_cache_loading);
						progress.setMessage(content);
						progress.show();
						Request request = new Request();
						request.setTag(CMD_CLEAR_CACHE);
						doCommand(CommandID.CLEAR_CACHE, request);
					}
				});
				mDialog = builder.create();
				mDialog.show();
				break;
			default:
				break;
			}
		}
	};
	private UpdateInfo mUpdateInfo = null;

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		Logger.d(tag, "onCreateContent");
		setContentView(R.layout.more);

		SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
		// Defaults to false when the key has never been written.
		mPushEnabled = preferences.getBoolean("push_enabled", false);
		
		mList = (ListView) findViewById(R.id.more_list);
		
		LayoutInflater inflator = LayoutInflater.from(this);
		// Inflated with no parent because addFooterView attaches it; the logout button and version
		// label are looked up inside this footer, not in the activity layout.
		View footerView = inflator.inflate(R.layout.more_footer, null,
				false);
		
		mLogoutBtn = (Button) footerView.findViewById(R.id.more_logout);
		mLogoutBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
				builder.setMessage(R.string.logout_ensure)
				.setNegativeButton(R.string.no_ensure, null)
				.setPositiveButton(R.string.yes_ensure, new DialogInterface.OnClickListener() {			
					public void onClick(DialogInterface dialog, int which) {
						// On confirmation the third-party data is cleared and the logout command
						// is sent before the welcome screen starts; NEW_TASK with CLEAR_TASK drops
						// every activity of the current task, so back cannot return here.
						DeviceUtil.showBackStack();
						SharedPreferenceMD.clearThirdParty();
						Request request = new Request();
						doCommand(CommandID.LOGOUT, request);
						Intent intent = new Intent(MoreActivity.this, WelcomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						MoreActivity.this.startActivity(intent);
					}
				});
				mDialog = builder.create();
				// Touching outside does not dismiss, so the user must pick yes or no.
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();
			}

		});
		mList.addFooterView(footerView);

		mAdapter = new ListAdapter(this);
		List<ItemData> list = new ArrayList<ItemData>();

		String[] titleList = getResources().getStringArray(R.array.more_titles);		
		// Each title's index becomes its type, so the array order must match the ItemData
		// constants: the eighth title (index 7) is handled as CLEAR_CACHE. Titles past index 7 get
		// no icon and no action.
		for (int i = 0; i < titleList.length; i++) {
			ItemData data = new ItemData();
			data.type = i;
			data.title = titleList[i];
			list.add(data);
		}
		
		mAdapter.setList(list);

		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mOnItemClickListener);
		
		TextView version = (TextView) footerView.findViewById(R.id.more_version);
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			int versionCode = pinfo.versionCode;
			String versionName = pinfo.versionName;
			// The label reads "v" plus versionName, e.g. "v1.2"; if the package lookup fails the
			// label keeps its layout text.
			version.setText("v" + versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		// On the "dev_telrotor" channel the label adds the code and the server, e.g. "v1.2 15
		// test". An unrecognised server type leaves the flag empty.
		if ("dev_telrotor".equals(ChannelUtil.getChannel())) {
			String serverFlag = "";
			if (ServiceUtil.SERVER_TYPE().equals("-dev.vendor.example")) {
				serverFlag = "develop";
			} else if (ServiceUtil.SERVER_TYPE()
					.equals("-test.vendor.example:80")) {
				serverFlag = "test";
			} else if (ServiceUtil.SERVER_TYPE().equals(
					"-image.app.example")) {
				serverFlag = "image";
			} else if (ServiceUtil.SERVER_TYPE().equals(
					".app.example")) {
				serverFlag = "product";
			}
			
			try {
				PackageInfo pinfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				int versionCode = pinfo.versionCode;
				String versionName = pinfo.versionName;
				version.setText("v" + versionName + " " + versionCode + " " + serverFlag);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		
		
		mProgress = new ProgressDialog(this);
	}

	
	
	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();
		// Hides the bar right after the base class has set it up.
		CompatUtil.hidActionBar(this);
	}



	private void enterMarket() {
		String channel = ChannelUtil.getChannel();
		String packageName = "com.tencent.mobileqq";		

		if ("google_play".equals(channel)) {
			if (appInstalledOrNot("com.android.vending")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				ComponentName cn = new ComponentName(
						"com.android.vending",
						"com.android.vending.AssetBrowserActivity");
				intent.setComponent(cn);
				intent.setData(Uri.parse("market://details?id=" + packageName));
				startActivity(intent);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("http://play.google.com/store/apps/details?id="
								+ packageName));
				startActivity(intent);
			}

		} else if ("wandoujia".equals(channel)) {
			if (appInstalledOrNot("com.wandoujia.phoenix2")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				ComponentName cn = new ComponentName("com.wandoujia.phoenix2",
						"com.wandoujia.p4.app.detail.activity.NewAppDetailActivity");
				intent.setComponent(cn);
				intent.setData(Uri.parse("market://details?id=" + packageName));
				startActivity(intent);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.wandoujia.com/apps/"
						+ packageName));
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + packageName));
			startActivity(intent);
		}
	}
	
	/**
	 * Returns true when the package manager knows the given package name; NameNotFoundException is
	 * the only sign that it is absent.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager packageManager = getPackageManager();
		boolean installed = false;
		try {
			packageManager.getPackageInfo(uri,
					            PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	// command action
	@Override
	public void onError(Response response) {
		super.onError(response);
		// Dismisses the progress dialog for either tagged command; the base class handles the
		// error itself.
		this.progress.dismiss();
	}

	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);
		// Unboxes the tag set on the request, so the response must carry an Integer tag here.
		int tag = (Integer) response.getTag();
		progress.dismiss();
		switch (tag) {
		case CMD_CHECK_UPDATE:
			mUpdateInfo = (UpdateInfo) response.getData();
			// A null update result shows nothing; a non-null one shows either the download offer
			// or the already-latest message.
			if (mUpdateInfo != null && mUpdateInfo.hasNewerVersion) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// updateInfo is parsed as HTML so the server's formatting shows in the message.
				builder.setMessage(Html.fromHtml(mUpdateInfo.updateInfo))
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.check_update_download, new DialogInterface.OnClickListener() {			
							public void onClick(DialogInterface dialog, int which) {
								// An empty download URL makes the button just close the dialog.
								// Otherwise the URL opens in whatever app handles ACTION_VIEW, and
								// a failure to start it is only logged.
								if (StringUtil.isEmpty(mUpdateInfo.downloadURL)) {
									return;
								}
								try {
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
											.parse(mUpdateInfo.downloadURL));
									startActivity(browserIntent);
								} catch (Exception e) {
									e.printStackTrace();
									Logger.d(MoreActivity.this.tag, e.toString());
								}
							}
						});
				mDialog = builder.create();
				mDialog.show();	
			} else if (mUpdateInfo != null) {
				// 弹出已经为最新版本了
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.check_update_already_new)
				.setPositiveButton(R.string.ok, null);
				mDialog = builder.create();
				mDialog.show();	
			}
			break;
		case CMD_CLEAR_CACHE:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.clear_cache_finish)
			.setPositiveButton(R.string.ok, null);
			mDialog = builder.create();
			mDialog.show();	
		default:
			break;
		}
	}
	
	
	/**
	 * Feeds the list from a List<ItemData> that setList swaps in; a null list gives zero rows and
	 * null items.
	 */
	class ListAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private List<ItemData> list = null;
		
		public ListAdapter(Context c) {
			mLayoutInflater = LayoutInflater.from(c);
		}

		public void setList(List<ItemData> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return list != null ? list.size() : 0;
		}

		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		public long getItemId(int position) {
			// Rows have no stable ids; clicks are handled by position instead.
			return 0;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewCache = null;
			// A fresh row view gets its ViewCache stored as its tag; recycled views reuse it, so
			// the cached child lookups survive rebinding.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.more_list_item,
						parent, false);

				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}

			ItemData itemData = (ItemData) getItem(position);
			viewCache.getTitleText().setText(itemData.title);
			
			switch (itemData.type) {
			case ItemData.TUTORIAL:
				viewCache.setIcon(R.drawable.icon_more_tutorial);
				viewCache.showSwitchBtn(false);
				break;
			case ItemData.RANK:
				viewCache.setIcon(R.drawable.icon_more_rank);
				viewCache.showSwitchBtn(false);
				break;
			case ItemData.DRIFT_BOTTLE:
				viewCache.setIcon(R.drawable.icon_more_drift_bottle);
				viewCache.showSwitchBtn(false);
				break;
			case ItemData.PUSH:
				viewCache.setIcon(R.drawable.icon_more_push);
				viewCache.showSwitchBtn(true);
				// The checked state is set from mPushEnabled before the new listener is attached;
				// the listener stores the new value in the field and passes it to
				// PushMD.switchPush.
				viewCache.getSwitchBtn().setChecked(mPushEnabled);
				viewCache.getSwitchBtn().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mPushEnabled = isChecked;
						PushMD.switchPush(isChecked);
					}
				});
				break;
			case ItemData.QA:
				viewCache.setIcon(R.drawable.icon_more_qa);
				viewCache.showSwitchBtn(false);
				break;
			case ItemData.FEEDBACK:
				viewCache.setIcon(R.drawable.icon_more_feedback);
				viewCache.showSwitchBtn(false);
				break;
			case ItemData.CHECK_UPDATE:
				viewCache.setIcon(R.drawable.icon_more_update);
				viewCache.showSwitchBtn(false);
				break;
			case ItemData.CLEAR_CACHE:
				viewCache.setIcon(R.drawable.icon_more_cache);
				viewCache.showSwitchBtn(false);
				break;
			default:
				break;
			}
			return convertView;
		}
	}
	
	/**
	 * Looks up each child view on first use and keeps it, so binding a recycled row skips repeated
	 * findViewById calls.
	 */
	class ViewCache {
		private View baseView;
		private TextView titleText;
		private ImageView leftIcon;
		private ImageView accessIcon;
		private Switch switchBtn;
		
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}
		
		public TextView getTitleText() {
			if (titleText == null) {
				titleText = (TextView) baseView.findViewById(R.id.more_item_title);
			}
			return titleText;
		}
		
		public void setIcon(int resId) {
			if (leftIcon == null) {
				leftIcon = (ImageView) baseView.findViewById(R.id.more_item_icon);
			}
			leftIcon.setImageResource(resId);
		}
		
		public Switch getSwitchBtn() {
			if (switchBtn == null) {
				switchBtn = (Switch) baseView.findViewById(R.id.more_item_switch);
			}
			return switchBtn;
		}
		
		/**
		 * Shows either the switch or the accessory arrow, never both: true shows the switch and
		 * hides the arrow, and false does the reverse.
		 */
		public void showSwitchBtn(boolean show) {
			if (switchBtn == null) {
				switchBtn = (Switch) baseView.findViewById(R.id.more_item_switch);
			}
			if (accessIcon == null) {
				accessIcon = (ImageView) baseView.findViewById(R.id.more_item_accessory);
			}
			if (show) {
				switchBtn.setVisibility(View.VISIBLE);
				accessIcon.setVisibility(View.GONE);
			} else {
				switchBtn.setVisibility(View.GONE);
				accessIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Row types matching the indexes of the titles string array, 0 to 7.
	 */
	class ItemData {
		public static final int TUTORIAL = 0;
		public static final int RANK = 1;
		public static final int DRIFT_BOTTLE = 2;
		public static final int PUSH = 3;
		public static final int QA = 4;
		public static final int FEEDBACK = 5;
		public static final int CHECK_UPDATE = 6;
		public static final int CLEAR_CACHE = 7;
		
		public int type;
		public String title;
	}
	
	@Override
	public void onBackPressed() {
		// Forwards back presses to the embedding parent activity instead of finishing this one.
		getParent().onBackPressed();
	}
}
