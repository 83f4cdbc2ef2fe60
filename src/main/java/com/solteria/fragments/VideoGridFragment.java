/*
 * Shows videos in a grid inside nested ViewFlippers. The video array comes from setVideos or from
 * saved state. Each time the fragment starts, a VideoGridLoader is executed with that array, the
 * grid view and the inner flipper.
 */
package com.solteria.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.solteria.R;
import com.solteria.synchronization.VideoGridLoader;

public class VideoGridFragment extends TrackingFragment {

    private ViewFlipper rootFlipper;
    private ViewFlipper gridFlipper;
    private GridView gridView;
    private String videos[];

    public static VideoGridFragment newInstance() {
        return new VideoGridFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the array survives recreation; onCreateView reads it back.
        outState.putStringArray("VideoGrid:Content", videos);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment reloads the grid. The views come from
        // onCreateView, which precedes onStart.
        new VideoGridLoader(getActivity(), gridView, gridFlipper).execute(videos);
    }

    public void setVideos(String[] videos) {
        this.videos = videos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state takes precedence over a value set through setVideos.
        if(savedInstanceState != null && savedInstanceState.containsKey("VideoGrid:Content")) {
            videos = savedInstanceState.getStringArray("VideoGrid:Content");
        }
        // The layout's root view is itself a ViewFlipper and is returned as the fragment's view.
        rootFlipper = (ViewFlipper) inflater.inflate(R.layout.fragment_video_grid, container, false);
        gridView = (GridView) rootFlipper.findViewById(R.id.activity_artist_info_grid);
        gridFlipper = (ViewFlipper) rootFlipper.findViewById(R.id.activity_artist_info_viewflipper);
        return rootFlipper;
    }
}
