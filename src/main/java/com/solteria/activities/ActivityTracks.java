/*
 * Shows recent and loved tracks as two tabs: the fragments are added to a TracksPagerAdapter, the
 * adapter is set on the ViewPager, and the tab strip is bound to that pager.
 */
package com.solteria.activities;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.solteria.R;
import com.solteria.fragments.LovedTracksFragment;
import com.solteria.fragments.RecentTracksFragment;

import unnamed.TracksPagerAdapter;

public class ActivityTracks extends CoreFragmentActivity {

    private TracksPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracks);

        setupToolbar();
        setTitle(getString(R.string.navigation_tracks));

        // Fragments are added in tab order, recent first and loved second.
        this.pagerAdapter = new TracksPagerAdapter(this.getSupportFragmentManager());

        this.pagerAdapter.addFragment(this.getString(R.string.tracks_last), new RecentTracksFragment());
        this.pagerAdapter.addFragment(this.getString(R.string.trakcs_favs), new LovedTracksFragment());

        this.viewPager = (ViewPager) this.findViewById(R.id.pager);
        this.viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) this.findViewById(R.id.tabs);

        // Bound after setAdapter, since the strip takes its tab titles from the pager's adapter.
        tabsStrip.setViewPager(this.viewPager);
    }

}
