/*
 * Captures a TextView's typeface at construction and keeps the view, that typeface and a
 * shouldApply flag that starts true; the typeface and the flag are public and mutable.
 */
package tasks;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * A text view, the typeface it shows, and whether it still wants a typeface that is loading.
 */
public final class TypefaceView
{
    public final TextView textView;
    public Typeface typeface;
    public boolean shouldApply = true;

    public TypefaceView(TextView textView)
    {
        this.textView = textView;
        this.typeface = textView.getTypeface();
    }
}
