/*
 * Builds a fresh UnityPlayerActivity through Robolectric once the channel server is running at the
 * manifest's URL and package id. It records each message the activity sends to the script as the
 * name, a space, then the JSON. setting edits the manifest metadata in place, and recorder turns
 * listener answers into a list of flags for the tests to compare.
 */
package com.veltanor.ht;

import static org.robolectric.Shadows.shadowOf;

import channelserver.ChannelServer;
import com.cytelix.union.common.AEListener;
import com.cytelix.union.common.CHParams;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The game screen as the start opens it, with what reaches the script recorded. */
public class GameScreen {
    /**
     * Payment and report fields the tests send. %s is filled with reportType; orderId cp-001 and
     * buyCount 600 are the values the order and log checks look for.
     */
    public static final String PAY = "{\"serverId\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
            + "\"roleLevel\":\"10\",\"gender\":\"1\",\"power\":\"100\",\"ticketMoneyNum\":\"0\",\"moneyNum\":\"60\","
            + "\"profession\":\"2\",\"professionName\":\"Mage\",\"roleVipLevel\":\"1\",\"guildId\":\"g1\","
            + "\"guildName\":\"Guild\",\"orderId\":\"cp-001\",\"productId\":\"gem60\",\"productName\":\"60 gems\","
            + "\"productDesc\":\"60 gems\",\"buyCount\":\"600\",\"buyNumber\":\"1\",\"notify_url\":\"http://localhost/n\","
            + "\"extra\":\"x\",\"roleCreateTime\":\"1700000000\",\"reportType\":\"%s\"}";
    public final UnityPlayerActivity activity;
    public final List<String> script = new ArrayList<>();

    public GameScreen() throws Exception {
        // start does nothing once a server exists, so the server keeps the URL and package id from
        // the first GameScreen built in the process.
        ChannelServer.start(CHParams.getParams("com.cytelix.game.channel.url"),
                CHParams.getParams("com.cytelix.game.package.id"));
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        activity.SDKInit((name, json) -> script.add(name + " " + json));
        Start.settle(activity);
    }

    /** Sets the manifest's setting for this run; returns the value it had. */
    public static String setting(String key, String value) throws Exception {
        String old = CHParams.getParams(key);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.veltanor.ht").applicationInfo.metaData.putString(key, value);
        return old;
    }

    /** A listener that records each answer's flag. */
    public static AEListener recorder(final List<Boolean> answers) {
        return (result, flag) -> answers.add(flag);
    }
}
