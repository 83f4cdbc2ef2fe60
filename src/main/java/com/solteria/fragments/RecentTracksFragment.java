package com.solteria.fragments;

public class RecentTracksFragment extends TrackListFragment {

    @Override
    public String getApiMethod() {
        return TrackListFragment.RECENT_TRACKS_METHOD;
    }
}
