/*
 * Walks one remote station list through its life on ActivityRemoteCategories. The toolbar's first
 * item opens the add dialog, the second syncs again, and the third opens help in a web view. A
 * button on the row deletes the list. Adding and syncing finish later, so waitForListSync waits
 * for the toast that marks a finished sync.
 */
package com.solteria.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.solteria.DataTestSupport;
import com.solteria.R;
import com.solteria.model.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteCategoriesTest {

    private static void waitForListSync(ActivityRemoteCategories activity) throws InterruptedException {
        // The done toast must not already be showing, so the wait cannot pass on a toast left from
        // an earlier step.
        String done = activity.getString(R.string.synchronization_remote_categories_stop);
        assertNotEquals(done, ShadowToast.getTextOfLatestToast());
        DataTestSupport.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addedListUrlBringsItsStationsAndCanBeSyncedHelpedAndDeleted() throws Exception {
        DataTestSupport.setUp();
        DatabaseHelper db = DataTestSupport.db();
        ActivityRemoteCategories activity = Robolectric.buildActivity(ActivityRemoteCategories.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(3, menu.size());

        activity.onOptionsItemSelected(menu.getItem(0));
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        ((EditText) dialog.findViewById(R.id.remoteCategoryTitle)).setText("Classics");
        ((EditText) dialog.findViewById(R.id.remoteCategoryAddress)).setText("https://lists.example/classics.data");
        dialog.findViewById(R.id.addRemoteCategoryButton).performClick();
        waitForListSync(activity);
        // The added list is stored with category id 500, titled from the dialog, and its stations
        // such as 5002 are imported.
        assertEquals(500, db.getRemoteCategoryDao().queryForAll().get(0).getCategoryId());
        assertEquals("Classics", db.getCategoryDao().queryForId(500).getTitle());
        assertEquals("Nu Opera", db.getStationDao().queryForId(5002).getTitle());
        ListView list = activity.findViewById(R.id.sfm_listview);
        assertEquals(1, list.getAdapter().getCount());

        activity.onOptionsItemSelected(menu.getItem(1));
        waitForListSync(activity);
        // After the second sync, the station table holds two stations.
        assertEquals(2, db.getStationDao().countOf());

        activity.onOptionsItemSelected(menu.getItem(2));
        shadowOf(Looper.getMainLooper()).idle();
        WebView help = activity.findViewById(R.id.activity_webview_view);
        // Help is loaded from the server's address followed by the help path.
        assertEquals(StubServer.start().address() + "/audio-site.example/api/help/help.html", shadowOf(help).getLastLoadedUrl());
        // Popping the back stack closes the help page before the list row is used.
        activity.getSupportFragmentManager().popBackStackImmediate();

        // The row's delete button removes category 500 and its remote list entry, which empties
        // the list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.remote_category_delet).performClick();
        assertNull(db.getCategoryDao().queryForId(500));
        assertEquals(List.of(), db.getRemoteCategoryDao().queryForAll());
        assertEquals(0, list.getAdapter().getCount());
    }
}
