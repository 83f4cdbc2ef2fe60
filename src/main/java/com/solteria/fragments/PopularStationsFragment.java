/*
 * Shows popular stations. A background task fetches a page list from the station service, extracts
 * station ids from the page URLs and looks up to nine matching stations in the local ORMLite
 * database. The task starts each time the view is created and fills the adapter on the main
 * thread. Tapping a row plays that station. EventBus events received while resumed only redraw the
 * rows and never fetch again.
 */
package com.solteria.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jensdriller.libs.multistatelistview.MultiStateListView;
import com.solteria.App;
import com.solteria.R;
import com.solteria.Settings;
import com.solteria.RefreshEvent;
import com.solteria.StationChangedEvent;
import com.solteria.StationHolder;
import com.solteria.activities.Refreshable;
import com.solteria.api.PageLink;
import com.solteria.api.PageList;
import com.solteria.api.Popular;
import com.solteria.model.DatabaseHelper;
import com.solteria.model.Station;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;

import unnamed.ErrorReporter;
import unnamed.RadioStationAdapter;

public class PopularStationsFragment extends TrackingFragment implements Refreshable {

    private List<Station> stations = new ArrayList<>();
    private RadioStationAdapter adapter;
    private View container;
    private MultiStateListView listView;
    private String content = "?";

    private DatabaseHelper databaseHelper;
    private Dao<Station, Integer> stationDao;

    /**
     * Runs the network and database work off the main thread. onPreExecute shows the loading view,
     * and onPostExecute replaces the adapter contents with the result.
     */
    class LoadPopularStationsTask extends AsyncTask<Void, Integer, List<Station>> {

        @Override
        protected List<Station> doInBackground(final Void... params) {

            try {
                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setEndpoint(Settings.url("https://station-service.example/"))
                        .build();

                Popular.PopularClient client = restAdapter.create(Popular.PopularClient.class);
                PageList popular = client.popular();
                List<Integer> stationIds = new ArrayList<>();
                for (PageLink page : popular.pages) {
                    String url = page.url;
                    if( url != null && page.title != null) {
                        // The station id is the last segment of the page url
                        String[] parts = url.split("/");
                        if (parts.length == 5) {
                            try {
                                Integer id = new Integer(parts[4]);
                                stationIds.add(id);
                            }
                            catch (NumberFormatException e){
                                ErrorReporter.info("Error during creating integer", e);
                            }
                        }
                    }
                }
                QueryBuilder<Station, Integer> queryBuilder = stationDao.queryBuilder();
                // Only the first nine ids in page order filter the query. With twelve ids, min(9,
                // 12) keeps indexes 0 to 8. The IN clause filters rows but does not order them, so
                // they come back in the database's order.
                queryBuilder.where().in("id", stationIds.subList(0, Math.min(9, stationIds.size())));
                PreparedQuery<Station> preparedQuery = queryBuilder.prepare();
                return stationDao.query(preparedQuery);
            } catch (Exception e) {
                // Any network, parsing or database failure is reported and yields an empty list,
                // so onPostExecute never receives null from here.
                ErrorReporter.error(e, "Error during getting popular stations");
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<Station> popularStations) {
            super.onPostExecute(popularStations);

            // The task can finish after the fragment has left its activity, and in that case the
            // views are left alone.
            if (getActivity() == null)
                return;

            if ( (popularStations == null) || (popularStations.size() == 0))
                listView.showEmptyView();

            adapter.clear();
            for (Station entry : popularStations) {
                adapter.add(entry);
            }
            adapter.refreshState();
            listView.invalidateViews();
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listView.showLoadingView();
        }
    }

    public static PopularStationsFragment newInstance(final String content) {
        return new PopularStationsFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("TestFragment:Content2", content);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handlers fire only between this register call and the unregister in onPause.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void refresh() {
        // Only redraws the current rows. The station list is not fetched again.
        listView.invalidateViews();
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

        if ((savedInstanceState != null) && savedInstanceState.containsKey("TestFragment:Content2"))
            content = savedInstanceState.getString("TestFragment:Content2");

        // Paired with the releaseHelper in onDestroyView, since ORMLite keeps a count of helper
        // users.
        databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        stationDao = databaseHelper.getStationDao();

        // The adapter is built on the stations field, and onItemClick below reads positions from
        // that same field.
        adapter = new RadioStationAdapter(getActivity(), R.layout.radio_item, stations, stationDao, this);
        this.container = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (MultiStateListView) this.container.findViewById(R.id.sfm_listview);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            listView.setTransitionGroup(true);

        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                App.getInstance().playStation(stations.get(position));
                adapter.refreshState();
            }
        });

        // A new fetch starts each time the view is created, for example on returning from the back
        // stack.
        new LoadPopularStationsTask().execute();
        return this.container;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        OpenHelperManager.releaseHelper();
    }
}
