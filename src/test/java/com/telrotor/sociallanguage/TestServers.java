package com.telrotor.sociallanguage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telrotor.sociallanguage.utils.ServiceUtil;

import java.util.function.BooleanSupplier;

import stubs.server.BackendServer;

/**
 * The backend stand-in for a test JVM (surefire forks one per test class), and a wait that lets
 * the command worker's results reach the main thread.
 */
public final class TestServers {
    private static BackendServer backend;

    private TestServers() {
    }

    /** Starts the backend stand-in once and points the app's server setting at it. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start();
            AndroidContentHandlers.install();
        }
        ServiceUtil.setServerType(backend.baseUrl(), "127.0.0.1");
        return backend;
    }

    /** Runs the main looper until condition holds; fails after timeoutMs. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
