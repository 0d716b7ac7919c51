package com.dordefen.ccdsap.invigilator.ccdsapinvigilator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import examserver.ExamServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Each test gets the server stand-in afresh from its seed file, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {
    protected ExamServer server;
    protected DbLayer db;

    @Before
    public void startServer() throws Exception {
        server = new ExamServer(0, Paths.get("stubs/examserver/seed.txt"));
        Constants.baseUrl = "http://127.0.0.1:" + server.port();
        db = new DbLayer(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Lets the animations end: the animation library's frames are lost if the next test finds one running. */
    @After
    public void stopServer() {
        idleFor(3000);
        server.stop();
    }

    /**
     * Runs the main looper a task at a time, waiting for the answers of the server, until the
     * condition holds; the animations move a frame at a step, so a test can see them midway.
     */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > SystemClock.uptimeMillis()) Thread.sleep(2);
            if (next != 0) looper.runOneTask();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity that the given one started last, waiting for it when the server is asked first. */
    protected static Intent started(Activity activity) throws InterruptedException {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in with saved credentials, as the login screen does by itself, and returns the list it opens. */
    protected Intent logIn(String name) throws InterruptedException {
        db.setData("username", name);
        db.setData("password", "exam2026");
        return started(Robolectric.buildActivity(MainActivity.class).setup().get());
    }
}
