/*
 * Shows one page of the learning map for a language. newInstance sets the language, and
 * onSaveInstanceState stores it under "mLanguage". onCreateView reads it back from a saved bundle
 * before inflating the page layout.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class LearningMapPageFragment extends Fragment {

	private String mLanguage = null;
	
    /**
     * Factory method for this fragment class. Constructs a new fragment for the given language.
     */
    public static LearningMapPageFragment newInstance(String language) {
        LearningMapPageFragment fragment = new LearningMapPageFragment();
        // The language is set straight on the field rather than through fragment arguments, so a
        // recreated fragment gets it back only from the bundle written in onSaveInstanceState.
        fragment.mLanguage = language;
        return fragment;
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mLanguage", mLanguage);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	// With no saved bundle, or no "mLanguage" key in it, the field keeps its current value,
    	// which is null unless newInstance set it.
    	if(savedInstanceState != null) {
	    	if(savedInstanceState.containsKey("mLanguage")) {
	    		mLanguage = savedInstanceState.getString("mLanguage");
	    	}
    	}
    	
    	View root = inflater.inflate(R.layout.learning_map_map_pager, container, false);
    	ImageView learningMapImage = (ImageView)root.findViewById(R.id.learning_map_image);
        
        return root;
    }
}
