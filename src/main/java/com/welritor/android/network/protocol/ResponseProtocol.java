package com.welritor.android.network.protocol;

/**
 * A request whose parsed answer is kept on it.
 */
public interface ResponseProtocol<T> {

    T getResponse();

    void setResponse(T response);
}
