/*
 * Sends statistics as HTTP GET requests off the calling thread. sendStatsRequest queues the URL on
 * one shared single-thread executor, so requests run one at a time in the order they were
 * submitted. The worker only logs a non-200 status or an exception, with no retry and no result
 * for the caller. Each request opens its own client and closes it in finally.
 */
package io.galtalio.voiceengine;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

class HttpUtil {
    private static final String LOG_TAG = HttpUtil.class.getSimpleName();

    /**
     * A single worker thread keeps requests in order, and a slow request holds up the ones queued
     * behind it.
     */
    private static final ExecutorService mQueue = Executors
            .newSingleThreadExecutor();

    static void sendStatsRequest(final String request) {
        mQueue.execute(new Runnable() {
            public void run() {
                doSendStatsRequest(request);
            }
        });
    }

    private static void doSendStatsRequest(String request) {
        AndroidHttpClient client = null;
        try {
            client = AndroidHttpClient.newInstance("AGORA_VOICE_SDK");
            HttpGet httpGet = new HttpGet(request);
            HttpResponse response = client.execute(httpGet);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                Log.e(LOG_TAG, response.toString());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }
}
