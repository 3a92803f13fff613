/*
 * An immutable name and value pair; the value is read only through getValue, and null is allowed.
 */
package measurement;

/**
 * A named value, such as a user property; a null value stands for its removal.
 */
public final class EventWrapper
{
    public final String name;
    private final Object value;

    public EventWrapper(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }
}
