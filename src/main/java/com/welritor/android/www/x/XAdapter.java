/*
 * Wraps a request and a converter in a cold Observable. Each subscription executes a new call
 * synchronously on an io scheduler thread, converts the response, closes it and emits the single
 * value. Any exception from the call or the conversion reaches the subscriber's onError.
 */
package com.welritor.android.www.x;

import com.welritor.android.www.okgo.convert.Converter;
import com.welritor.android.www.okgo.request.BaseRequest;

import java.util.concurrent.Callable;

import okhttp3.Response;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Makes a request an Observable of its converted answer, sent on an io thread.
 */
public class XAdapter<T> {

    public static <T> XAdapter<T> create() {
        return new XAdapter<>();
    }

    public Observable<T> adapt(final BaseRequest request, final Converter<T> converter) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                try (Response response = request.newCall().execute()) {
                    return converter.convertResponse(response);
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
