/*
 * Holds the parallel name tables that StringHelper.translate reads in either direction.
 */
package measurement;

public final class Constants
{
    // Internal event names and, at the same index, the names the event evaluator knows them by.
    public static final String[] sourceNames = {"_cmp", "_cmpx"};
    public static final String[] targetNames = {"campaign", "campaign_filtered"};
}
