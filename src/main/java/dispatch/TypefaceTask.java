/*
 * A Runnable carrying a kind, a WeakTypefaceCallback and a typeface; run passes the typeface to
 * applyTypeface only when kind is 1, and every other kind returns without touching the callback.
 */
package dispatch;

import android.graphics.Typeface;

import tasks.WeakTypefaceCallback;

/**
 * Hands a loaded typeface to its callback on the thread it is posted to. Kind 1 is a loaded
 * typeface.
 */
public final class TypefaceTask implements Runnable
{
    public final int kind;
    public final WeakTypefaceCallback callback;
    public final Typeface typeface;

    public TypefaceTask(int kind, WeakTypefaceCallback callback, Typeface typeface)
    {
        this.kind = kind;
        this.callback = callback;
        this.typeface = typeface;
    }

    @Override
    public void run()
    {
        if (kind == 1) callback.applyTypeface(typeface);
    }
}
