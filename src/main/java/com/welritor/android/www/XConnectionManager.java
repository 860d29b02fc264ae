/*
 * Lazily created singleton that wraps XOKHttp and hands each result to a caller-supplied delegate
 * or callback. initDefault has to run first: it initialises XOKHttp with 60-second timeouts, no
 * caching, three retries and persistent cookies. Plain requests carry an object tag, so
 * cancelRequest can abort them through XOKHttp. The sendX*Request methods instead build Rx
 * observables, and their subscriptions are grouped per string key in a map so cancelXRequest can
 * unsubscribe them. ERP requests are built asynchronously, and when they fail with an auth-timeout
 * error they are sent again after protocol.retryAuth restores authorisation.
 */
package com.welritor.android.www;

import android.app.Application;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.RetryAuthTokenDelegate;
import com.welritor.android.www.erp.ERPCallback;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.android.www.erp.ERPException;
import com.welritor.android.www.erp.ERPProtocol;
import com.welritor.android.www.erp.ERPRequest;
import com.welritor.android.www.erp.ERPResponse;
import com.welritor.android.www.okgo.XOKHttp;
import com.welritor.android.www.okgo.cache.CacheMode;
import com.welritor.android.www.okgo.cookie.store.PersistentCookieStore;
import com.welritor.android.www.okgo.model.HttpHeaders;
import com.welritor.android.www.okgo.model.HttpParams;
import com.welritor.android.www.okgo.request.GetRequest;
import com.welritor.android.www.okgo.request.PostRequest;
import com.welritor.android.www.x.JsonNodeConvert;
import com.welritor.android.www.x.NormalJsonCallback;
import com.welritor.android.www.x.XAdapter;
import com.welritor.android.www.x.XAuthCallback;
import com.welritor.android.www.x.XAuthDelegate;
import com.welritor.android.www.x.XCallback;
import com.welritor.android.www.x.XDelegate;
import com.welritor.android.www.x.XException;
import com.welritor.android.www.x.XProtocol;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import okhttp3.Call;
import okhttp3.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * http 链接管理器
 */

public class XConnectionManager {

    /**
     * Maps a caller key, such as a class name from the Class overloads, to the Rx subscriptions
     * started under it. An entry is created on the first add and dropped when cancelled.
     */
    private final HashMap<String, CompositeSubscription> subscriptions = new HashMap<>();
    /**
     * volatile is required by the double-checked locking in getInstance, so no other thread can
     * see a partly constructed instance.
     */
    private static volatile XConnectionManager instance;

    /**
     * Builder-style flag holder; withEnableDebug returns this so settings can be chained.
     */
    public static class Config {
        boolean enableDebug = false;

        public Config withEnableDebug(boolean enableDebug) {
            this.enableDebug = enableDebug;
            return this;
        }
    }


    /**
     * Package-private, so code outside this package obtains the manager through getInstance.
     */
    XConnectionManager() {

    }

    private CompositeSubscription getSubscription(String key) {
        if (subscriptions.containsKey(key)) {
            return subscriptions.get(key);
        }
        return null;
    }

    /**
     * The composite is created lazily on the key's first use, so several requests started under
     * one key are cancelled together.
     */
    private void addSubscription(String key, Subscription subscription) {
        CompositeSubscription ss = getSubscription(key);
        if (ss == null) {
            ss = new CompositeSubscription();
            subscriptions.put(key, ss);
        }
        ss.add(subscription);
    }

    /**
     * Returns protocol.retryAuth's result. Callers return early when it is true, which leaves the
     * delegate to be called either by authFail, with the reason wrapped in an Exception, or by
     * restoreRequest, which sends the same protocol, tag and delegate again through sendRequest.
     */
    final boolean retryAfterAuth(final ERPProtocol protocol, final Object tag, final ERPDelegate delegate) {
        return protocol.retryAuth(new RetryAuthTokenDelegate() {
            @Override
            public void authFail(String reason) {
                if (delegate != null) {
                    delegate.run(null, new Exception(reason));
                }
            }

            @Override
            public void restoreRequest() {
                sendRequest(protocol, tag, delegate);
            }
        });
    }

    /**
     * The key is removed after unsubscribing because an unsubscribed CompositeSubscription
     * immediately unsubscribes anything added to it later, while a fresh composite for that key
     * does not.
     */
    private void removeSubscription(String key) {
        CompositeSubscription ss = getSubscription(key);
        if (ss != null) {
            ss.unsubscribe();
            subscriptions.remove(key);
        }
    }

