/*
 * Base for the concrete channels that AESDK creates by reflection and forwards calls and lifecycle
 * hooks to. mainInit stores the logout listener and runs the shared init, turning its outcome into
 * an empty map with true or false. The lifecycle hooks do nothing unless overridden, and
 * permission results are passed to AndPermission.
 */
package com.cytelix.union.common;

import android.app.Activity;

import com.cytelix.game.channel.selfgame.InitManager;
import com.cytelix.game.permission.AndPermission;

import java.util.HashMap;
import java.util.Map;

/**
 * The base channel: the init chain, the logout answer and the report to the channel server.
 * Login, pay and exit are each channel's own.
 */
public abstract class AEDefaultChannel {
    /**
     * Set only by mainInit, and loginOut uses it, so mainInit must come first.
     */
    private AEListener loginOutListener;

    public void mainInit(Activity gameMainActivity, int screenOrientation, final AEListener initListener,
            AEListener loginOutListener) {
        this.loginOutListener = loginOutListener;
        InitManager.getInstance().init(gameMainActivity, new InitManager.InitListener() {
            @Override
            public void success() {
                // Init answers carry no fields, only the flag.
                initListener.onFinish(new HashMap<String, String>(), true);
            }

            @Override
            public void fail() {
                initListener.onFinish(new HashMap<String, String>(), false);
            }
        });
    }

    public abstract void login(AEListener loginListener);

    public abstract void pay(Map<String, String> aeParamsMap, AEListener payListener);

    public abstract void exit(AEListener exitGameListener);

    public void loginOut() {
        loginOutListener.onFinish(new HashMap<String, String>(), true);
    }

    public void reportData(Map<String, String> aeParamsMap) {
        AEHelper.report(aeParamsMap);
    }

    public void onDestroy() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
            int[] grantResults) {
        // Only the request code is passed on; AndPermission checks the grants again instead of
        // using these arrays.
        AndPermission.onRequestPermissionsResult(requestCode);
    }
}
