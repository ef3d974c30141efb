/*
 * Stand-in for the Android device that hosts the app: Robolectric gives the framework, and this
 * class does what the device would do around it. It starts the store server replacement on
 * loopback and points the app at it (system properties api.base and pay.base), launches the
 * manifest's launcher activity, runs the services that the app starts (as the system would,
 * through their onStartCommand), and keeps the main looper running, with its clock moving on,
 * while the app's background work goes on. Used by the start (AppStart) and by the tests.
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import storeserver.StoreServer;

public final class AppHost {

    private static final Duration STEP = Duration.ofMillis(20);
    private static StoreServer server;
    private static int startId;

    private AppHost() {
    }

    /** The store server replacement, started once on a free loopback port. */
    public static synchronized StoreServer server() {
        if (server == null) {
            try {
                server = StoreServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("api.base", server.baseUrl());
            System.setProperty("pay.base", server.baseUrl());
        }
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the activity that the manifest names as the launcher, as the home screen does. */
    public static Activity launchApp() {
        server();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = Robolectric.buildActivity(activityClass(launch.getComponent()), launch).setup().get();
        runFor(Duration.ofMillis(200));
        return activity;
    }

    /** Shows the activity that the app last started, as the system would. */
    public static <T extends Activity> ActivityController<T> startNext(Class<T> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started, was " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        runFor(Duration.ofMillis(100));
        return controller;
    }

    /** Runs the main looper and the started services until the condition holds, or fails after 20 s. */
    public static void runUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
        step();
    }

    /** Runs the main looper and the started services for the given real time. */
    public static void runFor(Duration duration) {
        long end = System.currentTimeMillis() + duration.toMillis();
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    private static void step() {
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            startService(service);
        }
        shadowOf(Looper.getMainLooper()).idleFor(STEP);
        try {
            Thread.sleep(STEP.toMillis() / 2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(ComponentName component) {
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
