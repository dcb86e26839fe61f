/*
 * Bridges Android API levels for window features, view alpha, action bar hiding and receiver
 * registration. Each helper checks Build.VERSION.SDK_INT and uses the direct call where it exists,
 * otherwise falling back to reflection, a zero-length animation or the older overload.
 */
package com.telrotor.sociallanguage.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;

import java.lang.reflect.Method;

public class CompatUtil {
    public static boolean getActivityFeature(Activity activity,
                                             int feature)
    {
        boolean result = false;

        if (activity == null)
        {
            return result;
        }

        Window window = activity.getWindow();
        if (window == null)
        {
            return result;
        }

        // Window.hasFeature exists from API 11; below that the hidden getFeatures bitmask is read
        // by reflection.
        if (Build.VERSION.SDK_INT >= 11)
        {
            result = window.hasFeature(feature);
        }
        else
        {
            // Any reflection failure is swallowed by the empty catch and leaves result false.
            try
            {
                Class<? extends Window> classTemp = Window.class;
                Method methodGetFeatures = classTemp.getDeclaredMethod("getFeatures");
                methodGetFeatures.setAccessible(true);
                int temp = (Integer) methodGetFeatures.invoke(window);
                // Feature n is bit n of the mask, so FEATURE_NO_TITLE, which is 1, is tested with
                // mask & 2.
                temp &= 1 << feature;
                if (temp != 0)
                {
                    result = true;
                }
            }
            catch (Exception e){}
        }
        return result;
    }

    public static void setViewAlpha(View view, float alpha) {
        if(view == null) {
            return;
        }

        if(Build.VERSION.SDK_INT >= 11) {
            view.setAlpha(alpha);
        } else {
            // A zero-length animation from alpha to the same alpha with fill-after holds the view
            // at that alpha until another animation replaces it.
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
    }

    public static void hidActionBar(ActionBarActivity activity) {
        if(activity == null) {
            return;
        }

        // The variable is true when FEATURE_NO_TITLE is set, so a window without a title returns
        // early and the support action bar is hidden only otherwise.
        boolean hasTitle = getActivityFeature(activity, Window.FEATURE_NO_TITLE);
        if(hasTitle) {
            return;
        }

        ActionBar actionBar = activity.getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Registers receiver for broadcasts from this app only: not exported from API 26, where the
     * flag exists (and API 34 requires one).
     */
    public static void registerReceiverNotExported(Context context, BroadcastReceiver receiver,
                                                   IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

}
