/*
 * Track list filled from the Last.fm user.getLovedTracks call.
 */
package com.solteria.fragments;

public class LovedTracksFragment extends TrackListFragment {
    @Override
    public String getApiMethod() {
        return TrackListFragment.LOVED_TRACKS_METHOD;
    }
}
