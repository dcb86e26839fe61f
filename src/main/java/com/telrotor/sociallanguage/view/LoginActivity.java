/*
 * Runs the email sign-in or sign-up screen and the third-party account sign-in that can stand in
 * for it. On the email path, a text watcher enables the button, the click checks the input, and
 * login() sends a REGISTER or LOGIN command. On the third-party path, authorize() asks the
 * ShareSDK platform for user info, and its listener posts handler messages and calls
 * loginThirdCheck(). The check result either signs in directly with loginThird(false) or switches
 * to connect mode; there the button runs connectLogin() and "skip" runs loginThird(true).
 * onSuccess and onError tell requests apart by tag, and the callbacks share the fields
 * mIsRegister, mIsConnect, from and mPlatform.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.telrotor.sociallanguage.command.param.LoginConnectParam;
import com.telrotor.sociallanguage.command.param.LoginParam;
import com.telrotor.sociallanguage.command.param.LoginThirdPartyParam;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.utils.ChannelUtil;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements Handler.Callback {

	/**
	 * Tags set on each Request and read back from Response.getTag() in onSuccess and onError, to
	 * tell which request is answering.
	 */
	private static final int CMD_LOGIN = 0;
	private static final int CMD_REGISTER_AWARD = 1;
	private static final int CMD_LOGIN_THIRD_PARTY = 7;
	private static final int CMD_LOGIN_CONNECT = 8;
	private static final int CMD_LOGIN_THIRD_PARTY_CHECK = 9;
	private static final int CMD_LOGIN_THIRD_PARTY_REGISTER = 11;

	/**
	 * Message codes posted to handler and dispatched in handleMessage.
	 */
	private static final int MSG_USERID_NOT_FOUND = 2;
	private static final int MSG_LOGIN = 3;
	private static final int MSG_AUTH_CANCEL = 4;
	private static final int MSG_AUTH_ERROR = 5;
	private static final int MSG_AUTH_COMPLETE = 6;
	private static final int MSG_LOGIN_CONNECT = 10;

	private Dialog mDialog = null;
	private EditText emailEdit;
	private EditText paswdEdit;
	private Button loginBtn;
	private String email = null;
	private String password = null;

	private boolean mIsRegister = false;
	private boolean mIsConnect = false;

	/**
	 * Holds a platform name: "Wechat" from a click, or mPlatform.getName() from loginThirdCheck().
	 * connectLogin() and onResume read it.
	 */
	private String from = null;  //区分第三方
	private Handler handler;
	private ProgressDialog mProgress = null;
	private Button cancelBtn;
	private TextView mReminds = null;
	private TextView mResetPswd = null;

	/**
	 * Set only in the listener's onComplete. loginThird() and loginThirdCheck() dereference it, so
	 * they must run after a completed authorization.
	 */
	private Platform mPlatform = null;
	
	/**
	 * Each branch starts authorization for one platform; the inherited progress dialog is then
	 * shown for any of the five buttons and is dismissed by the later handler messages.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.login_fb:
					Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
					authorize(facebook);
					break;
				case R.id.login_twitter:
					Platform twitter = ShareSDK.getPlatform(Twitter.NAME);
					authorize(twitter);
					break;
				case R.id.login_weibo:
					Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
					authorize(sina);
					break;
				case R.id.login_wechat:
					Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
					authorize(wechat);
					// Marks WeChat so onResume dismisses the progress dialog when this activity
					// resumes.
					from = "Wechat";
					break;
				case R.id.login_qq:
					Platform qzone = ShareSDK.getPlatform(QQ.NAME);
					authorize(qzone);
					break;
			}
			String content = getResources().getString(R.string.apply_for_authorisation);
			progress.setMessage(content);
			progress.show();
		}
	};

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {

		Logger.d(tag, "onCreateContent");
		
		setContentView(R.layout.login);

		// The "register" extra picks sign-up mode, which hides the avatar and reset link, shows
		// the privacy text and changes the button label.
		mIsRegister = getIntent().getBooleanExtra("register", false); 
		findViewById(R.id.login_avatar_layout).setVisibility(mIsRegister ? View.GONE : View.VISIBLE);

		emailEdit = (EditText)findViewById(R.id.login_email_edit);
		// The stored login identity pre-fills the field only in login mode.
		email = SharedPreferenceMD.getLoginIdentity();
		if (!mIsRegister) {
			if (email != null) {
				emailEdit.setText(email);
			}
		}
		emailEdit.addTextChangedListener(mTextWatcher);
		paswdEdit = (EditText)findViewById(R.id.login_pswd_edit);
		paswdEdit.addTextChangedListener(mTextWatcher);
        loginBtn = (Button)findViewById(R.id.login_btn);
		loginBtn.setText(mIsRegister ? R.string.register : R.string.login);
        // The email is always validated, but the password only in register mode. Valid input goes
        // to connectLogin() in connect mode, otherwise to login().
        loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				email = emailEdit.getText().toString();
				password = paswdEdit.getText().toString();
				
				if (!StringUtil.verifyEmail(email)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					builder.setMessage(R.string.login_verify_email).setPositiveButton(R.string.ok, null);					
					mDialog = builder.create();
					mDialog.show();
				} else if (mIsRegister && !StringUtil.verifyRegisterPswd(password)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					builder.setMessage(R.string.login_password_hint).setPositiveButton(R.string.ok, null);					
					mDialog = builder.create();
					mDialog.show();
				} else {
					if (mIsConnect) {
						connectLogin();
					} else {
						login();
					}
				}
			}
		});

		cancelBtn = (Button)findViewById(R.id.login_cancel_btn);
		// Visible only after connect(). It skips linking by registering a new account through the
		// third-party login; onSuccess reads mIsRegister to choose the award step over going home.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginThird(true);
				mIsRegister = true;
			}
		});

		mResetPswd = (TextView)findViewById(R.id.login_forget_pswd);
		mResetPswd.setVisibility(mIsRegister ? View.GONE : View.VISIBLE);
		mResetPswd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this, ResetPswdActivity.class);
				startActivity(intent);
			}
		});
		// The privacy links are rewritten by setTextViewHTML, and LinkMovementMethod is needed for
		// the TextView to pass taps to its spans.
		TextView privacy = (TextView)findViewById(R.id.login_privacy);
		privacy.setVisibility(mIsRegister ? View.VISIBLE : View.GONE);
		CharSequence privacyStr = getResources().getText(R.string.register_privacy);
		setTextViewHTML(privacy, privacyStr);
		privacy.setMovementMethod(LinkMovementMethod.getInstance());

		findViewById(R.id.login_wechat).setVisibility(View.GONE);

		emailEdit.requestFocus();
		
		findViewById(R.id.login_fb).setOnClickListener(onClickListener);
		findViewById(R.id.login_twitter).setOnClickListener(onClickListener);
		findViewById(R.id.login_weibo).setOnClickListener(onClickListener);
		findViewById(R.id.login_wechat).setOnClickListener(onClickListener);
		findViewById(R.id.login_qq).setOnClickListener(onClickListener);
		
		// initSDK here pairs with stopSDK in onDestroy.
		ShareSDK.initSDK(this);
		// Built with this activity as the Callback, so posted messages run handleMessage on the
		// thread that created the handler.
		handler = new Handler(this);

		mProgress = new ProgressDialog(this);

		mReminds = (TextView)findViewById(R.id.third_login_remind_select);
		showRemind();
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (from != null) {
			if (progress != null) {
				if (from.equals("Wechat")) {
					progress.dismiss();
				}
			}
		}
	}

	/**
	 * Copies the text into a builder, swaps every URLSpan for a clickable span that opens
	 * WebActivity, and then sets the result.
	 */
	protected void setTextViewHTML(TextView text, CharSequence htmlText) {
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(htmlText);
		URLSpan[] urls = strBuilder.getSpans(0, htmlText.length(), URLSpan.class);
		for (URLSpan span : urls) {
			makeLinkClickable(strBuilder, span);
		}
		text.setText(strBuilder);
	}

	/**
	 * Reuses the span's start, end and flags so the new span covers the same text; removing the
	 * URLSpan leaves only the new span to handle the tap.
	 */
	protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
		int start = strBuilder.getSpanStart(span);
		int end = strBuilder.getSpanEnd(span);
		int flags = strBuilder.getSpanFlags(span);
		ClickableSpan clickable = new ClickableSpan() {
			@Override
			public void onClick(View view) { 
				// A URL equal to the privacy_url or terms_url resource is replaced by the matching
				// ServiceUtil URL and gets a title; any other URL is kept with an empty title, and
				// a null URL does nothing.
				String url = span.getURL();
				String privacyURL = getResources().getString(R.string.privacy_url);
				String termsURL = getResources().getString(R.string.terms_url);
				String title = "";
				if (url == null) {
					return;
				}
				if (url.equals(privacyURL)) {
					title = getResources().getString(R.string.privacy_title);
					url = ServiceUtil.URL_PRIVACY();
				} else if (url.equals(termsURL)) {
					title = getResources().getString(R.string.terms_title);
					url = ServiceUtil.URL_TERMS();
				}
				// The language is en_US unless the locale equals CHINA or TAIWAN exactly. For
				// example, zh_TW gives "?device=android&language=zh_TW&channel=" plus the channel,
				// while zh_HK gives en_US.
				String language = "en_US";
				Locale locale = Locale.getDefault();
				if (locale.equals(Locale.CHINA) || locale.equals(Locale.TAIWAN)) {
					language = locale.toString();
				}
				url += "?device=android&language="+language+"&channel="+ChannelUtil.getChannel();
				Intent intent = new Intent(LoginActivity.this, WebActivity.class);
				intent.setData(Uri.parse(url));
				intent.putExtra("title", title);
				startActivity(intent);
			}
		};
		strBuilder.setSpan(clickable, start, end, flags);
		strBuilder.removeSpan(span);
	}
	
	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();
		if (mIsRegister) {
			actionTitleText.setText(R.string.register);
		} else {
			actionTitleText.setText(R.string.login);
		}
	}
	
	/**
	 * The button is disabled with a loading label so it cannot be tapped again; onError re-enables
	 * it for CMD_LOGIN. Both branches use tag CMD_LOGIN, so onSuccess tells register from login by
	 * mIsRegister.
	 */
	private void login() {
        if (emailEdit.isFocused()) {
        	emailEdit.clearFocus();
        }
		if (paswdEdit.isFocused()) {
			paswdEdit.clearFocus();
		}
		
		loginBtn.setText(R.string.login_loading);
		loginBtn.setEnabled(false);
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(paswdEdit.getWindowToken(), 0);
		
		if (mIsRegister) {
			Request request = new Request();
			request.setTag(CMD_LOGIN);
			LoginParam param = new LoginParam();
			param.email = emailEdit.getText().toString();
			param.password = paswdEdit.getText().toString();
			request.setData(param);
			doCommand(CommandID.REGISTER, request);
		} else {
			Request request = new Request();
			request.setTag(CMD_LOGIN);
			LoginParam param = new LoginParam();
			param.email = emailEdit.getText().toString();
			param.password = paswdEdit.getText().toString();

			// Only the login request sets needMD5; the register request leaves it at its default.
			param.needMD5 = true;

			request.setData(param);
			doCommand(CommandID.LOGIN, request);
		}
	}

	/**
	 * Needs from to be set by loginThirdCheck(), or the equals call throws. The open id, token and
	 * secret come from the SDK's stored data for that platform.
	 */
	private void connectLogin() {
		Request r = new Request();
		r.setTag(CMD_LOGIN_CONNECT);
		LoginConnectParam param = new LoginConnectParam();
		param.email = emailEdit.getText().toString();
		param.password = paswdEdit.getText().toString();
		param.needMD5 = true;
		// "SinaWeibo" is sent as "weibo" and any other name is lowercased, so "Facebook" becomes
		// "facebook"; loginThird and loginThirdCheck do the same.
		if (from.equals("SinaWeibo")) {
			param.from = "weibo";
		} else {
			param.from = from.toLowerCase();
		}
		Platform plat = ShareSDK.getPlatform(this, from);
		param.openId = plat.getDb().getUserId();
		param.token = plat.getDb().getToken();
		param.tokenSecret = plat.getDb().getTokenSecret();
		r.setData(param);
		doCommand(CommandID.LOGIN_CONNECT, r);
	}
	
	@Override
	public void onError(Response response) {
		super.onError(response);
		// Every request in this class sets an Integer tag, so the unboxing cast holds for them.
		int tag = (Integer)response.getTag();
		switch (tag) {
		// Restores the button and title for the current mode. The message then starts as the
		// generic register or login error and is overridden by the result code, for example
		// HTTP_BAD_GATEWAY gives server_error.
		case CMD_LOGIN:
			if (mIsRegister) {
				loginBtn.setText(R.string.register);
				actionTitleText.setText(R.string.register);
			} else {
				loginBtn.setText(R.string.login);
				actionTitleText.setText(R.string.login);
			}
			loginBtn.setEnabled(true);
			int msgId;
			if (mIsRegister) {
				msgId = R.string.register_error;
			} else {
				msgId = R.string.login_error;
			}
			if (response.getResultCode() == ResultCode.HTTP_ERROR) {
				msgId = R.string.network_error;
			} else if (response.getResultCode() == ResultCode.HTTP_BAD_GATEWAY) {
				msgId = R.string.server_error;
			} else if (response.getResultCode() == ResultCode.LOGIN_ERROR) {
				msgId = R.string.login_pswd_error;
			} else if (response.getResultCode() == ResultCode.REGISTER_INVALID_PSWD) {
				msgId = R.string.login_password_hint;
			} else if (response.getResultCode() == ResultCode.REGISTER_INVALID_EMAIL) {
				msgId = R.string.login_verify_email;
			} else if (response.getResultCode() == ResultCode.SIGNUP_ERROR) {
				msgId = R.string.register_email_duplicate;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msgId).setPositiveButton(R.string.ok, null);					
			mDialog = builder.create();
			mDialog.show();
			break;
		// A failed award fetch still goes home, because the registration itself succeeded. The
		// task flags make home the new root, so Back does not return here.
		case CMD_REGISTER_AWARD:
			Intent successIntent = new Intent(LoginActivity.this, TabHomeActivity.class);
			successIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(successIntent);
			break;
		// On a failed link the screen stays in connect mode, so the user can retry with other
		// credentials.
		case CMD_LOGIN_CONNECT:
			AlertDialog.Builder wrong = new AlertDialog.Builder(this);
			wrong.setMessage(R.string.login_connect_account_wrong)
					.setPositiveButton(R.string.login_connect_account_wrong_btn, null);
			mDialog = wrong.create();
			mDialog.show();
			break;
		// Same result-code mapping as CMD_LOGIN, and it also dismisses the progress dialog that
		// MSG_LOGIN showed.
		case CMD_LOGIN_THIRD_PARTY:
			progress.dismiss();
			if (mIsRegister) {
				loginBtn.setText(R.string.register);
				actionTitleText.setText(R.string.register);
			} else {
				loginBtn.setText(R.string.login);
				actionTitleText.setText(R.string.login);
			}
			loginBtn.setEnabled(true);
			int msg;
			if (mIsRegister) {
				msg = R.string.register_error;
			} else {
				msg = R.string.login_error;
			}
			if (response.getResultCode() == ResultCode.HTTP_ERROR) {
				msg = R.string.network_error;
			} else if (response.getResultCode() == ResultCode.HTTP_BAD_GATEWAY) {
				msg = R.string.server_error;
			} else if (response.getResultCode() == ResultCode.LOGIN_ERROR) {
				msg = R.string.login_pswd_error;
			} else if (response.getResultCode() == ResultCode.REGISTER_INVALID_PSWD) {
				msg = R.string.login_password_hint;
			} else if (response.getResultCode() == ResultCode.REGISTER_INVALID_EMAIL) {
				msg = R.string.login_verify_email;
			} else if (response.getResultCode() == ResultCode.SIGNUP_ERROR) {
				msg = R.string.register_email_duplicate;
			}
			AlertDialog.Builder buil = new AlertDialog.Builder(this);
			buil.setMessage(msg).setPositiveButton(R.string.ok, null);
			mDialog = buil.create();
			mDialog.show();
			break;
		// Same mapping again for a failed account check, dismissing the progress dialog left from
		// authorization.
		case CMD_LOGIN_THIRD_PARTY_CHECK:
			progress.dismiss();
			if (mIsRegister) {
				loginBtn.setText(R.string.register);
				actionTitleText.setText(R.string.register);
			} else {
				loginBtn.setText(R.string.login);
				actionTitleText.setText(R.string.login);
			}
			loginBtn.setEnabled(true);
			int msgId1;
			if (mIsRegister) {
				msgId1 = R.string.register_error;
			} else {
				msgId1 = R.string.login_error;
			}
			if (response.getResultCode() == ResultCode.HTTP_ERROR) {
				msgId1 = R.string.network_error;
			} else if (response.getResultCode() == ResultCode.HTTP_BAD_GATEWAY) {
				msgId1 = R.string.server_error;
			} else if (response.getResultCode() == ResultCode.LOGIN_ERROR) {
				msgId1 = R.string.login_pswd_error;
			} else if (response.getResultCode() == ResultCode.REGISTER_INVALID_PSWD) {
				msgId1 = R.string.login_password_hint;
			} else if (response.getResultCode() == ResultCode.REGISTER_INVALID_EMAIL) {
				msgId1 = R.string.login_verify_email;
			} else if (response.getResultCode() == ResultCode.SIGNUP_ERROR) {
				msgId1 = R.string.register_email_duplicate;
			}
			AlertDialog.Builder buile = new AlertDialog.Builder(this);
			buile.setMessage(msgId1).setPositiveButton(R.string.ok, null);
			mDialog = buile.create();
			mDialog.show();
			break;
		default:
			break;
		}
	}	
	
	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);
		int tag = (Integer)response.getTag();
		switch (tag) {
		case CMD_LOGIN:
			if (mIsRegister) {
				loadRegisterAward();
			} else {
				skipTabHomeActivity();
			}
			break;
		case CMD_LOGIN_THIRD_PARTY:
			progress.dismiss();
			if (mIsRegister) {
				loadRegisterAward();
			} else {
				skipTabHomeActivity();
			}
			break;
		// The award response data is an Integer coin count, passed to RegisterAwardActivity as
		// "coin".
		case CMD_REGISTER_AWARD:
			int coin = (Integer)response.getData();
			Intent successIntent = new Intent(LoginActivity.this, RegisterAwardActivity.class);
			successIntent.putExtra("coin", coin);
			startActivity(successIntent);
			break;
		// The success dialog has no buttons; MSG_LOGIN_CONNECT, sent 2000 ms later, dismisses it
		// and goes home.
		case CMD_LOGIN_CONNECT:
			handler.sendEmptyMessageDelayed(MSG_LOGIN_CONNECT, 2000);
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setMessage(R.string.login_connect_account_success);
			mDialog = build.create();
			mDialog.show();
			break;
		case CMD_LOGIN_THIRD_PARTY_CHECK:
			// Cleared so a direct third-party login goes home instead of fetching a register
			// award; the skip choice sets it true again.
			mIsRegister = false;
			// A true result logs in with the third-party account directly. False sends
			// MSG_USERID_NOT_FOUND, which switches the screen into connect mode and asks the user what
			// to do.
			if ((Boolean)response.getData()) {
				loginThird(false);
			} else {
				handler.sendEmptyMessage(MSG_USERID_NOT_FOUND);
			}
			break;
		default:
			break;
		}
	}		
	
	/**
	 * Starts home as the root of a new task and clears this activity from the back stack.
	 */
	private void skipTabHomeActivity() {
		Intent successIntent = new Intent(LoginActivity.this, TabHomeActivity.class);
		successIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(successIntent);
	}
	
	/**
	 * Sent after a successful registration; its CMD_REGISTER_AWARD tag leads to the coin screen on
	 * success or straight home on failure.
	 */
	private void loadRegisterAward() {
		Request request = new Request();
		request.setTag(CMD_REGISTER_AWARD);
		doCommand(CommandID.REGISTER_AWARD, request); //注册后获取金币
	}
	
	/**
	 * A stored valid account is removed first, so authorization always runs again. showUser(null)
	 * asks for the authorized user's info, which the listener receives as ACTION_USER_INFOR.
	 */
	private void authorize(Platform plat) {
        if (plat.isValid()) {
            plat.removeAccount();
        }
        plat.setPlatformActionListener(platformActionListener);
        plat.SSOSetting(false);
        plat.showUser(null);
    }

   /**
    * Reacts only to ACTION_USER_INFOR results and sends the UI work as handler messages; on
    * completion it keeps the platform and starts the server-side account check.
    */
   PlatformActionListener platformActionListener = new PlatformActionListener() {
       @Override
       public void onError(Platform plat, int action, Throwable t) {
           if (action == Platform.ACTION_USER_INFOR) {
        	   handler.sendEmptyMessage(MSG_AUTH_ERROR);
           }
           t.printStackTrace();
       }

       @Override
       public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
           if (action == Platform.ACTION_USER_INFOR) {
        	   handler.sendEmptyMessage(MSG_AUTH_COMPLETE);
        	   mPlatform = plat;
        	   loginThirdCheck();
           }
       }

       @Override
       public void onCancel(Platform plat, int action) {
           if (action == Platform.ACTION_USER_INFOR) {
        	   handler.sendEmptyMessage(MSG_AUTH_CANCEL);
           }
       }
   };

   /**
    * Requires mPlatform, which is set only after a completed authorization. When register is true, the
    * request asks the server to register a new account. mIsRegister is read again in onSuccess to
    * decide whether the reward step follows.
    */
   private void loginThird(boolean register) {
	   Request r = new Request();
	   r.setTag(CMD_LOGIN_THIRD_PARTY);
	   LoginThirdPartyParam param = new LoginThirdPartyParam();
	   String name = mPlatform.getName();
	   // Saves the platform name to preferences before the request is sent.
	   SharedPreferenceMD.putThirdParty(name);
	   param.token = mPlatform.getDb().getToken();
	   param.openId = mPlatform.getDb().getUserId();
	   if (name.equals("SinaWeibo")) {
		   param.from = "weibo";
	   } else {
		   param.from = name.toLowerCase();
	   }
	   // Only the Twitter request carries a token secret.
	   if (name.equals("Twitter")) {
		   param.tokenSecret = mPlatform.getDb().getTokenSecret();
	   }
	   if (register) {
		   param.register = true;
	   }
	   r.setData(param);
	   doCommand(CommandID.LOGIN_THIRD_PARTY, r);
	   // MSG_LOGIN shows the "logging in" progress, which onSuccess or onError for
	   // CMD_LOGIN_THIRD_PARTY dismiss.
	   Message msg = new Message();
	   msg.what = MSG_LOGIN;
	   handler.sendMessage(msg);
	}

	/**
	 * Asks the server whether the platform user id has an account; the answer is a Boolean read in
	 * onSuccess. This also sets from, which connectLogin() uses later.
	 */
	private void loginThirdCheck() {
		Request r = new Request();
		r.setTag(CMD_LOGIN_THIRD_PARTY_CHECK);
		LoginThirdPartyParam param = new LoginThirdPartyParam();
		param.openId = mPlatform.getDb().getUserId();
		from = mPlatform.getName();
		if (from.equals("SinaWeibo")) {
			param.from = "weibo";
		} else {
			param.from = from.toLowerCase();
		}
		r.setData(param);
		doCommand(CommandID.CMD_LOGIN_THIRD_PARTY_CHECK, r);
	}
	
	/**
	 * Attached to both fields, so an edit in either one checks both values again.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			email = emailEdit.getText().toString();
			password = paswdEdit.getText().toString();
			// Register mode runs full validation, marking each bad field with an error and red
			// text; the button is enabled only when both the email and password pass.
			if (mIsRegister) {
				boolean pswdOK;
				if (mIsRegister) {
					pswdOK = StringUtil.verifyRegisterPswd(password);					
				} else {
					pswdOK = StringUtil.verifyLoginPswd(password);
				}
				boolean emailOk = StringUtil.verifyEmail(email);
				if (pswdOK && emailOk) {
					Logger.d(tag, email+", "+"ok");
					loginBtn.setEnabled(true);
				} else {
					Logger.d(tag, email+", "+"invalid");
					loginBtn.setEnabled(false);
					emailEdit.setError(emailOk ? null : getResources().getString(R.string.login_verify_email));
					paswdEdit.setError(pswdOK ? null : getResources().getString(R.string.login_password_hint));
				}
				emailEdit.setTextColor(emailOk ? Color.DKGRAY : Color.RED);
				paswdEdit.setTextColor(pswdOK ? Color.DKGRAY : Color.RED);
			} else {
				// Login mode only needs both fields to be non-empty, leaving the real checks to
				// the click handler and the server.
				if (email.length() > 0 && password.length() > 0) {
					loginBtn.setEnabled(true);
				} else {
					loginBtn.setEnabled(false);
				}
			}
		}
	};
	
	/**
	 * Checks the same rules as the click handler, with the password rule chosen by mode, and sets
	 * the button state without marking errors.
	 */
	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			email = emailEdit.getText().toString();
			password = paswdEdit.getText().toString();
			boolean pswdOK;
			if (mIsRegister) {
				pswdOK = StringUtil.verifyRegisterPswd(password);
			} else {
				pswdOK = StringUtil.verifyLoginPswd(password);
			}
			boolean emailOK = StringUtil.verifyEmail(email);
			if (pswdOK && emailOK) {
				Logger.d(tag, email+", "+"ok");
				loginBtn.setEnabled(true);
			} else {
				Logger.d(tag, email+", "+"invalid");
				loginBtn.setEnabled(false);
			}
		}
	};

	/**
	 * Returning false lets the Handler also run its own handleMessage after this one.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_AUTH_CANCEL: {
				progress.dismiss();
				if (mIsRegister) {
					actionTitleText.setText(R.string.register);
				} else {
					actionTitleText.setText(R.string.login);
				}
				break;
			}
			case MSG_AUTH_ERROR: {
				progress.dismiss();
				if (mIsRegister) {
					actionTitleText.setText(R.string.register);
				} else {
					actionTitleText.setText(R.string.login);
				}
				break;
			}
			case MSG_AUTH_COMPLETE: {
				// A completed authorization switches the title to connect before the account check
				// answers.
				actionTitleText.setText(R.string.connect);
				progress.dismiss();
				break;
			}
			// Switches to connect mode and asks whether to link an existing account; the dialog
			// cannot be cancelled, so the user must choose.
			case MSG_USERID_NOT_FOUND: {
				progress.dismiss();
				connect();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.login_connect).setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// "Skip" registers a new account through the third-party login instead of
						// linking.
						loginThird(true);
						mIsRegister = true;
					}
				}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// "Yes" only dismisses progress, leaving the connect form, whose button
						// then calls connectLogin().
						progress.dismiss();
					}
				});
				builder.setCancelable(false);
				mDialog = builder.create();
				mDialog.show();
				break;
			}
			case MSG_LOGIN: {
				progress.setMessage(getResources().getString(R.string.login_ing));
				progress.show();
				break;
			}
			case MSG_LOGIN_CONNECT: {
				// Relies on mDialog still being the connect success dialog shown 2000 ms earlier.
				mDialog.dismiss();
				skipTabHomeActivity();
				break;
			}
		}
		return false;
	}

	/**
	 * Setting mIsConnect makes the main button call connectLogin(). The third-party options and
	 * privacy text are hidden, while the cancel (skip) button and reset link are shown.
	 */
	private void connect() {
		mIsConnect = true;
		loginBtn.setText(R.string.connect);
		findViewById(R.id.third_login_divider).setVisibility(View.GONE);
		findViewById(R.id.third_login_or).setVisibility(View.GONE);
		mReminds.setVisibility(View.GONE);
		findViewById(R.id.login_third).setVisibility(View.GONE);
		cancelBtn.setVisibility(View.VISIBLE);
		actionTitleText.setText(R.string.connect);
		mResetPswd.setVisibility(View.VISIBLE);
		findViewById(R.id.login_privacy).setVisibility(View.GONE);
	}

	private void showRemind() {
		// For Chinese, the mode word is appended to the reminder text; other languages show the
		// resource text alone.
		if (Locale.getDefault().getLanguage().equals("zh")) {
			String value = getResources().getString(R.string.login_third_remind_select);
			if (mIsRegister) {
				value += getResources().getString(R.string.register);
			} else {
				value += getResources().getString(R.string.login);
			}
			mReminds.setText(value);
		} else {
			mReminds.setText(R.string.login_third_remind_select);
		}
	}

}
