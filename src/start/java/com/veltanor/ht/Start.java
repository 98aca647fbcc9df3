/*
 * Runs the app from the command line: main executes run as a single JUnit test under Robolectric
 * and exits with 0 or 1. run starts the channel server from the manifest settings, creates the
 * activity and gives SDKInit a listener that prints. It then makes one reflective call for each
 * input line. settle after each step drains the main looper and the io pool and grants permission
 * prompts, so answers from background requests arrive before the next line is read.
 */
package com.veltanor.ht;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import channelserver.ChannelServer;
import com.LanyueCallBack.SDKCallbackListener;
import com.cytelix.game.rxlite.scheduler.Schedulers;
import com.cytelix.union.common.CHParams;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The start: the app under Robolectric, as its users run it. Starts the channel server stand-in,
 * creates UnityPlayerActivity, grants the permissions it asks for at the prompt, hands SDKInit a
 * listener that prints each script callback, then makes the script calls read from standard input,
 * one a line: a public method of the activity and, where it takes one, its argument.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The last prompt already answered; Robolectric keeps returning the most recent request, so
     * without this every settle would answer it again.
     */
    private static ShadowActivity.PermissionsRequest answered;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // System.exit also ends the io threads and any other thread still running once the test
        // finishes.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ChannelServer.start(CHParams.getParams("com.cytelix.game.channel.url"),
                CHParams.getParams("com.cytelix.game.package.id"));
        // setup runs creation through resume, so the activity is fully started before SDKInit.
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        SDKCallbackListener script = (name, json) -> System.out.println("[script] " + name + " " + json);
        activity.SDKInit(script);
        settle(activity);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Everything after the first space stays as one argument, so the line pay {"a": 1}
            // passes the whole JSON text.
            String[] call = line.trim().split(" ", 2);
            if (!call[0].isEmpty()) {
                Object value = call(activity, call[0], call.length > 1 ? call[1] : null, script);
                settle(activity);
                System.out.println("[start] " + call[0] + " returned " + value + (activity.isFinishing() ? "; activity finishing" : ""));
            }
        }
        activity.finish();
        controller.pause().stop().destroy();
        System.out.println("[start] end of input: activity finished");
    }

    private static Object call(Activity activity, String name, String argument, SDKCallbackListener script) throws Exception {
        // The first public method with this name is used whatever its parameters; overloads are
        // not distinguished.
        for (Method method : activity.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                Class<?>[] types = method.getParameterTypes();
                // Only the first parameter is filled: a listener type gets the printing listener,
                // File is built from the argument, and anything else gets the argument string, or
                // null when the line had none.
                Object[] arguments = types.length == 0 ? new Object[0]
                        : new Object[] {types[0] == SDKCallbackListener.class ? script
                                : types[0] == File.class ? new File(argument) : argument};
                try {
                    return method.invoke(activity, arguments);
                } catch (InvocationTargetException e) {
                    // An exception thrown by the method becomes the returned value and is printed,
                    // so the run goes on.
                    return e.getCause();
                }
            }
        }
        // Printed as the returned value when no public method has the name.
        return "no such method";
    }

    /** Settles the app's work, answering each permission prompt by granting what it asks. */
    public static void settle(Activity activity) throws InterruptedException {
        settle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Compared by identity: a new request object means a new prompt.
        if (request != null && request != answered) {
            answered = request;
            // Grants are set on the application first because AndPermission checks them again with
            // checkSelfPermission when the result arrives.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            // Settles again, since the granted answer may start more work or another prompt.
            settle(activity);
        }
    }

    /**
     * Runs the main looper and waits for the background requests until no work is left; delayed
     * work runs as its time comes, up to 10 s of the app's clock.
     */
    public static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor io = (ThreadPoolExecutor) Schedulers.io();
        long end = SystemClock.uptimeMillis() + 10000;
        // Two quiet rounds in a row are needed, because a request that finishes during the 20 ms
        // sleep can post to the looper just after a check.
        for (int quiet = 0; quiet < 2; ) {
            looper.idle();
            Thread.sleep(20);
            // Zero when nothing is scheduled, which is why the test below checks next > 0.
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (io.getActiveCount() > 0 || !looper.isIdle()) {
                quiet = 0;
            } else if (next > 0 && next <= end) {
                looper.idleFor(Duration.ofMillis(next - SystemClock.uptimeMillis()));
                quiet = 0;
            } else {
                quiet++;
            }
        }
    }
}
