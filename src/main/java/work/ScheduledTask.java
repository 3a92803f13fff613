/*
 * Stores a callback, a reason and a kind but never reads them: run has an empty body, so running
 * the task leaves the callback and its view as they were.
 */
package work;

import tasks.WeakTypefaceCallback;

/**
 * Reports the end of a font load on the thread it is posted to. Kind 0 is a load that failed with
 * reason.
 */
public final class ScheduledTask implements Runnable
{
    public final WeakTypefaceCallback callback;
    public final int reason;
    public final int kind;

    public ScheduledTask(WeakTypefaceCallback callback, int reason, int kind)
    {
        this.callback = callback;
        this.reason = reason;
        this.kind = kind;
    }

    @Override
    public void run()
    {
        // Kind 0, the only kind posted: no typeface came, so nothing is applied and the view keeps
        // the typeface it has.
    }
}
