/*
 * Adapts a game-channel SDK, reached through GPApiFactory and IGPApi, to the AEDefaultChannel
 * contract for init, login, payment, logout, exit and role reporting. mainInit gets the IGPApi in
 * a callback and runs initSdk with the app id and key from CHParams. Only a zero init code sets
 * mIsInitSuc and passes control to the superclass. login waits on that flag, then trades the SDK's
 * uin and token with the backend through AEHelper.chLogin and keeps the returned token in htToken.
 * pay needs that token to get an order id from the backend before the SDK purchase can start.
 */
package aaee.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cytelix.union.common.AEDefaultChannel;
import com.cytelix.union.common.AEHelper;
import com.cytelix.union.common.AEListener;
import com.cytelix.union.common.AELog;
import com.cytelix.union.common.AESession;
import com.cytelix.union.common.CHParams;
import com.flamingo.sdk.access.Callback;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;

import java.util.HashMap;
import java.util.Map;

public class AE3rdChannel extends AEDefaultChannel {
    /**
     * Backend session token, written by chLogin on success and later sent to AEHelper.chOrder when
     * an order is created.
     */
    private String htToken;
    private static final String TAG = "HT_GUO_PAN";
    /**
     * Assigned only inside the factory callback, so it is null until that callback has run.
     */
    private IGPApi mIGPApi;
    /**
     * Becomes true only when initSdk reports error code 0. Every public entry point checks it
     * before touching mIGPApi; login retries, and the others toast and return.
     */
    private boolean mIsInitSuc;
    /**
     * Each login call overwrites this, so the SDK failure or the backend result goes to the most
     * recent caller's listener.
     */
    AEListener mLoginListener;

    @Override
    public void mainInit(final Activity gameMainActivity, final int screenOrientation,
            final AEListener initListener, final AEListener loginOutListener) {

        // mainInit returns before the IGPApi exists; callers learn the outcome only through
        // initListener or the superclass.
        GPApiFactory.getGPApiForMarshmellow(gameMainActivity,
                new Callback() {
                    @Override
                        public void onCallBack(final IGPApi api) {
                        mIGPApi = api;
                        //1.关闭国盘SDK内部日志
                        mIGPApi.setLogOpen(false);
                        //2.调用onCreate函数，用来处理国盘SDK内部逻辑
                        mIGPApi.onCreate(gameMainActivity);
                        //3.使用游戏的AppID和AppKey调用initSdk
                        mIGPApi.initSdk(gameMainActivity, CHParams.getParams("guopan_appid"),
                                CHParams.getParams("guopan_appkey"),
                                new IGPSDKInitObsv() {
                                            @Override
                                    public void onInitFinish(GPSDKInitResult initResult) {
                                            Log.i(TAG, "GPSDKInitResult mInitErrCode: "
                                                     + initResult.mInitErrCode);
                                                Log.i(TAG, "loginToken"
                                                    + mIGPApi.getLoginToken());
                                                // On code 0 the superclass mainInit gets the
                                                // original arguments. On any other code initListener
                                                // gets an empty map with false and mIsInitSuc stays
                                                // false, so pending login calls keep polling.
                                                if (initResult.mInitErrCode == 0) {
                                                    mIsInitSuc = true;
                                                    Log.e(TAG, "初始化回调:初始化成功");
                                                    AE3rdChannel.super.mainInit(gameMainActivity,
                                                        screenOrientation, initListener,
                                                        loginOutListener);
                                                } else {
                                                    initListener.onFinish(new HashMap<String,
                                                        String>(), false);
                                                }
                                            }
                                        }
                        );
                        // Logouts started by the SDK go to the superclass loginOut, not this
                        // class's override, so mIGPApi.logout is not called a second time.
                        // Account-switch events are ignored.
                        mIGPApi.setSDKInnerEventObserver(new IGPSDKInnerEventObserver() {
                            @Override
                            public void onSdkLogout() {
                                AE3rdChannel.super.loginOut();
                        }

                            @Override
                            public void onSdkSwitchAccount() {
                            }
                        });
                    }
                });

    }

