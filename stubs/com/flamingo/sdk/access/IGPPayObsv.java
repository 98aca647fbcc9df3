/* Stand-in for the guopan channel SDK (sign-in and billing), which is not rebuilt here. */
package com.flamingo.sdk.access;

public interface IGPPayObsv {
    void onPayFinish(GPPayResult payResult);
}
