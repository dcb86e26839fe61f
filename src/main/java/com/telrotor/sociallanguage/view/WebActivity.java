/*
 * Shows a web page inside the app. onCreateContent reads a title extra and the intent's data
 * string, turns a custom-scheme address into an http one, and loads it into a WebView that keeps
 * later link clicks in the same view. onCreateActionBar puts the title in the bar if it is
 * non-null when that method runs. onDestroy hides and destroys the WebView.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.view.BaseActivity;

public class WebActivity extends BaseActivity
{
    
    // ======================================================================
    // members
    
    protected String title = null;
    protected String url = null;
    protected WebView webView = null;
    
    // ======================================================================
    // life cycle
    @Override
    protected void onCreateContent(Bundle savedInstanceState)
    {
        Logger.d(tag, "onCreateContent");
        
        setContentView(R.layout.web);
        
        getIntent().getData();
        
        title = getIntent().getStringExtra("title");
        url = getIntent().getDataString();
        
        // contains matches the word anywhere in the string, and only its first occurrence is
        // replaced. Text after the first '|' becomes the title, overriding the title extra, and is
        // cut from the address.
        if (url != null && url.contains("scheme"))
        {
            // scheme
            url = url.replaceFirst("scheme", "http");
            
            if (url.contains("|"))
            {
                title = url.substring(url.indexOf("|") + 1);
                url = url.substring(0, url.indexOf("|"));
            }
            
        }
        
        webView = (WebView) findViewById(R.id.web);
        
        webView.getSettings().setBuiltInZoomControls(true);
        
        int small = (int) getResources().getDimension(R.dimen.web_text_size);
        
        webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        
        // With no data string nothing is loaded and the view stays empty.
        if (url != null)
        {
            webView.loadUrl(url);
        }
        
        webView.setWebViewClient(new WebViewClient()
        {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loading the new address into this same view and returning true keeps link clicks
                // inside this activity instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
            }
            
        });
    }
    
    @Override
    protected void onCreateActionBar()
    {
        super.onCreateActionBar();
        if (title != null)
        {
            this.actionTitleText.setText(title);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // The view is hidden and then destroyed before the base teardown. This relies on
        // onCreateContent having set webView.
        webView.setVisibility(View.GONE);
        webView.destroy();
        super.onDestroy();
    }
}
