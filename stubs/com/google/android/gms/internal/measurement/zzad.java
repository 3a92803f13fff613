package com.google.android.gms.internal.measurement;

import java.util.Map;

/**
 * Stand-in for an event as the event evaluator sees it.
 */
public final class zzad
{
    private final String name;
    public final long timestamp;
    public final Map<String, Object> params;

    public zzad(String name, long timestamp, Map<String, Object> params)
    {
        this.name = name;
        this.timestamp = timestamp;
        this.params = params;
    }

    public String zzb()
    {
        return name;
    }
}
