package com.caltanix.sdk.proguardkeep;

/**
 * Marker for types whose names must survive obfuscation, because games implement or call them.
 */
public interface Proguard {
}
