/*
 * Shows a short toast on the activity kept by AESession, so AESDK.mainInit must have run before it
 * is used.
 */
package com.cytelix.game.compat;

import android.widget.Toast;

import com.cytelix.union.common.AESession;

public class ToastCompat {
    /** A short toast over the game's main activity. */
    public static void shortShow(String message) {
        Toast.makeText(AESession.getMainActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
