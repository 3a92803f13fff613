/*
 * Runs three hand-offs in one Robolectric test and prints what each produced. The first posts a
 * typeface to a view through a WeakTypefaceCallback, the second fetches an app instance id through
 * a MeasurementService, and the third stores a campaign event through an EventProcessor. Each step
 * builds its own objects; only the logger and the RequestInfo are shared by the last two.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.internal.measurement.zzdo;
import com.google.android.gms.measurement.internal.RemoteMeasurementService;

import measurement.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tasks.TaskRunnable;
import tasks.TypefaceView;
import tasks.WeakTypefaceCallback;

/**
 * A caller's part, run under Robolectric by the README's example command; it prints what each
 * step gave.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    @Test
    public void run()
    {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TextView textView = new TextView(activity);
        activity.setContentView(textView);
        new WeakTypefaceCallback(new TypefaceView(textView), -1, 0).postSuccess(Typeface.MONOSPACE);
        // Idling the main looper runs whatever postSuccess queued there before the view's typeface
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("view shows the monospace typeface: " + (textView.getTypeface() == Typeface.MONOSPACE));

        AppLogger logger = new AppLogger("example");
        RequestInfo app = new RequestInfo("example.app", "example-key");
        MeasurementService service = new MeasurementService(new RemoteMeasurementService(), logger);
        new TaskRunnable(service, app, (zzdo) reply -> System.out.println("app instance id: " + reply.getString("r")), 12).run();

        EventStorage storage = new EventStorage();
        Bundle params = new Bundle();
        params.putString("_cis", "referrer API");
        AnalyticsEvent event = new AnalyticsEvent("_cmp", new EventParams(params), "app", System.currentTimeMillis());
        new TaskRunnable(new EventProcessor(new AnalyticsCore(storage, new EventUtils(), logger)), event, app, 8).run();
        // The event's _cis is "referrer API", which the tests expect to turn "_cmp" into "_cmpx"
        // in the stored copy.
        System.out.println("events stored for " + app.appId + ": " + storage.events.get(app.appId));
    }
}
