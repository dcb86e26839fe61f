package com.telrotor.push;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.telrotor.sl.ane.push.util.SLLogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.zeromq.ZMQ;

/**
 * Holds one ZeroMQ DEALER socket to the push server. It sends periodic heartbeats, acknowledges
 * each push message and forwards new ones to a handler.
 */
public class DealerThread extends Thread {

    private static final String TAG = "DealerThread";
    public static int ZMQ_MESSAGE = 0;
    public static int THREAD_DESTROYED = 1;
    public static int THREAD_EXCEPTION = 2;
    /**
     * All times are in milliseconds: a heartbeat every 30 s, a reply awaited for 10 s, 3 misses in
     * a row before the link counts as lost, each message id kept about 4 s, a restart after one
     * hour, and a receive that waits at most 1 s so that queued heartbeats go out.
     */
    private static final int HEART_BEAT_INTERVAL = 30000;
    private static final int HEART_BEAT_EXPIRE = 10000;
    private static final int HEART_BEAT_LIVENESS = 3;
    private static final int MESSAGE_CACHE_CLEAN_INTERVAL = 4000;
    private static final int REBIRTH_PERIOD = 3600000;
    private static final int RECEIVE_TIMEOUT = 1000;

    private Gson gson = new Gson();
    private ZMQ.Context zmqcontext;
    private ZMQ.Socket socket;
    // A ZeroMQ socket is not thread-safe, so the heartbeat timer queues its beats here and the
    // receiving thread sends them.
    private final ConcurrentLinkedQueue<String> outbox = new ConcurrentLinkedQueue<String>();
    private int liveness = HEART_BEAT_LIVENESS;
    private boolean heartbeatReplied = false;
    private boolean receivingMessage = true;

    private boolean dead = false;
    private boolean autoRebirth = false;
    private boolean _closed = false; //true after a forced stopAll, stops the receiving loop
    private String deviceID;
    private Context _context;
    private String url;
    private String port;
    private Handler _frontHandler;
    private Handler _notifyHandler;
    private Timer heartbeatTimer;
    private Timer heartbeatExpirationTimer;
    private ArrayList<String> messageCache;
    private Timer messageCacheTimer;
    private Timer rebirthTimer;
    private long lastTagTime = 0L;

    public DealerThread(Context context, String url, String port, String deviceID, boolean autoRebirth, Handler frontHandler, Handler notifyHandler) {
        SLLogUtil.d(TAG, "====================== DealerThread construction ==================== ");
        this._context = context;
        this.url = url;
        this.port = port;
        this.deviceID = deviceID;
        this.autoRebirth = autoRebirth;
        this._frontHandler = frontHandler;
        this._notifyHandler = notifyHandler;
        // The context uses one I/O thread.
        zmqcontext = ZMQ.context(1);
        socket = zmqcontext.socket(ZMQ.DEALER);
        socket.setLinger(0); //term() must not wait for unsent heartbeats
        socket.setReceiveTimeOut(RECEIVE_TIMEOUT);
        // Connect
        socket.connect("tcp://" + this.url + ":" + this.port);

        heartbeatExpirationTimer = new Timer();
        rebirthTimer = new Timer();
        messageCache = new ArrayList<String>();
    }

    /**
     * Heartbeats are scheduled before the receive loop begins, and the first one goes out 3 s
     * after start.
     */
    public synchronized void start() {
        startHeartBeat();
        super.start();
    }

