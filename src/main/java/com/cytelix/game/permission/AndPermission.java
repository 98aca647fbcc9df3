/*
 * Fluent permission requests. A chain ending in start() stores the callbacks. If any permissions
 * are missing, it parks itself in the static pending slot and asks the system. The static result
 * handlers take the request back by its request code and check the grants again themselves,
 * without reading the platform's result arrays. start(int) parks a request the same way but opens
 * the app's settings page. Set both callbacks before starting, because each path calls one of
 * them.
 */
package com.cytelix.game.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.cytelix.game.compat.ListCompat;
import com.cytelix.game.function.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Runtime permission requests through the activity. One request is pending at a time; its answer
 * comes back through AESDK: onRequestPermissionsResult for a runtime request, onActivityResult for
 * the settings page.
 */
public class AndPermission {
    private static final int RUNTIME_REQUEST = 4096;
    /**
     * Holds at most one waiting request; a new start replaces the old one, and the old one's
     * callbacks then never run.
     */
    private static AndPermission pending;

    private final Activity activity;
    private String[] permissions = new String[0];
    private Consumer<List<String>> granted;
    private Consumer<List<String>> denied;
    /**
     * take compares this with the code a result arrives with: 4096 for runtime prompts, the
     * caller's own code for the settings page.
     */
    private int requestCode;

    private AndPermission(Activity activity) {
        this.activity = activity;
    }

    public static AndPermission with(Activity activity) {
        return new AndPermission(activity);
    }

    /**
     * runtime and setting only keep chains readable; which path runs depends on whether start or
     * start(int) is called.
     */
    public AndPermission runtime() {
        return this;
    }

    public AndPermission setting() {
        return this;
    }

    public AndPermission permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public AndPermission permission(List<String> permissions) {
        return permission(ListCompat.toStringArray(permissions));
    }

    public AndPermission onGranted(Consumer<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public AndPermission onDenied(Consumer<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    /** Asks for the permissions not yet held; answers onGranted at once when all are held. */
    public void start() {
        List<String> missing = missing(activity, permissions);
        if (missing.isEmpty()) {
            // When nothing is missing, granted receives the whole requested list and nothing is
            // parked.
            granted.accept(Arrays.asList(permissions));
            return;
        }
        requestCode = RUNTIME_REQUEST;
        pending = this;
        // Only the missing permissions are requested; permissions already held are never asked for
        // again.
        activity.requestPermissions(ListCompat.toStringArray(missing), RUNTIME_REQUEST);
    }

    /** Opens the app's settings page; its activity result answers onGranted. */
    public void start(int requestCode) {
        this.requestCode = requestCode;
        pending = this;
        activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)), requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode) {
        AndPermission request = take(requestCode);
        if (request != null) {
            // Grants are read again from the context, so if one of two permissions is denied,
            // onDenied receives only that one.
            List<String> missing = missing(request.activity, request.permissions);
            if (missing.isEmpty()) {
                request.granted.accept(Arrays.asList(request.permissions));
            } else {
                request.denied.accept(missing);
            }
        }
    }

    public static void onActivityResult(int requestCode) {
        AndPermission request = take(requestCode);
        if (request != null) {
            // Coming back from settings always answers granted with an empty list, whatever the
            // user did there; a caller that needs the real state must check hasPermissions.
            request.granted.accept(Collections.<String>emptyList());
        }
    }

    private static AndPermission take(int requestCode) {
        AndPermission request = pending;
        // A result with another code leaves the waiting request in place; a matching result clears
        // the slot, so each request is answered once.
        if (request == null || request.requestCode != requestCode) {
            return null;
        }
        pending = null;
        return request;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return missing(context, permissions).isEmpty();
    }

    /** True when one of the permissions is denied and the system no longer asks for it. */
    public static boolean hasAlwaysDeniedPermission(Activity activity, String... permissions) {
        for (String permission : missing(activity, permissions)) {
            // shouldShowRequestPermissionRationale is also false for a permission that has never
            // been asked for, so such a permission counts as well.
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> missing(Context context, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
