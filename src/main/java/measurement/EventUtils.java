/*
 * Converts between Bundles, maps and evaluator events, and sends single-string replies. toEvent
 * rebuilds an AnalyticsEvent from a zzad: the name goes back through the name tables, the params
 * map becomes a Bundle, origin is fixed to "app", and the timestamp is kept.
 */
package measurement;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzad;
import com.google.android.gms.internal.measurement.zzdo;

import java.util.HashMap;
import java.util.Map;

import mapping.StringHelper;

/**
 * Turns events to and from the evaluator's form, and replies to callers waiting on a value.
 */
public final class EventUtils
{
    /**
     * The bundle's values by key; with deep, nested bundles become maps too.
     */
    public static HashMap<String, Object> toMap(Bundle bundle, boolean deep)
    {
        HashMap<String, Object> map = new HashMap<>();
        for (String key : bundle.keySet())
        {
            Object value = bundle.get(key);
            // Without deep, a nested Bundle is stored as the Bundle object itself.
            map.put(key, deep && value instanceof Bundle ? toMap((Bundle) value, true) : value);
        }
        return map;
    }

    /**
     * An evaluator's event, under its internal name where the name tables have one.
     */
    public static AnalyticsEvent toEvent(zzad event)
    {
        // Reading targetNames to sourceNames reverses the outgoing mapping, so "campaign_filtered"
        // becomes "_cmpx"; a name in neither table is kept as it is.
        String name = StringHelper.translate(event.zzb(), Constants.targetNames, Constants.sourceNames);
        return new AnalyticsEvent(name == null ? event.zzb() : name, new EventParams(toBundle(event.params)),
                "app", event.timestamp);
    }

    private static Bundle toBundle(Map<String, Object> map)
    {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : map.entrySet())
        {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Doubles and Floats become doubles and other Numbers become longs, so an Integer 3
            // reads back as 3L; anything else, Booleans included, is stored as its toString, and
            // null stays a null string.
            if (value instanceof Map) bundle.putBundle(key, toBundle((Map<String, Object>) value));
            else if (value instanceof Double || value instanceof Float) bundle.putDouble(key, ((Number) value).doubleValue());
            else if (value instanceof Number) bundle.putLong(key, ((Number) value).longValue());
            else bundle.putString(key, value == null ? null : value.toString());
        }
        return bundle;
    }

    /**
     * Replies to the receiver with value under "r".
     */
    public void sendString(String value, zzdo receiver)
    {
        Bundle bundle = new Bundle();
        bundle.putString("r", value);
        receiver.zza(bundle);
    }
}
