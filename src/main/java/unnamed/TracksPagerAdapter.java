/*
 * Serves fragments to a pager from two parallel lists that addFragment fills, so page i shows the
 * i-th fragment under the i-th title, and the page count is the number of pages added.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of titled fragments, in the order they are added; the titles are the tabs' labels.
 */
public class TracksPagerAdapter extends FragmentPagerAdapter {

    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();

    public TracksPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(String title, Fragment fragment) {
        titles.add(title);
        // Appending to both lists together keeps each title at the same index as its fragment.
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
