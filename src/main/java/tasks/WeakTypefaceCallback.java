package tasks;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.FontsContract;

import java.lang.ref.WeakReference;

public final class WeakTypefaceCallback
{
    public final WeakReference viewRef;
    public final int weight;
    public final int style;

    /**
     * Holds the view weakly so a pending typeface load does not keep the view alive.
     */
    public WeakTypefaceCallback(TypefaceView view, int weight, int style)
    {
        viewRef = new WeakReference<>(view);
        this.weight = weight;
        this.style = style;
    }

    public final void postFailure()
    {
        new Handler(Looper.getMainLooper()).post(new work.ScheduledTask(this,
                FontsContract.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR, 0));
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

        // Before API 28 the typeface is passed on unchanged. From API 28, a weight of -1 also
        // leaves it unchanged, and the italic bit of style selects italic.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (weight != -1) {
                final boolean italic = (style & Typeface.ITALIC) != 0;
                typeface = Typeface.create(typeface, weight, italic);
            }
        }

        // Posting to the TextView runs the final apply on the view's thread.
        view.textView.post(new TaskRunnable(this, viewRef, typeface, 0));
    }
}
