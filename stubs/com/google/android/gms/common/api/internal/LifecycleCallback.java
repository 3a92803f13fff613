package com.google.android.gms.common.api.internal;

import android.os.Bundle;

/**
 * Stand-in for the outside LifecycleCallback: the lifecycle calls a component passes on.
 * Subclasses override those they need; the others do nothing.
 */
public abstract class LifecycleCallback
{
    public void onCreate(Bundle savedState)
    {
    }

    public void onStart()
    {
    }

    public void onResume()
    {
    }

    public void onStop()
    {
    }

    public void onDestroy()
    {
    }
}
