/*
 * A dialog shows a title, a message and a coin amount, and has a single OK button. The setters
 * store their values and push them into the views only once onCreate has found those views, and
 * onCreate applies any values stored earlier, so the setters work before or after showing. The OK
 * listener runs either on the OK click or, failing that, when the window detaches, so a back press
 * or outside touch also reaches it. mOKClicked keeps those two paths from both firing.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;

public class CoinDialog extends Dialog {

    /**
     * The fraction of screen width used for the dialog; a screen width of 1080 gives 961 after the
     * int cast.
     */
    private static final float WIDTH = 0.89f;

    private TextView           mTitleText   = null;
    private TextView           mContentText = null;
    private TextView           mCoinText    = null;

    private Button             mOKBtn       = null;

    private View.OnClickListener mOnOKListener = null;

    private String mCoin    = null;
    private String mTitle   = null;
    private String mContent = null;

    /**
     * Set by the OK click and never cleared here, so after one OK click later detaches do not call
     * the listener.
     */
    private boolean mOKClicked = false;

    private View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag is set before dismiss, so the detach callback that dismissal leads to sees
            // it and skips the listener.
            mOKClicked = true;
            CoinDialog.this.dismiss();
            if (mOnOKListener != null) {
                mOnOKListener.onClick(v);
            }
        }
    };

    /// 全局接口

    public CoinDialog(Context context) {
        super(context);
    }

    /**
     * Before onCreate, the handle methods do nothing because the views are still null; onCreate
     * calls them again.
     */
    public void setCoin(String coin) {
        mCoin = coin;
        handleCoin();
    }

    public void setTitle(String title) {
        mTitle = title;
        handleTitle();
    }

    public void setContent(String content) {
        mContent = content;
        handleContent();
    }

    public void setOnOKListener(View.OnClickListener onPositiveListener) {
        mOnOKListener = onPositiveListener;
    }

    /// init

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去掉软件默认的标题.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.coin_award);

        mOKBtn = (Button)findViewById(R.id.coin_award_ok);
        mOKBtn.setOnClickListener(mOnClick);

        mTitleText = (TextView)findViewById(R.id.coin_award_title);
        handleTitle();

        mContentText = (TextView)findViewById(R.id.coin_award_content);
        handleContent();

        mCoinText = (TextView)findViewById(R.id.coin_award_coin);
        handleCoin();

        // 定义窗口的宽高
        Window window = getWindow();
        int width = (int)(WIDTH * DeviceUtil.screenWidth());
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        // Cancelable means back or an outside touch closes the dialog without the OK click, which
        // leaves the detach callback to notify the listener.
        setCancelable(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // 对话框消失时，自动回调此事件
        if (mOnOKListener != null && !mOKClicked) {
            // The OK button is passed as the clicked view, so the listener cannot tell a cancel
            // from a real click by its argument.
            mOnOKListener.onClick(mOKBtn);
        }
    }

    private void handleTitle() {
        if (mTitleText != null) {
            mTitleText.setText(mTitle);
            // An empty or missing title hides the view so that no blank line takes up space.
            if (StringUtil.isEmpty(mTitle)) {
                mTitleText.setVisibility(View.GONE);
            }
        }
    }

    private void handleContent() {
        if (mContentText != null) {
            mContentText.setText(mContent);
            // Empty content is hidden the same way as an empty title.
            if (StringUtil.isEmpty(mContent)) {
                mContentText.setVisibility(View.GONE);
            }
        }
    }

    private void handleCoin() {
        if (mCoinText != null) {
            mCoinText.setText(mCoin);
        }
    }
}
