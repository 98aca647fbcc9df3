/*
 * Channel adapter on top of AEDefaultChannel. mainInit forwards the base class's init result to
 * the caller. reportData hands the map to the base class, then reads role and server fields and
 * converts level and server id to ints. pay registers an order through AEHelper.chOrder using
 * CH_TAG and the stored mUid and htToken, then checks the returned oid. loginOut clears
 * isLogining, and the lifecycle overrides hand straight to the base class.
 */
package com.cytelix;

import android.app.Activity;

import com.cytelix.union.common.AEDefaultChannel;
import com.cytelix.union.common.AEHelper;
import com.cytelix.union.common.AEListener;
import com.cytelix.union.common.AELog;

import java.util.Map;

public class AE3rdChannelTmp extends AEDefaultChannel {

    /**
     * Passed to AEHelper.chOrder in pay so the order is registered under this channel.
     */
    private static final String CH_TAG = "diguan";//渠道标识
    private static final String TAG = "AE3rdChannelTmp";
    /**
     * htToken and mUid both start as empty strings and are sent with every order in pay.
     */
    private String htToken = "";
    private String mUid = "";
    /**
     * Cleared by loginOut.
     */
    boolean isLogining = false;

    @Override
    public void login(AEListener listener) {


    }


    /**
     * loginOutListener goes to super unchanged; only initListener is wrapped.
     */
    @Override
    public void mainInit(Activity mainActivity, int screenOri, final AEListener initListener, final AEListener loginOutListener) {
        // super's answer is handed on to the caller's initListener.
        super.mainInit(mainActivity, screenOri, new AEListener() {
            @Override
            public void onFinish(Map<String, String> response, boolean isSuccess) {
                initListener.onFinish(response, isSuccess);

            }
        }, loginOutListener);
    }


    @Override
    public void exit(AEListener listener) {

    }


    @Override
    public void loginOut() {
        isLogining = false;
    }


    /**
     * 数据上报
     */
    @Override
    public void reportData(Map<String, String> aeParamsMap) {
        // The base channel receives the full map before any field is read here.
        super.reportData(aeParamsMap);
        String type = aeParamsMap.get("report_type");// 上报类型
        String cpuser_id = aeParamsMap.get("cpuser_id");// 当前用户在其他平台的ID
        String server_id = aeParamsMap.get("server_id");// 游戏服务器id
        String server_name = aeParamsMap.get("server_name");// 游戏服务器名字
        String role_id = aeParamsMap.get("role_id");// 当前登录的玩家角色id
        String role_name = aeParamsMap.get("role_name");// 当前登录玩家名
        String role_level = aeParamsMap.get("role_level");// 当前登录的玩家角色等级
        String role_sex = aeParamsMap.get("role_sex");// 角色性别
        String role_power = aeParamsMap.get("role_power");// 角色战力
        String role_ticket_count = aeParamsMap.get("role_ticket_count");// 用户拥有礼券
        String role_money_count = aeParamsMap.get("role_money_count");// 用户拥有金额
        String role_profession_id = aeParamsMap.get("role_profession_id");// 角色职业id
        String role_profession_name = aeParamsMap.get("role_profession_name");// 角色职业名字
        String vip_level = aeParamsMap.get("vip_level");// vip等级
        String union_id = aeParamsMap.get("union_id");// 公会ID
        String union_name = aeParamsMap.get("union_name");// 公会名字
        String create_role_time = aeParamsMap.get("create_role_time");// 角色创建时间
        // report_type must be a numeric string: this parse has no catch, so a null or non-numeric
        // value makes parseInt throw NumberFormatException out of reportData.
        int reportType = Integer.parseInt(type);
        // Falls back to 0 when role_level is absent or not an integer: "12" gives 12, while "abc"
        // or null leaves 0.
        int roleLevel = 0;
        if (role_level != null) {
            try {
                roleLevel = Integer.parseInt(role_level); // 角色等级
            } catch (Exception e) {
            }
        }

        // server_id follows the same fallback, so a name-like id such as "s1" yields zone 0.
        int zoneId = 0;
        if (server_id != null) {
            try {
                zoneId = Integer.parseInt(server_id); // 区服ID
            } catch (Exception e) {
            }
        }

    }


    @Override
    public void pay(final Map<String, String> aeParamsMap, final AEListener listener) {

        // A null mUid is replaced by "" so chOrder always gets a non-null uid.
        String uid = mUid;
        if (uid == null) {
            uid = "";
        }
        // The order is registered with the channel tag and the current uid and token. A refused
        // order answers listener with false.
        AEHelper.chOrder(aeParamsMap, CH_TAG, uid, htToken, new AEListener() {
            @Override
            public void onFinish(Map<String, String> result, boolean isSuccess) {
                if (isSuccess) {
                    String orderId = aeParamsMap.get("order_id");//游戏方订单号
                    String product_id = aeParamsMap.get("product_id");//道具id
                    String product_des = aeParamsMap.get("product_des");//商品名称
                    String product_amount = aeParamsMap.get("product_amount");//道具金额,元
                    String serverId = aeParamsMap.get("server_id");//区服ID、名称
                    String serverName = aeParamsMap.get("server_name");
                    String roleId = aeParamsMap.get("role_id");//角色ID、名称
                    String roleName = aeParamsMap.get("role_name");
                    // product_amount has to be a whole-number string. A value such as "6.00", or a
                    // missing one, makes parseInt throw inside this callback.
                    int payPrice = Integer.parseInt(product_amount); //支付金额
                    String oid = result.get("oid");
                    // A missing or empty oid shows a toast and uploads a log line with the game's
                    // order id. Execution then continues with the rest of the branch.
                    if (oid == null || oid.length() == 0) {
                        AELog.toast("1066网络异常，请重试");
                        AEHelper.uploadLog("examplesdk，oid为空，cporderid:" + orderId);
                    }

                    // Same fallback as in reportData: an unparsable or missing server_id leaves
                    // zone 0.
                    int zoneId = 0;
                    if (serverId != null) {
                        try {
                            zoneId = Integer.parseInt(serverId); // 区服ID
                        } catch (Exception e) {
                        }
                    }

                } else {
                    // The chOrder result map is handed back untouched along with the failure flag.
                    listener.onFinish(result, false);
                }
            }
        });

    }


    /**
     * This and the following lifecycle hooks add nothing beyond calling the base channel.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }


}
