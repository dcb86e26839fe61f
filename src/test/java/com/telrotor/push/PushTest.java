package com.telrotor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.telrotor.sociallanguage.TestServers;
import com.telrotor.sociallanguage.command.param.LoginParam;
import com.telrotor.sociallanguage.framework.common.IResponseListener;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sl.ane.push.receiver.MyPushFrontReceiver;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.service.LoginService;
import com.telrotor.sociallanguage.service.RegisterService;
import com.telrotor.sociallanguage.service.SubmitFollowService;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.view.MoreActivity;
import com.telrotor.sociallanguage.view.SplashActivity;
import com.telrotor.sociallanguage.view.TabHomeActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import air.com.telrotor.sociallanguage.R;
import stubs.server.PushServer;

/**
 * Push end to end against the push stand-in. All tests that need it are in this one class: the
 * app's push port is fixed (8812), and surefire runs test classes in parallel JVMs.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static PushServer push;
    private static int devices;

    private Application app;
    private String device;
    private final List<ServiceController<NotificationService>> services = new ArrayList<>();

    @BeforeClass
    public static void startPushServer() {
        push = PushServer.start(PushServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopPushServer() {
        push.stop();
    }

    /** A device id of its own per test, so a thread left from an earlier test is not mistaken for it. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        device = "device-" + (++devices);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        TestServers.backend();
        shadowOf(app).clearStartedServices();
    }

    /** The system ends the services when the app's process goes. */
    @After
    public void tearDown() {
        for (ServiceController<NotificationService> s : services) {
            s.destroy();
        }
    }

    /** Logging in switches push on: the service connects to the stand-in and heartbeats. */
    @Test
    public void loginStartsPushThatHeartbeats() throws Exception {
        login("ann@example.com");

        NotificationService service = runStartedService();

        assertTrue(push.awaitHeartbeat(device, 8000));
        TestServers.waitFor(() -> service.dealerThread != null && service.dealerThread.isHeartAlive(), 1000);
    }

    /** With the app in front, a push is acknowledged and TabHome reloads feeds: the Me badge shows the new follower. */
    @Test
    public void pushInFrontReloadsFeedsInTabHome() throws Exception {
        String annId = login("bea@example.com");
        runStartedService();
        TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class,
                new Intent(app, TabHomeActivity.class)).setup().get();
        // The Me tab's indicator carries its title as tag (under Robolectric it sits in the TabHost).
        View badge = home.getTabHost().findViewWithTag(home.getString(R.string.tab_my_profile)).findViewById(R.id.tab_badge);
        TestServers.waitFor(() -> badge.getVisibility() == View.GONE, 5000);
        assertTrue(push.awaitHeartbeat(device, 8000));
        inFront(true);

        Object[] carl = register("carl@example.com");
        assertEquals(0, new SubmitFollowService().request((String) carl[0], (String) carl[1], annId, true).resultCode);
        String msg = push.push(device, "Carl", "Carl follows you");

        assertTrue(push.awaitAck(msg, 5000));
        TestServers.waitFor(() -> badge.getVisibility() == View.VISIBLE, 5000);
        assertEquals("1", ((android.widget.Button) badge).getText().toString());
    }

    /**
     * In the background a push becomes the notification (the app's icon); tapping it opens the
     * splash from the push, which logs in again and lands on TabHome's Me tab.
     */
    @Test
    public void pushInBackgroundNotifiesAndOpensTabHome() throws Exception {
        login("dan@example.com");
        runStartedService();
        assertTrue(push.awaitHeartbeat(device, 8000));
        inFront(false);

        String msg = push.push(device, "Eve", "Eve follows you");

        assertTrue(push.awaitAck(msg, 5000));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestServers.waitFor(() -> shadowOf(nm).getNotification(23) != null, 5000);
        Notification n = shadowOf(nm).getNotification(23);
        assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
        assertEquals("Eve", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Eve follows you", n.extras.getString(Notification.EXTRA_TEXT));

        n.contentIntent.send();
        inFront(true);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, open).setup().get();
        Intent[] next = new Intent[1];
        TestServers.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 5000);
        assertEquals(TabHomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("isFromPush", false));
        TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class, next[0]).setup().get();
        assertEquals(home.getString(R.string.tab_my_profile), home.getTabHost().getCurrentTabTag());
    }

    /** The same push sent again within seconds is acknowledged again but delivered once. */
    @Test
    public void repeatedPushIsDeliveredOnce() throws Exception {
        login("fay@example.com");
        runStartedService();
        assertTrue(push.awaitHeartbeat(device, 8000));
        inFront(false);

        String msg = push.push(device, "Gus", "Gus follows you");
        assertTrue(push.awaitAck(msg, 5000));
        push.resend(device, msg);

        TestServers.waitFor(() -> push.ackCount(msg) == 2, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts("PUSH_NOTIFY"));
    }

    /** More's switch turned off stops the service and the front receiver; no push reaches the app. */
    @Test
    public void switchingPushOffInMoreStopsService() throws Exception {
        login("hal@example.com");
        NotificationService service = runStartedService();
        assertTrue(push.awaitHeartbeat(device, 8000));
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        Switch pushSwitch = null;
        ListView list = (ListView) more.findViewById(R.id.more_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View s = list.getChildAt(i).findViewById(R.id.more_item_switch);
            if (s != null && s.getVisibility() == View.VISIBLE) {
                pushSwitch = (Switch) s; // the one row with a switch shown
            }
        }
        assertTrue(pushSwitch.isChecked());

        pushSwitch.performClick();

        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(NotificationService.class.getName(), stopped.getComponent().getClassName());
        DealerThread dealer = service.dealerThread;
        services.remove(0).destroy();
        dealer.join(3000);
        assertFalse(dealer.isAlive()); // its socket and context are closed
        assertFalse(SharedPreferenceMD.getPushEnabled());
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.getBroadcastReceiver() instanceof MyPushFrontReceiver);
        }
        String msg = push.push(device, "Ida", "Ida follows you");
        assertFalse(push.awaitAck(msg, 2000));
    }

    /** The restart receiver (boot) starts the service again from the settings it stored. */
    @Test
    public void restartReceiverStartsServiceFromStoredSettings() throws Exception {
        login("jon@example.com");
        runStartedService();
        assertTrue(push.awaitHeartbeat(device, 8000));
        services.remove(0).destroy();
        int beats = push.heartbeatCount(device);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();

        assertTrue(push.awaitHeartbeat(device, beats + 1, 8000));
    }

    private int broadcasts(String action) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    private static void inFront(boolean front) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = front ? new ComponentName(app, TabHomeActivity.class)
                : new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(false);
    }

    /** Runs the service as the system would, from the intent the app last started it with. */
    private NotificationService runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());
        assertEquals("127.0.0.1", intent.getStringExtra("url"));
        ServiceController<NotificationService> s = Robolectric.buildService(NotificationService.class, intent);
        services.add(s);
        return s.create().startCommand(0, services.size()).get();
    }

    /** Registers the user on the stand-in and returns {userId, session} from a plain login. */
    private static Object[] register(String email) {
        new RegisterService().request(email, StringUtil.md5("pass1234"), "dev_telrotor");
        return (Object[]) new LoginService().request(email, StringUtil.md5("pass1234"), null, "android", null).data;
    }

    /** Registers and logs in through Controller (1002) as LoginActivity does; returns the user id. */
    private String login(String email) {
        String userId = (String) register(email)[0];
        shadowOf(app).clearStartedServices();
        LoginParam param = new LoginParam();
        param.email = email;
        param.password = "pass1234";
        param.needMD5 = true;
        Request request = new Request();
        request.setData(param);
        final Response[] got = new Response[1];
        Controller.getInstance().go(CommandID.LOGIN, request, new IResponseListener() {
            public void onSuccess(Response response) {
                got[0] = response;
            }

            public void onError(Response response) {
                got[0] = response;
            }
        });
        TestServers.waitFor(() -> got[0] != null, 10000);
        assertEquals(0, got[0].getResultCode());
        TestServers.waitFor(() -> shadowOf(app).peekNextStartedService() != null, 5000);
        return userId;
    }
}
