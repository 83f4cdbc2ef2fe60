/*
 * Builds a tabbed ViewPager of child fragments: records (only when the injected flag is enabled),
 * then player, favourites and popular. Injection through App.getTracker must happen before the
 * flag is read, because the flag controls both the tab list and the starting page. A
 * PagerSlidingTabStrip is bound to the pager. Its page-change listener stores the selected index
 * and asks the host to rebuild the options menu.
 */
package com.solteria.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.solteria.App;
import com.solteria.R;

import javax.inject.Inject;

import unnamed.AnalyticsSettings;
import unnamed.TracksPagerAdapter;

public class MainFragment extends TrackingFragment {

    private ViewPager pager;
    private TracksPagerAdapter adapter;
    /**
     * Index of the selected tab. It starts at 0 and is updated only by PageChangeListener.
     */
    private int currentPage;

    private PlayerFragment playerFragment;
    private FavouriteStationsFragment favouritesFragment;
    private RecordsFragment recordsFragment;

    private Resources res;

    /**
     * Filled by inject() in onCreateView, or directly through MainFragmentInjector.
     */
    @Inject AnalyticsSettings featureFlags;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // Must run before featureFlags.isEnabled() below, or the field is still null.
        App.getTracker(getActivity()).inject(this);

        pager = (ViewPager)rootView.findViewById(R.id.pager);
        res= getResources();
        adapter = new TracksPagerAdapter(getChildFragmentManager());

        recordsFragment = RecordsFragment.newInstance("a");
        playerFragment = PlayerFragment.newInstance("a");
        favouritesFragment = FavouriteStationsFragment.newInstance("fav");

        // With the flag on, records sits at index 0 and player at 1. With it off, player is at 0.
        if (featureFlags.isEnabled()) {
            adapter.addFragment(res.getString(R.string.records), recordsFragment);
        }
        adapter.addFragment(res.getString(R.string.player), playerFragment);
        adapter.addFragment(res.getString(R.string.favourites), favouritesFragment);
        adapter.addFragment(res.getString(R.string.popular), PopularStationsFragment.newInstance("aaa"));

        pager = (ViewPager)rootView.findViewById(R.id.pager);
        pager.setAdapter(adapter);

        // Both branches open on the player tab. It is at index 1 when the records tab exists, and
        // at 0 otherwise.
        if (featureFlags.isEnabled()) {
            pager.setCurrentItem(1);
        } else {
            pager.setCurrentItem(0);
        }

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        // The listener is attached to the strip, which gets the pager's page changes once
        // setViewPager has run.
        tabs.setOnPageChangeListener(new PageChangeListener());
        return rootView;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int value) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            ((AppCompatActivity)getActivity()).invalidateOptionsMenu();
        }

    }
}
