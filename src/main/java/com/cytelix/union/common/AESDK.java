/*
 * Static facade that the host game calls. onCreate(Application) must run first, because CHParams
 * reads settings through the stored application. mainInit then stores the main activity, creates
 * the configured channel from its class name and starts the channel's init. Game calls and the
 * restart, stop and destroy hooks go to that channel; the other hooks do nothing.
 */
package com.cytelix.union.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cytelix.game.permission.AndPermission;

import java.util.Map;

/**
 * The SDK's static entry. mainInit creates the channel that the setting com.cytelix.union.channel
 * names; the calls of the game and the lifecycle hooks go to that channel.
 */
public class AESDK {
    /**
     * Read by CHParams for meta-data; null until onCreate(Application).
     */
    static Application application;
    /**
     * Null until mainInit, so every method that delegates to it throws NullPointerException before
     * that.
     */
    static AEDefaultChannel channel;

    public static void onCreate(Application app) {
        application = app;
    }

    public static void attachBaseContext(Application app) {
    }

    public static void onTerminate(Application app) {
    }

    public static void onLowMemory(Application app) {
    }

    public static void onTrimMemory(Application app, int level) {
    }

    public static void onConfigurationChanged(Context context, Configuration config) {
    }

    public static void onCreate(Bundle savedInstanceState) {
    }

    public static void mainInit(Activity activity, int screenOrientation, AEListener initListener,
            AEListener loginOutListener) {
        // Set before the channel is created, so the channel's init and any toasts can already
        // reach the activity.
        AESession.mainActivity = activity;
        try {
            // The setting must name a class with a no-argument constructor that extends
            // AEDefaultChannel; an unknown name or a missing constructor ends in
            // IllegalStateException, and a class of the wrong type in ClassCastException.
            channel = (AEDefaultChannel) Class.forName(CHParams.getParams("com.cytelix.union.channel"))
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        channel.mainInit(activity, screenOrientation, initListener, loginOutListener);
    }

    public static void login(AEListener loginListener) {
        channel.login(loginListener);
    }

    public static void pay(Map<String, String> payInfo, AEListener payListener) {
        channel.pay(payInfo, payListener);
    }

    public static void reportData(Map<String, String> event) {
        channel.reportData(event);
    }

    public static void loginOut() {
        channel.loginOut();
    }

    public static void exit(AEListener exitListener) {
        channel.exit(exitListener);
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onStart() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onRestart() {
        channel.onRestart();
    }

    public static void onStop() {
        channel.onStop();
    }

    public static void onDestroy() {
        channel.onDestroy();
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results go directly to AndPermission, bypassing the channel; only a result
        // matching the waiting settings request does anything.
        AndPermission.onActivityResult(requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
            int[] grantResults) {
        // Permission results pass through the channel, whose default forwards them to
        // AndPermission; a channel that overrides this must forward them too, or waiting runtime
        // requests never get an answer.
        channel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
