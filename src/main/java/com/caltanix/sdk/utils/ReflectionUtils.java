/*
 * Calls a public no-argument method by name through reflection and returns its result, boxed if
 * primitive; lookup and call failures reach the caller as ReflectiveOperationException.
 */
package com.caltanix.sdk.utils;

public class ReflectionUtils {

    /**
     * Calls the public no-argument method of that name on obj and returns its result.
     */
    public static Object invokeInstanceMethod(Object obj, String methodName) throws ReflectiveOperationException {
        return obj.getClass().getMethod(methodName).invoke(obj);
    }
}
