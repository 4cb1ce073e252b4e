/*
 * Replaces Adjust's activity handler for a test. The constructor grants INTERNET, resets Adjust
 * with teardown test options, and then installs a dynamic proxy as the handler, so every call
 * lands in two parallel lists. methods and args stay index-aligned, and last, count and config
 * rely on that. config only works once Adjust has passed init to the handler.
 */
package com.caltanix.sdk.marketing.adjust;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.AdjustTestOptions;
import com.adjust.sdk.IActivityHandler;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Adjust's activity handler replaced through AdjustFactory: records every call Adjust hands it.
 */
public class AdjustRecorder {
    /**
     * Parallel to args, in call order: entry i names the method of call i.
     */
    public final List<String> methods = new ArrayList<>();
    public final List<Object[]> args = new ArrayList<>();

    /** Tears Adjust down and records what reaches it from now on, as an enabled handler. */
    public AdjustRecorder(Context context) {
        // The game's manifest merges the SDK's INTERNET permission, without which Adjust won't start.
        shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.INTERNET);
        AdjustTestOptions options = new AdjustTestOptions();
        options.context = context;
        options.teardown = true;
        Adjust.setTestOptions(options);
        AdjustFactory.setActivityHandler((IActivityHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IActivityHandler.class}, (proxy, method, callArgs) -> {
                    methods.add(method.getName());
                    args.add(callArgs);
                    // Boolean methods answer true, so Adjust treats the handler as enabled. All
                    // other calls get null.
                    return method.getReturnType() == boolean.class ? true : null;
                }));
    }

    /** The arguments of the last call of that method, or null. */
    public Object[] last(String method) {
        int index = methods.lastIndexOf(method);
        // lastIndexOf picks the most recent call. For example, methods [init, trackEvent, init]
        // with "init" gives args.get(2).
        return index < 0 ? null : args.get(index);
    }

    public int count(String method) {
        int count = 0;
        for (String name : methods) {
            count += name.equals(method) ? 1 : 0;
        }
        return count;
    }

    public AdjustConfig config() {
        // If init was never recorded, last gives null and this line throws NullPointerException.
        return (AdjustConfig) last("init")[0];
    }
}
