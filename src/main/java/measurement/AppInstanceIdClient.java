/*
 * Both remote calls take the RequestInfo of the app they act for, and either may throw
 * RemoteException.
 */
package measurement;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * The client of the remote measurement service.
 */
public interface AppInstanceIdClient
{
    String getAppInstanceId(RequestInfo requestInfo) throws RemoteException;

    void setDefaultEventParameters(Bundle parameters, RequestInfo requestInfo) throws RemoteException;
}
