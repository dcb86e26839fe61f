package com.telrotor.sociallanguage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.telrotor.push.NotificationService;
import com.telrotor.sociallanguage.model.PushMD;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import stubs.server.BackendServer;
import stubs.server.PushServer;

/**
 * Runs the app: the stand-in servers on the ports the app uses by default, then the launcher
 * activity from the manifest, and each activity it starts in turn. Prints each one's name and
 * saves a PNG of its window under target/. Not a test (surefire's default includes skip the
 * name): mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    private static final int MAX_SCREENS = 5;
    private static final long WAIT_MS = 5000;

    private static PushServer push;

    /** Before the application is created, so its start-up requests reach the stand-ins. */
    @BeforeClass
    public static void startServers() {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        push = PushServer.start(PushServer.DEFAULT_PORT);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID (the push device id), Robolectric none: set one and switch
        // push on again as the app does. Robolectric only records the service started: run it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric");
        shadowOf(app).clearStartedServices();
        PushMD.switchPush(true);
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
        System.out.println("push heartbeat: " + push.awaitHeartbeat("robolectric", WAIT_MS));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int i = 1; intent != null && i <= MAX_SCREENS; i++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("screen " + i + ": " + type.getName());
            intent = null;
            for (long end = System.currentTimeMillis() + WAIT_MS;
                    intent == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                intent = shadowOf(activity).getNextStartedActivity();
            }
            save(activity.getWindow().getDecorView(), new File("target", i + "-" + type.getSimpleName() + ".png"));
        }
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
