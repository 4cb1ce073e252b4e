/*
 * Runs one game session against a local passport server in a fixed order: permission, then server,
 * then activity, then a bounded wait on the activity's flag.
 */
package com.caltanix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.caltanix.stubs.PassportServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, run under Robolectric by GameExample (not a test): starts the stand-in
 * passport server, launches GameActivity and idles the main looper until the removal status
 * callback has arrived (after a Volley round trip) or about 10 s have passed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    @Test
    public void runGame() throws Exception {
        // A game's merged manifest holds the SDK's INTERNET permission, which Adjust checks at start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Started with the same key that GameActivity initializes the SDK with. It is stopped
        // after the wait whether or not the callback came.
        PassportServer server = new PassportServer(GameActivity.GAME_KEY).start();
        Intent intent = new Intent().putExtra(GameActivity.EXTRA_PASSPORT_URL, server.getUrl());
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();

        // Wall-clock deadline. At roughly 50 ms per pass, the loop idles the looper about 200
        // times before giving up.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!activity.removalStatusReported && System.currentTimeMillis() < deadline) {
            // Idling runs whatever the network thread has posted to the main looper, which is
            // where the removal callback fires. The sleep gives that thread time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        server.stop();
        if (!activity.removalStatusReported) {
            throw new AssertionError("no removal status callback within 10 s");
        }
    }
}
