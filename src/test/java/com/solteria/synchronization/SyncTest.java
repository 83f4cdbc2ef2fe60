/*
 * Tests the station data sync that UpdateService runs against StationDataService. setUp registers
 * a receiver for DataSyncTask.ACTION that records each broadcast as a pair of type and percentage
 * in reports. runUpdateService clears reports and starts the service. It then waits for a report
 * with a nonzero type and returns that type: 1 after a sync, 2 when the data was already
 * synchronized, -1 on failure, as the tests assert. The other tests use DataTestSupport.sync() to
 * fill the database first.
 */
package com.solteria.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.solteria.App;
import com.solteria.DataTestSupport;
import com.solteria.Settings;
import com.solteria.model.Station;
import com.solteria.model.Stream;
import com.solteria.services.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import stubserver.StationDataService;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private App app;
    private final List<int[]> reports = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = DataTestSupport.setUp();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing extras read as 0, so progress reports have type 0, and the final report
                // is the first with a nonzero type.
                reports.add(new int[] {intent.getIntExtra("type", 0), intent.getIntExtra("percentage", 0)});
            }
        }, new IntentFilter(DataSyncTask.ACTION));
    }

    /** Runs UpdateService as Splash starts it and returns the final report type. */
    private int runUpdateService() throws Exception {
        reports.clear();
        // Started as a normal start command, with flags 0 and start id 1.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        // Waits until the newest report is a final one, not just any report.
        DataTestSupport.waitFor(() -> !reports.isEmpty() && reports.get(reports.size() - 1)[0] != 0);
        // Whatever the outcome, the service must stop itself and remove notification 2.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2));
        return reports.get(reports.size() - 1)[0];
    }

    @Test
    public void updateServiceSynchronizesStationsWithProgress() throws Exception {
        assertEquals(1, runUpdateService());
        List<Integer> percentages = new ArrayList<>();
        for (int[] report : reports) percentages.add(report[1]);
        // Progress starts at 15, 25 and 35 and ends at 100. The count is written as 12 + 4, and
        // the data holds 12 stations, as favouritesAreKeptAcrossSync checks.
        assertEquals(List.of(15, 25, 35), percentages.subList(0, 3));
        assertEquals(12 + 4, percentages.size());
        assertEquals(100, (int) percentages.get(percentages.size() - 1));

        assertEquals(9, DataTestSupport.db().getParserDao().countOf());
        assertEquals(5, DataTestSupport.db().getCodecDao().countOf());
        assertEquals(3, DataTestSupport.db().getCategoryDao().countOf());
        Station station = DataTestSupport.db().getStationDao().queryForId(103);
        assertEquals("Gamma Hits", station.getTitle());
        assertEquals("Pop", DataTestSupport.db().getCategoryDao().queryForId(station.getCategory().getId()).getTitle());
        assertEquals("http://streams/103", station.getStream().getLink());
        assertEquals(2, station.getStream().getCodec().getId());
        // The stored last-modified value is what makes the next run report type 2.
        assertEquals(StationDataService.LAST_MODIFIED, new Settings(app).getString("last-modified", null));
        assertTrue(new Settings(app).getBoolean("synchronized", false));
    }

    @Test
    public void sameLastModifiedIsAlreadySynchronized() throws Exception {
        assertEquals(1, runUpdateService());
        assertEquals(2, runUpdateService());
        // The already-synchronized run sends only its final report, with no progress reports,
        // since runUpdateService clears the list first.
        assertEquals(1, reports.size());
    }

    @Test
    public void unreachableServerReportsErrorAndStoresNothing() throws Exception {
        // Points the app at an address the test expects to be unreachable, so the sync must fail
        // before storing anything.
        new Settings(app).putString("server_address", "http://127.0.0.1:1");
        assertEquals(-1, runUpdateService());
        assertEquals(0, DataTestSupport.db().getStationDao().countOf());
        assertFalse(new Settings(app).getBoolean("synchronized", false));
    }

    @Test
    public void favouritesAreKeptAcrossSync() throws Exception {
        assertTrue(DataTestSupport.sync());
        Dao<Station, Integer> stations = DataTestSupport.db().getStationDao();
        Station starred = stations.queryForId(202);
        starred.setFavourite(true);
        stations.update(starred);

        // A stored value that differs from the server's forces a full sync instead of the type 2
        // shortcut.
        new Settings(app).putString("last-modified", "Tue, 02 Mar 2021 10:00:00 GMT");
        assertEquals(1, runUpdateService());
        assertTrue(stations.queryForId(202).isFavourite());
        // The favourite flag survives the re-sync on exactly one station, and the re-sync adds no
        // duplicate stations.
        assertEquals(1, stations.queryForEq(Station.FAVOURITE_FIELD_NAME, true).size());
        assertEquals(12, stations.countOf());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aStationsStreamLookupsCloseTheirCursors() throws Exception {
        assertTrue(DataTestSupport.sync());
        Station station = DataTestSupport.db().getStationDao().queryForId(103);
        ForeignCollection<Stream> streams = station.getStreamForeignCollection();
        List<CloseableIterator<?>> iterators = new ArrayList<>();
        // The proxy forwards every call to the real collection and records each CloseableIterator
        // returned, so the test can inspect its cursor afterwards.
        station.streamForeignCollection = (ForeignCollection<Stream>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ForeignCollection.class}, (proxy, method, args) -> {
                    Object result = method.invoke(streams, args);
                    if (result instanceof CloseableIterator) iterators.add((CloseableIterator<?>) result);
                    return result;
                });
        assertEquals("http://streams/103", station.getStream().getLink());
        assertEquals("http://streams/103", station.getMP3Stream().getLink());
        assertEquals("http://streams/103", station.getStream(0).getLink());
        // Each of the three lookups opens exactly one iterator, and the loop below requires each
        // underlying cursor to be closed once the getter returns.
        assertEquals(3, iterators.size());
        for (CloseableIterator<?> iterator : iterators) {
            assertTrue(((AndroidDatabaseResults) iterator.getRawResults()).getRawCursor().isClosed());
        }
    }
}
