package tasks;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public final class WeakTypefaceCallback
{
    public final WeakReference viewRef;
    public final int style;
    public final int weight;

    /**
     * Holds the view weakly so a pending typeface load does not keep the view alive.
     */
    public WeakTypefaceCallback(TypefaceView view, int style, int weight)
    {
        viewRef = new WeakReference<>(view);
        this.style = style;
        this.weight = weight;
    }

    public final void postFailure()
    {
        new Handler(Looper.getMainLooper()).post(new work.ScheduledTask(this,
                -3, 0));
    }

    public final void postSuccess(Typeface typeface)
    {
        new Handler(Looper.getMainLooper()).post(new dispatch.TypefaceTask(
                1, this, typeface));
    }

    // Adjusts the typeface and hands it to the view's thread.
    public final void applyTypeface(Typeface typeface)
    {
        // A collected view makes this a no-op.
        TypefaceView view = (TypefaceView) viewRef.get();
        if (view == null) return;

        final int style;
        // Before API 28 the typeface is passed on unchanged. From API 28, a style of -1 also
        // leaves it unchanged, and bit 2 of weight selects italic.
        if (Build.VERSION.SDK_INT >= 28) {
            style = this.style;
            if (style != -1) {
                final boolean italic = (this.weight & 2) != 0;
                typeface = Typeface.create(typeface, style, italic);
            }
        }

        // Posting to the TextView runs the final apply on the view's thread.
        view.textView.post(new TaskRunnable(this, viewRef, typeface, 0));
    }
}
