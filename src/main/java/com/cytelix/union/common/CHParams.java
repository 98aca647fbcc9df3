/*
 * Reads one setting from the application's manifest meta-data through the Application that AESDK
 * stores, and returns it as text; AESDK.onCreate must have run first.
 */
package com.cytelix.union.common;

import android.content.pm.PackageManager;

/**
 * The SDK's settings: the application meta-data that the manifest ships.
 */
public class CHParams {
    /** Returns the setting's value as text, or null when the manifest has no such key. */
    public static String getParams(String key) {
        try {
            Object value = AESDK.application.getPackageManager().getApplicationInfo(
                    AESDK.application.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key);
            // Values that are not strings come back through toString, so an integer 12345 is
            // returned as the text 12345.
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
