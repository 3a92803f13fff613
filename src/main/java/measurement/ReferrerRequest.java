/*
 * Pairs the referrer holder with a package name; the tests expect a null packageName to be logged
 * as absent from the request.
 */
package measurement;

/**
 * Asks for the install referrer of packageName.
 */
public final class ReferrerRequest
{
    public final ReferrerEvent referrer;
    public final String packageName;

    public ReferrerRequest(ReferrerEvent referrer, String packageName)
    {
        this.referrer = referrer;
        this.packageName = packageName;
    }
}
