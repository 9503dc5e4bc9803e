/*
 * Builds an ApplicationLifecycleModule whose listener writes each event into a list, drives two
 * Robolectric activities, and compares the full event order. Foreground turns true at the first
 * start and false only when the last started activity stops. The callback is registered once in a
 * singleton; a later module's listener gets the events in place of the earlier one.
 */
package com.netease.ntunisdk.modules.applicationlifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Lifecycle events of real activities reach the host through the module. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleCallbackTest {

    /**
     * Two activity classes let each recorded event show which activity it came from, by simple
     * class name.
     */
    public static class A extends Activity {
    }

    public static class B extends Activity {
    }

    /** Writes each event as "fg:true" or "<code>:<activity>". */
    private static ApplicationLifecycleModule module(List<String> heard) {
        return new ApplicationLifecycleModule(RuntimeEnvironment.getApplication(),
                new ApplicationLifecycleModule.Listener() {
                    @Override
                    public void onForegroundChanged(boolean isForeground) {
                        heard.add("fg:" + isForeground);
                    }

                    @Override
                    public void onActivityLife(int method, String cls) {
                        heard.add(method + ":" + cls);
                    }
                });
    }

    @Test
    public void foregroundCounting() {
        List<String> heard = new ArrayList<>();
        module(heard);
        LifecycleCallback lc = LifecycleCallback.getInstance();
        assertTrue(lc.isRegister());
        assertTrue(lc.getApkStartTime() > 0);

        // Going by the expected list, codes 1 to 6 are create, start, stop, destroy, resume and
        // pause; "fg:true" comes after A's create and before its start.
        ActivityController<A> a = Robolectric.buildActivity(A.class).create().start();
        ActivityController<B> b = Robolectric.buildActivity(B.class).create().start();
        a.stop();
        // B is still started after A stops, so the app stays in the foreground.
        assertTrue(lc.isIsForeground());
        b.stop();
        assertFalse(lc.isIsForeground());
        assertEquals(Arrays.asList("1:A", "fg:true", "2:A", "1:B", "2:B", "3:A", "fg:false", "3:B"), heard);

        // A second module takes over; the callback stays registered once, so each event comes once.
        List<String> later = new ArrayList<>();
        module(later);
        // Starting B again after both had stopped turns foreground back to true; resume, pause and
        // destroy then come as 5, 6 and 4.
        b.start().resume().pause().destroy();
        assertEquals(Arrays.asList("fg:true", "2:B", "5:B", "6:B", "4:B"), later);
        // The first list keeps its 8 events, so the earlier listener no longer hears anything.
        assertEquals(8, heard.size());
    }
}