    @Override
    public void login(final AEListener loginListener) {
        //4.调用登录接口，未初始化完成时延迟重试
        this.mLoginListener = loginListener;
        // Reposts itself on the main looper every 2000 ms with the same listener until init
        // succeeds. There is no limit on the number of attempts.
        if (!mIsInitSuc) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    login(loginListener);
                }
            }, 2000);
        } else {
            // Uses the activity from AESession rather than the one given to mainInit.
            mIGPApi.login(AESession.getMainActivity(), new IGPUserObsv() {
                @Override
                public void onFinish(GPUserResult gpUserResult) {
                    // On a nonzero mErrCode, mLoginListener gets an empty map with false.
                    if (gpUserResult.mErrCode == 0) {
                //5.login_uin和login_token是用户登录后的信息
                        String login_uin = mIGPApi.getLoginUin();
                        String login_token = mIGPApi.getLoginToken();
                        //登录成功，根据获得的登录参数,调用接口，服务器与服务器之间的交互
                        chLogin(login_uin, login_token);
                    } else {
                        mLoginListener.onFinish(new HashMap<String, String>(), false);
                    }
                }
            });
        }
    }

    //登录渠道服务器,由服务器返回登录结果
    private void chLogin(String playerID, String token) {
        Map<String, String> param = new HashMap<String, String>();
        // For example, playerID "42" and token "abc" give "and____42____abc".
        String certificate = "and____" + playerID + "____" + token;
        param.put("certificate", certificate);
        param.put("release_user_id", playerID);
        param.put("release_token", token);
        // Marks the backend request with the channel name.
        param.put("hardcoreName", "guopan");

        AEHelper.chLogin(param, new AEListener() {
            @Override
            public void onFinish(Map<String, String> resMap, boolean isSucc) {
                if (isSucc) {
                    // Only a successful reply replaces htToken; a failed one keeps any earlier
                    // token. Either way resMap reaches mLoginListener unchanged.
                    htToken = resMap.get("token");
                }
                mLoginListener.onFinish(resMap, isSucc);
        }
        });
    }

    @Override
    public void pay(final Map<String, String> aeParamsMap, final AEListener payListener) {
        if (!mIsInitSuc) {
            AELog.toast("请初始化");
            return;
        }
        final String product_id;
        final String product_name;
        final String productDes;
        final String product_amount;            //分为单位
        final String buy_count;
        final String ext;
        final String server_id;
        final String server_name;
        final String role_id;
        final String role_name;

        product_id = aeParamsMap.get("product_id");
        product_name = aeParamsMap.get("product_name");
        productDes = aeParamsMap.get("product_des");
        product_amount = aeParamsMap.get("product_amount");
        buy_count = aeParamsMap.get("buy_count");
        ext = aeParamsMap.get("ext");
        server_id = aeParamsMap.get("server_id");
        server_name = aeParamsMap.get("server_name");
        role_id = aeParamsMap.get("role_id");
        role_name = aeParamsMap.get("role_name");

        // product_amount is in fen and must be a decimal integer string, as must buy_count, or
        // parseInt throws. For example, amount "600" and count "60" give mItemPrice 600 / 100f =
        // 6.0 and mRate 60 / 6.0 = 10.0.
        int price = Integer.parseInt(product_amount);
        final GPSDKGamePayment payParam = new GPSDKGamePayment();
        //购买商品名称
        payParam.mItemName = product_name;
        //商品描述
        payParam.mPaymentDes = productDes;
        //商品价格
        payParam.mItemPrice = price / 100f;
        //商品数量
        payParam.mItemCount = Integer.parseInt(buy_count);
        //当前activity
        payParam.mCurrentActivity = AESession.getMainActivity();
        //商品ID
        payParam.mItemId = product_id;
        //商品预留
        payParam.mReserved = ext;
        //商品玩家ID
        payParam.mPlayerId = role_id;
        //商品玩家昵称
        payParam.mPlayerNickName = role_name;
        //商品服务器ID
        payParam.mServerId = server_id;
        //商品服务器名称
        payParam.mServerName = server_name;
        //商品游戏币比率
        payParam.mRate = payParam.mItemCount / payParam.mItemPrice;
        Log.e(TAG, String.valueOf(payParam.mReserved));
        //5.向服务器获取订单号，由服务器生成订单号
        aeParamsMap.put("certificate", mIGPApi.getLoginUin());
        // These keys, along with certificate (the SDK login uin) set just above, are written into
        // the caller's own map. The same enlarged map is later handed to payListener when the SDK
        // purchase finishes.
        aeParamsMap.put("payWay", "guopan");
        aeParamsMap.put("price", product_amount);
        aeParamsMap.put("quantity", buy_count);
        // htToken is whatever the last successful chLogin stored; the order id in the reply
        // becomes the payment's serial number.
        AEHelper.chOrder(aeParamsMap, htToken, new AEListener() {
            @Override
            public void onFinish(Map<String, String> resMap, boolean isSucc) {
                if (isSucc) {
                    String oid = resMap.get("oid");
                    // The SDK purchase starts only after the server has issued an order id. If
                    // order creation fails, payListener gets false with the server's message.
                    payParam.mSerialNumber = oid; //服务器生成的定单号
                    mIGPApi.buy(payParam, new IGPPayObsv() {
                        @Override
                        public void onPayFinish(GPPayResult payResult) {
                            // A null result returns without notifying payListener.
                            if (payResult == null) {
                                return;
                            }
                            // Success means mErrCode is 0. The listener receives the enlarged
                            // request map, not data from the SDK result.
                            payListener.onFinish(aeParamsMap, payResult.mErrCode == 0);
                        }
                    });
                } else {
                    // The backend's own response map is passed on so the caller can see why the
                    // order failed.
                    payListener.onFinish(resMap, false);
                }
            }
        });
    }

    @Override
    public void loginOut() {
        if (!mIsInitSuc) {
            AELog.toast("请初始化");
            return;
        }

        // The SDK session is ended before the superclass runs its own logout handling.
        mIGPApi.logout();
        super.loginOut();
    }

    @Override
    public void exit(final AEListener exitGameListener) {
        if (!mIsInitSuc) {
            AELog.toast("请初始化");
            return;
        }

        mIGPApi.exit(new IGPExitObsv() {
            @Override
        public void onExitFinish(GPExitResult exitResult) {
                // Only result code 1 is reported as true; every other code gives false with an
                // empty map.
                if (exitResult.mResultCode == 1) {
                    exitGameListener.onFinish(new HashMap<String, String>(), true);
                } else {
                    exitGameListener.onFinish(new HashMap<String, String>(), false);
                }
        }
        });
    }

    @Override
    public void reportData(final Map<String, String> aeParamsMap) {
        // The superclass reporting runs before the init check, so it happens even when the SDK
        // part is skipped.
        super.reportData(aeParamsMap);
        if (!mIsInitSuc) {
            AELog.toast("请初始化");
            return;
        }
        String report_type, server_id, server_name,
                role_id, role_name, role_level, vip_level, union_name;

        report_type = aeParamsMap.get("report_type");
        server_id = aeParamsMap.get("server_id");
        server_name = aeParamsMap.get("server_name");
        role_id = aeParamsMap.get("role_id");
        role_name = aeParamsMap.get("role_name");
        role_level = aeParamsMap.get("role_level");
        vip_level = aeParamsMap.get("vip_level");
        union_name = aeParamsMap.get("union_name");


        GPSDKPlayerInfo info = new GPSDKPlayerInfo();
        info.mGameLevel = role_level;
        info.mPlayerId = role_id;
        info.mPlayerNickName = role_name;
        info.mServerId = server_id;
        info.mServerName = server_name;
        // The balance is always sent as 0, whatever the caller's map holds.
        info.mBalance = 0;
        info.mGameVipLevel = vip_level;
        info.mPartyName = union_name;

        // report_type must parse as an integer or parseInt throws. A value of 1 sends mType 102
        // through createPlayerInfo, 2 sends 101 and 3 sends 100 through uploadPlayerInfo, and any
        // other value sends nothing.
        switch (Integer.parseInt(report_type)) {
            case 1:
                info.mType = 102;
                mIGPApi.createPlayerInfo(info, igpUploadPlayerInfoObsv);
                break;
            case 2:
                info.mType = 101;
                mIGPApi.uploadPlayerInfo(info, igpUploadPlayerInfoObsv);
                break;
            case 3:
                info.mType = 100;
                mIGPApi.uploadPlayerInfo(info, igpUploadPlayerInfoObsv);
                break;
            default:
        }

    }

    /**
     * One observer is shared by every role upload and create call, and the upload result is
     * ignored.
     */
    IGPUploadPlayerInfoObsv igpUploadPlayerInfoObsv = new IGPUploadPlayerInfoObsv() {

        @Override
        public void onUploadFinish(GPUploadPlayerInfoResult gpUploadPlayerInfoResult) {

        }
    };


}
