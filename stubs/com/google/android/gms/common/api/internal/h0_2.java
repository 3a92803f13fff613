package com.google.android.gms.common.api.internal;

import android.os.Bundle;

/**
 * Stand-in for the outside lifecycle record of a host fragment; the stages are g0_2's.
 */
public class h0_2
{
    public int U;
    public Bundle V;
}
