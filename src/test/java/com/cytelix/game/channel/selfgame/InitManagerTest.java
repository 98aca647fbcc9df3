/*
 * Drives the self-game init chain through Robolectric against the channel server that GameScreen
 * starts. Each test opens the game screen and may deny the two necessary permissions. It then
 * starts mainInit through an AEDefaultChannel whose login, pay and exit do nothing, and answers
 * permission requests and dialog buttons by hand. Every answer of the init listener is collected
 * in answers, so a test checks both that the chain ended and whether it ended true or false.
 * Start.settle is called after each step before anything is checked.
 */
package com.cytelix.game.channel.selfgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Button;

import com.cytelix.union.common.AEDefaultChannel;
import com.cytelix.union.common.AEListener;
import com.veltanor.ht.GameScreen;
import com.veltanor.ht.Start;
import com.veltanor.ht.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InitManagerTest {
    /**
     * open denies and marks both permissions together, so a test never sees one of them granted
     * and the other denied.
     */
    private static final String[] NECESSARY = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Holds the flag of each init answer, in order; an empty list means init has not answered yet.
     */
    private final List<Boolean> answers = new ArrayList<>();
    private UnityPlayerActivity activity;

    /**
     * Opens the game screen; with a rationale given, the necessary permissions are then denied,
     * and shouldShowRequestPermissionRationale answers it.
     */
    private void open(Boolean rationale) throws Exception {
        // GameScreen starts the channel server and sets up the activity, so the permissions are
        // denied on an activity that already exists.
        activity = new GameScreen().activity;
        if (rationale != null) {
            shadowOf(activity.getApplication()).denyPermissions(NECESSARY);
            for (String permission : NECESSARY) {
                // true makes the rationale check say the user may be asked again; false makes the
                // permission look refused for good, which is the case the settings-page test uses.
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
            }
        }
    }

    /** Runs the init chain as AEDefaultChannel starts it. */
    private void init() throws Exception {
        new AEDefaultChannel() {
            @Override
            public void login(AEListener loginListener) {
            }

            @Override
            public void pay(Map<String, String> aeParamsMap, AEListener payListener) {
            }

            @Override
            public void exit(AEListener exitGameListener) {
            }
        }.mainInit(activity, 0, GameScreen.recorder(answers), null);
        Start.settle();
    }

    private ShadowActivity.PermissionsRequest deny() throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every requested permission is answered as denied, with the same request code and
        // permission order as the last request.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Start.settle();
        // The request is returned so that a caller can check that a later request is a new one.
        return request;
    }

    private static Button click(int which, String text) throws Exception {
        Button button = ShadowAlertDialog.getLatestAlertDialog().getButton(which);
        assertEquals(text, button.getText().toString());
        button.performClick();
        Start.settle();
        return button;
    }

    @Test
    public void chainSucceedsAgainstTheServer() throws Exception {
        open(null);
        init();
        // With no permission denied, the chain runs straight through to a single true answer.
        assertEquals(Arrays.asList(true), answers);
    }

    @Test
    public void refusedPermissionAsksAgainUntilRefusedForGood() throws Exception {
        open(true);
        init();
        // The first refusal, while a rationale is allowed, must raise a dialog rather than answer
        // the listener.
        ShadowActivity.PermissionsRequest first = deny();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        click(DialogInterface.BUTTON_POSITIVE, "继续授权");
        // The positive button has to start a fresh permission request, not reuse the first one.
        assertNotSame(first, deny());
        click(DialogInterface.BUTTON_NEGATIVE, "狠心拒绝");
        // Only the negative button on the second dialog ends the chain, with a single false
        // answer.
        assertEquals(Arrays.asList(false), answers);
    }

    @Test
    public void alwaysDeniedPermissionOpensTheSettingsPage() throws Exception {
        open(false);
        init();
        deny();
        // With the rationale refused, the dialog's positive button leads to the app's settings
        // page instead of asking again.
        click(DialogInterface.BUTTON_POSITIVE, "开通权限");
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf(activity.getApplication()).grantPermissions(NECESSARY);
        // Coming back from settings under the same request code, with the permissions now granted,
        // resumes the chain to a true answer.
        activity.onActivityResult(settings.requestCode, Activity.RESULT_OK, null);
        Start.settle();
        assertEquals(Arrays.asList(true), answers);
    }

    @Test
    public void unsuccessfulInitReplyToastsAndRetries() throws Exception {
        open(null);
        // The channel server does not know this package id, so its init reply is code 1 with the
        // message "unknown package id unknown". The old setting is restored in finally so that
        // later steps see the known id.
        String packageId = GameScreen.setting("com.cytelix.game.package.id", "unknown");
        try {
            init();
        } finally {
            GameScreen.setting("com.cytelix.game.package.id", packageId);
        }
        // The server's refusal message is shown as a toast, and the listener is not answered.
        assertEquals("unknown package id unknown", ShadowToast.getTextOfLatestToast());
        assertTrue(answers.isEmpty());
        // Settling with the activity lets the retried init run; the known package id is back by
        // then, so it answers true.
        Start.settle(activity);
        assertEquals(Arrays.asList(true), answers);
    }
}
