/* Stand-in for the guopan channel SDK (sign-in and billing), which is not rebuilt here. */
package com.flamingo.sdk.access;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * The SDK instance: init needs an app id and key; login signs a generated player in; buy always
 * answers unpaid; exit answers confirmed. Payments and player infos are recorded.
 */
public class GPApi implements IGPApi {
    private static final String TAG = "GuopanStandIn";
    public static final List<GPSDKGamePayment> payments = new ArrayList<>();
    public static final List<GPSDKPlayerInfo> playerInfos = new ArrayList<>();
    private IGPSDKInnerEventObserver eventObserver;
    private String uin;
    private String token;

    @Override
    public void setLogOpen(boolean open) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void initSdk(Activity activity, String appId, String appKey, IGPSDKInitObsv observer) {
        GPSDKInitResult result = new GPSDKInitResult();
        result.mInitErrCode = appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty() ? 2 : 0;
        Log.i(TAG, "initSdk " + appId + ": " + result.mInitErrCode);
        observer.onInitFinish(result);
    }

    @Override
    public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
        eventObserver = observer;
    }

    @Override
    public void login(Activity activity, IGPUserObsv observer) {
        uin = String.valueOf(10000000 + new Random().nextInt(90000000));
        token = UUID.randomUUID().toString();
        Log.i(TAG, "login uin " + uin);
        observer.onFinish(new GPUserResult());
    }

    @Override
    public String getLoginUin() {
        return uin;
    }

    @Override
    public String getLoginToken() {
        return token;
    }

    @Override
    public void buy(GPSDKGamePayment payment, IGPPayObsv observer) {
        Log.i(TAG, "buy " + payment.mItemId + " order " + payment.mSerialNumber + ": unpaid");
        payments.add(payment);
        GPPayResult result = new GPPayResult();
        result.mErrCode = 1;
        observer.onPayFinish(result);
    }

    @Override
    public void logout() {
        Log.i(TAG, "logout uin " + uin);
        uin = null;
        token = null;
    }

    @Override
    public void exit(IGPExitObsv observer) {
        GPExitResult result = new GPExitResult();
        result.mResultCode = 1;
        observer.onExitFinish(result);
    }

    @Override
    public void createPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv observer) {
        uploadPlayerInfo(info, observer);
    }

    @Override
    public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv observer) {
        Log.i(TAG, "player info type " + info.mType + " role " + info.mPlayerId);
        playerInfos.add(info);
        observer.onUploadFinish(new GPUploadPlayerInfoResult());
    }
}
