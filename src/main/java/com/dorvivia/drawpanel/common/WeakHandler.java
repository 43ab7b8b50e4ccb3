/*
 * Every send and remove call goes unchanged to one inner Handler on the chosen looper. That
 * handler holds the callback only weakly, while the outer object holds the strong reference that
 * keeps the callback reachable.
 */
package com.dorvivia.drawpanel.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that keeps its callback only as long as this object lives: queued messages reach the
 * callback through a weak reference, so pending messages do not keep an activity or view alive.
 */
public class WeakHandler {
    /**
     * This strong reference keeps a lambda or anonymous callback from being collected while
     * messages are still queued; without it they would be dropped silently.
     */
    private final Handler.Callback callback;
    private final ExecHandler handler;

    public WeakHandler(Handler.Callback callback) {
        this.callback = callback;
        // Looper.myLooper() is the calling thread's looper, and it is null on a thread that never
        // prepared one, so build this on a looper thread.
        this.handler = new ExecHandler(Looper.myLooper(), new WeakReference<>(callback));
    }

    public WeakHandler(Looper looper, Handler.Callback callback) {
        this.callback = callback;
        this.handler = new ExecHandler(looper, new WeakReference<>(callback));
    }

    public boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    public boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    /**
     * A null token removes every pending callback and message, as with Handler.
     */
    public void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public Looper getLooper() {
        return handler.getLooper();
    }

    private static class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> callback;

        ExecHandler(Looper looper, WeakReference<Handler.Callback> callback) {
            super(looper);
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            // This is null once the callback has been collected, and the message is then ignored
            // without error.
            Handler.Callback cb = callback.get();
            if (cb != null) {
                cb.handleMessage(msg);
            }
        }
    }
}
