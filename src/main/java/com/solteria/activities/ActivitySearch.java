/*
 * Searches stations by title as the user types into a SearchView in the toolbar, which is expanded
 * as soon as the menu is built. Each query runs a LIKE query through the station DAO and replaces
 * the adapter contents, and tapping a row plays that station. Collapsing the search view, or the
 * search field losing focus, finishes the activity. While started, the activity listens on the
 * EventBus and reloads or redraws the list.
 */
package com.solteria.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.solteria.App;
import com.solteria.R;
import com.solteria.RefreshEvent;
import com.solteria.Settings;
import com.solteria.StationChangedEvent;
import com.solteria.StationHolder;
import com.solteria.model.Category;
import com.solteria.model.Codec;
import com.solteria.model.DatabaseHelper;
import com.solteria.model.Parser;
import com.solteria.model.Station;
import com.solteria.model.Stream;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import unnamed.RadioStationAdapter;

public class ActivitySearch extends CoreFragmentMenuActivity {

    private DatabaseHelper databaseHelper;

    private Dao<Category, Integer> categoryDao;

    private Dao<Station, Integer> stationDao;

    private Dao<Stream, Integer> streamDao;

    private Dao<Codec, Integer> codecDao;

    private Dao<Parser, Integer> parserDao;

    private RadioStationAdapter adapter;
    private ListView listView;
    /**
     * Backing list passed to the adapter; the item click reads stations from it by position.
     */
    private List<Station> stations = new ArrayList<>();

    /**
     * Matches any title containing the term: "jazz" becomes the argument "%jazz%", and an empty
     * term gives "%%", which matches every non-null title. The adapter is cleared before the new
     * results are added. On a SQLException the list is left empty and an error toast is shown.
     */
    public void search(String term) {
        try {

            QueryBuilder<Station, Integer> qb = stationDao.queryBuilder();

            // bound as an argument so quotes in the search term cannot break the query
            qb.where().like("title", new SelectArg("%" + term + "%"));

            PreparedQuery<Station> preparedQuery = qb.prepare();

            List<Station> result = stationDao.query(preparedQuery);
            adapter.clear();
            // ArrayAdapter.addAll exists from API 11 (Honeycomb), so older versions go through the
            // adapter's own addAllLegacy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                adapter.addAll(result);
            } else {
                adapter.addAllLegacy(result);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // No stale results stand for this term.
            adapter.clear();
            Toast.makeText(this, getString(R.string.error_info), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setupToolbar();

        this.databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        this.categoryDao = this.databaseHelper.getCategoryDao();
        this.stationDao = this.databaseHelper.getStationDao();
        this.streamDao = this.databaseHelper.getStreamDao();
        this.codecDao = this.databaseHelper.getCodecDao();
        this.parserDao = this.databaseHelper.getParserDao();
        new Settings(this);

        listView = (ListView) this.findViewById(R.id.activity_search_listView);

        adapter = new RadioStationAdapter(this, R.layout.radio_item, stations, this.stationDao);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                App.getInstance().playStation(stations.get(position));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        MenuItem searchMenuItem =
                menu.findItem(R.id.action_search);

        // Expanding at once puts the user straight into the search field.
        MenuItemCompat.expandActionView(searchMenuItem);
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return false;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search view closes the whole screen rather than returning to an
                // empty toolbar.
                finish();
                return true;
            }

        });

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.requestFocus();
        // Losing focus finishes the activity.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) ActivitySearch.this.finish();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Searching on every change keeps the list in step with each keystroke, and
                // returning false leaves the SearchView's default handling in place.
                search(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return false;
            }
        });
        return true;
    }

    /**
     * Reloads the adapter's data and redraws the rows. onStart also calls it directly, with an
     * event holding null.
     */
    public void onEventMainThread(StationChangedEvent event) {
        adapter.refresh();
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }

    /**
     * Redraws the visible rows without reloading the data.
     */
    public void onEventMainThread(StationHolder event) {
        listView.invalidateViews();
    }

    public void onEventMainThread(RefreshEvent event) {
        listView.invalidateViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // Home finishes the activity and still falls through to the superclass.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called before registering, so the list is reloaded once on every start even when no
        // event is posted.
        this.onEventMainThread(new StationChangedEvent(null));
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper();
    }
}
