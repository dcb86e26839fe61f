/*
 * Collects free text for either a user report (category 0) or feedback (category 1) and submits it
 * through the SUBMIT_TEXT command. The intent extras "userId" and "category" set the target and
 * the mode, and the category picks the hint, the title and the result message. A text watcher
 * enables the send button only while the text is non-empty, and it refreshes a remaining-character
 * count based on MAX_COUNT. onSend disables the button while the request is out; onSuccess and
 * onError restore it and show a dialog held in mDialog, which onDestroy dismisses.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.service.param.SubmitTextParam;

/**
 * 举报
 * 
 */
public class SubmitTextActivity extends BaseActivity {
    
    /**
     * The remaining count is MAX_COUNT minus calculateLength; for example, 5 typed characters show
     * 1995, and more than 2000 shows a negative number.
     */
    private static final int MAX_COUNT = 2000;

    private static final int CMD_REPORT = 0;
    
    /**
     * Stays -1 until it is read from the intent; any value other than 0 or 1 keeps the layout's
     * default hint.
     */
    private int mCategory = -1;    // 0为举报，1为反馈
    
    private String mUserId = null; // 举报哪个用户
    
    private EditText mEditText = null;
    private TextView mSendBtn = null;
    private TextView mCount = null;
    
    private Dialog mDialog = null;
    
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        Logger.d(tag, "onCreateContent");
        
        setContentView(R.layout.report);
        
        Intent intent = getIntent();
        mUserId = intent.getStringExtra("userId");
        mCategory = intent.getIntExtra("category", -1);
        
        mEditText = (EditText) findViewById(R.id.report_edit);
        mCount = (TextView) findViewById(R.id.count);
        
        if (mCategory == 0) {
            mEditText.setHint(R.string.user_profile_report_hint);
        }
        
        if (mCategory == 1) {
            mEditText.setHint(R.string.feedback_report);
        }
        
        // Shows the full budget before anything is typed.
        setLeftCount();
        
        mEditText.requestFocus();
        
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // The button state follows each edit here, while afterTextChanged refreshes the
                // remaining count.
                updateSendBtn();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setLeftCount();
            }
        });
    }
    
    /**
     * Counts every char with a code above 0; a zero char adds nothing. E.g. "ab" gives 2. len
     * holds whole numbers only, so Math.round returns it unchanged.
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0) {
                len += 1;
            }
        }
        return Math.round(len);
    }
    
    private void setLeftCount() {
        mCount.setText(String.valueOf((MAX_COUNT - getInputCount())));
    }
    
    private long getInputCount() {
        return calculateLength(mEditText.getText().toString());
    }
    
    @Override
    protected void onCreateActionBar(){
        super.onCreateActionBar();
        
        // Category 1 gets the feedback title; every other value, including -1, gets the report
        // title.
        int i = mCategory == 1 ? R.string.feedback_title : R.string.user_profile_report;
        String title = getResources().getString(i);
        actionTitleText.setText(title);
        actionRightBtn.setText(R.string.comment_send);
        actionRightBtn.setVisibility(View.VISIBLE);
        actionRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSend();
            }
        });
        // Starts disabled until text is typed; mSendBtn aliases this button for updateSendBtn and
        // the response handlers.
        actionRightBtn.setEnabled(false);
        mSendBtn = actionRightBtn;
        
        actionBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    
    private void updateSendBtn() {
        String text = mEditText.getText().toString();
        if (text != null && text.length() > 0) {
            mSendBtn.setEnabled(true);
        } else {
            mSendBtn.setEnabled(false);
        }
    }
    
    private void onSend() {
        // A category must be set, and a report also needs a target user; otherwise the method
        // returns without changing the button.
        if (mCategory < 0 || (mUserId == null && mCategory == 0)) {
            return;
        }
        
        // Disabling the button and showing the sending label blocks repeat sends until onSuccess
        // or onError restores it.
        mSendBtn.setText(R.string.sending);
        mSendBtn.setEnabled(false);
        
        Request request = new Request();
        
        SubmitTextParam param = new SubmitTextParam();
        param.category = mCategory;
        param.text = mEditText.getText().toString();
        param.targetUserId = mUserId;
        request.setData(param);
        
        doCommand(CommandID.SUBMIT_TEXT, request);
    }
    
    @Override
    public void onSuccess(Response response) {
        mSendBtn.setText(R.string.send);
        mSendBtn.setEnabled(true);
        // The button is restored before this check; the dialog is skipped once the activity is
        // finishing.
        if (isFinishing()) {
            return;
        }
        
        // Category 0 shows the report confirmation; any other category shows the feedback message.
        int i = mCategory == 0 ? R.string.user_profile_report_ok : R.string.feedback_received;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(i)
            .setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the dialog leaves the screen through onBackPressed.
                        onBackPressed();
                    }
                });
        mDialog = builder.create();
        mDialog.show();
    }
    
    @Override
    public void onError(Response response) {
        mSendBtn.setText(R.string.send);
        mSendBtn.setEnabled(true);
        if (isFinishing()) {
            return;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.user_profile_report_failed)
            .setPositiveButton(R.string.ok, null);
        mDialog = builder.create();
        mDialog.show();
    }
    
    @Override
    protected void onDestroy() {
        // Dismisses a showing dialog before the activity is destroyed, then drops the reference.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
    }
}
