package com.google.android.gms.internal.measurement;

/**
 * Stand-in for the measurement config messages; only an app's evaluator config is used.
 */
public final class zzfr
{
    public static final class zzd
    {
        private final int value;

        public zzd(int value)
        {
            this.value = value;
        }

        // Nonzero means the app's evaluator is used.
        public int zza()
        {
            return value;
        }
    }
}
