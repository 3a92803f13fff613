/*
 * Carries the AnalyticsHelper, and through it the store and logger, for a referrer request.
 */
package measurement;

public final class ReferrerEvent
{
    public final AnalyticsHelper helper;

    public ReferrerEvent(AnalyticsHelper helper)
    {
        this.helper = helper;
    }
}
