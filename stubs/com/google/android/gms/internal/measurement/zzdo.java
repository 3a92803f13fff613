package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/**
 * Stand-in for the receiver of a remote call's reply, handed in by the caller.
 */
public interface zzdo
{
    void zza(Bundle reply);
}
