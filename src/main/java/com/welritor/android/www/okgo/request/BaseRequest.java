/*
 * Collects the URL, tag, headers and params for one HTTP request; subclasses turn them into an
 * okhttp Request with their method and body. newCall builds that request on the current shared
 * client. execute sends it asynchronously and reports the converted answer on the main thread.
 * getCall hands the request to an XAdapter, which sends it synchronously inside an Observable.
 */
package com.welritor.android.www.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.welritor.android.www.okgo.XOKHttp;
import com.welritor.android.www.okgo.callback.AbsCallback;
import com.welritor.android.www.okgo.convert.Converter;
import com.welritor.android.www.okgo.model.HttpHeaders;
import com.welritor.android.www.okgo.model.HttpParams;
import com.welritor.android.www.x.XAdapter;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;

/**
 * An HTTP request being put together: URL, tag (for cancelling), headers and params.
 */
public abstract class BaseRequest {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final String url;
    protected final HttpParams params = new HttpParams();
    private final HttpHeaders headers = new HttpHeaders();
    private Object tag;

    protected BaseRequest(String url) {
        this.url = url;
    }

    public BaseRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Merges into the existing headers: a later value for the same name wins, and null adds
     * nothing.
     */
    public BaseRequest headers(HttpHeaders headers) {
        if (headers != null) {
            this.headers.headersMap.putAll(headers.headersMap);
        }
        return this;
    }

    /**
     * Same merge rule as headers: later values win, and null is ignored.
     */
    public BaseRequest params(HttpParams params) {
        if (params != null) {
            this.params.urlParamsMap.putAll(params.urlParamsMap);
        }
        return this;
    }

    /** The request with its method and body; the builder already holds URL, tag and headers. */
    protected abstract Request buildRequest(Request.Builder builder);

    public Call newCall() {
        // Each call builds a fresh Request, so changes to headers or params made after one call
        // apply to the next.
        Request.Builder builder = new Request.Builder().tag(tag);
        for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // Uses whatever client getClient holds at this moment, so settings changed later do not
        // affect this call.
        return XOKHttp.getInstance().getClient().newCall(buildRequest(builder));
    }

    /** Sends the request; the callback hears of the outcome on the main thread. */
    public <T> void execute(final AbsCallback<T> callback) {
        newCall().enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                Runnable report;
                // Conversion runs on okhttp's thread and the response is closed right after it.
                // Converters must therefore read the body themselves, and callbacks get the
                // response only for its status and headers.
                try (Response answer = response) {
                    final T result = callback.convertResponse(answer);
                    report = new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result, call, response);
                        }
                    };
                } catch (final Exception e) {
                    // An Exception from conversion, such as a non-2xx status or bad JSON, goes to
                    // onError together with the response.
                    report = new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, response, e);
                        }
                    };
                }
                mainHandler.post(report);
            }
        });
    }

    /** The converted answer as an Observable (sent when subscribed to). */
    public <T> Observable<T> getCall(Converter<T> converter, XAdapter<T> adapter) {
        return adapter.adapt(this, converter);
    }
}
