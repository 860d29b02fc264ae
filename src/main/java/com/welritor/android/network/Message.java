package com.welritor.android.network;

/**
 * One side of a network exchange: the request (its protocol, which holds the answer once it
 * arrives) or an error (msg and a non-zero code).
 */
public class Message {

    public Object protocol;
    public String msg;
    public int code;

    public Message(Object protocol) {
        this.protocol = protocol;
    }

    public Message(Object protocol, String msg, int code) {
        this.protocol = protocol;
        this.msg = msg;
        this.code = code;
    }
}
