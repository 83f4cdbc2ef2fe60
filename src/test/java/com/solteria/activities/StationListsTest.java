/*
 * Tests the station lists: search, the category browser, favourites and the popular list, all
 * reading the synced data. items turns an adapter into comparable values: station ids for Station
 * rows, and the item itself otherwise. show hosts a fragment in a bare FragmentActivity so its
 * list can be read without the main screen. Taps are checked through DataTestSupport.lastPlayed.
 */
package com.solteria.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solteria.DataTestSupport;
import com.solteria.R;
import com.solteria.fragments.FavouriteStationsFragment;
import com.solteria.fragments.PopularStationsFragment;
import com.solteria.model.Station;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StationListsTest {

    @Before
    public void setUp() throws Exception {
        DataTestSupport.setUp();
        assertTrue(DataTestSupport.sync());
    }

    static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Category rows are not stations, so they are kept as they are, such as the strings
            // compared with Jazz (3).
            items.add(item instanceof Station ? ((Station) item).getId() : item);
        }
        return items;
    }

    static ListView show(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view exists when the list is looked up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView().findViewById(R.id.sfm_listview);
    }

    @Test
    public void searchFindsStationsByPartOfTitleAndPlaysTheTappedOne() {
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        View field = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        // The field gaining focus, as when the expanded search shows, keeps the screen open.
        field.getOnFocusChangeListener().onFocusChange(field, true);
        assertFalse(search.isFinishing());

        // The query ROCK finds stations 201 to 203, so search matches part of a title and does not
        // depend on the case typed.
        searchView.setQuery("ROCK", false);
        ListView list = search.findViewById(R.id.activity_search_listView);
        assertEquals(List.of(201, 202, 203), items(list));
        shadowOf(list).performItemClick(1);
        assertEquals(202, DataTestSupport.lastPlayed());
        assertFalse(search.isFinishing());
        // Losing focus closes the search screen, even after a station was played.
        field.clearFocus();
        assertTrue(search.isFinishing());
    }

    @Test
    public void categoriesListTheirStationsAndATapPlays() {
        ActivityCategory categories = Robolectric.buildActivity(ActivityCategory.class).setup().get();
        ListView list = categories.findViewById(R.id.activity_category_listView);
        assertEquals(List.of("Jazz (3)", "Pop (5)", "Rock (4)"), items(list));

        // Tapping row 2 opens Rock, whose four stations replace the category rows in the same
        // list. Row 3 is then station 201.
        shadowOf(list).performItemClick(2);
        assertEquals(List.of(202, 203, 204, 201), items(list));
        shadowOf(list).performItemClick(3);
        assertEquals(201, DataTestSupport.lastPlayed());

        // Back from inside a category returns to the three categories instead of closing the
        // screen.
        categories.onBackPressed();
        assertEquals(3, items(list).size());
        assertFalse(categories.isFinishing());
    }

    @Test
    public void starredStationIsListedInFavourites() throws Exception {
        ActivityCategory categories = Robolectric.buildActivity(ActivityCategory.class).setup().get();
        ListView list = categories.findViewById(R.id.activity_category_listView);
        shadowOf(list).performItemClick(0);
        // Inside Jazz, row 2 is station 302, and its star marks that station as favourite in the
        // database.
        list.getAdapter().getView(2, null, list).findViewById(R.id.radio_item_favourite).performClick();
        assertTrue(DataTestSupport.db().getStationDao().queryForId(302).isFavourite());

        ListView favourites = show(new FavouriteStationsFragment());
        assertEquals(List.of(302), items(favourites));
        shadowOf(favourites).performItemClick(0);
        assertEquals(302, DataTestSupport.lastPlayed());

        // Pressing the star again from favourites unstars the station, and after a looper pass the
        // list is empty.
        favourites.getAdapter().getView(0, null, favourites).findViewById(R.id.radio_item_favourite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), items(favourites));
    }

    @Test
    public void popularShowsAtMostNineListedStations() throws Exception {
        ListView popular = show(new PopularStationsFragment());
        // The popular list fills later, so the test waits for a first row. It sorts the ids
        // because their order is not under test.
        DataTestSupport.waitFor(() -> popular.getAdapter().getCount() > 0);
        List<Object> ids = items(popular);
        ids.sort(null);
        assertEquals(List.of(101, 102, 103, 104, 201, 202, 203, 301, 302), ids);
    }
}
