/*
 * Shows and manages the user's own stations, all kept under the category with id 35000, which is
 * created on the first add. onCreate opens the ORMLite DAOs through a shared helper that onDestroy
 * releases, fills StationAdapter from that category, and wires item clicks to playback and a
 * context menu to edit or delete. AddStationDialog collects a title, a stream address and a codec,
 * then calls back into addStation or updateStation. Those write the station, its stream and the
 * category count, then call refreshList to reload the adapter from the database. While the
 * activity is started it is registered on the EventBus, and each of the three event types also
 * triggers refreshList.
 */
package com.solteria.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.jensdriller.libs.multistatelistview.MultiStateListView;
import com.solteria.App;
import com.solteria.R;
import com.solteria.RefreshEvent;
import com.solteria.Settings;
import com.solteria.StationChangedEvent;
import com.solteria.StationHolder;
import com.solteria.fragments.MessageDialogFragment;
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
import unnamed.Logger;
import unnamed.RadioStationAdapter;

public class ActivityMyStations extends CoreFragmentMenuActivity {
    private static final String TAG = ActivityRemoteCategories.class.getName();
    private Settings settings;
    private DatabaseHelper databaseHelper;
    private Dao<Category, Integer> categoryDao;
    private Dao<Station, Integer> stationDao;
    private Dao<Stream, Integer> streamDao;
    private Dao<Codec, Integer> codecDao;
    private Dao<Parser, Integer> parserDao;
    private MultiStateListView listView;
    private StationAdapter stationAdapter;

