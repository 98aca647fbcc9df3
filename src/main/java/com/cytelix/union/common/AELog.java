/*
 * Toasts through ToastCompat, which needs the activity set by mainInit.
 */
package com.cytelix.union.common;

import com.cytelix.game.compat.ToastCompat;

public class AELog {
    public static void toast(String message) {
        ToastCompat.shortShow(message);
    }
}
