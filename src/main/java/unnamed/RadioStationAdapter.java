/*
 * Binds Station items to list rows: each row shows the title, is activated when the station's id
 * matches the cached playing id, and has a star that reflects the favourite flag. Tapping the star
 * flips the flag, writes it through the DAO, redraws the list, calls the optional Refreshable and
 * posts a StationChangedEvent. The playing id is read at construction and again only when
 * refreshState is called, which itself redraws nothing.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.solteria.App;
import com.solteria.R;
import com.solteria.StationChangedEvent;
import com.solteria.activities.Refreshable;
import com.solteria.model.Station;

import java.sql.SQLException;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Station rows: the title, marked while that station plays, and a star that stars or unstars the
 * station in the database.
 */
public class RadioStationAdapter extends ArrayAdapter<Station> {

    private final int layoutResId;
    private final Dao<Station, Integer> stationDao;
    private final Refreshable refreshable;
    /**
     * Holds -1 while nothing plays, so no row is activated unless a station's id is -1.
     */
    private int playingStationId = -1;

    public RadioStationAdapter(Context context, int layoutResId, List<Station> stations, Dao<Station, Integer> stationDao) {
        // Without a Refreshable, toggling a favourite only redraws this list.
        this(context, layoutResId, stations, stationDao, null);
    }

    public RadioStationAdapter(Context context, int layoutResId, List<Station> stations, Dao<Station, Integer> stationDao, Refreshable refreshable) {
        super(context, layoutResId, stations);
        this.layoutResId = layoutResId;
        this.stationDao = stationDao;
        this.refreshable = refreshable;
        // Reads the playing station now, so the first rows drawn are already marked.
        refreshState();
    }

    public void addAllLegacy(List<Station> stations) {
        for (Station station : stations) {
            add(station);
        }
    }

    /** Reloads every listed station from the database, so its favourite flag is current. */
    public void refresh() {
        for (int i = 0; i < getCount(); i++) {
            try {
                stationDao.refresh(getItem(i));
            } catch (SQLException e) {
                // The failure is logged and the loop goes on, so one failing station does not stop
                // the others from reloading.
                Logger.error("RadioStationAdapter", "Cannot refresh station", e);
            }
        }
    }

    /** Takes the station that plays now, whose row is marked. */
    public void refreshState() {
        Station current = App.getInstance().getCurrentStation();
        playingStationId = current == null ? -1 : current.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old title, activation, star and listener, so each of them is
        // set again below for this position's station.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        final Station station = getItem(position);
        ((TextView) view.findViewById(R.id.radio_item_title)).setText(station.getTitle());
        view.setActivated(station.getId() == playingStationId);
        ImageView star = view.findViewById(R.id.radio_item_favourite);
        star.setImageResource(station.isFavourite() ? R.drawable.rating_important : R.drawable.rating_not_important);
        // A new listener on each bind captures this row's station and replaces the one from the
        // row's earlier use.
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavourite(station);
            }
        });
        return view;
    }

    private void toggleFavourite(Station station) {
        station.setFavourite(!station.isFavourite());
        try {
            stationDao.update(station);
        } catch (SQLException e) {
            Logger.error("RadioStationAdapter", "Station not marked as favourite", e);
        }
        // The redraw happens whether or not the update succeeded, since the flag was already
        // flipped in memory.
        notifyDataSetChanged();
        if (refreshable != null) {
            refreshable.refresh();
        }
        // Other screens on the default EventBus learn of the change after this list and the
        // Refreshable have been refreshed.
        EventBus.getDefault().post(new StationChangedEvent(station));
    }
}
