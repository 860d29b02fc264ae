/*
 * Turns each RMConnect into a JSON POST sent by OkHttp and reports the outcome to its delegate on
 * the main thread. request resolves the URL, tags the call with the initiator class and enqueues
 * it. OkHttp's callback runs on a worker thread and makes an error Message from a failure, a
 * non-200 status or the parser; deliver then posts the result to the main thread. A call leaves
 * the pending set either in deliver, which calls the delegate, or in destroyInitiator, which
 * cancels it, so each delegate is called at most once.
 */
package com.welritor.android.network.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welritor.android.network.Message;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends facade requests over HTTP and tells each delegate the outcome on the main thread, unless
 * its initiator was destroyed meanwhile.
 */
public class ConnectManager {

    private static final String TAG = "ConnectManager";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /** The clinic server's addresses that the {@code rhealth.server} setting replaces. */
    private static final String[] SERVERS = {"http://health.example/", "http://health-api.example/"};

    /**
     * While true, each request's URL and body, and each 200 answer's text, go to logcat.
     */
    private static volatile boolean enableLog = true;
    private static volatile ConnectManager instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Calls whose outcome has not been delivered yet. */
    private final Set<Call> pending = Collections.synchronizedSet(new HashSet<Call>());

    public static ConnectManager getInstance() {
        ConnectManager local = instance;
        if (local == null) {
            synchronized (ConnectManager.class) {
                local = instance;
                if (local == null) {
                    instance = local = new ConnectManager();
                }
            }
        }
        return local;
    }

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    /**
     * The address a request is sent to: with the system property {@code rhealth.server} set (e.g.
     * "http://127.0.0.1:8642/"), URLs of the clinic's servers go there, the rest of the URL kept.
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty("rhealth.server");
        if (url == null || server == null || server.isEmpty()) {
            return url;
        }
        for (String prefix : SERVERS) {
            if (url.startsWith(prefix)) {
                return (server.endsWith("/") ? server : server + "/") + url.substring(prefix.length());
            }
        }
        return url;
    }

    public void request(Context context, final RMConnect connect) {
        final Message request = new Message(connect.protocol);
        final String url = resolveUrl(connect.protocol.getUrl());
        String body = connect.protocol.toBody();
        if (enableLog) {
            Log.d(TAG, url + " <- " + body);
        }
        // The initiator class is the tag that destroyInitiator matches.
        Call call = client.newCall(new Request.Builder()
                .url(url)
                .tag(connect.initiator)
                .post(RequestBody.create(JSON, body))
                .build());
        // Added before enqueue, so even an answer that comes back at once finds the call pending.
        pending.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and cancelled calls land here with code -1.
                deliver(call, connect, request, new Message(connect.protocol, e.getMessage(), -1));
            }

            @Override
            public void onResponse(Call call, Response response) {
                Message error;
                try (ResponseBody answer = response.body()) {
                    // The HTTP status becomes the error code, with the status text as msg.
                    if (response.code() != 200) {
                        error = new Message(connect.protocol, response.message(), response.code());
                    } else {
                        String text = answer.string();
                        if (enableLog) {
                            Log.d(TAG, url + " -> " + text);
                        }
                        // For a code 0 answer the parser puts its data into the protocol and
                        // returns null; otherwise it returns an error carrying the server's code.
                        error = connect.parser.parse(request, text);
                    }
                } catch (IOException e) {
                    // A failed read of the body, or an answer that is not a JSON object, ends as
                    // code -1.
                    error = new Message(connect.protocol, e.getMessage(), -1);
                }
                deliver(call, connect, request, error);
            }
        });
    }

    private void deliver(final Call call, final Connect connect, final Message request, final Message error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // remove returns false when destroyInitiator took the call first, so a cancelled
                // call's late onFailure calls nobody.
                if (pending.remove(call) && connect.delegate != null) {
                    connect.delegate.onResult(request, error);
                }
            }
        });
    }

    /** Cancels the requests that the initiator started; their delegates are not called. */
    public void destroyInitiator(Class<?> initiator) {
        // Iterating a synchronized set needs its lock; the copy lets the loop remove from the set.
        synchronized (pending) {
            for (Call call : new HashSet<>(pending)) {
                // Matched by class, so this cancels the requests of every instance of that class.
                if (initiator.equals(call.request().tag())) {
                    pending.remove(call);
                    call.cancel();
                }
            }
        }
    }
}
