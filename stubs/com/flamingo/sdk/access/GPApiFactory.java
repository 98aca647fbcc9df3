/* Stand-in for the guopan channel SDK (sign-in and billing), which is not rebuilt here. */
package com.flamingo.sdk.access;

import android.app.Activity;

public class GPApiFactory {
    /** Hands a new SDK instance to the callback. */
    public static void getGPApiForMarshmellow(Activity activity, Callback callback) {
        callback.onCallBack(new GPApi());
    }
}
