package com.xh.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands large objects from one screen to the next without putting them in an Intent: the sender
 * stores the object under a generated key and passes only the key; the receiver reads it and
 * removes it when done.
 */
public class CacheHelper {
    private static final CacheHelper INSTANCE = new CacheHelper();

    private final Map<Long, Object> memory = new ConcurrentHashMap<>();
    private final AtomicLong lastKey = new AtomicLong();

    private CacheHelper() {
    }

    public static CacheHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A new key, never 0 (receivers take 0 for "no key") and never handed out twice.
     */
    public long generateKey() {
        while (true) {
            long last = lastKey.get();
            long next = Math.max(last + 1, System.currentTimeMillis());
            if (lastKey.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    public void addDataToMemory(long key, Object data) {
        if (data == null) {
            memory.remove(key);
        } else {
            memory.put(key, data);
        }
    }

    /**
     * The object stored under key, or null.
     */
    public Object getDataFromMemCache(long key) {
        return memory.get(key);
    }

    public void removeDataFromMemory(long key) {
        memory.remove(key);
    }
}
