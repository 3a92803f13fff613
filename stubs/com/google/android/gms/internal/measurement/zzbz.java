package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the install-referrer service: answers from the referrers it holds, by package name.
 */
public class zzbz
{
    public final Map<String, String> referrers = new HashMap<>();

    // The package's referrer under "install_referrer", or null for a package it doesn't know.
    public Bundle zza(Bundle request) throws RemoteException
    {
        String packageName = request.getString("package_name");
        if (packageName == null) throw new RemoteException("No package_name in the request");
        if (!referrers.containsKey(packageName)) return null;
        Bundle answer = new Bundle();
        answer.putString("install_referrer", referrers.get(packageName));
        return answer;
    }
}
