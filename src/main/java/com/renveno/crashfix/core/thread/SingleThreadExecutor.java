package com.renveno.crashfix.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker thread, so submitted events run one at a time in submission order.
 */
public class SingleThreadExecutor {

    private static ExecutorService executorService;
    private static volatile SingleThreadExecutor INSTANCE = null;
    private static boolean execute = false;

    private SingleThreadExecutor() {
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Double-checked locking. INSTANCE is volatile so other threads never see a half-built
     * instance.
     */
    public static SingleThreadExecutor getInstance() {
        if (INSTANCE == null) {
            synchronized (SingleThreadExecutor.class) {
                if (null == INSTANCE) {
                    INSTANCE = new SingleThreadExecutor();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 返回线程池
     */
    public ExecutorService getExecutor() {
        // Recreated after shutDownNow cleared it, so the executor can take new work again.
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        return executorService;
    }

    /**
     * Every Throwable is swallowed, so a rejected submission is dropped without notice.
     */
    public void execute(Runnable command) {
        try {
            getExecutor().execute(command);
        } catch (Throwable e) {
        }
    }

    /**
     * 立即中断
     */
    public void shutDownNow() {
        // Interrupts the running task and clears the execute flag that the move loops poll.
        if (executorService != null) {
            executorService.shutdownNow();
        }
        executorService = null;
        execute = false;
    }

    public void setExecute(boolean execute) {
        SingleThreadExecutor.execute = execute;
    }

    public boolean isExecute() {
        return execute;
    }
}
