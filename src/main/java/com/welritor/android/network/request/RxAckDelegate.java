package com.welritor.android.network.request;

import android.util.Pair;

import com.welritor.android.network.Message;

import rx.Observable;

/**
 * Gets a request's outcome as one (request, error) pair; error is null on success.
 */
public interface RxAckDelegate {

    void onResult(Observable<Pair<Message, Message>> observable);
}
