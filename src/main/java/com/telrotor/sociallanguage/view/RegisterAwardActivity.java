/*
 * Shows the coin reward granted for registering. The amount is read from the intent extra coin, or
 * 0 if absent, and appears both inside the award_register message and as a +N label, with the
 * action bar hidden. The OK button opens TabHomeActivity in a fresh task.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.utils.CompatUtil;

public class RegisterAwardActivity extends BaseActivity {
    
    private TextView mTextContent = null;
    private TextView mCoinText = null;
    private Button mOKBtn = null;
    
    private int mAward = 0;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        Logger.d(tag, "onCreateContent");
        
        setContentView(R.layout.register_award);
        
        mAward = getIntent().getIntExtra("coin", 0);
        
        mTextContent = (TextView) findViewById(R.id.register_award_content);
        mCoinText = (TextView) findViewById(R.id.register_award_coin);
        mOKBtn = (Button) findViewById(R.id.register_award_ok);
        
        String message = getResources().getString(R.string.award_register, "" + mAward);
        mTextContent.setText(message);
        // For example, a coin extra of 50 displays "+50".
        mCoinText.setText("+" + mAward);
        mOKBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterAwardActivity.this, TabHomeActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity already in the task,
                // this one included, so Back from the home screen does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
    
    @Override
    protected void onCreateActionBar() {
        super.onCreateActionBar();
        
        CompatUtil.hidActionBar(this);
    }

}
