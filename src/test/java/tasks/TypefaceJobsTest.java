/*
 * Robolectric tests for how WeakTypefaceCallback and TaskRunnable hand a typeface to a
 * TypefaceView and its TextView. Each test creates a callback or runnable and calls it directly.
 * It then drains the main looper with idle() so that work posted to it has run. Finally it checks
 * both the TextView's typeface and view.typeface, either against the typeface sent or against the
 * one the TextView started with.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.TextView;

import fonts.FontRequestHolder;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypefaceJobsTest
{
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh activity, TextView and
     * TypefaceView; these initializers run in textual order, before the initializer block below.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final TextView textView = new TextView(activity);
    private final TypefaceView view = new TypefaceView(textView);
    /**
     * The typeface the TextView starts with; the tests that expect no change compare both the
     * TextView and view.typeface against it.
     */
    private final Typeface before = textView.getTypeface();

    {
        // A posted runnable runs only on a view that is attached to a window.
        activity.setContentView(textView);
    }

    private static void idle()
    {
        // Runs the runnables queued on the main looper, so a posted typeface change lands before
        // the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void applyTypefaceRecreatesItWithTheWeightAndSetsItOnTheView()
    {
        new WeakTypefaceCallback(view, 700, 2).applyTypeface(Typeface.SERIF);
        idle();
        // Legacy graphics keep the weight as the style, and drop the italic flag.
        assertEquals(700, textView.getTypeface().getStyle());
        assertSame(textView.getTypeface(), view.typeface);
    }

    @Test
    public void postSuccessAppliesTheTypefaceUnchangedForWeightMinusOne()
    {
        new WeakTypefaceCallback(view, -1, 2).postSuccess(Typeface.MONOSPACE);
        idle();
        assertSame(Typeface.MONOSPACE, textView.getTypeface());
        assertSame(Typeface.MONOSPACE, view.typeface);
    }

    @Test
    public void postFailureLeavesTheViewsTypeface()
    {
        new WeakTypefaceCallback(view, -1, 0).postFailure();
        idle();
        assertSame(before, textView.getTypeface());
        assertSame(before, view.typeface);
    }

    @Test
    public void aHolderForwardsTheTypefaceToItsCallbackOrDropsIt()
    {
        // The first holder has no callback, so SERIF must be dropped; only the MONOSPACE from the
        // second run may reach the view.
        new TaskRunnable(null, new FontRequestHolder(null), Typeface.SERIF, 1).run();
        new TaskRunnable(null, new FontRequestHolder(new WeakTypefaceCallback(view, -1, 0)), Typeface.MONOSPACE, 1).run();
        idle();
        assertSame(Typeface.MONOSPACE, textView.getTypeface());
    }

    @Test
    public void aCollectedViewOrOneThatNoLongerWantsItKeepsItsTypeface()
    {
        // Three paths that must all leave the view alone: a null view, a weak reference that holds
        // nothing, and a view whose shouldApply is false.
        new WeakTypefaceCallback(null, 700, 0).applyTypeface(Typeface.SERIF);
        new TaskRunnable(null, new WeakReference<>(null), Typeface.SERIF, 0).run();
        view.shouldApply = false;
        new WeakTypefaceCallback(view, -1, 0).applyTypeface(Typeface.SERIF);
        idle();
        assertSame(before, textView.getTypeface());
        assertSame(before, view.typeface);
    }
}
