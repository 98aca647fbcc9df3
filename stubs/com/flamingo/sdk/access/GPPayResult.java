/* Stand-in for the guopan channel SDK (sign-in and billing), which is not rebuilt here. */
package com.flamingo.sdk.access;

/** mErrCode 0 is paid; the stand-in never pays. */
public class GPPayResult {
    public int mErrCode;
}
