/* Stand-in for the guopan channel SDK (sign-in and billing), which is not rebuilt here. */
package com.flamingo.sdk.access;

import android.app.Activity;

public interface IGPApi {
    void setLogOpen(boolean open);

    void onCreate(Activity activity);

    void initSdk(Activity activity, String appId, String appKey, IGPSDKInitObsv observer);

    void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer);

    void login(Activity activity, IGPUserObsv observer);

    String getLoginUin();

    String getLoginToken();

    void buy(GPSDKGamePayment payment, IGPPayObsv observer);

    void logout();

    void exit(IGPExitObsv observer);

    void createPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv observer);

    void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv observer);
}
