/*
 * Sends form-encoded POST requests to the channel server and parses the JSON reply into a Jackson
 * subtype. request resolves the URL as soon as it is called. It returns a lazy Observable, so
 * encoding, connecting and parsing run only on subscribe, on whatever executor the caller picks.
 * init and active are fixed requests that send only the package id.
 */
package com.cytelix.game.channel.http;

import android.util.Log;

import com.cytelix.game.channel.json.CJActive;
import com.cytelix.game.channel.json.CJInit;
import com.cytelix.game.jackson.Jackson;
import com.cytelix.game.jackson.JacksonParser;
import com.cytelix.game.rxlite.Observable;
import com.cytelix.union.common.CHParams;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * Form POSTs to the channel server whose URL the setting com.cytelix.game.channel.url holds; the
 * JSON reply is read into the given type.
 */
public class ChannelHttpClient {
    /**
     * A single shared instance; the client keeps no state of its own.
     */
    private static final ChannelHttpClient CLIENT = new ChannelHttpClient();

    public static ChannelHttpClient httpClient() {
        return CLIENT;
    }

    public Observable<CJInit> init(String packageId, boolean showLog) {
        return request("init", Collections.singletonMap("package_id", packageId), CJInit.class, showLog);
    }

    public Observable<CJActive> active(String packageId, boolean showLog) {
        return request("active", Collections.singletonMap("package_id", packageId), CJActive.class, showLog);
    }

    /** showLog logs each reply. */
    public <T extends Jackson> Observable<T> request(String path, final Map<String, String> params,
            final Class<T> type, final boolean showLog) {
        // The path is appended after a slash: a base B and the path init give B/init.
        final String url = CHParams.getParams("com.cytelix.game.channel.url") + "/" + path;
        return Observable.fromCallable(() -> {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Entries with a null value are skipped, and only later pairs get a leading
                // ampersand, so {package_id=7} encodes as package_id=7.
                if (param.getValue() != null) {
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Writing to the output stream turns the request into a POST; the 10 s limits apply to
            // connecting and to each read.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException on HTTP error statuses, so these reach the
            // subscriber's error path instead of being parsed.
            try (InputStream in = connection.getInputStream()) {
                String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (showLog) {
                    Log.d("ChannelHttpClient", url + " -> " + reply);
                }
                // Text that is not a JSON object throws here and also becomes an error; finally
                // disconnects whether or not parsing succeeds.
                return JacksonParser.parser(reply, type);
            } finally {
                connection.disconnect();
            }
        });
    }
}
