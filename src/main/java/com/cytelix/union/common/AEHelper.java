/*
 * Each public method names a server path and, where fields are wanted back, a reader that copies
 * them out of the reply. send posts on the io pool, delivers on the main thread and builds the
 * result map. A failed code logs and passes on the server's message, while a success runs the
 * reader. Transport or parse errors pass on their text as message. uploadLog and report pass no
 * listener, so only their failures show, in the log.
 */
package com.cytelix.union.common;

import com.cytelix.game.channel.hardgame.json.HJCode;
import com.cytelix.game.channel.hardgame.json.HJPay;
import com.cytelix.game.channel.http.ChannelHttpClient;
import com.cytelix.game.compat.LogCompat;
import com.cytelix.game.rxlite.scheduler.AndroidSchedulers;
import com.cytelix.game.rxlite.scheduler.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Requests to the channel server. Each answer reaches its listener on the main thread; a failed
 * reply or a network error answers false with the message.
 */
public class AEHelper {

    /** Answers with uid and token. */
    public static void chLogin(Map<String, String> param, AEListener listener) {
        send("login", param, HJCode.class, listener, (code, result) -> {
            // Missing data fields become empty strings, so a success reply without data still
            // answers true, with uid and token empty.
            result.put("uid", code.get("", "data", "uid"));
            result.put("token", code.get("", "data", "token"));
        });
    }

    /** Answers with the order id (oid) that the server issued. */
    public static void chOrder(Map<String, String> param, String token, AEListener listener) {
        // The token is written into the caller's own map, so that map must be mutable and keeps
        // the token afterwards.
        param.put("token", token);
        send("order", param, HJPay.class, listener, (pay, result) -> result.put("oid", pay.getOrderId()));
    }

    public static void chOrder(Map<String, String> param, String channel, String uid, String token,
            AEListener listener) {
        param.put("channel", channel);
        param.put("uid", uid);
        chOrder(param, token, listener);
    }

    public static void uploadLog(String log) {
        send("log", Collections.singletonMap("log", log), HJCode.class, null, null);
    }

    static void report(Map<String, String> data) {
        send("report", data, HJCode.class, null, null);
    }

    private static <T extends HJCode> void send(final String path, Map<String, String> param, Class<T> type,
            final AEListener listener, final BiConsumer<T, Map<String, String>> reader) {
        // showLog is false here, so replies are never logged.
        ChannelHttpClient.httpClient().request(path, param, type, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(code -> {
                    Map<String, String> result = new HashMap<>();
                    // On failure the reader is skipped: code 1 with msg bad sign answers
                    // {message=bad sign} and false.
                    if (!code.success()) {
                        LogCompat.e(path + ": " + code.message());
                        result.put("message", code.message());
                    } else if (reader != null) {
                        reader.accept(code, result);
                    }
                    // The flag comes from the same code check, so fields from the reader appear
                    // only together with true.
                    if (listener != null) {
                        listener.onFinish(result, code.success());
                    }
                }, throwable -> {
                    LogCompat.e(path, throwable);
                    if (listener != null) {
                        // String.valueOf gives the exception's class name and message; unlike the
                        // map built on the success path, this map is immutable.
                        listener.onFinish(Collections.singletonMap("message", String.valueOf(throwable)), false);
                    }
                });
    }
}
