package com.welritor.android.rx;

/**
 * A failure raised inside an Rx chain, so that it reaches the subscriber's error action.
 */
public class RxException extends RuntimeException {

    public RxException(String message) {
        super(message);
    }
}
