package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the event evaluator, a script engine. It interprets no script: its creator gives
 * the params its edit sets (null for no edit) and the names of the events it creates, and it
 * applies those to each event it is given.
 */
public class zzb
{
    private final Map<String, Object> edit;
    private final List<String> created;
    private final Context context = new Context();

    public zzb(Map<String, Object> edit, List<String> created)
    {
        this.edit = edit;
        this.created = created;
    }

    // True when it did something to the event.
    public boolean zza(zzad event) throws zzc
    {
        context.edited = null;
        context.created.clear();
        if (edit != null)
        {
            Map<String, Object> params = new HashMap<>(event.params);
            params.putAll(edit);
            context.edited = new zzad(event.zzb(), event.timestamp, params);
        }
        for (String name : created) context.created.add(new zzad(name, event.timestamp, event.params));
        return zzd() || zzc();
    }

    public boolean zzd()
    {
        return context.edited != null;
    }

    public boolean zzc()
    {
        return !context.created.isEmpty();
    }

    public Context zza()
    {
        return context;
    }

    public static final class Context
    {
        private zzad edited;
        private final List<zzad> created = new ArrayList<>();

        public zzad zzb()
        {
            return edited;
        }

        public List<zzad> zzc()
        {
            return created;
        }
    }
}
