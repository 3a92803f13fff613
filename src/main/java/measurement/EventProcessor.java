/*
 * Forwards each event unchanged to AnalyticsCore.logEvent under the request's appId, and exposes
 * the core that the tasks write through.
 */
package measurement;

/**
 * Hands events to the core, which stores them for their app.
 */
public final class EventProcessor
{
    public final AnalyticsCore core;

    public EventProcessor(AnalyticsCore core)
    {
        this.core = core;
    }

    public void handleEvent(AnalyticsEvent event, RequestInfo requestInfo)
    {
        core.logEvent(event, requestInfo.appId);
    }
}
