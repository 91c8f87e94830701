/*
 * Runs HTTP request tasks on one shared thread pool. enqueueBody sends a JSON string and
 * enqueueParams a form map. Each wraps the call in a RequestTask that receives this executor, and
 * through it the Handler created here. The message codes and bundle keys are package-visible
 * constants.
 */
package com.ixdetec.b.a.net;

import android.os.Handler;

import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class NetworkExecutor {
    private final int coreCount = Runtime.getRuntime().availableProcessors();
    private final int corePoolSize = coreCount + 1;
    /**
     * With 4 cores the pool keeps 5 core threads and may grow to 9.
     */
    private final int maxPoolSize = coreCount * 2 + 1;
    private final int minThreads = 1;
    private final BlockingDeque<Runnable> taskQueue;
    private ThreadPoolExecutor executor;
    private static NetworkExecutor instance;
    static final int msgSuccess = 100;
    static final int msgError = 101;
    static final String responseStringKey = "response_string";
    static final String responseCallbackKey = "response_callback";
    static final String responseThrowableKey = "response_throwable";
    Handler handler;

    private NetworkExecutor() {
        // Up to 128 tasks wait here. ThreadPoolExecutor adds threads beyond the core size only
        // once this queue is full. When the queue is full and the pool is at its maximum, execute
        // throws RejectedExecutionException.
        taskQueue = new LinkedBlockingDeque<>(128);
        // 初始化回调
        handler = new ResponseHandler(this);
        // Threads above the core count end after one idle second.
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1L, TimeUnit.SECONDS, taskQueue);
    }

    public static NetworkExecutor getInstance() {
        // Built lazily on the first call; the pool and handler are created then.
        if (instance == null) {
            instance = new NetworkExecutor();
        }
        return instance;
    }

    private Runnable createTask(String url, Object requestParams, boolean isFormPost, StringCallback callback) {
        return new RequestTask(this, isFormPost, url, requestParams, callback);
    }

    // json
    public final void enqueueBody(String url, String jsonData, StringCallback callback) {
        executor.execute(createTask(url, jsonData, false, callback));
    }

    // params
    public final void enqueueParams(String url, Map<String, String> params, StringCallback callback) {
        executor.execute(createTask(url, params, true, callback));
    }

}
