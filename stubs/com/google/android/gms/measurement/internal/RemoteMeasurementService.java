package com.google.android.gms.measurement.internal;

import android.os.Bundle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import measurement.AppInstanceIdClient;
import measurement.RequestInfo;

/**
 * Stand-in for the remote measurement service: gives each app its own instance id, the same on
 * each ask, and keeps the default event parameters each app sent last.
 */
public class RemoteMeasurementService implements AppInstanceIdClient
{
    private final Map<String, String> instanceIds = new ConcurrentHashMap<>();
    public final Map<String, Bundle> defaultEventParameters = new ConcurrentHashMap<>();

    @Override
    public String getAppInstanceId(RequestInfo requestInfo)
    {
        return instanceIds.computeIfAbsent(requestInfo.appId, appId -> UUID.randomUUID().toString());
    }

    @Override
    public void setDefaultEventParameters(Bundle parameters, RequestInfo requestInfo)
    {
        defaultEventParameters.put(requestInfo.appId, new Bundle(parameters));
    }
}
