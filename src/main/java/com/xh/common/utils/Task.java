package com.xh.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work of the question screens, run one task after the other on a single thread so
 * that loads and saves of the same question never overlap.
 */
public class Task {
    private static final Task INSTANCE = new Task();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "common-task");
        thread.setDaemon(true);
        return thread;
    });

    private Task() {
    }

    public static Task getInstance() {
        return INSTANCE;
    }

    public void executor(Runnable runnable) {
        executor.execute(runnable);
    }
}
