/*
 * Holds a full Wi-Fi lock while the screen is off and releases it when the screen turns on, so the
 * Wi-Fi link stays up for push traffic during sleep.
 */
package com.telrotor.sl.ane.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.telrotor.sl.ane.push.util.SLLogUtil;

public class MyScreenStateBroadcastReceiver extends BroadcastReceiver{
    private static final String TAG = "MyScreenStateBroadcastReceiver";
    
    private boolean networkAvailable = false;   
    private WifiManager.WifiLock wifiLock;
    private WifiManager wifiManager;
    

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        SLLogUtil.d(TAG, "onReceive---screenStateReceiver-------");
        
        if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
        {
            SLLogUtil.d(TAG, "aquire wifi lock");
            // The lock is created once, on the first screen-off, and reused afterwards.
            if (null == wifiLock) {
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "ExamplePush");
            }
            wifiLock.acquire();
            
        }
        else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
        {
             SLLogUtil.d(TAG, "release wifi lock");
             // The isHeld check keeps a screen-on with no earlier screen-off from releasing a lock
             // that is not held.
             if (null != wifiLock && wifiLock.isHeld())
                 wifiLock.release();
        }
    }
    
    /**
     * BroadcastReceiver has no onDestroy callback, so this release runs only when the owner calls
     * it.
     */
    public void onDestroy() {
        SLLogUtil.d(TAG, "onDestroy-");
        if (null != wifiLock && wifiLock.isHeld())
            wifiLock.release();
    }
   
}
