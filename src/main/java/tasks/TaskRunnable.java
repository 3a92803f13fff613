/*
 * Runs one of several unrelated small jobs from a single Runnable, with the int kind picking the
 * switch branch and the three Object fields reinterpreted by each branch. The branches cover
 * applying or forwarding a loaded Typeface, calling a ResultConsumer, replaying a recorded
 * lifecycle stage onto a LifecycleCallback, querying an install referrer service, storing or
 * removing measurement entries and properties, routing events through an optional per-app
 * evaluator, fetching the app instance id, sending default event parameters, and reporting a
 * finished job. Some branches chain: kind 3 posts a new kind 2 task to a Handler, and
 * WeakTypefaceCallback.applyTypeface posts a kind 0 task to the view.
 */
package tasks;

import android.app.job.JobParameters;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.g0_2;
import com.google.android.gms.common.api.internal.h0_2;
import com.google.android.gms.internal.measurement.zzad;
import com.google.android.gms.internal.measurement.zzb;
import com.google.android.gms.internal.measurement.zzbz;
import com.google.android.gms.internal.measurement.zzc;
import com.google.android.gms.internal.measurement.zzdo;
import com.google.android.gms.internal.measurement.zzfr;

import measurement.AnalyticsCore;
import measurement.AnalyticsHelper;
import measurement.AnalyticsStore;
import measurement.AnalyticsEvent;
import measurement.AppInstanceIdClient;
import measurement.AppLogger;
import measurement.ConsentType;
import measurement.Constants;
import measurement.EventBundleEntry;
import measurement.EventParams;
import measurement.EventProcessor;
import measurement.EventStorage;
import measurement.EventUtils;
import measurement.EventWrapper;
import measurement.JobCompletionCallback;
import measurement.MeasurementService;
import measurement.ReferrerEvent;
import measurement.ReferrerRequest;
import measurement.RequestInfo;

