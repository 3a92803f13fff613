/*
 * Five plain HashMaps keyed by app id and shared by reference. AnalyticsCore fills entries,
 * properties and events, creating each app's inner map or list on first write. The tests put one
 * config and one evaluator per app into the other two maps directly.
 */
package measurement;

import com.google.android.gms.internal.measurement.zzb;
import com.google.android.gms.internal.measurement.zzfr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each app's measurement state by app id, in memory: evaluator configs and evaluators, conditional
 * entries and user properties by name, and events in the order they were logged.
 */
public final class EventStorage
{
    public final Map<String, zzfr.zzd> configs = new HashMap<>();
    public final Map<String, zzb> evaluators = new HashMap<>();
    public final Map<String, Map<String, EventBundleEntry>> entries = new HashMap<>();
    public final Map<String, Map<String, Object>> properties = new HashMap<>();
    public final Map<String, List<AnalyticsEvent>> events = new HashMap<>();
}
