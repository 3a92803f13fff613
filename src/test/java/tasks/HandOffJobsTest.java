/*
 * Checks TaskRunnable kinds 2 to 5, which hand a value to a consumer or replay lifecycle calls.
 * Every callback appends to the shared calls list, so each test compares order. The consumer adds
 * its argument as it is, and the lifecycle adds one string per stage, with the saved value after
 * onCreate when there is one.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;

import callbacks.ResultConsumer;

import com.google.android.gms.common.api.internal.*;

import java.util.*;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandOffJobsTest
{
    private final List<Object> calls = new ArrayList<>();
    private final ResultConsumer consumer = calls::add;
    private final LifecycleCallback lifecycle = new LifecycleCallback()
    {
        @Override
        public void onCreate(Bundle savedState)
        {
            calls.add(savedState == null ? "onCreate" : "onCreate " + savedState.getString("k"));
        }

        @Override
        public void onStart()
        {
            calls.add("onStart");
        }

        @Override
        public void onResume()
        {
            calls.add("onResume");
        }

        @Override
        public void onStop()
        {
            calls.add("onStop");
        }

        @Override
        public void onDestroy()
        {
            calls.add("onDestroy");
        }
    };

    /**
     * Runs kind 4 on a g0_2 and kind 5 on an h0_2 with the same stage and saved bundle, so every
     * stage is replayed twice, g0_2 first.
     */
    private void replay(int stage, Bundle saved)
    {
        g0_2 activity = new g0_2();
        activity.b_3 = stage;
        activity.c = saved;
        new TaskRunnable(activity, lifecycle, "key", 4).run();
        h0_2 fragment = new h0_2();
        fragment.U = stage;
        fragment.V = saved;
        new TaskRunnable(fragment, lifecycle, "key", 5).run();
    }

    @Test
    public void aConsumerGetsItsArgument()
    {
        new TaskRunnable(null, consumer, "value", 2).run();
        assertEquals(Arrays.asList("value"), calls);
    }

    @Test
    public void aCallablesResultOrNullReachesTheConsumerThroughTheHandler()
    {
        Handler handler = new Handler(Looper.getMainLooper());
        new TaskRunnable(handler, (Callable<Object>) () -> "result", consumer, 3).run();
        // This callable throws, and the test expects null to be delivered in place of a result.
        new TaskRunnable(handler, (Callable<Object>) () -> { throw new Exception("failed"); }, consumer, 3).run();
        // Nothing arrives before the main looper runs, so delivery is posted to the handler, not
        // made on the calling thread.
        assertEquals(0, calls.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("result", null), calls);
    }

    @Test
    public void aLifecycleCallbackIsReplayedToTheRecordedStageWithTheSavedState()
    {
        Bundle saved = new Bundle();
        saved.putString("k", "saved");
        Bundle states = new Bundle();
        // The inner state is looked up under the TaskRunnable's key, "key", inside the outer
        // bundle.
        states.putBundle("key", saved);
        replay(3, states);
        assertEquals(Arrays.asList("onCreate saved", "onStart", "onResume", "onCreate saved", "onStart", "onResume"), calls);
        calls.clear();
        replay(5, null);
        // Stage 5 runs all five callbacks once, in order; subList(5, 10) must repeat them for
        // h0_2.
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onStop", "onDestroy"), calls.subList(0, 5));
        assertEquals(calls.subList(0, 5), calls.subList(5, 10));
    }

    @Test
    public void stageZeroReplaysNothingAndAMissingSavedStateGivesNull()
    {
        replay(0, new Bundle());
        assertEquals(0, calls.size());
        // Stage 1 stops after onCreate, and an outer bundle without "key" gives onCreate a null
        // state.
        replay(1, new Bundle());
        assertEquals(Arrays.asList("onCreate", "onCreate"), calls);
    }
}
