/*
 * Keeps one process-wide copy of the signature string that UserSession.buildSignature produces, so
 * callers can read it without rebuilding it. getInstance creates the cache lazily with
 * double-checked locking. refresh builds the new value outside the lock and then swaps it in under
 * the lock. clear drops both the value and the instance, so the next getInstance builds a fresh
 * one.
 */
package com.welritor.rhealth.library.util;

public class SignatureCache {
    private static volatile SignatureCache instance;
    private static final Object lock = new Object();

    private String signature;

    SignatureCache() {
        refresh();
    }

    public static SignatureCache getInstance() {
        SignatureCache localInstance = instance;
        if (localInstance == null) {
            synchronized (SignatureCache.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new SignatureCache();
                    instance.refresh();
                }
            }
        }
        return localInstance;
    }


    public void clear() {
        synchronized (lock) {
            signature = null;
            instance = null;
        }
    }

    public String getSignature() {
        synchronized (lock) {
            return signature;
        }
    }

    public void refresh() {
        String newSignature = UserSession.getInstance().buildSignature();
        synchronized (lock) {
            signature = newSignature;
        }
    }
}
