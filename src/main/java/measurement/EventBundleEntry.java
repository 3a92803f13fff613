/*
 * Wraps one EventWrapper; AnalyticsCore files the entry under that wrapper's name.
 */
package measurement;

/**
 * A conditional entry, kept under its property's name.
 */
public final class EventBundleEntry
{
    public final EventWrapper property;

    public EventBundleEntry(EventWrapper property)
    {
        this.property = property;
    }
}
