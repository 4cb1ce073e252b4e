/*
 * Test helper that drives Robolectric's paused main looper until a condition holds or ten seconds
 * pass.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, where Volley and the SDK post their callbacks, until a callback arrived.
 */
public class MainLooper {

    public static void idleUntil(BooleanSupplier arrived) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!arrived.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle runs the tasks already posted; the short sleep gives Volley's background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more so a condition met on the last pass still passes.
        assertTrue("no callback arrived", arrived.getAsBoolean());
    }
}
