/*
 * Base for screens that page through a Last.fm user's tracks, with each subclass choosing the API
 * method. onCreateView inflates a list in its loading state. onActivityCreated then builds the
 * adapter over the shared tracks list, warns when there is no Last.fm session and loads page 1. A
 * scroll listener requests the next page each time the end of a grown list is reached, and each
 * background load appends up to 60 tracks and advances page. onPause cancels the running load.
 */
package com.solteria.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jensdriller.libs.multistatelistview.MultiStateListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.solteria.App;
import com.solteria.R;
import com.solteria.Settings;
import com.solteria.activities.PreferencesActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.umass.lastfm.Caller;
import de.umass.lastfm.ImageSize;
import de.umass.lastfm.PaginatedResult;
import de.umass.lastfm.ResponseBuilder;
import de.umass.lastfm.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ErrorReporter;

public abstract class TrackListFragment extends TrackingFragment implements AbsListView.OnScrollListener {

    public static String RECENT_TRACKS_METHOD = "user.getRecentTracks";
    public static String LOVED_TRACKS_METHOD = "user.getLovedTracks";

    private Settings preferences;
    private MultiStateListView listView;
    private ArrayList<Track> tracks;
    /**
     * Total item count at the last scroll-triggered load. A new load starts only once the count
     * differs from this value.
     */
    private int lastItemCount;
    private AlertDialog errorDialog;
    private View contentView;
    private TrackAdapter adapter;
    private LoadTracksTask loadTask;
    /**
     * Next page to request. It starts at 1 and the background task increases it after each
     * successful fetch.
     */
    public int page = 1;

    public TrackListFragment() {
        ImageLoader.getInstance();
    }

    public abstract String getApiMethod();

    class TrackAdapter extends ArrayAdapter<Track> {

        private int layoutResId;
        /**
         * The same list object the fragment appends to, so getView and the ArrayAdapter count read
         * one list.
         */
        private List<Track> tracks;

        public TrackAdapter(final Context context, final int layoutResourceId, final List<Track> objects) {
            super(context, layoutResourceId, objects);
            layoutResId = layoutResourceId;
            tracks = objects;
        }

        public void updateTracks(final List<Track> tracks) {
            this.tracks = tracks;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            if (convertView == null)
                convertView = LayoutInflater.from(getActivity()).inflate(layoutResId, null);

            Track track = tracks.get(position);
            ImageView imageView;
            TextView name = (TextView) convertView.findViewById(R.id.item_image_name);
            imageView = (ImageView) convertView.findViewById(R.id.item_image);
            String imageURL = track.getImageURL(ImageSize.MEDIUM);

            try {
                // An empty image URL falls back to a placeholder image URL passed through
                // Settings.url, and Picasso loads either one into the row.
                RequestCreator requestCreator = !"".equals(imageURL) ? Picasso.get().load(imageURL) : Picasso.get().load(Settings.url("https://audio-site.example/api/music_blank.png"));
                requestCreator.into(imageView);
            } catch (Exception e) {
                ErrorReporter.error(e, "Error when resolving img for track");
            }

            name.setText(track.getArtist() + " - " + track.getName());
            return convertView;
        }
    }


    class LoadTracksTask extends AsyncTask<Integer, Integer, List<Track>> {

        @Override
        protected List<Track> doInBackground(final Integer... params) {

            List<Track> tracks;

            try {

                // The query parameters are the login saved in settings under lastfm_login (empty
                // if none), 60 tracks per page, and the page number from params[0].
                Map<String, String> parameters = new HashMap<>();
                parameters.put("user", preferences.getString("lastfm_login", ""));
                parameters.put("limit", String.valueOf(60));
                parameters.put("page", String.valueOf(params[0]));

                // The call uses the app's session and its response is turned into a paginated
                // result of Track objects. Only the current page's tracks are kept.
                PaginatedResult<Track> trackResult = ResponseBuilder.buildPaginatedResult(
                        Caller.getInstance().call(getApiMethod(), App.getInstance().getSession(), parameters), Track.class);
                tracks = new ArrayList<>(trackResult.getPageResults());
            } catch (Exception e) {
                // Any failure returns null, which onPostExecute shows as the list's error view.
                return null;
            }

            // A cancelled load returns before page is advanced, so the same page is requested next
            // time. Otherwise page goes up on this background thread, for example from 1 to 2
            // after the first page.
            if (isCancelled())
                return null;

            page++;
            return tracks;
        }