import fonts.FontRequestHolder;
import callbacks.ResultConsumer;
import jobs.JobServiceHost;
import mapping.StringHelper;
import checks.Preconditions;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public final class TaskRunnable implements Runnable
{
    /**
     * Selects the branch in run(); any value not matched by cases 0 to 13, including the 14 set by
     * the job constructor, falls to the default branch.
     */
    public final int kind;
    /**
     * The meaning and runtime type of target, argument and extra depend on kind, and each branch
     * casts them blindly, so a mismatched combination fails with ClassCastException only when
     * run() executes.
     */
    public final Object target;
    public final Object argument;
    public final Object extra;

    /**
     * Sets kind to 14, which matches no case, so run() takes the default branch and treats the
     * three values as job host, logger and job parameters.
     */
    public TaskRunnable(JobServiceHost target, AppLogger argument, JobParameters extra)
    {
        this.kind = 14;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    /**
     * The parameter order differs from the field order (extra comes first), so callers must pass
     * extra, then target, then argument, then kind.
     */
    public TaskRunnable(Object extra, Object target, Object argument, int kind)
    {
        this.kind = kind;
        this.extra = extra;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run()
    {
        // Variables shared between cases
        AtomicReference atomicReference;
        AppInstanceIdClient appInstanceIdClient;
        String instanceId;
        MeasurementService service;

        // Branches that end in break and branches that end in return behave the same, because
        // nothing follows the switch.
        switch (kind)
        {
            case 0: // WeakTypefaceCallback.applyTypeface
                // Apply the typeface if the view is still alive and still wants it.
                final TypefaceView view = (TypefaceView) ((WeakReference) target).get();
                // target holds the view weakly, so it may already have been collected by the time
                // this task runs; in that case nothing happens.
                if (view == null) return;

                final Typeface typeface = (Typeface) argument;
                // When shouldApply is false, both the TextView and the stored typeface field are
                // left untouched.
                if (view.shouldApply) {
                    view.textView.setTypeface(typeface);
                    view.typeface = typeface;
                }
                return;

            case 1: // forward a loaded typeface to the holder's callback
                final FontRequestHolder holder = (FontRequestHolder) target;
                final Typeface typeface2 = (Typeface) argument;
                // The holder's callback may be null, in which case the loaded typeface is dropped
                // without error.
                final WeakTypefaceCallback callback = (WeakTypefaceCallback) holder.callback;
                if (callback != null) callback.applyTypeface(typeface2);
                return;

            case 2:
                // run the consumer with the given argument
                ((ResultConsumer) target).accept(argument);
                return;

            case 3:
                // run the callable, then post its result to the consumer on the handler
                Object result = null;
                try {
                    // Any Exception thrown by the callable is swallowed here; Errors still
                    // propagate and nothing is posted.
                    result = ((Callable) target).call();
                } catch (Exception ignored) {
                    // on failure the consumer receives null
                }
                final ResultConsumer consumer = (ResultConsumer) argument;
                ((Handler) extra).post(new TaskRunnable(this, consumer, result, 2));
                return;


            case 4: // replay the recorded lifecycle state on the callback
                g0_2 lifecycleState = (g0_2) extra;

                // Each stage threshold is cumulative. A recorded stage of 3, for example, calls
                // onCreate, then onStart, then onResume. A stage of 0 calls nothing. onCreate
                // receives the saved Bundle stored under the key in argument, or null when no
                // saved state exists.
                if (lifecycleState.b_3 > 0)
                    ((LifecycleCallback) target).onCreate(lifecycleState.c != null ? lifecycleState.c.getBundle((String) argument) : null);
                if (lifecycleState.b_3 >= 2) ((LifecycleCallback) target).onStart();
                if (lifecycleState.b_3 >= 3) ((LifecycleCallback) target).onResume();
                if (lifecycleState.b_3 >= 4) ((LifecycleCallback) target).onStop();
                if (lifecycleState.b_3 >= 5) ((LifecycleCallback) target).onDestroy();

                break;

            case 5: // replay the recorded lifecycle state on the callback
                h0_2 lifecycleRecord = (h0_2) extra;

                // The same cumulative replay as kind 4, reading the stage from U and the saved
                // state from V of the other lifecycle record type. A stage of 5, for example,
                // calls all five callbacks in order.
                if (lifecycleRecord.U > 0)
                    ((LifecycleCallback) target).onCreate(lifecycleRecord.V != null ?
                            lifecycleRecord.V.getBundle((String) argument) : null);
                if (lifecycleRecord.U >= 2) ((LifecycleCallback) target).onStart();
                if (lifecycleRecord.U >= 3) ((LifecycleCallback) target).onResume();
                if (lifecycleRecord.U >= 4) ((LifecycleCallback) target).onStop();
                if (lifecycleRecord.U >= 5) ((LifecycleCallback) target).onDestroy();

                break;

            case 6:
                ReferrerRequest referrerRequest = (ReferrerRequest) extra;
                ReferrerEvent ref = referrerRequest.referrer;
                String appPackage = referrerRequest.packageName;
                // target may be null when the referrer service was never bound; that case only
                // logs a warning.
                zzbz installReferrerService = (zzbz) target;

                AnalyticsHelper helper = ref.helper;
                AnalyticsStore store = helper.store;
                // The store is checked, and the current thread verified, before the service is
                // touched.
                AnalyticsHelper.checkInitialized(store);
                store.checkThread();
                AppLogger logger = helper.logger;
                if (installReferrerService != null)
                {
                    Bundle bundle = new Bundle();
                    // The request carries only the package name under the key "package_name".
                    bundle.putString("package_name", appPackage);
                    try
                    {
                        Bundle appInstallReferrerBundle = installReferrerService.zza(bundle);
                        // A null reply is logged as an error. A non-null reply is not used further
                        // in this branch.
                        if (appInstallReferrerBundle == null)
                        {
                            AnalyticsHelper.checkInitialized(logger);
                            logger.error.log("Install Referrer Service returned a null response");
                        }
                    }
                    catch (Exception exception)
                    {
                        AnalyticsHelper.checkInitialized(logger);
                        logger.error.log("Exception occurred while retrieving the Install Referrer", exception.getMessage());
                    }
                }
                else
                {
                    AnalyticsHelper.checkInitialized(logger);
                    logger.warn.log("Attempting to use Install Referrer Service while it is not initialized");
                }
                store = ref.helper.store;
                AnalyticsHelper.checkInitialized(store);
                store.checkThread();
                throw new IllegalStateException("Unexpected call on client side");

            case 7:
                ((EventProcessor) extra).core.ensureStarted();
                // A null property value means deletion: the entry is removed for this request
                // instead of being stored.
                if (((EventBundleEntry) target).property.getValue() == null)
                {
                    ((EventProcessor) extra).core.removeEntry((EventBundleEntry) this.target,
                            (RequestInfo) this.argument);
                    break;
                }

                ((EventProcessor) extra).core.storeEntry((EventBundleEntry) this.target,
                        (RequestInfo) this.argument);

                return;

            case 8:
                AnalyticsEvent event = (AnalyticsEvent) this.target;
                EventProcessor processor = (EventProcessor) extra;
                // Only "_cmp" events with a non-empty parameter bundle are checked. If their
                // "_cis" source is one of the two referrer sources, they are renamed to "_cmpx",
                // keeping the same params, origin and timestamp, and the original is logged as
                // filtered.
                if ("_cmp".equals(event.name))
                {
                    EventParams eventParams = event.params;
                    if (eventParams != null && eventParams.bundle.size() != 0)
                    {
                        String source = eventParams.bundle.getString("_cis");
                        if ("referrer broadcast".equals(source) || "referrer API".equals(source))
                        {
                            processor.core.getLogger().debug.log("Event has been filtered ", event.toString());
                            event = new AnalyticsEvent("_cmpx", event.params,
                                    event.origin, event.timestamp);
                        }
                    }
                }

                final String eventName = event.name;
                RequestInfo requestInfo = (RequestInfo) argument;
                AnalyticsCore core = processor.core;
                EventStorage eventStorage = core.storage;
                EventUtils eventUtils = core.eventUtils;
                AnalyticsCore.checkInitialized(eventStorage);

                final String appId = requestInfo.appId;
                zzb ees = null;
                // An empty or null appId skips the config lookup entirely, so the event goes
                // straight to handleEvent below.
                zzfr.zzd configOrNull = TextUtils.isEmpty(appId) ? null : (zzfr.zzd) eventStorage.configs.getOrDefault(appId, null);

                // A config that is present but whose zza() returns 0 is treated the same as no
                // config.
                if (configOrNull != null && configOrNull.zza() != 0)
                {
                    core.getLogger().verbose.log("EES config found for", appId);
                    AnalyticsCore.checkInitialized(eventStorage);

                    // Even with a config, the evaluator may be missing for this appId; that case
                    // logs "EES not loaded" and handles the event unchanged.
                    if (!TextUtils.isEmpty(appId))
                        ees = eventStorage.evaluators.get(appId);

                    if (ees != null)
                    {
                        boolean applied = false;
                        try
                        {
                            AnalyticsCore.checkInitialized(eventUtils);
                            // The evaluator sees the event name after mapping through the
                            // sourceNames/targetNames tables, falling back to the original name
                            // when translate returns null, plus the params converted to a map.
                            HashMap<String, Object> params = EventUtils.toMap(event.params.toBundle(), true);
                            String mappedName = StringHelper.translate(eventName, Constants.sourceNames, Constants.targetNames);
                            String evaluatedName = mappedName == null ? eventName : mappedName;

                            zzad zzad = new zzad(evaluatedName, event.timestamp, params);
                            applied = ees.zza(zzad);
                        }
                        catch (zzc exception)
                        {
                            // An evaluator error leaves applied false, so the unchanged event is
                            // still handled below and is not lost.
                            core.getLogger().error.log("EES error. appId, eventName", requestInfo.appKey, eventName);
                        }
                        // When the evaluator did not apply, the original event is handled once and
                        // the branch ends. The edited-event and created-event steps are skipped.
                        if (!applied)
                        {
                            core.getLogger().verbose.log("EES was not applied to event", eventName);
                            processor.handleEvent(event, requestInfo);
                            return;
                        }
                        // Exactly one of the edited event or the original event is handled here,
                        // never both.
                        if (ees.zzd())
                        {
                            core.getLogger().verbose.log("EES edited event", eventName);
                            AnalyticsCore.checkInitialized(eventUtils);
                            processor.handleEvent(EventUtils.toEvent(ees.zza().zzb()), requestInfo);
                        }
                        else
                        {
                            processor.handleEvent(event, requestInfo);
                        }
                        // Any events the evaluator created are handled after the main event, each
                        // with the same request info.
                        if (ees.zzc())
                        {
                            for (zzad zzad2 : ees.zza().zzc())
                            {
                                core.getLogger().verbose.log("EES logging created event", zzad2.zzb());
                                AnalyticsCore.checkInitialized(eventUtils);
                                processor.handleEvent(EventUtils.toEvent(zzad2), requestInfo);
                            }
                        }
                        return;
                    }
                    core.getLogger().verbose.log("EES not loaded for", appId);
                }
                processor.handleEvent(event, requestInfo);
                break;

            case 9:
                ((EventProcessor) extra).core.ensureStarted();
                ((EventProcessor) extra).core.logEvent((AnalyticsEvent) this.target, (String) this.argument);

                return;

            case 10:
                ((EventProcessor) extra).core.ensureStarted();
                if (((EventWrapper) this.target).getValue() == null)
                    ((EventProcessor) extra).core.removeProperty(((EventWrapper) this.target).name,
                            (RequestInfo) this.argument);
                else
                    ((EventProcessor) extra).core.storeProperty((EventWrapper) this.target,
                            (RequestInfo) this.argument);

                return;

            case 11:
                // Runs while holding the reference's monitor, so a thread waiting on it only sees
                // a finished result. The finally block always calls notify() before the lock is
                // released, including when the client is missing, because break still runs
                // finally. That wakes one waiter whether the id was fetched, cleared or failed.
                synchronized (((AtomicReference) target))
                {
                    try
                    {
                        // Without analytics storage consent, the id is cleared in identity, in
                        // settings and in the reference, so a waiter reads null.
                        if (((MeasurementService) extra).settings().consent().isGranted(ConsentType.ANALYTICS_STORAGE))
                        {
                            appInstanceIdClient = ((MeasurementService) extra).client;
                            if (appInstanceIdClient == null)
                            {
                                ((MeasurementService) extra).getLogger().error.log("Failed to get app instance id");
                                break;
                            }
                            Preconditions.checkNotNull((RequestInfo) argument);
                            String instanceId1 = appInstanceIdClient.getAppInstanceId((RequestInfo) argument);
                            atomicReference = (AtomicReference) target;
                            // The fetched id is stored in the shared reference before being read
                            // back, so the waiter and the local copy agree. Only a non-null id is
                            // copied into identity and settings.
                            atomicReference.set(instanceId1);
                            instanceId = (String) ((AtomicReference) target).get();
                            if (instanceId != null)
                            {
                                ((MeasurementService) extra).identity().setInstanceId(instanceId);
                                ((MeasurementService) extra).settings().instanceId.set(instanceId);
                            }
                            ((MeasurementService) extra).onIdFetched();
                        }
                        else
                        {
                            ((MeasurementService) extra).getLogger().info.log("Analytics storage consent denied; will not get app instance id");
                            ((MeasurementService) extra).identity().setInstanceId(null);
                            ((MeasurementService) extra).settings().instanceId.set(null);
                            ((AtomicReference) target).set(null);
                        }
                    } catch (RemoteException e1) {
                        ((MeasurementService) extra).getLogger().error.log("Failed to get app instance id", e1);
                    } finally {
                        ((AtomicReference) target).notify();
                    }
                }
                // A RemoteException leaves the reference as it was, so a waiter may read an older
                // value or null.
                return;

            case 12:
                // instanceId starts as null and the finally block always sends it to the receiver
                // in argument. Consent denial, a missing client or a RemoteException therefore
                // deliver null, and only a successful fetch delivers an id.
                instanceId = null;
                try
                {
                    // Unlike kind 11, this branch has no shared reference and no lock; target is
                    // the request info and argument is the receiver for the result.
                    if (!((MeasurementService) extra).settings().consent().isGranted(ConsentType.ANALYTICS_STORAGE))
                    {
                        ((MeasurementService) extra).getLogger().info.log("Analytics storage consent denied; will not get app instance id");
                        ((MeasurementService) extra).identity().setInstanceId(null);
                        ((MeasurementService) extra).settings().instanceId.set(null);
                    }
                    else
                    {
                        appInstanceIdClient = ((MeasurementService) extra).client;
                        if (appInstanceIdClient == null)
                        {
                            ((MeasurementService) extra).getLogger().error.log("Failed to get app instance id");
                        }
                        else
                        {
                            Preconditions.checkNotNull((RequestInfo) target);
                            // onIdFetched is called after any completed fetch, even when the
                            // returned id is null.
                            instanceId = appInstanceIdClient.getAppInstanceId((RequestInfo) target);
                            if (instanceId != null)
                            {
                                ((MeasurementService) extra).identity().setInstanceId(instanceId);
                                ((MeasurementService) extra).settings().instanceId.set(instanceId);
                            }
                            ((MeasurementService) extra).onIdFetched();
                        }
                    }
                } catch (RemoteException e1) {
                    ((MeasurementService) extra).getLogger().error.log("Failed to get app instance id", e1);
                } finally {
                    ((MeasurementService) extra).utils().sendString(instanceId, (zzdo) argument);
                }
                return;
            case 13:
                service = (MeasurementService) extra;
                appInstanceIdClient = service.client;
                // Without a bound client the parameters are not sent and only an error is logged;
                // there is no retry here.
                if (appInstanceIdClient == null)
                {
                    service.getLogger().error.log("Failed to send default event parameters to service");
                    break;
                }
                requestInfo = (RequestInfo) target;
                try
                {
                    Preconditions.checkNotNull(requestInfo);
                    // On success the branch returns directly. Only a RemoteException reaches the
                    // error log and the break below.
                    appInstanceIdClient.setDefaultEventParameters((Bundle) argument, requestInfo);
                    return;
                }
                catch (RemoteException e1)
                {
                    service.getLogger().error.log("Failed to send default event parameters to service", e1);
                }
                break;

            // Reached for kind 14 from the job constructor. It logs the finished upload, then
            // reports completion for the job parameters through the host's service, which is cast
            // to JobCompletionCallback.
            default:
                JobServiceHost host = (JobServiceHost) target;
                AppLogger jobLogger = (AppLogger) argument;
                JobParameters jobParameters = (JobParameters) extra;
                jobLogger.verbose.log("AppMeasurementJobService processed last upload request.");
                ((JobCompletionCallback) host.service).onJobDone(jobParameters);
        }
    }
}
