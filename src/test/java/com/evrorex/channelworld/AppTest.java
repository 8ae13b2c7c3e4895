/*
 * Base class for the app's Robolectric tests, run with the main looper paused. Each test gets a
 * local newsstand server on port 18473, started before the test and stopped after it. waitUntil
 * runs the main looper until a condition holds.
 */
package com.evrorex.channelworld;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.newstand.stub.NewsstandServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh newsstand server stand-in for each test, and a wait that
 * runs the main looper until the app's background work has reported back.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    protected NewsstandServer server;

    @Before
    public void startServer() {
        server = NewsstandServer.start(18473);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // In paused mode, work posted to the main thread runs only when the looper is idled,
            // so callbacks from background threads are delivered here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // After ten seconds the wait fails rather than hanging.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Sleeps between checks so background threads can make progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static MainActivityNew startMain() {
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivityNew.class).setup().get();
    }
}
