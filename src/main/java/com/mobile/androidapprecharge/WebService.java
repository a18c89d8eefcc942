/*
 * Keeps a URL and a listener until execute runs. execute starts one new Thread per call, which
 * reads the whole response body into memory and decodes it as UTF-8. The result goes to the
 * listener through a Handler bound to the main Looper. On any exception the listener gets onError
 * and then onTaskDone with a fixed text, so every onTaskDone must cope with that text as well as
 * real replies.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// GET on a background thread; the reply (or "Error in request") reaches the listener on the main thread
public class WebService {

    Context context;
    String url;
    OnTaskDoneListener onTaskDoneListener;

    public WebService(Context context, String url, OnTaskDoneListener onTaskDoneListener) {
        this.context = context;
        this.url = url;
        this.onTaskDoneListener = onTaskDoneListener;
    }

    public void execute() {
        // Bound to the main Looper rather than the caller's, so execute may be called from any
        // thread and the callbacks still run on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                String response;
                boolean failed = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // A connect taking longer than 15 s, or a read stall longer than 30 s, throws
                    // into the catch and counts as a failed request.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    // HttpURLConnection throws here for error statuses such as 404 or 500, so
                    // those replies also end as "Error in request".
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    connection.disconnect();
                    // Decoding happens only after all bytes are collected, so a multibyte
                    // character split across two 4096-byte reads stays intact.
                    response = out.toString("UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    response = "Error in request";
                    failed = true;
                }
                final String responseData = response;
                final boolean error = failed;
                handler.post(new Runnable() {
                    public void run() {
                        // Error callers get both calls in this order: onError first, then
                        // onTaskDone with the failure text.
                        if (error) {
                            onTaskDoneListener.onError();
                        }
                        onTaskDoneListener.onTaskDone(responseData);
                    }
                });
            }
        }).start();
    }
}
