package com.welritor.android.www.okgo.callback;

import com.welritor.android.www.okgo.convert.Converter;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Converts an answer (on the network thread) and reports it on the main thread.
 */
public abstract class AbsCallback<T> implements Converter<T> {

    public abstract void onSuccess(T t, Call call, Response response);

    /** response is null when no answer came. */
    public abstract void onError(Call call, Response response, Exception e);
}
