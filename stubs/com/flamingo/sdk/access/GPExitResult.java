/* Stand-in for the guopan channel SDK (sign-in and billing), which is not rebuilt here. */
package com.flamingo.sdk.access;

/** mResultCode 1 is a confirmed exit. */
public class GPExitResult {
    public int mResultCode;
}
