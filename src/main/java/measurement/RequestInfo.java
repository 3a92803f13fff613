/*
 * Identifies an app by id and key; AnalyticsCore keys all stored state by appId alone.
 */
package measurement;

/**
 * The app a request is made for.
 */
public final class RequestInfo
{
    public final String appId;
    public final String appKey;

    public RequestInfo(String appId, String appKey)
    {
        this.appId = appId;
        this.appKey = appKey;
    }
}
