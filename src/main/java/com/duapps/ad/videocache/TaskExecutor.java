package com.duapps.ad.videocache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the video module's background tasks, in order, on one thread. */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        // Tasks run one after another, so a slow task delays all later ones.
        executor.execute(task);
    }
}
