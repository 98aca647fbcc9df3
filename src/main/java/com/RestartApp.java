/*
 * Restarts the app at the given activity class: it queues a launch that clears the task and roots
 * it at that activity, then kills the current process, so the launch is served by a new process.
 */
package com;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

public class RestartApp {
    /** Starts the activity's task anew, then ends this process. */
    public static void restartThroughIntentCompatMakeRestartActivityTask(Activity activity, Class<?> activityClass) {
        activity.startActivity(Intent.makeRestartActivityTask(new ComponentName(activity, activityClass)));
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
