/*
 * Browses the database on two levels inside one ListView: first the categories sorted by title,
 * then one category's stations. The showingStations flag says which of the two backing lists the
 * row positions index, and the click listener, the back key and the toolbar home button all branch
 * on it. A database helper is taken in onCreate and released in onDestroy, and its DAOs are used
 * in between.
 */
package com.solteria.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.solteria.App;
import com.solteria.R;
import com.solteria.model.Category;
import com.solteria.model.DatabaseHelper;
import com.solteria.model.Station;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;
import unnamed.RadioStationAdapter;

/**
 * Lists the categories; a tapped category lists its stations, and a tapped station plays. Back
 * returns from the stations to the categories.
 */
public class ActivityCategory extends CoreFragmentMenuActivity {

    private static final String TAG = ActivityCategory.class.getName();
    private Dao<Category, Integer> categoryDao;
    private Dao<Station, Integer> stationDao;
    private ListView listView;
    /**
     * These lists back the rows. Each is refilled before its adapter is set, so a row position
     * always indexes the list of the level now shown.
     */
    private final List<Category> categories = new ArrayList<>();
    private final List<Station> stations = new ArrayList<>();
    private boolean showingStations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        setupToolbar();

        // OpenHelperManager counts the users of the helper; this getHelper is balanced by the
        // releaseHelper in onDestroy.
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        categoryDao = databaseHelper.getCategoryDao();
        stationDao = databaseHelper.getStationDao();
        listView = (ListView) findViewById(R.id.activity_category_listView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (showingStations) {
                App.getInstance().playStation(stations.get(position));
            } else {
                showStations(categories.get(position));
            }
        });
        showCategories();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper();
    }

    private void showCategories() {
        showingStations = false;
        setTitle(getString(R.string.action_list));
        categories.clear();
        List<String> titles = new ArrayList<>();
        try {
            categories.addAll(categoryDao.queryBuilder().orderBy("title", true).query());
        } catch (SQLException e) {
            Logger.error(TAG, "Cannot read categories", e);
        }
        for (Category category : categories) {
            // Each row reads as the title followed by the count, e.g. "Jazz (12)" for a category
            // titled Jazz with count 12.
            titles.add(category.getTitle() + " (" + category.getCount() + ")");
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    private void showStations(Category category) {
        showingStations = true;
        setTitle(category.getTitle());
        stations.clear();
        stations.addAll(category.getStationsCollection());
        listView.setAdapter(new RadioStationAdapter(this, R.layout.radio_item, stations, stationDao));
    }

    @Override
    public void onBackPressed() {
        if (showingStations) {
            showCategories();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up button behaves like back: from the stations it returns to the
            // categories, and from the categories it leaves the screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
