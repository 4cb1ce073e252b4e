/*
 * Robolectric tests of CGSession persistence: save stores only an Active session and
 * clearNotContainSessionKey wipes it. On first use in a new process the session is restored,
 * migrated from a foreign class through its JSON, or left Closed without a session key. A new
 * process is imitated by a child-first class loader. Its CGSession is read through reflection
 * because it is a different class from the one the test links against.
 */
package com.caltanix.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CGSessionTest {

    /** A session cached by an older class, which CGSession migrates through its toJsonString. */
    public static class OldSession implements Serializable {
        /**
         * Returned unchanged by toJsonString, so the stored object carries exactly the JSON the
         * real session produced.
         */
        private final String json;

        OldSession(String json) {
            this.json = json;
        }

        public String toJsonString() {
            return json;
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextConstantUtils.initialize(activity, "g1", "key1");
        // The singleton outlives each test, so it is cleared before the next test builds its
        // session.
        CGSession.getInstance().clear();
    }

    /**
     * Fills, on the shared singleton, the fields the tests read back, with snsId "fb:1001" and the
     * given state.
     */
    private static CGSession loggedIn(CGSessionBase.State state) {
        CGSession session = CGSession.getInstance();
        session.setFpid("42");
        session.setSessionKey("sk");
        session.setAccountType(CGAccountType.Facebook);
        session.setSnsId("fb:1001");
        session.setSnsPlatform("fb");
        session.setState(state);
        return session;
    }

    /**
     * Loads the session classes and their storage anew, as a new process does, and returns what
     * CGSession's first use gives.
     */
    private static Object firstUse() throws Exception {
        ClassLoader parent = CGSessionTest.class.getClassLoader();
        ClassLoader fresh = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // The prefix check also matches CGSessionBase, nested classes and this test class,
                // so all of them load anew; every other class comes from the parent, so
                // ContextConstantUtils and the saved preferences are the ones the test set up.
                if (!name.startsWith(CGSession.class.getName()) && !name.equals(LocalStorageUtils.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                // The lock and the loaded-class check define each class only once in this loader,
                // since defining a name twice fails.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) {
                        return loaded;
                    }
                    // The class bytes come from the parent's resources, so the code is identical
                    // but its static state starts empty.
                    try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                        byte[] bytes = in.readAllBytes();
                        return defineClass(name, bytes, 0, bytes.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }
        };
        // Initializing the fresh CGSession class and calling getInstance runs its first-use
        // restore against what the test stored.
        return Class.forName(CGSession.class.getName(), true, fresh).getMethod("getInstance").invoke(null);
    }

    private static String read(Object session, String... getters) throws Exception {
        StringBuilder values = new StringBuilder();
        for (String getter : getters) {
            // Each getter's result is joined with "|", so fpid, session key, fromCache and state
            // read "42|sk|true|Active".
            values.append(values.length() == 0 ? "" : "|").append(session.getClass().getMethod(getter).invoke(session));
        }
        return values.toString();
    }

    @Test
    public void saveWritesOnlyAnActiveSessionAndClearWipesIt() {
        // A session that is only Opened is not written, so nothing is stored yet.
        loggedIn(CGSessionBase.State.Opened).save();
        assertNull(LocalStorageUtils.readObject(ContextConstantUtils.getCurrentActivity(), CGSessionBase.KEY_SESSION));

        loggedIn(CGSessionBase.State.Active).save();
        CGSession stored = (CGSession) LocalStorageUtils.readObject(ContextConstantUtils.getCurrentActivity(), CGSessionBase.KEY_SESSION);
        assertEquals("42", stored.getFpid());

        // Clearing removes the stored copy and leaves the live session Closed.
        CGSession.getInstance().clearNotContainSessionKey();
        assertNull(LocalStorageUtils.readObject(ContextConstantUtils.getCurrentActivity(), CGSessionBase.KEY_SESSION));
        assertEquals(CGSessionBase.State.Closed, CGSession.getInstance().getState());
    }

    @Test
    public void firstUseRestoresAStoredActiveSession() throws Exception {
        loggedIn(CGSessionBase.State.Active).save();
        // The restored session carries the stored fields and is marked as coming from the cache.
        assertEquals("42|sk|true|Active", read(firstUse(), "getFpid", "getSessionKey", "isFromCache", "getState"));
    }

    @Test
    public void firstUseMigratesASessionOfAnotherClass() throws Exception {
        String json = loggedIn(CGSessionBase.State.Active).toJsonString();
        // Stored under the session key as another class, so first use must take the JSON route;
        // the expected snsId "1001" shows the "fb:" prefix does not survive it.
        LocalStorageUtils.writeObject(ContextConstantUtils.getCurrentActivity(), CGSessionBase.KEY_SESSION, new OldSession(json));

        Object migrated = firstUse();
        assertEquals("42|sk|Facebook|1001|fb|true|Active",
                read(migrated, "getFpid", "getSessionKey", "getAccountType", "getSnsId", "getSnsPlatform", "isFromCache", "getState"));
    }

    @Test
    public void firstUseWithoutASessionKeyIsClosed() throws Exception {
        CGSession session = loggedIn(CGSessionBase.State.Active);
        session.setSessionKey(null);
        // Stored Active but with no session key, which first use rejects: not from cache, and
        // Closed.
        session.save();
        assertTrue(read(firstUse(), "isFromCache", "getState").equals("false|Closed"));
    }
}
