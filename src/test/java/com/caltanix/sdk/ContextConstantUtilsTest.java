/*
 * Robolectric tests of ContextConstantUtils. initialize stores the game id and key, and
 * onUserInfoUpdate copies a role into the current user and storage. The request header is rebuilt
 * from stored values, and config, version and context lookups behave as the assertions show. Each
 * test starts from a fresh activity and a new initialize call, but the class's static state
 * persists between tests.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.utils.LocalStorageUtils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContextConstantUtilsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test runs after this call, so game id "g1" and key "key1" are always set.
        ContextConstantUtils.initialize(activity, "g1", "key1");
    }

    @Test
    public void initializeAndUserInfoUpdateStoreTheGameAndTheRole() {
        assertEquals("g1", LocalStorageUtils.retrieve(activity, ContextConstantUtils.KEY_RECENTLY_GAMEID, null));
        assertEquals("key1", ContextConstantUtils.getGameKey());
        // Before any role update the user id is the empty string, not null.
        assertEquals("", ContextConstantUtils.getUserId());

        UserInfo remote = new UserInfo();
        // The arguments are server id, role id, name, level, VIP level and paid flag, in the order
        // the joined string below checks them.
        remote.update("s7", "role9", "Ann", 12, 3, true);
        ContextConstantUtils.onUserInfoUpdate(remote);

        UserInfo current = ContextConstantUtils.getCurrentUser();
        assertEquals("s7|role9|Ann|12|3|true", current.getGameServerId() + "|" + current.getGameUserId() + "|"
                + current.getGameUserName() + "|" + current.getLevel() + "|" + current.getVipLevel() + "|" + current.isPaidUser());
        // onUserInfoUpdate also persists the server id, level and VIP level under their
        // recently-used keys.
        assertEquals("s7", LocalStorageUtils.retrieve(activity, ContextConstantUtils.KEY_RECENTLY_SERVERID, null));
        assertEquals(12, LocalStorageUtils.retrieveInt(activity, ContextConstantUtils.KEY_RECENTLY_LEVEL, 0));
        assertEquals(3, LocalStorageUtils.retrieveInt(activity, ContextConstantUtils.KEY_RECENTLY_VIPLEVEL, 0));
    }

    @Test
    public void requestHeaderIsRestoredFromStorage() throws Exception {
        // The headers are held process-wide; drop those an earlier test left.
        Field held = ContextConstantUtils.class.getDeclaredField("requestHeaderHM");
        held.setAccessible(true);
        // Nulling the held map makes getRequestHeader build it again from storage, where the
        // stored key cg_seid becomes the header cg-seid.
        held.set(null, null);
        LocalStorageUtils.save(activity, "cg_seid", "seid-42");
        assertEquals("seid-42", ContextConstantUtils.getRequestHeader().get("cg-seid"));
    }

    @Test
    public void configVersionAndContextLookups() {
        // Under this test setup the app is not reported as in the foreground.
        assertFalse(ContextConstantUtils.getIsAppInForeground());
        assertNull(ContextConstantUtils.getConfigParams("missing"));
        ContextConstantUtils.setConfigParams("store", "play");
        assertEquals("play", ContextConstantUtils.getConfigParams("store"));

        assertTrue(ContextConstantUtils.getSdkVersion().matches("\\d+(\\.\\d+)+"));
        ContextConstantUtils.setUnitySdkVersion("2.1");
        // Once a Unity version is set, the reported version is that value prefixed with U.
        assertEquals("U2.1", ContextConstantUtils.getSdkVersion());
        // Reset to null because the value is static and would otherwise change the version other
        // tests see.
        ContextConstantUtils.setUnitySdkVersion(null);

        // The active context is the application, not the activity passed to initialize.
        assertSame(RuntimeEnvironment.getApplication(), ContextConstantUtils.getActiveContext());
    }
}
