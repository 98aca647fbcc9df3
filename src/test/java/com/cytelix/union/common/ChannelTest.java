/*
 * Tests the GPApi-based AE3rdChannel and the AE3rdChannelTmp template, driven through AESDK, the
 * channel itself and the activity, with the channel server from GameScreen answering requests.
 * GPApi keeps payments and playerInfos in static lists, and ChannelServer keeps records the same
 * way. Tests therefore take a list's size before acting and compare against it. TestApi replaces
 * the channel's private mIGPApi field by reflection to script the login and exit results. Manifest
 * settings are changed with GameScreen.setting and always restored in finally.
 */
package com.cytelix.union.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aaee.channel.AE3rdChannel;
import channelserver.ChannelServer;
import com.cytelix.AE3rdChannelTmp;
import com.flamingo.sdk.access.GPApi;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.sun.net.httpserver.HttpServer;
import com.veltanor.ht.GameScreen;
import com.veltanor.ht.Start;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    /** The guopan SDK as the test sets it: a known player, and an exit that is not confirmed. */
    static class TestApi extends GPApi {
        @Override
        public void login(Activity activity, IGPUserObsv observer) {
            // A fresh GPUserResult is taken as a successful login; the cancelled case further down
            // sets mErrCode to 1 instead.
            observer.onFinish(new GPUserResult());
        }

        @Override
        public String getLoginUin() {
            // This uin and the token below make up the certificate and____42____abc that the login
            // test looks for on the channel server.
            return "42";
        }

        @Override
        public String getLoginToken() {
            return "abc";
        }

        @Override
        public void exit(IGPExitObsv observer) {
            // A fresh GPExitResult is not a confirmed exit, so the exit listener answers false and
            // the activity keeps running.
            observer.onExitFinish(new GPExitResult());
        }
    }

    private static void useTestApi(GPApi testApi) throws Exception {
        // mIGPApi is private in AE3rdChannel, so it is swapped by reflection. This is called after
        // a GameScreen is built, and it patches whatever channel AESDK holds at that point.
        Field api = AE3rdChannel.class.getDeclaredField("mIGPApi");
        api.setAccessible(true);
        api.set(AESDK.channel, testApi);
    }

    @Test
    public void guopanCallsBeforeInitOnlyToast() throws Exception {
        new GameScreen();
        AE3rdChannel channel = new AE3rdChannel();
        // The payments list is static and shared, so its size before the call is the baseline.
        int orders = GPApi.payments.size();
        channel.pay(new HashMap<String, String>(), GameScreen.recorder(new ArrayList<Boolean>()));
        // A new channel that was never initialised refuses pay with a toast instead of placing an
        // order.
        assertEquals("请初始化", ShadowToast.getTextOfLatestToast());
        channel.exit(null);
        channel.loginOut();
        // exit and loginOut before init each add one more toast, three in all, and none of the
        // calls adds a GPApi payment.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(orders, GPApi.payments.size());
    }

    @Test
    public void guopanInitErrorAnswersFalseWithoutTheBaseInit() throws Exception {
        GameScreen screen = new GameScreen();
        // Emptying the guopan_appid setting makes the GPApi init fail.
        String appId = GameScreen.setting("guopan_appid", "");
        List<Boolean> answers = new ArrayList<>();
        int requests = ChannelServer.records.size();
        try {
            new AE3rdChannel().mainInit(screen.activity, 0, GameScreen.recorder(answers), null);
        } finally {
            GameScreen.setting("guopan_appid", appId);
        }
        Start.settle();
        assertEquals(Arrays.asList(false), answers);
        // No request reached the channel server, which shows that the base init never ran after
        // the error.
        assertEquals(requests, ChannelServer.records.size());
    }

    @Test
    public void reportTypeChoosesThePlayerInfoUpload() throws Exception {
        new GameScreen();
        int uploads = GPApi.playerInfos.size();
        // Four report types go in, but only three player-info uploads come out.
        for (String type : new String[] {"1", "2", "3", "4"}) {
            Map<String, String> event = new HashMap<>();
            event.put("report_type", type);
            AESDK.reportData(event);
        }
        assertEquals(uploads + 3, GPApi.playerInfos.size());
        assertEquals(102, GPApi.playerInfos.get(uploads).mType);
        assertEquals(101, GPApi.playerInfos.get(uploads + 1).mType);
        assertEquals(100, GPApi.playerInfos.get(uploads + 2).mType);
    }

    @Test
    public void exitIsConfirmedOnlyByResultCodeOne() throws Exception {
        GameScreen screen = new GameScreen();
        useTestApi(new TestApi());
        List<Boolean> answers = new ArrayList<>();
        AESDK.exit(GameScreen.recorder(answers));
        // Both the direct AESDK.exit and the activity's Exit meet the unconfirmed result: the
        // recorded flag is false and the activity does not finish.
        screen.activity.Exit();
        assertEquals(false, answers.get(0));
        assertTrue(!screen.activity.isFinishing());
    }

    @Test
    public void loginSendsTheCertificateOfUinAndToken() throws Exception {
        GameScreen screen = new GameScreen();
        useTestApi(new TestApi());
        // Login goes through TestApi, so the certificate sent to the server is built from its uin
        // 42 and token abc.
        screen.activity.Login();
        Start.settle();
        String login = ChannelServer.records.get(ChannelServer.records.size() - 1);
        assertTrue(login, login.contains("certificate=and____42____abc"));
        // The script's first message carries uid 42, which the server copied from the middle part
        // of the certificate.
        assertTrue(screen.script.get(0), screen.script.get(0).contains("\"uid\":\"42\""));
    }

    @Test
    public void guopanLoginErrorAnswersFalse() throws Exception {
        new GameScreen();
        useTestApi(new TestApi() {
            @Override
            public void login(Activity activity, IGPUserObsv observer) {
                GPUserResult cancelled = new GPUserResult();
                // An mErrCode of 1 is a failed login.
                cancelled.mErrCode = 1;
                observer.onFinish(cancelled);
            }
        });
        List<Boolean> answers = new ArrayList<>();
        AESDK.login(GameScreen.recorder(answers));
        // No settle is needed here, because the false answer arrives during AESDK.login itself.
        assertEquals(Arrays.asList(false), answers);
    }

    @Test
    public void loginWaitsForInit() throws Exception {
        GameScreen screen = new GameScreen();
        AE3rdChannel channel = new AE3rdChannel();
        List<Boolean> answers = new ArrayList<>();
        // Login on a channel that is not yet initialised is held back: even after settling, no
        // answer has come.
        channel.login(GameScreen.recorder(answers));
        Start.settle();
        assertTrue(answers.isEmpty());
        channel.mainInit(screen.activity, 0, GameScreen.recorder(new ArrayList<Boolean>()), null);
        Start.settle();
        // Once mainInit finishes, the held login runs and answers true.
        assertEquals(true, answers.get(0));
    }

    @Test
    public void templateInitAndRefusedOrderAnswerTheirListeners() throws Exception {
        GameScreen screen = new GameScreen();
        List<Boolean> answers = new ArrayList<>();
        AE3rdChannelTmp channel = new AE3rdChannelTmp();
        channel.mainInit(screen.activity, 0, GameScreen.recorder(answers), null);
        Start.settle(screen.activity);
        channel.pay(new HashMap<String, String>(), GameScreen.recorder(answers));
        Start.settle();
        // Init answers true first and the refused order answers false second; both go through
        // recorders on the same list.
        assertEquals(Arrays.asList(true, false), answers);
    }

    @Test
    public void templateOrderWithoutOrderIdToastsAndUploadsALog() throws Exception {
        new GameScreen();
        final List<String> requests = new ArrayList<>();
        // A local server on a free port replies code 0 with empty data to every path, so the order
        // reply comes back without an oid.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each request is kept as its path plus the decoded body, so the order request and the
            // log upload can be found by position.
            requests.add(exchange.getRequestURI().getPath() + " " + URLDecoder.decode(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            byte[] reply = "{\"code\":0,\"data\":{}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // The channel class and server URL are switched before the next GameScreen is built; that
        // screen must then hold AE3rdChannelTmp as AESDK.channel.
        String channel = GameScreen.setting("com.cytelix.union.channel", AE3rdChannelTmp.class.getName());
        String url = GameScreen.setting("com.cytelix.game.channel.url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            GameScreen screen = new GameScreen();
            assertTrue(AESDK.channel instanceof AE3rdChannelTmp);
            screen.activity.Pay(String.format(GameScreen.PAY, "1"));
            Start.settle();
            // An order reply without an oid ends in this toast rather than in a payment.
            assertEquals("1066网络异常，请重试", ShadowToast.getTextOfLatestToast());
            // The order request is second to last and is sent with channel=diguan. The last
            // request is the log upload, which names cp-001, the orderId from PAY.
            String order = requests.get(requests.size() - 2);
            assertTrue(order, order.startsWith("/order ") && order.contains("channel=diguan"));
            assertTrue(requests.get(requests.size() - 1).endsWith("oid为空，cporderid:cp-001"));
        } finally {
            GameScreen.setting("com.cytelix.union.channel", channel);
            GameScreen.setting("com.cytelix.game.channel.url", url);
            server.stop(0);
        }
    }
}
