/*
 * Shows one pager page holding the icon for a language string. The language comes from newInstance
 * or setLanguage and is written to the saved state under KEY_CONTENT. onCreate reads it back, so a
 * fragment that is recreated still knows its icon. onCreateView then looks up the drawable through
 * ResourceUtil.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrotor.sociallanguage.utils.ResourceUtil;

public class LanguagePageFragment extends Fragment {
  public static final String ADD = "add_language";

  private static final String KEY_CONTENT = "LanguagePageFragment:language";

  private static int PADDING = 10;
  private String mLanguage = null;

  public static LanguagePageFragment newInstance(String language) {
    LanguagePageFragment fragment = new LanguagePageFragment();
    // The language is kept in a plain field rather than in the fragment arguments, so after
    // recreation it comes back only through the saved state or a later setLanguage call.
    fragment.mLanguage = language;
    return fragment;
  }

  public void setLanguage(String value) {
    mLanguage = value;
  }
  
  public String getLanguage(){
    return mLanguage;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if ((savedInstanceState != null)
        && savedInstanceState.containsKey(KEY_CONTENT)) {
      mLanguage = savedInstanceState.getString(KEY_CONTENT);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // A second restore runs here only when the field is still null, so a language already set by
    // the adapter is not overwritten.
    if ((mLanguage == null) && (savedInstanceState != null)
        && savedInstanceState.containsKey(KEY_CONTENT)) {
      mLanguage = savedInstanceState.getString(KEY_CONTENT);
    }
    LinearLayout rootView = (LinearLayout) inflater.inflate(
        R.layout.language_view_pager, container, false);
    ImageView imageView = (ImageView) rootView
        .findViewById(R.id.language_pager_img);

    Drawable iconDrawable = ResourceUtil.getLanguageIconDrawable(mLanguage);
    imageView.setImageDrawable(iconDrawable);
    return rootView;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(KEY_CONTENT, mLanguage);
  }
}