        @Override
        protected void onCancelled(final List<Track> tracks) {
            super.onCancelled(tracks);
            if (tracks != null)
                tracks.clear();
        }

        @Override
        protected void onPostExecute(final List<Track> result) {
            super.onPostExecute(result);

            if (result == null) {
                listView.showErrorView();
                return;
            }

            // New tracks are appended to the shared list. notifyDataSetChanged then grows the
            // list, which onScroll sees as a changed item count.
            TrackListFragment.this.tracks.addAll(result);
            adapter.updateTracks(tracks);
            adapter.notifyDataSetChanged();

            // A successful load dismisses a login warning dialog that is still open.
            if (errorDialog != null) {
                errorDialog.dismiss();
                errorDialog = null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listView.showLoadingView();
        }
    }

    private void showLoginErrorDialog() {

        // Warns only when there is no Last.fm session, and only one dialog is shown at a time.
        if (App.getInstance().getSession() == null) {

            if (errorDialog != null)
                return;

            errorDialog = new AlertDialog.Builder(this.getActivity()).create();
            errorDialog.setTitle(getString(R.string.error));
            errorDialog.setMessage(getString(R.string.last_fm_error_info));
            // The log-in button clears the dialog field and opens the preferences screen. The
            // other button finishes the host activity.
            errorDialog.setButton(getString(R.string.log_in), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if (errorDialog != null) {
                        errorDialog.dismiss();
                        errorDialog = null;
                    }
                    startActivity(new Intent(getActivity(), PreferencesActivity.class));
                }
            });

            errorDialog.setButton2(getString(R.string.return_label), (dialog, which) -> getActivity().finish());
            errorDialog.show();
        }
    }

    private void loadPage(int page) {
        loadTask = new LoadTracksTask();
        loadTask.execute(page);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a load that is still in progress. Its result then goes to onCancelled instead of
        // onPostExecute.
        loadTask.cancel(true);
    }

    @Override
    public void onActivityCreated(Bundle state) {

        super.onActivityCreated(state);

        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageForEmptyUri(R.drawable.music_blank);
        optionsBuilder.showImageOnFail(R.drawable.music_blank);
        optionsBuilder.showImageOnLoading(R.drawable.music_blank);
        optionsBuilder.cacheInMemory();
        optionsBuilder.cacheOnDisc();
        optionsBuilder.displayer(new FadeInBitmapDisplayer(300));
        optionsBuilder.build();

        preferences = new Settings(App.getInstance().getApplicationContext());
        lastItemCount = 0;
        // contentView comes from onCreateView, which the framework runs before this method, and it
        // holds the same list view as listView.
        final ListView lv = (ListView) contentView.findViewById(R.id.sfm_listview);
        tracks = new ArrayList<>();

        lv.setOnScrollListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            }
        });

        adapter = new TrackAdapter(getActivity(), R.layout.item_row_with_image, tracks);
        lv.setAdapter(adapter);
        lv.setItemsCanFocus(true);

        // The warning is shown before the first load, and the load still runs without a session.
        showLoginErrorDialog();

        loadPage(1);
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

        // Load the next page once the end of a grown list is reached
        boolean loadMore = (totalItemCount != lastItemCount) && ((firstVisibleItem + visibleItemCount) >= totalItemCount);

        // Example: once the first 60 tracks are in, lastItemCount is 0 and totalItemCount is 60.
        // When rows 50 to 59 are visible, 50 + 10 >= 60, so lastItemCount becomes 60 and page 2
        // loads. At 60 items nothing more happens until the list grows. While the list is empty, 0
        // equals lastItemCount, so no load starts from here.
        if (loadMore) {
            lastItemCount = totalItemCount;
            loadPage(page);
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        contentView = inflater.inflate(R.layout.fragment_listview, container, false);
        listView = (MultiStateListView) contentView.findViewById(R.id.sfm_listview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            listView.setTransitionGroup(true);

        // The loading state stays until the first page arrives or fails.
        listView.showLoadingView();
        return contentView;
    }
}