    /**
     * Creates a station and its stream with the same id, taken from the "last_my_station_id"
     * setting (default 35000); for example the first station gets 35000 and the next 35001. The
     * parser is the row with id 5, and codecId is a codec row id. A SQLException shows an error
     * toast, but rows written before the failure are kept.
     */
    private void addStation(String stationName, String streamLocation, int codecId) {

        try {
            Parser customParser = parserDao.queryForId(5);
            int id = settings.getInt("last_my_station_id", 35000);

            Station station = new Station();
            station.setId(id);
            station.setMetaFile(null);
            station.setParser(customParser);
            station.setTitle(stationName);

            // 35000 is the id of the user's own stations category
            Category category = categoryDao.queryForId(35000);
            // On the first add the category does not exist yet, so it is created with a count of 0
            // before the station is linked to it.
            if (category == null) {
                category = new Category();
                category.setId(35000);
                category.setParser(customParser);
                category.setTitle("Moje stacje");
                category.setCount(0);
                categoryDao.create(category);
            }
            station.setCategory(category);
            stationDao.create(station);
            // Advanced only after the station insert succeeds, so a failed insert does not use up
            // an id.
            settings.putInt("last_my_station_id", id + 1);

            // The category keeps its own station count, raised here and lowered in deleteStation.
            category.setCount(category.getCount() + 1);
            categoryDao.update(category);

            Codec codec = codecDao.queryForId(codecId);
            Stream stream = new Stream();
            stream.setId(id);
            stream.setCodec(codec);
            stream.setStation(station);
            stream.setLink(streamLocation);
            streamDao.create(stream);

            stationAdapter.add(station);
            refreshList();

            Toast.makeText(this, getString(R.string.added_new_station), Toast.LENGTH_SHORT).show();

        } catch (SQLException e) {
            Logger.error("ActivityCategory", "Can't add user's station", e);

            Toast.makeText(this, getString(R.string.adding_station_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void showAddDialog() {
        AddStationDialog dialog = AddStationDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * The dialog is prefilled from the station and its stream, and its button calls updateStation
     * instead of addStation.
     */
    private void showEditDialog(Station station) {
        AddStationDialog dialog = AddStationDialog.newInstanceForStation(station);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Target of the method reference set on the add button in onCreate; the view argument is not
     * used.
     */
    private void onAddStationClicked(View button) {
        showAddDialog();
    }

    /**
     * Reloads the adapter from the database through StationAdapter.refresh, shows the empty view
     * when no station is left, then redraws the list. Add, update, delete and each EventBus
     * handler here end with this call.
     */
    private void refreshList() {
        stationAdapter.refresh();
        if (stationAdapter.getCount() == 0) {
            listView.showEmptyView();
        }
        stationAdapter.notifyDataSetChanged();
        listView.invalidate();
    }

    /**
     * Lowers the count of category 35000, deletes the station row by id, then drops it from the
     * adapter and reloads. A SQLException is only logged, and the caller shows its deleted toast
     * either way.
     */
    private void deleteStation(Station station) {

        try {
            Category category = categoryDao.queryForId(35000);
            category.setCount(category.getCount() - 1);
            categoryDao.update(category);

            stationDao.deleteById(station.getId());
            stationAdapter.remove(station);
            refreshList();

        } catch (SQLException e) {
            Logger.error(TAG, "Can't delete remote category", e);
        }
    }

    /**
     * Renames the station and updates the link and codec of the stream that the station
     * references. Any exception, including a missing station or stream, is logged and shown as
     * an error, and the list is not refreshed.
     */
    private void updateStation(int stationId, String stationName, String streamLocation, int codecId) {
        try {
            Station station = stationDao.queryForId(stationId);
            station.setTitle(stationName);
            stationDao.update(station);

            Codec codec = codecDao.queryForId(codecId);
            // The stream is re-read by the id the station holds, so the update writes to the
            // stream row linked to this station.
            Stream stream = streamDao.queryForId(station.getStream().getId());
            stream.setLink(streamLocation);
            stream.setCodec(codec);

            streamDao.update(stream);
            refreshList();
        } catch (Exception e) {
            Logger.error(TAG, "Error " + e.getMessage());
            Toast.makeText(this, getString(R.string.error_info), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the row pressed to open the context menu, and it selects the station
        // from the adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Station station = this.stationAdapter.getItem(info.position);

        // Item ids 1 and 2 are the ones added in onCreateContextMenu. Delete consumes the event,
        // while edit opens the dialog and then falls through to the superclass.
        switch (item.getItemId()) {
            case 2:
                deleteStation(station);
                Toast.makeText(this, getString(R.string.station_deleted), Toast.LENGTH_SHORT).show();
                return true;
            case 1:
                showEditDialog(station);
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with getHelper in onCreate; OpenHelperManager counts uses of the helper, so each
        // activity releases its own.
        OpenHelperManager.releaseHelper();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_stations);

        setupToolbar();
        setTitle(getString(R.string.navigation_my_stations));

        this.databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        this.categoryDao = this.databaseHelper.getCategoryDao();
        this.stationDao = this.databaseHelper.getStationDao();
        this.streamDao = this.databaseHelper.getStreamDao();
        this.codecDao = this.databaseHelper.getCodecDao();
        this.parserDao = this.databaseHelper.getParserDao();
        this.settings = new Settings(this);

        this.listView = (MultiStateListView) this.findViewById(R.id.sfm_listview);

        List<String> titles = new ArrayList<>();
        final List<Station> stations = new ArrayList<>();
        try {
            // If the category does not exist yet, queryForId returns null and the loop throws, so
            // the catch shows the empty view over an empty station list.
            Category category = this.categoryDao.queryForId(35000);
            for (Station s : category.getStationsCollection()) {
                titles.add(s.getTitle());
                stations.add(s);
            }
            if (stations.size() == 0) {
                this.listView.showEmptyView();
            }

        } catch (Exception e) {
            this.listView.showEmptyView();
        }
        // The categoryId argument is not used by the constructor; StationAdapter.refresh reads
        // category 35000 itself.
        stationAdapter = new StationAdapter(this, R.layout.radio_item, stations, this.stationDao, 35000);
        this.listView.setAdapter(this.stationAdapter);

        registerForContextMenu(this.listView);

        // Playback picks the station by position from the stations list that was handed to the
        // adapter.
        this.listView.setOnItemClickListener((parent, view, position, id) -> App.getInstance().playStation(stations.get(position)));

        View addStationButton = this.findViewById(R.id.addStationButton);

        addStationButton.setOnClickListener(this::onAddStationClicked);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Ids 1 (edit) and 2 (delete) are matched in onContextItemSelected.
        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.edit));
        menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.delete));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_stations, menu);
        return true;
    }

    /**
     * EventBus delivers these on the main thread, only between onStart and onStop, and each of
     * them just reloads the list.
     */
    public void onEventMainThread(StationChangedEvent event) {
        refreshList();
    }

    public void onEventMainThread(StationHolder event) {
        refreshList();
    }

    public void onEventMainThread(RefreshEvent event) {
        refreshList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            MessageDialogFragment dialog = new MessageDialogFragment();
            dialog.setDialogTitle(this.getString(R.string.my_stations_help_title));
            dialog.setMessage(this.getString(R.string.my_stations_help_desc));
            dialog.show(getSupportFragmentManager(), "Dialog Fragment");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the onEventMainThread handlers
        // from running while the activity is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Its refresh rebuilds the contents from category 35000 rather than from the list it was built
     * with. Refresh errors, including a missing category, are only logged.
     */
    private class StationAdapter extends RadioStationAdapter {


        public StationAdapter(Context context, int layoutResId, List<Station> list, Dao<Station, Integer> stationDao, int categoryId) {
            super(context, layoutResId, list, stationDao);
        }

        @Override
        public void refresh() {
            try {
                super.refresh();
                Category category = categoryDao.queryForId(35000);
                // A query that throws leaves the previous rows in place; a missing category clears
                // them and then fails on the null.
                this.clear();
                for (Station station : category.getStationsCollection()) {
                    Log.e(TAG, station.getTitle());
                    this.add(station);
                }
            } catch (Exception e) {
                Logger.error("StationAdapter", "Error during refreshing data", e);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout v = (RelativeLayout) super.getView(position, convertView, parent);
            return v;
        }
    }

    /**
     * Adds a station when the station field is null and edits it otherwise. It must be hosted by
     * ActivityMyStations, since the button casts getActivity() to it.
     */
    public static class AddStationDialog extends DialogFragment {

        private EditText titleInput;
        private EditText addressInput;
        private Spinner codecSpinner;
        private Station station;

        public AddStationDialog() {
            // Retaining the instance keeps the station field across configuration changes, since
            // the field is not stored in the fragment arguments.
            setRetainInstance(true);
        }

        static AddStationDialog newInstance() {
            return new AddStationDialog();
        }

        static AddStationDialog newInstanceForStation(Station station) {
            AddStationDialog dialog = new AddStationDialog();
            dialog.setStation(station);
            return dialog;
        }

        private void setStation(Station station) {
            this.station = station;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.fragment_add_station, container, false);
            getDialog().setTitle(getActivity().getString(R.string.add_new_station));

            Button addButton = (Button) v.findViewById(R.id.addStationButton);
            this.titleInput = (EditText) v.findViewById(R.id.addStationTitle);
            this.addressInput = (EditText) v.findViewById(R.id.addStationAddress);
            this.codecSpinner = (Spinner) v.findViewById(R.id.addStationCodec);
            // Spinner position + 1 is used as the codec id, so this order must match the codec
            // rows: position 0, mp3, maps to id 1, and position 3, ogg, maps to id 4.
            String[] codecs = {"mp3", "aac", "rtsp", "ogg"};

            ArrayAdapter<String> codecAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, codecs);
            this.codecSpinner.setAdapter(codecAdapter);

            if (this.station != null) {
                this.titleInput.setText(this.station.getTitle());
                this.addressInput.setText(this.station.getStream().getLink());
                // Inverse of the + 1 in the click handler: codec id 2 selects position 1, aac.
                this.codecSpinner.setSelection(this.station.getStream().getCodec().getId() - 1);
            }

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // station is null for a new entry and set when the dialog comes from
                    // newInstanceForStation.
                    if (station == null) {
                        ((ActivityMyStations) getActivity()).addStation(titleInput.getText().toString(),
                                addressInput.getText().toString(),
                                (int) codecSpinner.getSelectedItemId() + 1);
                    } else {
                        ((ActivityMyStations) getActivity()).updateStation(station.getId(),
                                titleInput.getText().toString(),
                                addressInput.getText().toString(),
                                (int) codecSpinner.getSelectedItemId() + 1);
                    }
                    // The dialog closes even when the add or update failed; the activity reports
                    // failures with its own toasts.
                    dismiss();
                }
            });
            return v;
        }
    }

}
