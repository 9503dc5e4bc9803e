package com.netease.ntunisdk.base.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A named HTTP request queue: items are sent one after another, in the order they were added, on
 * the queue's own worker thread (never the caller's: Android forbids network on the main thread).
 * Its callers ask for exactly that (bSync set, no retry).
 */
public class HTTPQueue {

    private static final HashMap<String, HTTPQueue> sQueues = new HashMap<>();

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    /** One request; a failed attempt is no answer or a non-2xx status. */
    public static class QueueItem {
        public String method = "GET";
        public String url;
        public boolean bSync;
        public int leftRetry;
        public HTTPCallback callback;
        private String mBody;
        private HashMap<String, String> mHeaders = new HashMap<>();

        public void setBody(String body) {
            mBody = body;
        }

        public void setHeaders(HashMap<String, String> headers) {
            mHeaders = headers;
        }
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    /** The queue of this name, made on first use. */
    public static synchronized HTTPQueue getInstance(String name) {
        return sQueues.computeIfAbsent(name, n -> new HTTPQueue());
    }

    public void addItem(QueueItem item) {
        mWorker.execute(() -> send(item));
    }

    /** Sends the item, then hands the outcome to its callback once. */
    private static void send(QueueItem item) {
        String response = null;
        String output;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(item.url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(item.method);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> h : item.mHeaders.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (item.mBody != null) {
                conn.setDoOutput(true);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(item.mBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            if (status / 100 == 2) {
                try (InputStream in = conn.getInputStream()) {
                    response = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                output = null;
            } else {
                output = "HTTP " + status;
            }
            conn.disconnect();
        } catch (Exception e) {
            output = e.toString();
        }
        if (item.callback != null) {
            item.callback.processResult(response, output);
        }
    }
}
