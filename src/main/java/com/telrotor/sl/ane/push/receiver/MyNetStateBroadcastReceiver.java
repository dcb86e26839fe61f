/*
 * Reacts to connectivity broadcasts by checking whether the mobile network, or failing that the
 * Wi-Fi network, is connected. When one is, it revives the push connection of the
 * NotificationService that registered it. A live DealerThread gets its heartbeat started; with no
 * thread, NotificationService.reCreateThread runs on a new background thread.
 */
package com.telrotor.sl.ane.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telrotor.push.DealerThread;
import com.telrotor.push.NotificationService;
import com.telrotor.sl.ane.push.util.SLLogUtil;

public class MyNetStateBroadcastReceiver extends BroadcastReceiver {
    
    private static final String TAG = "MyNetStateBroadcastReceiver";
    
    private boolean networkAvailable = false;    
    
    private NotificationService m_ds = null;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        SLLogUtil.d(TAG, "onReceive---netStateBroadcastReceiver-------");
        // Any exception from the connectivity lookup counts as offline, so nothing is restarted.
        boolean status = false;
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            SLLogUtil.d("-ConnectivityManager-",connectivityManager.toString());
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            SLLogUtil.d("-netInfo-",String.valueOf(networkInfo));
            if(null != networkInfo && networkInfo.getState() == NetworkInfo.State.CONNECTED){
                status=true;
            }
            if(false == status){
                networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(null != networkInfo && networkInfo.getState() == NetworkInfo.State.CONNECTED){
                    status=true;
                }
            }
        }
        catch(Exception e)
        {
            SLLogUtil.d(TAG, "catch exception!");
            status = false;
            e.printStackTrace();
        }
        
        if(true == status){
            // The receiving context is cast to NotificationService, so this receiver must be
            // registered by that service; any other context throws ClassCastException here,
            // outside the try.
            m_ds = (NotificationService)context;
            if(null != m_ds){
                DealerThread dealerThread = m_ds.dealerThread;
                SLLogUtil.d(TAG, "onReceive-dealerThread: " + dealerThread);
                
                // Both branches start the heartbeat; the first only adds a log line when the
                // heartbeat was not alive.
                if(null != dealerThread && false == dealerThread.isHeartAlive()){
                    SLLogUtil.d(TAG, "wake up the thread");
                    dealerThread.startHeartBeat();
                }else if(null != dealerThread){
                    dealerThread.startHeartBeat();
                }else{
                    // reCreateThread runs off the main thread that delivers broadcasts.
                    Thread th = new Thread(new Runnable(){
                
                        @Override
                        public void run() {
                            m_ds.reCreateThread();
                        }});
                    th.start();
                }
            }
        }
        networkAvailable = status;
    }

}
