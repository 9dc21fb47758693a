/*
 * Fetches a URL's body on a new thread for each call and hands it to a CallBack, so the caller
 * never blocks and must expect the callback off the main thread. A failed request is logged under
 * the "unity" tag and still reaches the callback, as an empty string.
 */
package com.oblebex.vivo;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommonUtil {

    /**
     * GETs url on a background thread and hands the response body to callBack.BackFuncDo on that
     * thread; a request that fails hands on "".
     */
    public static void sendRequest(final String url, final CallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts empty, so an IOException from opening, reading or decoding leaves the
                // callback receiving "" instead of being skipped.
                String body = "";
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        body = out.toString("UTF-8");
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    Log.i("unity", "sendRequest erro: " + e);
                }
                callBack.BackFuncDo(body);
            }
        }).start();
    }
}
