/*
 * Wraps a font request's callback as an untyped Object with no null check.
 */
package fonts;

/**
 * A font request; its callback, when it has one, receives the loaded typeface.
 */
public final class FontRequestHolder
{
    public final Object callback;

    public FontRequestHolder(Object callback)
    {
        this.callback = callback;
    }
}