    /**
     * The unsynchronized read skips the lock once the instance exists. The second read inside the
     * lock stops two threads from both constructing one, and the local copy avoids reading the
     * volatile field again.
     */
    public static XConnectionManager getInstance() {
        XConnectionManager localInstance = instance;
        if (localInstance == null) {
            synchronized (XConnectionManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new XConnectionManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * 取消所有请求
     */
    public void cancelAllRequest() {
        // Unsubscribes every keyed group, then clears the map, then also cancels all XOKHttp
        // calls, which covers the tag-based requests as well.
        for (Map.Entry<String, CompositeSubscription> entry : subscriptions.entrySet()) {
            CompositeSubscription value = entry.getValue();
            if (value != null) {
                value.unsubscribe();
            }
        }
        subscriptions.clear();
        XOKHttp.getInstance().cancelAll();
    }

    /**
     * 取消对应tag的网络请求
     *
     * @param tag 创建者
     */
    public void cancelRequest(Object tag) {
        // A null tag is skipped, so requests sent with a null tag cannot be cancelled through this
        // method.
        if (tag != null) {
            XOKHttp.getInstance().cancelTag(tag);
        }
    }

    public void cancelXRequest(Class clazz) {
        // Uses the fully qualified class name, the same key that the Class overloads of
        // sendXRequest and sendAuthRequest store their subscriptions under.
        cancelXRequest(clazz.getName());
    }

    public void cancelXRequest(String key) {
        // Null or empty keys are ignored, matching the sendX*Request methods, which only store
        // subscriptions for non-empty tags.
        if (!TextUtils.isEmpty(key)) {
            removeSubscription(key);
            // Also cancels any XOKHttp call tagged with this key string.
            cancelRequest(key);
        }
    }

    public void initDefault(Application app) {
        initDefault(app, false);
    }

    public void initDefault(Application app, boolean debug) {
        // Initialises XOKHttp with the application before its shared instance is configured below.
        XOKHttp.init(app);
        // Any exception raised during configuration is printed and swallowed, so this method never
        // throws and settings after the failing call are left unapplied.
        try {
            XOKHttp.getInstance()
                    .setConnectTimeout(60000L)
                    .setReadTimeOut(60000L)
                    .setWriteTimeOut(60000L)
                    //不使用缓存
                    .setCacheMode(CacheMode.NO_CACHE)
                    .setCacheTime(-1L)
                    // 失败重连次数
                    .setRetryCount(3)
                    //cookie持久化存储
                    .setCookieStore(new PersistentCookieStore());
            // Debug mode logs traffic under the tag XHTTP at INFO level.
            if (debug) {
                XOKHttp.getInstance()
                        .debug("XHTTP", Level.INFO, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void sendAuthRequest(XProtocol protocol, Object tag, final XAuthDelegate delegate) {
        // The cast assumes doXRequest builds a POST; the tag lets cancelRequest(tag) abort this
        // call.
        PostRequest request = (PostRequest) XOKHttp.doXRequest(protocol).tag(tag);
        // XAuthCallback separates loss of authorisation (unAuth) from ordinary results and errors;
        // each callback forwards only when a delegate is present.
        request.execute(new XAuthCallback() {
            @Override
            public void run(JsonNode node, Exception e) {
                if (delegate != null) {
                    delegate.run(node, e);
                }
            }

            @Override
            public void unAuth() {
                if (delegate != null) {
                    delegate.unAuth();
                }
            }
        });
    }

    public void sendAuthRequest(Class clazz, XProtocol protocol, final XAuthDelegate delegate) {
        // Routes through the Rx path keyed by class name, so cancelXRequest(Class) can cancel it,
        // unlike the tag-based overload above.
        sendXAuthRequest(clazz.getName(), protocol, delegate);
    }

    public void sendGetRequest(final String url, Object tag, final XDelegate delegate) {
        GetRequest getRequest = (GetRequest) XOKHttp.get(url).tag(tag);
        // On success the delegate gets the node with a null exception, and on error it gets a null
        // node with the exception.
        getRequest.execute(new NormalJsonCallback() {
            @Override
            public final void onError(Call call, Response response, Exception e) {
                if (delegate != null) {
                    delegate.run(null, e);
                }
            }

            @Override
            public void onSuccess(JsonNode node, Call call, Response response) {
                handleNodeResponse(node, call, response);
            }

            public void handleNodeResponse(JsonNode node, Call call, Response response) {
                if (delegate != null) {
                    delegate.run(node, null);
                }
            }
        });
    }

    /**
     * Headers and params are applied as given to the POST, and the tag allows cancellation by
     * cancelRequest.
     */
    public void sendPostRequest(final String url, HttpHeaders headers, HttpParams params, Object tag, final XDelegate delegate) {
        PostRequest request = (PostRequest) XOKHttp.post(url)
                .tag(tag)
                .headers(headers)
                .params(params);
        request.execute(new NormalJsonCallback() {
            @Override
            public final void onError(Call call, Response response, Exception e) {
                if (delegate != null) {
                    delegate.run(null, e);
                }
            }

            @Override
            public void onSuccess(JsonNode node, Call call, Response response) {
                handleNodeResponse(node, call, response);
            }

            public void handleNodeResponse(JsonNode node, Call call, Response response) {
                if (delegate != null) {
                    delegate.run(node, null);
                }
            }
        });
    }

    public <T> void sendRequest(final ERPProtocol protocol, final Object tag, final ERPDelegate<T> delegate) {

        // doERPPost yields the built request through an observable, so the network call starts
        // only when subscribe delivers it. A failure while building goes to the Throwable action
        // instead.
        final Observable<ERPRequest> observable = XOKHttp.doERPPost(protocol);
        observable.subscribe(new Action1<ERPRequest>() {
            @Override
            public void call(ERPRequest erpRequest) {
                executeRequest(erpRequest);
            }

            protected void executeRequest(ERPRequest request) {
                // 执行请求
                ERPRequest xHttpRequest = (ERPRequest) request.tag(tag);
                xHttpRequest.execute(new ERPCallback(protocol) {

                    @Override
                    public void onSuccess(ERPResponse response, Call call, okhttp3.Response rawResponse) {
                        handleResponse(response, call, rawResponse);
                    }

                    public void handleResponse(ERPResponse response, Call call, okhttp3.Response rawResponse) {
                        // An auth-timeout error carried inside a successful HTTP response triggers
                        // a token retry. If retryAfterAuth returns false, response.data is
                        // delivered with a null exception.
                        ERPException erpException = response.error;
                        if (erpException != null && erpException.isAuthTimeoutError()) {
                            if (retryAfterAuth(protocol, tag, delegate)) {
                                return;
                            }
                        }
                        if (delegate != null) {
                            delegate.run(response.data, null);
                        }
                    }

                    @Override
                    public void onError(Call call, okhttp3.Response response, Exception e) {
                        // 请求失败
                        if (e != null && e instanceof ERPException) {
                            if (((ERPException) e).isAuthTimeoutError()) {
                                if (retryAfterAuth(protocol, tag, delegate)) {
                                    return;
                                }
                            }
                        }
                        if (delegate != null) {
                            delegate.run(null, e);
                        }
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                if (delegate != null) {
                    // Wraps the Throwable so it fits the Exception parameter that delegates
                    // accept.
                    Exception exception = new Exception(e);
                    delegate.run(null, exception);
                }
            }
        });

    }


    /**
     * Hands the caller's callback to XOKHttp directly, with no null check or wrapping.
     */
    public void sendRequest(XProtocol protocol, Object tag, XCallback callback) {
        PostRequest request = (PostRequest) XOKHttp.doXRequest(protocol).tag(tag);
        request.execute(callback);
    }

    public void sendRequest(XProtocol protocol, Object tag, final XDelegate delegate) {
        PostRequest request = (PostRequest) XOKHttp.doXRequest(protocol).tag(tag);
        // Adapts the XDelegate to an XCallback, forwarding only when a delegate is present.
        request.execute(new XCallback() {
            @Override
            public void run(JsonNode node, Exception e) {
                if (delegate != null) {
                    delegate.run(node, e);
                }
            }
        });
    }

    /**
     * Unlike sendAuthRequest(XProtocol, ...), this runs the POST as an Rx observable through
     * XAdapter, parses the body with JsonNodeConvert and observes the result on the Android main
     * thread.
     */
    public void sendXAuthRequest(String tag, XProtocol protocol, final XAuthDelegate delegate) {
        PostRequest auth = (PostRequest) XOKHttp.post(protocol.getUrl())
                .headers(protocol.createHeaders())
                .params(protocol.createParams())
                ;
        final Subscription subscription = auth
                .getCall(new JsonNodeConvert() {

                }, XAdapter.create()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<JsonNode>() {
                    @Override
                    public void call(JsonNode jsonNode) {
                        if (delegate != null) {
                            delegate.run(jsonNode, null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (delegate != null) {
                            // Loss of authorisation is detected from the throwable's message text.
                            // In that case unAuth is called instead of run, so the delegate
                            // receives only one of the two callbacks.
                            if (XException.isAuthTimeoutError(throwable.getMessage())) {
                                delegate.unAuth();
                            } else {
                                delegate.run(null, new Exception(throwable));
                            }
                        }
                    }
                });
        // With an empty tag the subscription is not tracked, so cancelXRequest cannot stop it.
        if (!TextUtils.isEmpty(tag)) {
            addSubscription(tag, subscription);
        }
    }

    public void sendXRequest(Class clazz, XProtocol protocol, XDelegate delegate) {
        sendXRequest(clazz.getName(), protocol, delegate);
    }

    /**
     * Same Rx path as sendXAuthRequest but with no auth-timeout check: every failure reaches run
     * as a wrapped exception.
     */
    public void sendXRequest(String tag, XProtocol protocol, final XDelegate delegate) {
        PostRequest xrequest = (PostRequest) XOKHttp.post(protocol.getUrl())
                .headers(protocol.createHeaders())
                .params(protocol.createParams())
                ;
        final Subscription subscription = xrequest
                .getCall(new JsonNodeConvert() {

                }, XAdapter.create()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<JsonNode>() {
                    @Override
                    public void call(JsonNode jsonNode) {
                        if (delegate != null) {
                            delegate.run(jsonNode, null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (delegate != null) {
                            delegate.run(null, new Exception(throwable));
                        }
                    }
                });
        // As above, only non-empty tags are recorded for later cancellation by cancelXRequest.
        if (!TextUtils.isEmpty(tag)) {
            addSubscription(tag, subscription);
        }
    }

}
