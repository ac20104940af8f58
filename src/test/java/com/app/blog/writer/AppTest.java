/*
 * Shared Robolectric setup for the app tests: one ChatApiServer per test class, with its base URL
 * handed to the app through the "api.base.url" system property before each test. start launches
 * MainActivity as Variant with screen, topic and type extras, keeping the last controller in a
 * static field for later recreate, pause and resume calls. waitFor runs the main looper until a
 * condition holds, which lets results posted from background threads reach the UI. Variant answers
 * getResources through variant(), so a test can set appName to swap the app_name string and get
 * another app variant.
 */
package com.app.blog.writer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;


import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import billing.BillingManager;
import chatapi.ChatApiServer;
import prefs.PreferencesStore;

/**
 * Starts the app as it starts on a device, against the chat API stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static ChatApiServer server;
    public static String appName;
    public static ActivityController<Variant> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        // Built with port 0; tests reach it only through baseUrl().
        server = new ChatApiServer(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetApp() {
        // Set again before every test because some tests point the property at an address where
        // calls fail, and clearSetting removes it afterwards.
        System.setProperty("api.base.url", server.baseUrl());
        // Clears the billing singleton so each test starts without plans or state left by an
        // earlier one.
        BillingManager.instance = null;
        appName = null;
    }

    @After
    public void clearSetting() {
        System.clearProperty("api.base.url");
    }

    public static PreferencesStore store() {
        return new PreferencesStore(RuntimeEnvironment.getApplication());
    }

    /** The main thread runs what is posted to it until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // A fixed 10-second deadline; the condition is checked before the deadline assertion, so a
        // condition met on the last pass still succeeds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything queued on the main looper, such as callbacks posted by finished
            // background work, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A short sleep lets background threads move on between looper passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** MainActivity with the extras, once it shows its screen (a variant when appName is set). */
    public static MainActivity start(String screen, String topic, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Variant.class)
                .putExtra("screen", screen).putExtra("topic", topic).putExtra("type", type);
        // setup() takes the activity through create, start and resume; the fragment can still
        // arrive later, hence the wait.
        controller = Robolectric.buildActivity(Variant.class, intent).setup();
        MainActivity activity = controller.get();
        waitFor(() -> screen(activity) != null && screen(activity).isResumed());
        return activity;
    }

    /** The activity as the framework re-creates it, its screen made before any profile is stored. */
    public static MainActivity recreateWithoutProfile() {
        // Tasks handed to the AsyncTask executor are collected here and not run, so the re-created
        // screen is built while no profile is stored.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        store().saveJson(PreferencesStore.PREMIUM_STATUS, "");
        controller.recreate();
        // The executor is reset before the held tasks run, so tasks they start go to the normal
        // executor.
        ShadowPausedAsyncTask.reset();
        held.forEach(Runnable::run);
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T screen(MainActivity activity) {
        // Unchecked cast: returns null when the container is empty, and a wrong T fails only where
        // the caller uses the result.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Throws a NullPointerException when the id is not in the activity's layout; the looper
        // pass afterwards runs what the click posted.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStarted(Activity activity) {
        // Takes the intent off the shadow's queue, so each started activity is returned once and
        // null comes back when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The app built with another app_name, given in the test alone. */
    public static class Variant extends MainActivity {
        @Override
        public Resources getResources() {
            return variant(super.getResources());
        }
    }

    public static Resources variant(Resources base) {
        if (appName == null) return base;
        // A new Resources over the same assets, metrics and configuration; only getString(int) is
        // overridden, and only for app_name.
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.app_name ? appName : super.getString(id);
            }
        };
    }
}
