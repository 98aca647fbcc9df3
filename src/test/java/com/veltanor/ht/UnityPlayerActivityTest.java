/*
 * Exercises the activity's script-facing entry points end to end. Each test builds a GameScreen,
 * calls an entry point and settles. It then reads the result from the script messages GameScreen
 * recorded, the requests ChannelServer recorded, or the payments and player infos GPApi kept.
 * Android-side paths are driven through Robolectric shadows, with install permission, network
 * state and started intents set and read by hand. The native-file test writes the so.http list
 * that the start reads and checks which files survive.
 */
package com.veltanor.ht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import channelserver.ChannelServer;
import com.flamingo.sdk.access.GPApi;
import com.flamingo.sdk.access.GPSDKGamePayment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Test
    public void appStartKeepsTheApplication() {
        // MyApplication must hold the very application object Robolectric created.
        assertEquals(RuntimeEnvironment.getApplication(), MyApplication.getApplication());
    }

    @Test
    public void loginGivesTheScriptUidAndToken() throws Exception {
        GameScreen screen = new GameScreen();
        screen.activity.Login();
        Start.settle();
        assertEquals(1, screen.script.size());
        // The script message is "LoginSuceess " followed by JSON, so the name and the space are
        // cut off before parsing; the spelling must match what the activity sends.
        JSONObject login = new JSONObject(screen.script.get(0).substring("LoginSuceess ".length()));
        assertFalse(login.getString("uid").isEmpty());
        assertFalse(login.getString("token").isEmpty());
    }

    @Test
    public void payBuysWithTheOrderIdThatTheServerIssued() throws Exception {
        GameScreen screen = new GameScreen();
        screen.activity.Pay(String.format(GameScreen.PAY, "1"));
        Start.settle();
        // Before any login there is no token the server knows, so it refuses the order with "bad
        // token", and the activity logs that message after its failure prefix.
        assertEquals("支付失败：bad token", lastLog());
        screen.activity.Login();
        Start.settle();
        screen.activity.Pay(String.format(GameScreen.PAY, "1"));
        Start.settle();
        GPSDKGamePayment payment = GPApi.payments.get(GPApi.payments.size() - 1);
        String order = ChannelServer.records.get(ChannelServer.records.size() - 1);
        // buyCount 600 from PAY is sent to the server as price=600, while the GPApi payment gets 6
        // as its item price, a factor of 100 between the two.
        assertTrue(order, order.startsWith("/order ") && order.contains("price=600"));
        // The serial number is the oid the server issued: O followed by the server's running order
        // count.
        assertTrue(payment.mSerialNumber.matches("O\\d+"));
        assertEquals(6f, payment.mItemPrice, 0f);
        assertEquals(1, payment.mItemCount);
        // Even after an order is placed, the last log line carries the failure prefix again.
        assertTrue(lastLog().startsWith("支付失败："));
    }

    private static String lastLog() {
        // The logs are read under the empty tag.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void reportEventUploadsTheReportAndThePlayerInfo() throws Exception {
        GameScreen screen = new GameScreen();
        screen.activity.Login();
        Start.settle();
        String uid = new JSONObject(screen.script.get(0).substring("LoginSuceess ".length())).getString("uid");
        screen.activity.ReportEvent(String.format(GameScreen.PAY, "2"));
        Start.settle();
        String report = ChannelServer.records.get(ChannelServer.records.size() - 1);
        // The report carries the uid from login as cpuser_id, and report type 2 yields a player
        // info with mType 101.
        assertTrue(report, report.startsWith("/report ") && report.contains("cpuser_id=" + uid));
        assertEquals(101, GPApi.playerInfos.get(GPApi.playerInfos.size() - 1).mType);
    }

    @Test
    public void logoutReachesTheScript() throws Exception {
        GameScreen screen = new GameScreen();
        screen.activity.Logout();
        Start.settle();
        // Logout sends OnSDKLoginOut with an empty body, which leaves the trailing space from the
        // recorder's format.
        assertEquals("OnSDKLoginOut ", screen.script.get(0));
    }

    @Test
    public void confirmedExitFinishesTheScreen() throws Exception {
        GameScreen screen = new GameScreen();
        screen.activity.Exit();
        // The default GPApi exit counts as confirmed here, so the activity finishes; ChannelTest's
        // TestApi covers the opposite case.
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void appVersionIsNameDotCode() throws Exception {
        assertEquals("1.0.1", new GameScreen().activity.GetAPPVersion());
    }

    @Test
    public void installAppInstallsOnceTheSourceIsAllowed() throws Exception {
        UnityPlayerActivity activity = new GameScreen().activity;
        // Clears the intents started while the screen was set up, so the next read returns the
        // install intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // When the package manager already allows installs, the install intent starts at once.
        activity.installApp("/sdcard/a.apk");
        assertInstalls("/sdcard/a.apk");

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        // Without that allowance but with REQUEST_INSTALL_PACKAGES granted, the APK still installs
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        activity.installApp("/sdcard/b.apk");
        assertInstalls("/sdcard/b.apk");

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        // With the permission denied, the activity opens the unknown-sources settings page and
        // installs nothing yet.
        activity.installApp("/sdcard/c.apk");
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // 10012 is the request code the test answers for that page; a cancelled result starts
        // nothing.
        activity.onActivityResult(10012, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // An OK result installs the path that was held back, c.apk.
        activity.onActivityResult(10012, Activity.RESULT_OK, null);
        assertInstalls("/sdcard/c.apk");
    }

    private static void assertInstalls(String path) {
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent is a VIEW of the APK, checked by its path.
        assertEquals(path, install.getData().getPath());
    }

    @Test
    public void restartAppStartsTheScreenInANewTask() throws Exception {
        UnityPlayerActivity activity = new GameScreen().activity;
        activity.RestartApp();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), restart.getComponent().getClassName());
        // Only the two task flags are masked in, so any other flags the activity adds do not
        // affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void internetTypeMapsTheNetwork() throws Exception {
        UnityPlayerActivity activity = new GameScreen().activity;
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        // No active network gives 0, Wi-Fi 1 and LTE 4. Roaming turns the same LTE network into 2,
        // and UMTS, with roaming still on, gives 3.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, activity.getInternetType());
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(1, activity.getInternetType());
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(4, activity.getInternetType());
        shadowOf(telephony).setIsNetworkRoaming(true);
        assertEquals(2, activity.getInternetType());
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS));
        assertEquals(3, activity.getInternetType());
    }

    private static NetworkInfo network(int type, int subtype) {
        // Builds a connected, available network with the given type and subtype.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, true);
    }

    @Test
    public void nativeFileCheckKeepsOnlyAMatchingPair() throws Exception {
        // so.http sits in the files folder next to the libraries, while global-metadata.dat lives
        // in the external files folder.
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File metadata = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "global-metadata.dat");
        File lib = write(new File(files, "libgame.so"), "game");
        write(metadata, "meta");
        // Each pair is a path under lib and the file whose MD5 the list records for that path.
        writeList(files, "lib/x86/libgame.so", lib, "lib/global-metadata.dat", metadata);
        new GameScreen();
        // When every listed file matches its recorded MD5, both are kept.
        assertTrue(lib.exists() && metadata.exists());

        File other = write(new File(files, "libother.so"), "other");
        // The second list gives libother.so the MD5 of libgame.so, so it does not match, and the
        // start deletes libother.so and libgame.so alike.
        writeList(files, "lib/x86/libgame.so", lib, "lib/x86/libother.so", lib);
        new GameScreen();
        assertFalse(other.exists());
        assertFalse(lib.exists());
    }

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** so.http as the game writes it: a skipped long, the count, then each entry. */
    private static void writeList(File folder, Object... entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header is an 8-byte little-endian long followed by a 4-byte entry count. The count
        // is entries.length / 2, since each entry takes two arguments; for example, four arguments
        // give a count of 2.
        out.write(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putLong(7).putInt(entries.length / 2).array());
        for (int i = 0; i < entries.length; i += 2) {
            // Each entry is three length-prefixed UTF-8 strings: the path, the fixed text remote,
            // and the MD5 from getFileMD5.
            for (String text : new String[] {(String) entries[i], "remote", UnityPlayerActivity.getFileMD5((File) entries[i + 1])}) {
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.length).array());
                out.write(bytes);
            }
            // Four zero bytes close each entry.
            out.write(new byte[4]);
        }
        try (FileOutputStream file = new FileOutputStream(new File(folder, "so.http"))) {
            out.writeTo(file);
        }
    }
}
