/*
 * Logging proxy: newInstance builds a JDK dynamic proxy over the target, and every call through
 * the proxy is logged at debug level before being forwarded.
 */
package com.caltanix.sdk.dynamicproxy.aop;

import com.caltanix.sdk.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Wraps a target in a proxy over its interfaces that logs each call and forwards it.
 */
public class AopInvocationHandler implements InvocationHandler {
    private static final String LOG_TAG = AopInvocationHandler.class.getSimpleName();
    private final Object target;

    private AopInvocationHandler(Object target) {
        this.target = target;
    }

    @SuppressWarnings("unchecked")
    public static <T> T newInstance(Object target) {
        // getInterfaces lists only the interfaces the target's own class declares, not inherited
        // ones. The unchecked cast fails at the caller if T is not one of them.
        return (T) Proxy.newProxyInstance(target.getClass().getClassLoader(),
                target.getClass().getInterfaces(), new AopInvocationHandler(target));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format("%s.%s%s",
                target.getClass().getSimpleName(), method.getName(), args == null ? "()" : Arrays.toString(args)));
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so callers see the target's own exception, just as
            // with a direct call.
            throw e.getCause();
        }
    }
}
