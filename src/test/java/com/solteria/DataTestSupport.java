package com.solteria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solteria.model.DatabaseHelper;
import com.solteria.synchronization.DataSyncTask;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Station-data tests: a fresh database per test, the app pointed at the stand-in server, waits. */
public final class DataTestSupport {

    private DataTestSupport() {
    }

    /**
     * Drops the helper a previous test left open, points the app at the stand-in server and
     * installs the stand-in add-on.
     */
    public static App setUp() throws Exception {
        OpenHelperManager.setHelper(null);
        App app = (App) RuntimeEnvironment.getApplication();
        new Settings(app).putString("server_address", StubServer.start().address());
        AppHost.installAddOn();
        return app;
    }

    public static DatabaseHelper db() {
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
    }

    /** Runs the main looper until done holds (at most 10 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** One station sync from the stand-in server. */
    public static boolean sync() throws Exception {
        boolean result = new DataSyncTask(RuntimeEnvironment.getApplication()).execute().get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    public static int lastPlayed() {
        return new Settings(RuntimeEnvironment.getApplication()).getInt("lastStation", -1);
    }
}
