/*
 * Static holder for the main activity; null until AESDK.mainInit sets it.
 */
package com.cytelix.union.common;

import android.app.Activity;

/**
 * The game's main activity, kept by AESDK.mainInit.
 */
public class AESession {
    static Activity mainActivity;

    public static Activity getMainActivity() {
        return mainActivity;
    }
}
