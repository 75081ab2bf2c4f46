/*
 * A static registry of listeners that every caller shares, guarded by locking on the list itself.
 * sendMsg sends every message to dispatch on the main thread. It runs dispatch at once when
 * already on that thread, and otherwise posts it. dispatch copies the live listeners out under the
 * lock and calls them after releasing it, so a listener may add or remove listeners from inside
 * its callback. Cleared references are pruned whenever removal or dispatch walks the list.
 */
package com.xh.common.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * In-app messages: sendMsg delivers an action and its data to every listener on the main thread.
 * Listeners are held weakly, so a screen that goes away stops receiving without unregistering.
 */
public class ContextMessage {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * ArrayList is not synchronized, so every access below holds its lock; add and remove may come
     * from any thread.
     */
    private static final List<WeakReference<IMessageListener>> LISTENERS = new ArrayList<>();

    public interface IMessageListener {
        void onMessage(String action, Object any);
    }

    private ContextMessage() {
    }

    public static void addMessageListener(IMessageListener listener) {
        if (listener == null) return;
        synchronized (LISTENERS) {
            for (WeakReference<IMessageListener> ref : LISTENERS) {
                // Identity check: registering the same listener twice keeps one entry, so it gets
                // each message once.
                if (ref.get() == listener) return;
            }
            LISTENERS.add(new WeakReference<>(listener));
        }
    }

    public static void removeMessageListener(IMessageListener listener) {
        synchronized (LISTENERS) {
            Iterator<WeakReference<IMessageListener>> it = LISTENERS.iterator();
            while (it.hasNext()) {
                IMessageListener l = it.next().get();
                // A null listener matches only cleared entries, so the call then just prunes.
                if (l == null || l == listener) it.remove();
            }
        }
    }

    public static void sendMsg(final String action, final Object any) {
        // On the main thread listeners run before sendMsg returns; from another thread it returns
        // at once and they run later, in post order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(action, any);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(action, any);
                }
            });
        }
    }

    private static void dispatch(String action, Object any) {
        // A listener added during this dispatch misses this message, while one removed during it
        // still gets it.
        List<IMessageListener> targets = new ArrayList<>();
        synchronized (LISTENERS) {
            Iterator<WeakReference<IMessageListener>> it = LISTENERS.iterator();
            while (it.hasNext()) {
                IMessageListener l = it.next().get();
                if (l == null) {
                    it.remove();
                } else {
                    targets.add(l);
                }
            }
        }
        for (IMessageListener listener : targets) {
            // An exception thrown here ends the loop, so later listeners do not get this message.
            listener.onMessage(action, any);
        }
    }
}
