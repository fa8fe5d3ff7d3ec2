package com.zentaza.coloringbook;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import accountserver.AccountServer;

import java.util.function.BooleanSupplier;

/** Starts the account server from stubs/ once, and waits for answers that come back on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void startServer() {
        AccountServer.start(18080);
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
