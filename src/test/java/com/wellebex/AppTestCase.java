package com.wellebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.wellebex.gmubase.manager.HybridCore;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test gets a new Application from Robolectric, which starts the framework again; HybridCore
 * keeps one instance per process, so it is released after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Delivers the broadcasts sent so far. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void releaseHybridCore() throws Exception {
        Field instance = HybridCore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
