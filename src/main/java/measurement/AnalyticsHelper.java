/*
 * Pairs an AnalyticsStore with an AppLogger and supplies the static null check that
 * AnalyticsCore.checkInitialized forwards to, so both report an absent component with the same
 * IllegalStateException.
 */
package measurement;

/**
 * What the install-referrer lookup works with: the store and the logger.
 */
public final class AnalyticsHelper
{
    public final AnalyticsStore store;
    public final AppLogger logger;

    public AnalyticsHelper(AnalyticsStore store, AppLogger logger)
    {
        this.store = store;
        this.logger = logger;
    }

    /**
     * A component that was never created is a setup fault, so it is refused before use.
     */
    public static void checkInitialized(Object component)
    {
        if (component == null) throw new IllegalStateException("Component not created");
    }
}
