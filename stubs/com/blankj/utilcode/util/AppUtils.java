/* Stand-in for utilcode's AppUtils: the served library needs androidx libraries that the
 * registries here do not serve. The same work, through the PackageManager and an install Intent. */
package com.blankj.utilcode.util;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class AppUtils {
    /** Opens the system installer for the APK file. */
    public static void installApp(String filePath) {
        // Uses a file Uri, where utilcode uses FileProvider from Android 7 on.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        app().startActivity(intent);
    }

    public static String getAppVersionName() {
        return packageInfo().versionName;
    }

    public static int getAppVersionCode() {
        return packageInfo().versionCode;
    }

    private static Application app() {
        return ActivityThread.currentApplication();
    }

    private static PackageInfo packageInfo() {
        try {
            return app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Throws, where utilcode returns an empty name or -1.
            throw new IllegalStateException(e);
        }
    }
}
