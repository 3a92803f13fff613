/*
 * Drives TaskRunnable kinds 6 to 13 and the job-completion form against real measurement objects.
 * Each test asserts on what remains: storage contents, the remote's state, returned ids and
 * ShadowLog. Tests share one EventStorage through processor and one RemoteMeasurementService.
 * Three MeasurementServices cover the cases: connected, null client, and a client that always
 * throws RemoteException. Every failure path is reached without mocks.
 */
package tasks;

import static org.junit.Assert.*;

import android.app.job.JobParameters;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.*;
import com.google.android.gms.measurement.internal.RemoteMeasurementService;

import java.util.*;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import jobs.JobServiceHost;
import measurement.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MeasurementJobsTest
{
    private final AppLogger logger = new AppLogger("test");
    private final EventStorage storage = new EventStorage();
    private final EventProcessor processor = new EventProcessor(new AnalyticsCore(storage, new EventUtils(), logger));
    private final RequestInfo app = new RequestInfo("app", "key");
    /**
     * Names the recording evaluators saw, in order, across every handle call in a test.
     */
    private final List<String> evaluated = new ArrayList<>();
    private final RemoteMeasurementService remote = new RemoteMeasurementService();
    private final MeasurementService service = new MeasurementService(remote, logger);
    private final MeasurementService unconnected = new MeasurementService(null, logger);
    private final MeasurementService failing = new MeasurementService(new AppInstanceIdClient()
    {
        @Override
        public String getAppInstanceId(RequestInfo requestInfo) throws RemoteException
        {
            throw new RemoteException("gone");
        }

        @Override
        public void setDefaultEventParameters(Bundle parameters, RequestInfo requestInfo) throws RemoteException
        {
            throw new RemoteException("gone");
        }
    }, logger);

    private static void assertLogged(String message)
    {
        // Passes when any message logged under the "test" tag equals message exactly, appended
        // arguments included.
        assertTrue(message, ShadowLog.getLogsForTag("test").stream().anyMatch(item -> item.msg.equals(message)));
    }

    // Runs kind 6 on the store's thread, where it ends by refusing the call.
    private void lookUpReferrer(zzbz referrerService, String packageName)
    {
        // A fresh store per lookup gives each lookup its own worker thread.
        AnalyticsStore store = new AnalyticsStore();
        ReferrerRequest request = new ReferrerRequest(new ReferrerEvent(new AnalyticsHelper(store, logger)), packageName);
        // get wraps what the task threw in an ExecutionException, so the refusal message is read
        // from the cause.
        ExecutionException thrown = assertThrows(ExecutionException.class,
                () -> store.worker.submit(new TaskRunnable(request, referrerService, null, 6)).get());
        assertEquals("Unexpected call on client side", thrown.getCause().getMessage());
    }

    /**
     * Only _cis is set, and it decides whether a "_cmp" is renamed; origin is "origin" and the
     * timestamp is 42.
     */
    private static AnalyticsEvent event(String name, String cis)
    {
        Bundle bundle = new Bundle();
        bundle.putString("_cis", cis);
        return new AnalyticsEvent(name, new EventParams(bundle), "origin", 42);
    }

    private List<AnalyticsEvent> handle(AnalyticsEvent event)
    {
        // Returns the app's whole event list, so callers index it by how many events earlier calls
        // in the same test stored.
        new TaskRunnable(processor, event, app, 8).run();
        return storage.events.get("app");
    }

    // An evaluator for the app that records the names it sees.
    private void evaluate(int config, String edit, String... created)
    {
        // The tests below expect the edit map to end up in the handled event's params, created
        // names to become extra events, and an evaluator under config 0 to be skipped.
        storage.configs.put("app", new zzfr.zzd(config));
        storage.evaluators.put("app", new zzb(edit == null ? null : Collections.singletonMap("edit", edit), Arrays.asList(created))
        {
            @Override
            public boolean zza(zzad event) throws zzc
            {
                // Recording first and then deferring to super leaves the evaluator's own outcome
                // unchanged.
                evaluated.add(event.zzb());
                return super.zza(event);
            }
        });
    }

    // Runs kind 11 on another thread while this one waits, as a caller does.
    private String fetchWaiting(MeasurementService measurementService) throws InterruptedException
    {
        AtomicReference<String> reference = new AtomicReference<>("before");
        // The worker is started while this thread holds the reference's monitor, so a notify can
        // only come after wait releases it and cannot be missed.
        synchronized (reference)
        {
            long start = System.nanoTime();
            new Thread(new TaskRunnable(measurementService, reference, app, 11)).start();
            reference.wait(10_000);
            // wait also returns after 10 s without a notify, so only the elapsed time proves the
            // worker woke this thread.
            assertTrue("the waiter is woken", System.nanoTime() - start < 10_000_000_000L);
        }
        // "before" survives when the worker wakes this thread without setting a value; the failure
        // tests rely on that.
        return reference.get();
    }

    private String fetchForReceiver(MeasurementService measurementService)
    {
        // run happens on this thread, so the reply must be sent before it returns, or reply[0] is
        // still null and getString throws.
        Bundle[] reply = new Bundle[1];
        new TaskRunnable(measurementService, app, (zzdo) bundle -> reply[0] = bundle, 12).run();
        return reply[0].getString("r");
    }

    @Test
    public void theReferrerLookupLogsWhatWentWrongThenRefusesTheCallOnTheStoresThreadOnly()
    {
        // The three lookups log three different messages: a null reply from the service, a null
        // package name, and no service at all. Each still ends in the same refusal.
        lookUpReferrer(new zzbz(), "com.example");
        assertLogged("Install Referrer Service returned a null response");
        lookUpReferrer(new zzbz(), null);
        assertLogged("Exception occurred while retrieving the Install Referrer No package_name in the request");
        lookUpReferrer(null, "com.example");
        assertLogged("Attempting to use Install Referrer Service while it is not initialized");
        // A store whose worker never ran has no recorded thread, so even the test thread is
        // refused.
        assertThrows(IllegalStateException.class, new AnalyticsStore()::checkThread);
    }

    @Test
    public void anEntryIsStoredAndAnEntryWithoutValueRemovesIt()
    {
        EventBundleEntry entry = new EventBundleEntry(new EventWrapper("p", 1L));
        new TaskRunnable(processor, entry, app, 7).run();
        assertSame(entry, storage.entries.get("app").get("p"));
        // A second entry whose property value is null removes the stored entry for p instead of
        // being kept.
        new TaskRunnable(processor, new EventBundleEntry(new EventWrapper("p", null)), app, 7).run();
        assertEquals(0, storage.entries.get("app").size());
    }

    @Test
    public void aReferrerCampaignIsRenamedAndOthersStay()
    {
        AnalyticsEvent event = event("_cmp", "referrer API");
        AnalyticsEvent handled = handle(event).get(0);
        assertEquals("_cmpx", handled.name);
        // The original's toString with the name replaced, plus the timestamps that toString omits,
        // must match: only the name changed.
        assertEquals(event.toString().replace("_cmp", "_cmpx") + event.timestamp, handled.toString() + handled.timestamp);
        assertEquals("_cmpx", handle(event("_cmp", "referrer broadcast")).get(1).name);
        // With _cis "app" the name stays "_cmp"; the index grows because each handled event is
        // appended to one list.
        assertEquals("_cmp", handle(event("_cmp", "app")).get(2).name);
    }

    @Test
    public void theEvaluatorSeesTheTranslatedNameAndItsEditAndCreatedEventsAreHandled()
    {
        evaluate(1, "yes", "campaign_filtered", "_new");
        List<AnalyticsEvent> events = handle(event("_cmp", "app"));
        // The evaluator sees "campaign", the table name for "_cmp", not the internal name.
        assertEquals(Arrays.asList("campaign"), evaluated);
        // The edited event keeps its internal name and timestamp 42 and now carries the
        // evaluator's edit.
        assertEquals("_cmp yes 42", events.get(0).name + " " + events.get(0).params.bundle.getString("edit") + " " + events.get(0).timestamp);
        // The created "campaign_filtered" comes back as "_cmpx" through toEvent; "_new" has no
        // table entry and keeps its name.
        assertEquals("_cmpx", events.get(1).name);
        assertEquals("_new", events.get(2).name);
    }

    @Test
    public void theOriginalIsHandledWhenTheEvaluatorDoesNotEditFailsOrIsNotUsed()
    {
        AnalyticsEvent event = event("_e", "app");
        // Without an edit, the very same event object is stored, and created events are still
        // added after it.
        evaluate(1, null, "_new");
        assertSame(event, handle(event).get(0));
        assertEquals("_new", storage.events.get("app").get(1).name);
        evaluate(1, null);
        assertSame(event, handle(event).get(2));
        storage.evaluators.put("app", new zzb(null, Collections.emptyList())
        {
            @Override
            public boolean zza(zzad event) throws zzc
            {
                // A throwing evaluator leaves the original stored and logs appKey "key" and the
                // event name through the two-argument log.
                throw new zzc("script failed");
            }
        });
        assertSame(event, handle(event).get(3));
        assertLogged("EES error. appId, eventName key, _e");
        // Config 0 skips the evaluator, and so does an app with no config or no evaluator, as the
        // next checks show.
        evaluate(0, "yes");
        assertSame(event, handle(event).get(4));
        storage.configs.remove("app");
        assertSame(event, handle(event).get(5));
        storage.configs.put("app", new zzfr.zzd(1));
        storage.evaluators.clear();
        assertSame(event, handle(event).get(6));
        // Only the first two evaluators recorded names; the throwing one records nothing and the
        // rest are never consulted.
        assertEquals(Arrays.asList("_e", "_e"), evaluated);
    }

    @Test
    public void anEventIsLoggedForItsApp()
    {
        AnalyticsEvent event = event("_e", "app");
        // Kind 9 takes the app id as a plain String, here one other than app's.
        new TaskRunnable(processor, event, "other", 9).run();
        assertEquals(Arrays.asList(event), storage.events.get("other"));
    }

    @Test
    public void aUserPropertyIsStoredAndANullValueRemovesIt()
    {
        new TaskRunnable(processor, new EventWrapper("p", "v"), app, 10).run();
        assertEquals("v", storage.properties.get("app").get("p"));
        // After a null value the name reads as null, whether it was dropped or mapped to null.
        new TaskRunnable(processor, new EventWrapper("p", null), app, 10).run();
        assertNull(storage.properties.get("app").get("p"));
    }

    @Test
    public void aWaitingThreadGetsTheAppInstanceId() throws Exception
    {
        String id = fetchWaiting(service);
        // One id must reach the waiting reference, Identity and Settings, and the service must be
        // marked as fetched.
        assertEquals(remote.getAppInstanceId(app), id);
        assertEquals(id, service.identity().instanceId);
        assertEquals(id, service.settings().instanceId.get());
        assertTrue(service.idFetched);
    }

    @Test
    public void aWaitingThreadIsWokenWhenConsentIsDeniedTheClientIsMissingOrFails() throws Exception
    {
        // A first successful fetch fills both id holders, so the nulls below show that denying
        // consent clears them.
        fetchWaiting(service);
        service.settings().consent().granted.remove(ConsentType.ANALYTICS_STORAGE);
        assertNull(fetchWaiting(service));
        assertNull(service.identity().instanceId);
        assertNull(service.settings().instanceId.get());
        assertLogged("Analytics storage consent denied; will not get app instance id");
        // With no client, or a client that throws, the waiter is woken but the reference keeps
        // "before".
        assertEquals("before", fetchWaiting(unconnected));
        assertLogged("Failed to get app instance id");
        assertEquals("before", fetchWaiting(failing));
        // The exception goes through the one-argument log, so its toString follows the message
        // after a space.
        assertLogged("Failed to get app instance id android.os.RemoteException: gone");
    }

    @Test
    public void aReceiverGetsTheAppInstanceIdOrNullWhenConsentIsDeniedTheClientIsMissingOrFails()
    {
        assertEquals(remote.getAppInstanceId(app), fetchForReceiver(service));
        assertEquals(remote.getAppInstanceId(app), service.settings().instanceId.get());
        // Unlike the waiting form, the receiver gets a reply on every path, null on each failure.
        assertNull(fetchForReceiver(unconnected));
        assertNull(fetchForReceiver(failing));
        service.settings().consent().granted.remove(ConsentType.ANALYTICS_STORAGE);
        assertNull(fetchForReceiver(service));
        assertNull(service.identity().instanceId);
    }

    @Test
    public void defaultEventParametersReachTheServiceUnlessItIsMissingOrFails()
    {
        Bundle parameters = new Bundle();
        parameters.putString("k", "v");
        // Kind 13 takes the app before the parameters; the remote keeps them by app id.
        new TaskRunnable(service, app, parameters, 13).run();
        assertEquals("v", remote.defaultEventParameters.get("app").getString("k"));
        // Both failure paths only log, and neither throws out of run.
        new TaskRunnable(unconnected, app, parameters, 13).run();
        assertLogged("Failed to send default event parameters to service");
        new TaskRunnable(failing, app, parameters, 13).run();
        assertLogged("Failed to send default event parameters to service android.os.RemoteException: gone");
    }

    @Test
    public void aFinishedJobIsReportedToTheHostsService()
    {
        // The parameters' contents do not matter; the test checks only that this same object
        // reaches the callback.
        JobParameters parameters = new JobParameters(null, null, 7, null, null, null, 0, false, false, false, null, null, null);
        JobParameters[] done = new JobParameters[1];
        // This TaskRunnable form takes a host, a logger and the parameters with no kind number;
        // the host's service is the completion callback.
        new TaskRunnable(new JobServiceHost((JobCompletionCallback) finished -> done[0] = finished), logger, parameters).run();
        assertSame(parameters, done[0]);
        assertLogged("AppMeasurementJobService processed last upload request.");
    }
}
