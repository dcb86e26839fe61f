/*
 * Sends a password-reset request for an entered email address and reports the outcome in an alert
 * dialog. The reset button is enabled only while the email field is non-empty. A click shows the
 * loading text, disables the button and issues RESET_PSWD through doCommand with the raw field
 * text. onSuccess and onError restore the button label and enabled state, then show a dialog
 * unless the activity is finishing, and onDestroy dismisses any dialog still open.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;

public class ResetPswdActivity extends BaseActivity {
    
    private EditText emailEdit;
    private Button resetBtn;
    
    private Dialog mDialog = null;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        
        Logger.d(tag, "onCreateContent");
        
        setContentView(R.layout.reset_pswd);
        
        emailEdit = (EditText) findViewById(R.id.reset_pswd_email);
        emailEdit.requestFocus();
        emailEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Toggles the button on each edit. resetBtn is assigned below, which works because
                // text changes only arrive after setup has finished.
                if (s.length() > 0) {
                    resetBtn.setEnabled(true);
                }
                else {
                    resetBtn.setEnabled(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        
        resetBtn = (Button) findViewById(R.id.reset_btn);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                resetBtn.setText(io.rong.imkit.R.string.loading);
                // Disabled while the request is in flight, so repeated taps do not send duplicate
                // requests.
                resetBtn.setEnabled(false);
                sendReset();
            }
        });
    }
    
    private void sendReset() {
        
        Request request = new Request();
        String text = emailEdit.getText().toString();
        // The text is sent exactly as typed, with no trimming or format check here.
        request.setData(text);
        doCommand(CommandID.RESET_PSWD, request);
    }
    
    @Override
    protected void onCreateActionBar() {
        super.onCreateActionBar();
        actionTitleText.setText(R.string.reset_pswd);
    }
    
    @Override
    public void onError(Response response) {
        super.onError(response);
        
        // The button is restored before the dialog so the user can try again.
        resetBtn.setEnabled(true);
        resetBtn.setText(R.string.reset_pswd);
        
        // Skips the dialog when the activity is finishing, since its window is going away.
        if (!isFinishing()) {
            int resId = R.string.network_error;
            // NOT_EXISTS maps to the reset-failed message; any other failure code is shown as a
            // network error.
            if (response.getResultCode() == ResultCode.NOT_EXISTS) {
                resId = R.string.reset_pswd_failed;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(resId).setPositiveButton(R.string.ok, null);
            mDialog = builder.create();
            mDialog.show();
        }
    }
    
    @Override
    public void onSuccess(Response response) {
        super.onSuccess(response);
        
        resetBtn.setText(R.string.reset_pswd);
        resetBtn.setEnabled(true);
        
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.reset_pswd_success).setPositiveButton(R.string.ok, null);
            mDialog = builder.create();
            mDialog.show();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing before the activity is destroyed, so its window
        // is not leaked.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        super.onDestroy();
    }
    
}
