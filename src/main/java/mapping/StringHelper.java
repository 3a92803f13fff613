/*
 * Translates a name between two parallel arrays through their shared index.
 */
package mapping;

public final class StringHelper
{
    /**
     * Returns the entry of to at name's index in from, or null when from does not hold name.
     */
    public static String translate(String name, String[] from, String[] to)
    {
        for (int i = 0; i < from.length; i++)
        {
            // The first match wins; a null entry in from, or a to shorter than from, makes this
            // throw.
            if (from[i].equals(name)) return to[i];
        }
        return null;
    }
}
