/*
 * Exercises the screen for user-added stations: each test syncs the data, opens ActivityMyStations
 * and reads its list. Stations are added or edited through the dialog fragment tagged dialog,
 * which fillDialog fills and submits. Edit and delete go through context menu items sent by
 * contextItem. Checks read the database through DataTestSupport.db: the first added station gets
 * id 35000 in category 35000, and that category's count must follow every add and delete.
 */
package com.solteria.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.solteria.DataTestSupport;
import com.solteria.R;
import com.solteria.model.DatabaseHelper;
import com.solteria.model.Station;
import com.solteria.model.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyStationsTest {

    private ActivityMyStations activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        DataTestSupport.setUp();
        assertTrue(DataTestSupport.sync());
        activity = Robolectric.buildActivity(ActivityMyStations.class).setup().get();
        list = activity.findViewById(R.id.sfm_listview);
    }

    /** Fills the add/edit dialog that is showing and presses its button. */
    private void fillDialog(String title, String address, int codecPosition) {
        // The first looper pass lets the dialog fragment attach before its view is looked up. The
        // pass after the click lets the save and the list refresh run.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        ((EditText) dialog.findViewById(R.id.addStationTitle)).setText(title);
        ((EditText) dialog.findViewById(R.id.addStationAddress)).setText(address);
        ((Spinner) dialog.findViewById(R.id.addStationCodec)).setSelection(codecPosition, false);
        dialog.findViewById(R.id.addStationButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hands the activity a menu item whose menu info points at a list row, as if that row had been
     * long pressed. In these tests, id 1 edits the row and id 2 deletes it.
     */
    private void contextItem(int id, int position) {
        activity.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list, position, position);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the count stored on category 35000, the category that holds the stations added here.
     */
    private static int count() throws Exception {
        return DataTestSupport.db().getCategoryDao().queryForId(35000).getCount();
    }

    @Test
    public void ownStationWithAacIsStoredWithCodecTwoAndPlays() throws Exception {
        activity.findViewById(R.id.addStationButton).performClick();
        // Spinner position 1 is saved as codec id 2, and the other cases below also store the
        // position plus one.
        fillDialog("My Radio", "http://streams/35000", 1);

        Station station = DataTestSupport.db().getStationDao().queryForId(35000);
        assertEquals("My Radio", station.getTitle());
        assertEquals(2, station.getStream().getCodec().getId());
        assertEquals("http://streams/35000", station.getStream().getLink());
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // Tapping the only row plays the new station.
        assertEquals(35000, DataTestSupport.lastPlayed());
    }

    @Test
    public void addEditDeleteKeepTheCategoryCount() throws Exception {
        DatabaseHelper db = DataTestSupport.db();
        activity.findViewById(R.id.addStationButton).performClick();
        fillDialog("First", "http://streams/1", 0);
        activity.findViewById(R.id.addStationButton).performClick();
        fillDialog("Second", "http://streams/2", 3);
        assertEquals(2, count());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Moje stacje", db.getCategoryDao().queryForId(35000).getTitle());

        // Editing row 0 reopens the same dialog. Station 35000 keeps its id, while its stream
        // takes the new link and codec 3. Station 35001 keeps codec 4, and the count stays at 2.
        contextItem(1, 0);
        fillDialog("First renamed", "http://streams/11", 2);
        Stream stream = db.getStreamDao().queryForId(35000);
        assertEquals("First renamed", db.getStationDao().queryForId(35000).getTitle());
        assertEquals("http://streams/11", stream.getLink());
        assertEquals(3, stream.getCodec().getId());
        assertEquals(4, db.getStationDao().queryForId(35001).getStream().getCodec().getId());
        assertEquals(2, count());

        // Deleting row 0 removes station 35000, lowers the count to 1 and shows the deleted toast.
        contextItem(2, 0);
        assertNull(db.getStationDao().queryForId(35000));
        assertEquals(1, count());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.station_deleted), ShadowToast.getTextOfLatestToast());
    }
}
