/*
 * Schedules a retry callback one second after each request, optionally capping how many callbacks
 * may fire. Each scheduleRetry call cancels any pending timer before arming a fresh one, so at
 * most one retry is pending at a time. The timer thread counts completed retries and then calls
 * the listener. cancelAll resets the count and tells the listener to cancel. The instance lock
 * guards retryCount and timer between the caller and timer threads.
 */
package com.welritor.rhealth.library.bluetooth;

import com.welritor.android.log.FileLog;

import java.util.Timer;
import java.util.TimerTask;

public class BtDeviceAutoHandler {

    private final TimeoutListener listener;
    private Timer timer;
    private int retryCount = 0;
    /**
     * Zero means no limit.
     */
    private int maxRetries = 0;

    public BtDeviceAutoHandler(TimeoutListener listener) {
        this(listener, 0);
    }

    public BtDeviceAutoHandler(TimeoutListener listener, int maxRetries) {
        this.listener = listener;
        this.maxRetries = maxRetries;
    }

    public synchronized boolean scheduleRetry() {
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            FileLog.e("BTDeviceAutoHandler", e);
        }
        // The count only grows when a callback fires. With maxRetries 2, calls see counts 0, 1 and
        // 2 and schedule three callbacks; the fourth sees 3 and returns false.
        if (maxRetries != 0 && retryCount > maxRetries) {
            return false;
        }
        final Timer scheduled = new Timer();
        timer = scheduled;
        scheduled.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (BtDeviceAutoHandler.this) {
                    retryCount++;
                    try {
                        // Cancelling its own Timer ends that one-shot timer's thread. The field is
                        // cleared only if no newer timer has replaced it since.
                        scheduled.cancel();
                        if (timer == scheduled) {
                            timer = null;
                        }
                    } catch (Exception e) {
                        FileLog.e("BaseLocationAdapter", e);
                    }
                }
                // The listener runs outside the lock, so it can call scheduleRetry again without
                // blocking the timer thread on itself.
                if (listener != null) {
                    listener.run();
                }
            }
        }, 1000);
        return true;
    }

    public void cancelAll() {
        try {
            synchronized (this) {
                retryCount = 0;
                if (timer != null) {
                    timer.cancel();
                }
            }
            // listener.cancel is called even when nothing was pending.
            if (listener != null) {
                listener.cancel();
            }
        } catch (Exception e) {
            FileLog.e("BTDeviceAutoHandler", e);
        }
    }

    public interface TimeoutListener {

        void run();

        void cancel();
    }

}
