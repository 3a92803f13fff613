package com.google.android.gms.internal.measurement;

/**
 * Stand-in for the event evaluator's error.
 */
public class zzc extends Exception
{
    public zzc(String message)
    {
        super(message);
    }
}
