/*
 * Lets the user pick one of two avatar buttons and returns the choice to the calling activity. One
 * click listener is shared by both buttons: it toggles the tapped button and clears the other, so
 * at most one is selected. updateOKBtn then enables the action-bar OK button only while a button
 * is selected. OK returns RESULT_OK with "avatar" set to 1 for male or 0 for female, and leaves it
 * out when neither is selected.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.view.BaseActivity;

public class SelectRandomAvatarActivity extends BaseActivity {

    private View mMaleBtn;
    private View mFemaleBtn;

    private View.OnClickListener mOnClick = new View.OnClickListener(){
	@Override
	public void onClick(View view) {
	    // Toggling lets a second tap on the same button deselect it, which leaves neither button
	    // selected.
	    view.setSelected(!view.isSelected());
	    if(view.isSelected()){
		if(view == mMaleBtn){
		    mFemaleBtn.setSelected(false);
		}else{
		    mMaleBtn.setSelected(false);
		}
	    }
	    updateOKBtn();
	}
    };

    protected void onCreateContent(Bundle savedInstanceState){
	Logger.d(tag, "onCreateContent");

	setContentView(R.layout.select_random_avatar);
	mMaleBtn = findViewById(R.id.random_avatar_male);
	mMaleBtn.setOnClickListener(mOnClick);
	mFemaleBtn = findViewById(R.id.random_avatar_female);
	mFemaleBtn.setOnClickListener(mOnClick);
	// The default of -1 means no preselection; only the values 1 and 0 select a button.
	int selectedAvatar = getIntent().getIntExtra("selected", -1);
	if(selectedAvatar == 1){
	    mMaleBtn.setSelected(true);
	}else if(selectedAvatar == 0){
	    mFemaleBtn.setSelected(true);
	}
    }

    private void updateOKBtn(){
	// Guards calls made while actionRightBtn is still null; onCreateActionBar calls this again so
	// the enabled state matches any preselection.
	if(actionRightBtn != null){
	    if(mMaleBtn.isSelected() || mFemaleBtn.isSelected()){
		actionRightBtn.setEnabled(true);
	    }else{
		actionRightBtn.setEnabled(false);
	    }
	}
    }

    protected void onCreateActionBar(){
	super.onCreateActionBar();
	actionTitleText.setText(R.string.select_random_avatar_title);
	actionRightBtn.setText(R.string.ok);
	updateOKBtn();
	actionRightBtn.setVisibility(View.VISIBLE);
	actionRightBtn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    Intent intent = new Intent();
		    if(mMaleBtn.isSelected()){
			intent.putExtra("avatar", 1);
		    }else if(mFemaleBtn.isSelected()){
			intent.putExtra("avatar", 0);
		    }
		    setResult(RESULT_OK, intent);
		    finish();
		}
	    });
    }
}
