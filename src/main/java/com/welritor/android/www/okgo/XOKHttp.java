/*
 * Holds one process-wide OkHttpClient, built lazily from a shared builder. Each setter edits the
 * builder and, through changed, drops the built client, so the next getClient builds a fresh one
 * with the new settings; calls already made keep the old client. The builder always starts with a
 * retry interceptor, and debug adds a logging one after it. The static factory methods create GET
 * and POST requests, and the protocol variants fill URL, headers and params from an XProtocol or
 * an ERPProtocol.
 */
package com.welritor.android.www.okgo;

import android.app.Application;

import com.welritor.android.www.erp.ERPProtocol;
import com.welritor.android.www.erp.ERPRequest;
import com.welritor.android.www.okgo.cache.CacheMode;
import com.welritor.android.www.okgo.cookie.store.PersistentCookieStore;
import com.welritor.android.www.okgo.request.GetRequest;
import com.welritor.android.www.okgo.request.PostRequest;
import com.welritor.android.www.x.XProtocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import rx.Observable;

/**
 * The shared HTTP client (okhttp) with its settings, and the requests made through it.
 */
public class XOKHttp {

    private static volatile XOKHttp instance;

    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private OkHttpClient client;
    /**
     * Read on every intercept, so a change takes effect without rebuilding the client; zero means
     * a single try.
     */
    private volatile int retryCount;

    private XOKHttp() {
        // Retries a request that failed on the network, up to retryCount more times.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Each pass re-sends the request. With retryCount 2, attempts 0, 1 and 2 give up
                // to three tries before the last IOException is thrown.
                for (int attempt = 0; ; attempt++) {
                    try {
                        return chain.proceed(chain.request());
                    } catch (IOException e) {
                        // A cancelled call is never retried. An HTTP error answer is returned as
                        // it is, since only an IOException loops.
                        if (attempt >= retryCount || chain.call().isCanceled()) {
                            throw e;
                        }
                    }
                }
            }
        });
    }

    /** The client needs nothing from the application: its cookies go through ApplicationLoader. */
    public static void init(Application app) {
    }

    public static XOKHttp getInstance() {
        // Double-checked locking: the volatile field is read once into a local, and the lock is
        // taken only while no instance exists.
        XOKHttp local = instance;
        if (local == null) {
            synchronized (XOKHttp.class) {
                local = instance;
                if (local == null) {
                    instance = local = new XOKHttp();
                }
            }
        }
        return local;
    }

    /**
     * Synchronized with changed, so a rebuild and a reset never interleave.
     */
    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = builder.build();
        }
        return client;
    }

    private synchronized XOKHttp changed() {
        client = null;
        return this;
    }

    public XOKHttp setConnectTimeout(long millis) {
        builder.connectTimeout(millis, TimeUnit.MILLISECONDS);
        return changed();
    }

    public XOKHttp setReadTimeOut(long millis) {
        builder.readTimeout(millis, TimeUnit.MILLISECONDS);
        return changed();
    }

    public XOKHttp setWriteTimeOut(long millis) {
        builder.writeTimeout(millis, TimeUnit.MILLISECONDS);
        return changed();
    }

    /** Nothing is cached (NO_CACHE is the only mode). */
    public XOKHttp setCacheMode(CacheMode mode) {
        return this;
    }

    public XOKHttp setCacheTime(long millis) {
        return this;
    }

    public XOKHttp setRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public XOKHttp setCookieStore(PersistentCookieStore store) {
        builder.cookieJar(store);
        return changed();
    }

    /** Logs each request and its answer's status under the tag. */
    public XOKHttp debug(String tag, final Level level, boolean logExceptions) {
        // Uses java.util.logging. Because it runs after the retry interceptor, each retried
        // attempt that gets an answer is logged, while an attempt failing with IOException logs
        // nothing.
        final Logger logger = Logger.getLogger(tag);
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                logger.log(level, chain.request().method() + " " + chain.request().url() + " -> " + response.code());
                return response;
            }
        });
        return changed();
    }

    public void cancelTag(Object tag) {
        // Copies both queued and running calls into one list before cancelling. The tag must not
        // be null, because equals is called on it.
        List<Call> calls = new ArrayList<>(getClient().dispatcher().queuedCalls());
        calls.addAll(getClient().dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void cancelAll() {
        getClient().dispatcher().cancelAll();
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static PostRequest doXRequest(XProtocol protocol) {
        // headers and params return BaseRequest, so the chain is cast back to PostRequest.
        return (PostRequest) post(protocol.getUrl()).headers(protocol.createHeaders()).params(protocol.createParams());
    }

    /** The protocol's request, made when subscribed to. */
    public static Observable<ERPRequest> doERPPost(final ERPProtocol protocol) {
        // Deferred: the protocol's URL, headers and params are read on each subscription, on the
        // subscribing thread, and each subscription builds a new request.
        return Observable.fromCallable(new Callable<ERPRequest>() {
            @Override
            public ERPRequest call() {
                return (ERPRequest) new ERPRequest(protocol.getUrl())
                        .headers(protocol.createHeaders())
                        .params(protocol.createParams());
            }
        });
    }
}
