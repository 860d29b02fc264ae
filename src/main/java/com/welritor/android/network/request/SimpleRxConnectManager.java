/*
 * Builds an RMConnect with a new JSONNodeParser and a delegate that wraps ConnectManager's
 * callback. The outcome reaches the RxAckDelegate once, on the main thread, as an Observable.
 * Nothing arrives if destroyInitiator is called with the same class first.
 */
package com.welritor.android.network.request;

import android.app.Activity;
import android.util.Pair;

import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;

import rx.Observable;

/**
 * Sends a facade request through ConnectManager and hands its outcome on as an Observable.
 */
public class SimpleRxConnectManager {

    public static void request(Activity activity, Class<? extends Activity> initiator, FacadeProtocol protocol,
                               final RxAckDelegate delegate) {
        RMConnect connect = new RMConnect.Builder(initiator)
                .withProtocol(protocol)
                .withParser(new JSONNodeParser())
                .withDelegate(new Connect.AckDelegate() {
                    @Override
                    public void onResult(Message request, Message error) {
                        // Observable.just emits the one pair and completes; a server error travels
                        // inside the pair as its second item, not through onError.
                        delegate.onResult(Observable.just(Pair.create(request, error)));
                    }
                })
                .build();
        ConnectManager.getInstance().request(activity, connect);
    }
}
