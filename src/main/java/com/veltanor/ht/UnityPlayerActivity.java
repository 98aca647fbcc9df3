/*
 * Hosts the Unity player as the game screen and bridges script code to the AESDK login, payment
 * and reporting calls. onCreate builds the player and starts AESDK with init and logout listeners.
 * It then checks downloaded native libraries and a metadata file against an MD5 list, deleting
 * mismatches. Script code must call SDKInit first, since the login and logout listeners call back
 * through the callback listener and Handler it stores. Login keeps the uid that Pay and
 * ReportEvent later send as cpuser_id, and the lifecycle, input and result callbacks are forwarded
 * to the Unity player, AESDK or both.
 */
package com.veltanor.ht;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.BinaryReaderJ;
import com.LanyueCallBack.SDKCallbackListener;
import com.LoadLibraryUtil;
import com.RestartApp;
import com.cytelix.union.common.AEListener;
import com.cytelix.union.common.AESDK;
import com.blankj.utilcode.util.AppUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.unity3d.player.UnityPlayer;

import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity {

    /**
     * Created in onCreate and used as the content view; the lifecycle and input overrides below
     * forward to it, so it must exist before they run.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * Set by SDKInit; the login and logout listeners dereference it, so SDKInit has to run before
     * either result arrives.
     */
    public SDKCallbackListener sdkCallbackListener;
    /**
     * Bound by SDKInit to the calling thread's looper; listener results are posted through it so
     * script callbacks run on that thread.
     */
    public Handler handler;
    /**
     * Static, so shared by every instance; getCPUABI fills it once and initScript matches list
     * entries against it.
     */
    public static String CPUABI;
    /**
     * Remembered by installApp so onActivityResult can retry the install after the user returns
     * from the unknown-sources settings screen.
     */
    private String apkPath;
    /**
     * Request code for the settings screen opened in installApp; onActivityResult matches on it
     * before retrying.
     */
    private int  GET_UNKNOWN_APP_SOURCES = 10012;
    public String channel;
    /** The uid of the last successful login; orders and reports carry it as cpuser_id. */
    private String loginUid = "";

    // Setup activity layout
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        // Must come before super.onCreate and setContentView, because window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The intent's unity extra goes through the overridable hook and is written back, so a
        // subclass can change it before the player is built.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Receives the saved state, separate from the Application-level AESDK.onCreate that was
        // given the Application object.
        AESDK.onCreate(savedInstanceState);

        /**
         * 设置初始化回调
         * 在onFinish回调方法中接收SDK初始化结果
         */
        AEListener initListener = new AEListener() {
            @Override
            public void onFinish(Map<String, String> result, boolean flag) {
                Log.d(TAG, "AESDK初始化成功");
                if (flag) {
                    //无需处理初始化回调
                    Log.d(TAG, "初始化成功");
                }
            }
        };
        /**
         * 设置登出回调
         */
        AEListener logoutListener = new AEListener() {
            @Override
            public void onFinish(Map<String, String> result, boolean flag) {
                // Only a successful logout reaches script code, and it goes through handler, so
                // SDKInit must already have set handler and sdkCallbackListener.
                if(flag){
                    //用户主动登出游戏，通过handler通知游戏切换至登录页
                    Log.d(TAG, "登出成功");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sdkCallbackListener.CallLuaFunc("OnSDKLoginOut", "");
                        }
                    });
                }
            }
        };

        // Both listeners are registered before initScript runs, so library checking happens after
        // AESDK initialisation has been requested.
        AESDK.mainInit(this, 0, initListener, logoutListener);
        initScript();
    }

    /**
     * Reads the list file so.http from the internal files directory and compares each local native
     * library for the current ABI, and the external global-metadata.dat, with its listed MD5. A
     * file with a different digest is deleted; a matching one is recorded as verified. Unless
     * exactly two files verify, every verified file is deleted as well and its path printed. Any
     * error, including a missing list file, is printed and onCreate carries on.
     */
    private void initScript(){
        try {
            getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            // Called with the app class loader and the files directory, the same directory in
            // which the ABI libraries are checked below.
            LoadLibraryUtil.installNativeLibraryPath(getApplicationContext().getClassLoader(), getFilesDir());
            File externalFilesDir = this.getExternalFilesDir("");
            String filePath = getFilesDir().toString() + "/so.http";
            File soListFile = new File(filePath);
            // Fills CPUABI, which the entry matching below depends on; the return value is not
            // needed here.
            getCPUABI();

            // Paths whose digest matched; only their count and paths are used after the loop.
            List<String> verifiedFiles = new ArrayList<String>();
            try (FileInputStream fileInputStream = new FileInputStream(soListFile)) {
                BinaryReaderJ br = new BinaryReaderJ(fileInputStream);
                // Layout: a leading long that is skipped, a 32-bit entry count, then per entry
                // three strings (file name, remote path, md5), each a 32-bit length followed by
                // that many characters, and a 32-bit version.
                br.readLong();
                int count = br.readInt32();
                for (int i = 0; i< count; i++)
                {
                    int length = br.readInt32();
                    String filename = br.readString(length);
                    // remote path, unused
                    length = br.readInt32();
                    br.readString(length);
                    length = br.readInt32();
                    String md5 = br.readString(length);
                    // version, unused
                    br.readInt32();

                    // Example: with CPUABI arm64-v8a, an entry lib/arm64-v8a/libfoo.so maps to
                    // <filesDir>/libfoo.so once the ABI folder prefix is removed; entries for
                    // other ABIs match neither branch and are ignored.
                    if (filename.contains("lib/" + CPUABI)) {
                        String tarFilePath =getFilesDir().toString() + "/" + filename.replace("lib/" + CPUABI + "/", "");
                        File targetFile = new File(tarFilePath);
                        // An entry whose local file is absent is neither counted nor deleted.
                        if (targetFile.exists()) {
                            String md5Value = getFileMD5(targetFile);
                            if(!md5.equals(md5Value)){
                                // Deleted here; nothing in this method fetches a replacement.
                                targetFile.delete();
                            } else {
                                verifiedFiles.add(targetFile.toString());
                            }
                        }
                    } else if (filename.contains("lib/global-metadata.dat")) {
                        // The metadata file is looked for in the external files directory, not the
                        // internal one used for libraries.
                        String tarFilePath = externalFilesDir.toString() +"/global-metadata.dat" ;
                        File targetFile = new File(tarFilePath);
                        if (targetFile.exists()) {
                            String md5Value = getFileMD5(targetFile);
                            if(!md5.equals(md5Value)){
                                targetFile.delete();
                            } else {
                                verifiedFiles.add(targetFile.toString());
                            }
                        }
                    }
                }
                // Exactly two verified files are kept; with any other count, including one, every
                // file that did verify is removed too.
                if (verifiedFiles.size() != 2){
                    for (String path : verifiedFiles) {
                        File file = new File(path);
                        if (file.exists()){
                            file.delete();
                        }
                        System.out.print(path + " ");
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public String GetFilesDir(){
        return getFilesDir().toString();
    }

    /**
     * Streams the file through MD5 in 1024-byte blocks and returns the digest as lower-case hex
     * from BigInteger, so leading zero digits are dropped. For example, a digest whose first byte
     * is 0x0f gives 31 characters instead of 32. It returns null for a path that is not a regular
     * file or on any read error, and initScript then treats the entry as a mismatch.
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;

        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);

            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                digest.update(buffer, 0, len);
            }

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        BigInteger bigInt = new BigInteger(1,digest.digest());
        return bigInt.toString(16);
    }

    /**
     * Runs getprop once per process and caches the result in the static CPUABI. Matching is by
     * substring in the order x86, armeabi-v7a, arm64-v8a, so a value such as x86_64 maps to x86.
     * Any other value, a failed command or a null line (its NullPointerException is caught) falls
     * back to x86.
     */
    public String getCPUABI() {
        if (CPUABI == null)
        {
            try {
                Process process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = bufferedReader.readLine();
                bufferedReader.close();
                process.destroy();
                if (line.contains("x86")) {
                    CPUABI = "x86";
                } else if (line.contains("armeabi-v7a")) {
                    CPUABI = "armeabi-v7a";
                } else if (line.contains("arm64-v8a")) {
                    CPUABI = "arm64-v8a";
                } else {
                    CPUABI = "x86";
                }

            } catch (Exception e) {
                CPUABI = "x86";
            }
        }
        return CPUABI;
    }

    public void RestartApp(){
        RestartApp.restartThroughIntentCompatMakeRestartActivityTask(this, getClass());
    }

    /**
     * Hook for subclasses; as shown it returns the argument unchanged, including null when the
     * intent has no unity extra.
     */
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }

    /**
     * Runs when the class is initialised, before any instance exists; if the library cannot be
     * loaded the class fails to initialise.
     */
    static
    {
        System.loadLibrary("MyDownload");
    }

    // Quit Unity
    @Override protected void onDestroy ()
    {
        // The player is destroyed before super.onDestroy, and AESDK is told last.
        mUnityPlayer.destroy();
        super.onDestroy();
        AESDK.onDestroy();
    }

    public void Exit(){
        // Only a confirmed exit ends the game screen.
        AESDK.exit(new AEListener() {
            // Returns at once; finish runs later inside this listener, and a false flag leaves the
            // activity open.
            @Override
            public void onFinish(Map<String, String> result, boolean flag) {
                if (flag) {
                    finish();
                }
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so later getIntent calls see the new one, then passes it to
        // AESDK.
        setIntent(intent);
        AESDK.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AESDK.onRestart();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // In each of these lifecycle methods Unity is told right after the framework call and
        // before AESDK.
        mUnityPlayer.pause();
        AESDK.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        AESDK.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mUnityPlayer.start();
        AESDK.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mUnityPlayer.stop();
        AESDK.onStop();
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded as low memory; other trim levels are
        // ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }
    //安装第三方App
    public void installApp(String filename){
        // The path is stored first so onActivityResult can retry with it. On Android 8.0 and later
        // without install permission, the permission request runs on the UI thread. If that
        // request is refused, this package's unknown-sources settings screen opens, and the
        // install resumes in onActivityResult only on RESULT_OK. Older versions install directly.
        apkPath = filename;
        Context context = UnityPlayerActivity.this.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
            if(haveInstallPermission){
                AppUtils.installApp(filename);
            } else {
                final Activity activity = this;
                UnityPlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new RxPermissions(activity).request(Manifest.permission.REQUEST_INSTALL_PACKAGES).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if(granted){
                                    AppUtils.installApp(filename);
                                } else {
                                    Uri packageURI = Uri.parse("package:" + UnityPlayerActivity.this.getPackageName());
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                    activity.startActivityForResult(intent,GET_UNKNOWN_APP_SOURCES);
                                }
                            }
                        });

                    }
                });
            }
        }else {
            AppUtils.installApp(filename);
        }

    }

    public  String GetAPPVersion(){
        // Example: version name 1.2.0 and version code 15 give 1.2.0.15.
        return AppUtils.getAppVersionName()+"."+ AppUtils.getAppVersionCode();
    }

    //游戏初始化
    public String SDKInit(SDKCallbackListener callback){
        // Must run before any login or logout result arrives. The Handler binds to the calling
        // thread's looper, so script callbacks later run on that thread; the empty return string
        // carries no data.
        sdkCallbackListener = callback;

        handler = new Handler(Looper.myLooper());
        return "";
    }


    //登录
    public String Login()
    {
        // Returns at once with an empty string; the outcome arrives in the listener. On success
        // the uid is kept for Pay and ReportEvent and a JSON object with uid and token is posted
        // to the script's LoginSuceess function. A failed login sends nothing back.
        AESDK.login(new AEListener() {
            @Override
            public void onFinish(Map<String, String> result, boolean flag) {
                if (flag) {
                    String uid = result.get("uid");
                    String token = result.get("token");
                    Log.d(TAG, "登录成功" + ",--uid:" + uid);
                    loginUid = uid;

                    // With Android's JSONObject, putting a null uid or token removes that name, so
                    // the script then receives the object without it.
                    final JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("uid",uid);
                        jsonObject.put("token",token);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "loginSuccess");
                            sdkCallbackListener.CallLuaFunc("LoginSuceess", jsonObject.toString());

                        }
                    });
                }

            }
        });
        return "";
    }

    //支付
    public String Pay(String param) throws JSONException {
        // Every field is read with getString, which throws JSONException for a missing key, so all
        // of them must be present, those marked optional included. The exception reaches the
        // caller before AESDK.pay runs. loginUid stays empty until a login succeeds, so paying
        // before login sends an empty cpuser_id.
        JSONObject jsonObject  = new JSONObject(param);
        String cpUid = loginUid;

        Map<String, String> payInfoMap = new HashMap<>();
//cpUid为CP系统中用户的唯一标识，务必传递
        payInfoMap.put("cpuser_id", cpUid);
//--------------以下字段为可选传的参数-----------------------
        payInfoMap.put("server_id", jsonObject.getString("serverId"));        //服务器id
        payInfoMap.put("server_name", jsonObject.getString("serverName"));    //服务器名称
        payInfoMap.put("role_id", jsonObject.getString("roleId"));        //角色id
        payInfoMap.put("role_name", jsonObject.getString("roleName"));    //角色名称
        payInfoMap.put("role_level", jsonObject.getString("roleLevel"));      //角色等级
        payInfoMap.put("role_sex", jsonObject.getString("gender"));            //性别
        payInfoMap.put("role_power", jsonObject.getString("power"));         //战力
        payInfoMap.put("role_ticket_count", jsonObject.getString("ticketMoneyNum"));  //代仟余额
        payInfoMap.put("role_money_count", jsonObject.getString("moneyNum"));     //元宝余额
        payInfoMap.put("role_profession_id", jsonObject.getString("profession"));            //职业id
        payInfoMap.put("role_profession_name", jsonObject.getString("professionName"));    //职业名字
        payInfoMap.put("vip_level",  jsonObject.getString("roleVipLevel"));      //vip等级
        payInfoMap.put("union_id", jsonObject.getString("guildId"));      //公会id
        payInfoMap.put("union_name", jsonObject.getString("guildName"));    //公会名字
        payInfoMap.put("order_id", jsonObject.getString("orderId"));        //游戏内的订单id
        payInfoMap.put("product_id", jsonObject.getString("productId"));    //商品id
        payInfoMap.put("product_name", jsonObject.getString("productName"));    //商品名称
        payInfoMap.put("product_des", jsonObject.getString("productDesc"));  //商品描述
        payInfoMap.put("product_amount", jsonObject.getString("buyCount"));
        payInfoMap.put("buy_count", jsonObject.getString("buyNumber"));        //购买商品件数
        payInfoMap.put("notify_url", jsonObject.getString("notify_url"));  //游戏服的回调地址
        payInfoMap.put("ext", jsonObject.getString("extra"));

        // The outcome is only logged; nothing is passed back to script code from here.
        AESDK.pay(payInfoMap, new AEListener() {
            @Override
            public void onFinish(Map<String, String> result, boolean flag) {
                if(flag){
//支付成功
                    Log.d(TAG, "支付成功：" + result.get("order_id"));
                }else {
//支付失败
                    Log.d(TAG, "支付失败：" + result.get("message"));
                }
            }
        });
        return "";
    }

    //上报统计数据
    public String ReportEvent(String param) throws JSONException {
        // Uses the same role and server mapping as Pay, without the order and product fields and
        // with create_role_time and report_type added. Any missing key throws JSONException before
        // reportData is called, and cpuser_id is empty before a successful login.
        JSONObject jsonObject  = new JSONObject(param);

        String cpUid = loginUid;
        Map<String, String> event = new HashMap<>();
        //cpUid为cp系统中用户的唯一标识，务必传递
        event.put("cpuser_id", cpUid);
        //以下字段为选传的字段
        event.put("server_id", jsonObject.getString("serverId"));        //服务器id
        event.put("server_name", jsonObject.getString("serverName"));    //服务器名称
        event.put("role_id", jsonObject.getString("roleId"));        //角色id
        event.put("role_name", jsonObject.getString("roleName"));    //角色名称
        event.put("role_level", jsonObject.getString("roleLevel"));      //角色等级
        event.put("role_sex", jsonObject.getString("gender"));            //性别
        event.put("role_power", jsonObject.getString("power"));         //战力
        event.put("role_ticket_count", jsonObject.getString("ticketMoneyNum"));  //代仟余额
        event.put("role_money_count", jsonObject.getString("moneyNum"));     //元宝余额
        event.put("role_profession_id", jsonObject.getString("profession"));            //职业id
        event.put("role_profession_name", jsonObject.getString("professionName"));    //职业名字
        event.put("vip_level", jsonObject.getString("roleVipLevel"));      //vip等级
        event.put("union_id", jsonObject.getString("guildId"));      //公会id
        event.put("union_name", jsonObject.getString("guildName"));    //公会名字
        event.put("create_role_time",  jsonObject.getString("roleCreateTime"));  //建角时间

        event.put("report_type", jsonObject.getString("reportType"));
        AESDK.reportData(event);
        return  "";
    }

    //登出游戏
    public String Logout()
    {
        // Only requests the logout; the script's OnSDKLoginOut call comes from the logout listener
        // registered in onCreate, not from here.
        AESDK.loginOut();

        return  "";
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resumes the install begun in installApp when the settings screen returns RESULT_OK;
        // every result, this one included, is then also passed to AESDK.
        if (requestCode == GET_UNKNOWN_APP_SOURCES && resultCode == RESULT_OK) {
            AppUtils.installApp(apkPath);
        }
        AESDK.onActivityResult(this,requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to AESDK after the framework call; this activity handles none of
        // them itself.
        AESDK.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        mUnityPlayer.configurationChanged(config);
        AESDK.onConfigurationChanged(this,config);
    }
    @Override public void onWindowFocusChanged(boolean hasFocus) { super.onWindowFocusChanged(hasFocus); mUnityPlayer.windowFocusChanged(hasFocus); }
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_MULTIPLE key events go straight to Unity here; key up reaches it through
        // onKeyUp, while key down keeps the default Activity handling.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
    /**
     * Touch and generic motion events are handed to Unity, and its return value becomes the
     * result.
     */
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }

    private static final String TAG = "";
    /**
     * Returns 0 for no active network, 1 for Wi-Fi, 4 for LTE when not roaming, and 3 or 2 for
     * other mobile subtypes. Any other network type, such as ethernet, keeps 0.
     */
    public int getInternetType() {
        int netType = 0;
        // 获取连接管理器
        Context context = this.getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络对象
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // 如果没网络
        if (null == networkInfo) {
            return 0;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = networkInfo.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            boolean isNetworkRoaming = telephonyManager.isNetworkRoaming();
            // Roaming LTE fails every test below and reaches the last branch, giving 2.
            if (nSubType == TelephonyManager.NETWORK_TYPE_LTE && !isNetworkRoaming) {
                netType = 4;
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS ||
                    nSubType == TelephonyManager.NETWORK_TYPE_HSDPA ||
                    nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !isNetworkRoaming ) {
                // Because && binds tighter than ||, roaming only rules out EVDO_0; UMTS and HSDPA
                // give 3 even when roaming.
                netType = 3;
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS ||
                    nSubType == TelephonyManager.NETWORK_TYPE_EDGE ||
                    nSubType == TelephonyManager.NETWORK_TYPE_CDMA && !isNetworkRoaming) {
                // Likewise only CDMA depends on roaming; GPRS and EDGE always give 2, as do all
                // remaining subtypes below.
                netType = 2;
            } else {
                netType = 2;
            }
        }
        return netType;
    }

}
