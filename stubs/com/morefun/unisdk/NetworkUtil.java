/*
 * Stand-in for UniSDK's HTTP helper: a real GET whose body reaches the handler as message `what`
 * with the data "result". The system property unisdk.server (such as http://127.0.0.1:8080), when
 * set, replaces the URL's scheme and host. Failures, such as no network, are thrown to the caller.
 */
package com.morefun.unisdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetworkUtil {
    public static void sendHttpsAPI(Handler handler, String url, int what) throws IOException {
        String server = System.getProperty("unisdk.server");
        URL target = server == null ? new URL(url) : new URL(server + new URL(url).getFile());
        Log.d("UniSDK", "GET " + target);
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(body);
        } finally {
            connection.disconnect();
        }
        Bundle data = new Bundle();
        data.putString("result", body.toString(StandardCharsets.UTF_8.name()));
        Message message = handler.obtainMessage(what);
        message.setData(data);
        handler.sendMessage(message);
    }
}
