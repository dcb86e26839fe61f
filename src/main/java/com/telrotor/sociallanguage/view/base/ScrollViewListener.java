/*
 * Callback receiving a scrolled view with its new and previous scroll positions.
 */
package com.telrotor.sociallanguage.view.base;

import android.view.View;

public interface ScrollViewListener {      
    void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY);  
}
