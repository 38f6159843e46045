/*
 * Runs printer tasks one at a time on a single worker thread and takes queued tasks by priority.
 * Before handing a BaseTask on, execute stamps it with a rising sequence number. The queue's
 * comparator orders by priority ordinal, then by that number, either in submission order or in
 * reverse.
 */
package com.sunmi.externalprinterlibrary2.task;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 任务优先级线程池
 */
public class PriorityExecutor extends ThreadPoolExecutor {
    private static final int CORE_POOL_SIZE = 1;
    private static final int MAXIMUM_POOL_SIZE = 1;
    private static final int KEEP_ALIVE = 0;

    private static final AtomicLong SEQ_SEED = new AtomicLong(0);

    /**
     * Lower ordinals come first, so HIGH precedes NORMAL and NORMAL precedes LOW; two NORMAL tasks
     * with SEQ 3 and 4 run 3 first.
     */
    private static final Comparator<Runnable> FIFO = (r1, r2) -> {
        if (r1 instanceof BaseTask && r2 instanceof BaseTask) {
            BaseTask o1 = (BaseTask) r1;
            BaseTask o2 = (BaseTask) r2;
            int res = o1.priority.ordinal() - o2.priority.ordinal();
            return res == 0 ? (int) (o1.SEQ - o2.SEQ) : res;
        }
        // A runnable that is not a BaseTask compares equal to anything.
        return 0;
    };

    /**
     * Same priority order, but among equal priorities the newest submission runs first.
     */
    private static final Comparator<Runnable> LIFO = (r1, r2) -> {
        if (r1 instanceof BaseTask && r2 instanceof BaseTask) {
            BaseTask o1 = (BaseTask) r1;
            BaseTask o2 = (BaseTask) r2;
            int res = o1.priority.ordinal() - o2.priority.ordinal();
            return res == 0 ? (int) (o2.SEQ - o1.SEQ) : res;
        }
        return 0;
    };

    public PriorityExecutor(boolean fifo) {
        this(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, fifo);
    }

    /**
     * The 100 is only the queue's initial capacity; PriorityBlockingQueue grows without bound, so
     * queue size alone never blocks a submission.
     */
    public PriorityExecutor(int core, int maxSize, long timeout, boolean fifo) {
        this(core,
                maxSize,
                timeout,
                TimeUnit.SECONDS,
                new PriorityBlockingQueue<>(100, fifo ? FIFO : LIFO),
                Executors.defaultThreadFactory());
    }

    public PriorityExecutor(int corePoolSize,
                            int maximumPoolSize,
                            long keepAliveTime,
                            TimeUnit unit,
                            BlockingQueue<Runnable> workQueue,
                            ThreadFactory threadFactory) {
        super(corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                unit,
                workQueue,
                threadFactory);
    }

    @Override
    public void execute(Runnable command) {
        // The stamp must be set before super.execute, because the comparator reads it. A task
        // handed straight to an idle worker skips the queue, so ordering only affects tasks
        // waiting behind a running one.
        if (command instanceof BaseTask) {
            ((BaseTask) command).SEQ = SEQ_SEED.getAndIncrement();
        }
        super.execute(command);
    }
}
