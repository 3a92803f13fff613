/*
 * Rejects a null reference with a NullPointerException and otherwise returns it unchanged.
 */
package checks;

import java.util.Objects;

public final class Preconditions
{
    public static <T> T checkNotNull(T reference)
    {
        return Objects.requireNonNull(reference);
    }
}
