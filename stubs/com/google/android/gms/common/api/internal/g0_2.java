package com.google.android.gms.common.api.internal;

import android.os.Bundle;

/**
 * Stand-in for the outside lifecycle record of a host activity.
 */
public class g0_2
{
    // Stage reached: 0 none, 1 created, 2 started, 3 resumed, 4 stopped, 5 destroyed.
    public int b_3;
    // The callbacks' saved states by key, or null.
    public Bundle c;
}
