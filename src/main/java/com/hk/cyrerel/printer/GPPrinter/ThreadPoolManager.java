/*
 * One lazily created holder of a cached thread pool. Each task runs on an idle or new thread, so
 * several tasks can run at the same time, in no fixed order.
 */
package com.hk.cyrerel.printer.GPPrinter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池（单例），连接和发送打印数据都在这里执行
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) instance = new ThreadPoolManager();
        return instance;
    }

    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
