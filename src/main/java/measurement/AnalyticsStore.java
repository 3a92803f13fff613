/*
 * Runs work on one daemon thread and lets code assert that it is on that thread. The thread
 * factory records the thread it creates, and checkThread compares against it; the executor starts
 * no thread before the first submit, so until then every caller is rejected.
 */
package measurement;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owns the worker thread that the store's work runs on; callers submit that work to worker.
 */
public final class AnalyticsStore
{
    /**
     * volatile, because the factory writes it on one thread and checkThread reads it on any.
     */
    private volatile Thread thread;
    public final ExecutorService worker = Executors.newSingleThreadExecutor(runnable ->
    {
        thread = new Thread(runnable, "analytics-store");
        thread.setDaemon(true);
        return thread;
    });

    public void checkThread()
    {
        if (Thread.currentThread() != thread)
            throw new IllegalStateException("Call expected from the store's worker thread");
    }
}
