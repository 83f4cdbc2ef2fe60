/*
 * Lists the stations stored with is_favourite set, reading them from the local ORMLite database
 * and playing a station when its row is tapped. onCreateView opens the database helper, runs the
 * first query and binds the list, and onDestroyView releases the helper. While resumed, the
 * fragment is registered on the EventBus. Each station, holder or refresh event, like each resume,
 * reruns refresh, which queries the favourites again, refills the adapter and reports their count
 * to Firebase Analytics.
 */
package com.solteria.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jensdriller.libs.multistatelistview.MultiStateListView;
import com.solteria.App;
import com.solteria.R;
import com.solteria.RefreshEvent;
import com.solteria.StationChangedEvent;
import com.solteria.StationHolder;
import com.solteria.activities.Refreshable;
import com.solteria.model.DatabaseHelper;
import com.solteria.model.Station;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsKeys;
import unnamed.ErrorReporter;
import unnamed.Logger;
import unnamed.RadioStationAdapter;

public class FavouriteStationsFragment extends TrackingFragment implements Refreshable {

    private static String TAG = FavouriteStationsFragment.class.getSimpleName();

    private List<Station> stations = new ArrayList<>();
    private RadioStationAdapter adapter;
    private LinearLayout container;
    private MultiStateListView listView;
    private String query = "?";
    private DatabaseHelper databaseHelper;
    private Dao<Station, Integer> stationDao;

    public static FavouriteStationsFragment newInstance(final String content) {
        return new FavouriteStationsFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("TestFragment:Content", query);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registration pairs with the unregister in onPause, so the onEventMainThread
        // handlers fire on the main thread only while the fragment is resumed.
        EventBus.getDefault().register(this);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void refresh() {

        // Events can arrive after the fragment is detached. Without a host activity, the analytics
        // call below has no context.
        if (!isAdded()) return;

        // container is set only in onCreateView, and so are the adapter and the DAO. Before the
        // view exists, refresh therefore does nothing.
        if (container != null) {
            try {
                QueryBuilder<Station, Integer> queryBuilder = stationDao.queryBuilder();
                queryBuilder.where().eq("is_favourite", true);
                PreparedQuery<Station> preparedQuery = queryBuilder.prepare();
                stations = stationDao.query(preparedQuery);
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.getActivity());
                // The favourite count is sent as a string user property, so 3 favourites become
                // "3".
                firebaseAnalytics.setUserProperty(AnalyticsKeys.FAVOURITES_COUNT, Integer.toString(stations.size()));
            } catch (Exception e) {
                Logger.error(TAG, "Error during refreshing", e);
            }
            adapter.clear();
            ErrorReporter.debug("Clearing adapter");
            ErrorReporter.debug("Adding %s elements", stations.size());
            for (Station station : stations) {
                adapter.add(station);
            }

            // An empty result switches the list to its empty view, but the adapter calls below
            // still run.
            if (stations.size() == 0)
                listView.showEmptyView();

            adapter.refreshState();
            listView.invalidateViews();
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(StationChangedEvent event) {
        refresh();
    }

    public void onEventMainThread(StationHolder event) {
        refresh();
    }

    public void onEventMainThread(RefreshEvent event) {
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if ((savedInstanceState != null) && savedInstanceState.containsKey("TestFragment:Content")) {
            query = savedInstanceState.getString("TestFragment:Content");
        }

        // Each getHelper here is matched by the releaseHelper in onDestroyView. ORMLite counts
        // these calls and closes the database once they balance.
        databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        stationDao = databaseHelper.getStationDao();

        try {
            QueryBuilder<Station, Integer> queryBuilder = stationDao.queryBuilder();
            queryBuilder.where().eq("is_favourite", true);
            PreparedQuery<Station> preparedQuery = queryBuilder.prepare();
            stations = stationDao.query(preparedQuery);
        } catch (Exception e) {
            Logger.error(TAG, "Error during creating view", e);
        }

        // Besides the initial station list, the adapter receives the DAO and this fragment as its
        // Refreshable.
        adapter = new RadioStationAdapter(getActivity(), R.layout.radio_item, stations, stationDao, this);
        this.container = (LinearLayout) inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (MultiStateListView) this.container.findViewById(R.id.sfm_listview);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // position is looked up in the stations field as set by the latest successful
                // query.
                App.getInstance().playStation(stations.get(position));
                adapter.refreshState();
            }
        });
        return this.container;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        OpenHelperManager.releaseHelper();
    }
}