    public void run() {
        String message;
        // recvStr waits at most RECEIVE_TIMEOUT, so these flags are checked at least that often.
        while (!_closed && !NotificationService.isManuelStop && !Thread.currentThread().isInterrupted() && receivingMessage) {
            try {
                for (String beat = outbox.poll(); beat != null; beat = outbox.poll()) {
                    socket.send(beat);
                }
                message = socket.recvStr();
                if (message == null) { //nothing within RECEIVE_TIMEOUT
                    continue;
                }

                SLLogUtil.d(TAG, message);

                // Extract the parts
                JsonParser parser = new JsonParser();
                // Malformed JSON or a missing "type" throws, is caught below, and the loop moves
                // on to the next message.
                JsonObject obj = parser.parse(message).getAsJsonObject();
                String type = obj.get("type").getAsString();

                if (type.equals("heartbeat")) { //receive heart beat reply
                    SLLogUtil.d(TAG, "Receive heart beat reply");
                    // Remote server is available
                    heartbeatReplied = true;
                    if (true == dead) { //originally dead, now alive!
                        dead = false;
                        startHeartBeat();
                    }
                } else if (type.equals("pushmessage")) { //receive push message

                    // Build Reply
                    JsonObject object = new JsonObject();
                    String messageID = obj.get("msg_id").getAsString();

                    object.addProperty("message_id", messageID);
                    object.addProperty("type", "messageReceived");
                    object.add("identity", obj.get("identity"));
                    object.addProperty("module_id", "SOCIALLEARNING");
                    object.addProperty("device_id", deviceID);

                    SLLogUtil.d(TAG, "Send message to tell server that the message is received!");
                    // The acknowledgement is sent for every copy, including ids already in the
                    // cache.
                    socket.send(gson.toJson(object));

                    // An id seen within the last ~4 s is not forwarded again, so a resent message
                    // reaches the handlers once in that window.
                    synchronized (messageCache) {
                        if (messageCache.contains(messageID)) {
                            //do nothing...
                        } else {
                            messageCache.add(messageID);
                            cleanCacheLater();
                            Message m = new Message();
                            m.obj = message;
                            m.what = ZMQ_MESSAGE;
                            notifyMessage(m, _context);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        socket.close();
    }

    private void close() {
        socket.disconnect("tcp://" + this.url + ":" + this.port);
        zmqcontext.term(); //unblocks the receive loop, which then closes the socket
    }

    public void stopAll(boolean forceClose) {
        SLLogUtil.d(TAG, "stopAll!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!=========================");
        stopReceivingMessage();
        autoRebirth = false; //don't rebirth
        if (forceClose) {
            new Thread(new Runnable() { //close socket in another thread
                public void run() {
                    close();
                }
            }).start();

            _closed = true; //close app, stop thread
        }

    }

    /**
     * A cancelled Timer cannot be scheduled again, so the expiration timer is also nulled, and the
     * heartbeat task recreates it if beats resume.
     */
    public void stopReceivingMessage() {
        if (null != heartbeatExpirationTimer) {
            heartbeatExpirationTimer.cancel(); //stop checking heart beat replies
            heartbeatExpirationTimer = null;
        }
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel(); //stop sending heart beat
        }
        receivingMessage = false;
    }

    /**
     * Each call makes a new timer and resets liveness to 3. With no replies, beats go out at 3, 33
     * and 63 s, the checks run at 13, 43 and 73 s, and liveness reaches 0 at 73 s.
     */
    public void startHeartBeat() {
        if (!NotificationService.isManuelStop) {
            try {
                heartbeatTimer = new Timer(); //heart beat message, to make the socket alive
                liveness = HEART_BEAT_LIVENESS; //reset
                heartbeatTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        SLLogUtil.d(TAG, "heartbeatTimer run=============================================");
                        if (NotificationService.isManuelStop) {
                            SLLogUtil.d(TAG, "NotificationService.isManuelStop == true");
                        } else {
                            JsonObject messageObject = new JsonObject();
                            messageObject.addProperty("type", "heartbeat");
                            messageObject.addProperty("device_id", deviceID);
                            messageObject.addProperty("device_name", Build.MODEL);
                            messageObject.addProperty("module_id", "SOCIALLEARNING");
                            SLLogUtil.d(TAG, "send heartbeat!! device_id: " + deviceID);
                            outbox.add(gson.toJson(messageObject));
                            // This is cleared per beat, so only a reply that arrives before this
                            // beat's check 10 s later keeps liveness up.
                            heartbeatReplied = false;
                            // It is recreated here because stopReceivingMessage may have cancelled
                            // and nulled it.
                            if (null == heartbeatExpirationTimer) {
                                heartbeatExpirationTimer = new Timer();
                            }

                            // check for a reply after the expire time
                            heartbeatExpirationTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {

                                    if (!heartbeatReplied) {
                                        liveness--;
                                        SLLogUtil.d(TAG, "Heart beat not replied, liveness now: " + liveness);
                                        // At zero, the code either waits an hour before restarting
                                        // or stops sending heartbeats.
                                        if (0 >= liveness) {
                                            SLLogUtil.d(TAG, "Lost connection to server!");
                                            dead = true;
                                            if (autoRebirth) {
                                                rebirthLater();
                                            } else {
                                                stopHeartBeat();
                                            }
                                        }
                                    } else {
                                        // Any answered beat restores full liveness, so only
                                        // consecutive misses add up to a lost connection.
                                        liveness = HEART_BEAT_LIVENESS; //reset
                                    }
                                }
                            }, HEART_BEAT_EXPIRE);
                        }
                    }
                }, 3000, HEART_BEAT_INTERVAL);
                //first heart beat is sent after 3000 ms
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopHeartBeat() {
        SLLogUtil.d(TAG, "stopHeartBeat");
        if (null != heartbeatTimer) {
            heartbeatTimer.cancel();
        }
        heartbeatTimer = null;
    }


    /**
     * Stops the current heartbeats and, unless the service was stopped by hand, starts them again
     * after REBIRTH_PERIOD (one hour).
     */
    private final void rebirthLater() {
        stopHeartBeat();
        if (!NotificationService.isManuelStop) { //unless manually stop the service, rebirth later
            heartbeatTimer = new Timer(); //heart beat message, to make the socket alive
            liveness = HEART_BEAT_LIVENESS; //reset
            rebirthTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    SLLogUtil.d(TAG, "Rebirth!");
                    startHeartBeat();
                }
            }, REBIRTH_PERIOD); // restart heart beat after an hour
        }
    }

    private void cleanCacheLater() {
        if (null == messageCacheTimer) {
            messageCacheTimer = new Timer();
        }
        messageCacheTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (messageCache) {
                    SLLogUtil.d(TAG, "clean message cache! size: " + messageCache.size());
                    if (messageCache.size() > 0) {
                        // Every added id schedules exactly one removal after the same delay, so taking
                        // index 0 removes ids in the order they were added.
                        messageCache.remove(0); //remove first item to be conform to FIFO
                    }
                }
            }
        }, MESSAGE_CACHE_CLEAN_INTERVAL);
    }

    /**
     * 心跳是否还活着
     */
    public boolean isHeartAlive() {
        // Reports false only while liveness is exactly 0.
        boolean isalive = true;
        if (0 == liveness) {
            isalive = false;
        }
        return isalive;
    }

    /**
     * Sends to the front handler when this app's task is on top and the keyguard is not showing.
     * Otherwise it sends to the notify handler. dispatchMessage runs the handler on this receiving
     * thread.
     */
    private void notifyMessage(Message msg, Context context) throws ClassNotFoundException {
        boolean isLockedMode;

        try {
            if (isRunningForeground(context)) {
                SLLogUtil.d(TAG, "isRunningForeground: true");
                KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                isLockedMode = mKeyguardManager.inKeyguardRestrictedInputMode();
                // Is Phone in locked mode?
                if (!isLockedMode) {
                    // we use dispatchMessage method here to ensure that the code immediately execute
                    // we don't want to wait inside the Message queue
                    _frontHandler.dispatchMessage(msg);
                    return;
                }
            }
            SLLogUtil.d(TAG,"isRunningForeground: false");
            // Any exception, including one thrown by a handler, is swallowed here, so it never
            // ends the receive loop.
            _notifyHandler.dispatchMessage(msg);

        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * 判断程序是否在前台运行
     */
    private boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the topmost task is checked. If it cannot be read, for example on an empty list,
        // the app counts as not in the foreground.
        String currentPackageName;
        try {
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            currentPackageName = cn.getPackageName();
        } catch (Exception e) {
            return false;
        }

        SLLogUtil.d(TAG, "currentPackageName: " + currentPackageName);
        SLLogUtil.d(TAG, "context.getPackageName(): " + context.getPackageName());

        return ((!TextUtils.isEmpty(currentPackageName)) && currentPackageName.equals(context.getPackageName()));
    }
}
