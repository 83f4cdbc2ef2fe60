/*
 * Shows a list screen with a progress bar and an empty view, switching between them through
 * setLoadingAnimated. onAttach takes a checkout object from the host activity, which must be
 * ActivityBuyPro or the cast throws. onCreate then reads the inventory from that object, which
 * works because Android attaches a fragment before creating it. The three views are looked up in
 * onCreateView, so the loading switch can only run after that.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solteria.R;
import com.solteria.activities.ActivityBuyPro;

public class StationListFragment extends Fragment {

    protected ListView listView;

    protected TextView emptyView;

    protected ProgressBar progressBar;

    /**
     * Starts false, so a first setLoading(false) returns at once and changes nothing.
     */
    private boolean loading;

    protected org.solovyev.android.checkout.a billingCheckout;
    protected org.solovyev.android.checkout.o inventory;

    public void setLoading(boolean loading) {
        setLoadingAnimated(loading, true);
    }

    public void setLoadingAnimated(boolean loading, boolean animated) {
        // Asking for the current state again does nothing, so the animations are not restarted.
        if (this.loading == loading) return;

        this.loading = loading;
        if (loading) {
            View emptyOrContentView;
            // When the flag turns true, the list is shown if it has items, otherwise the empty
            // view is shown, and the progress bar is removed from the layout.
            if (listView.getCount() > 0) {
                emptyOrContentView = listView;
            } else {
                emptyOrContentView = emptyView;
            }

            if (animated) {
                progressBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                emptyOrContentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            }

            progressBar.setVisibility(View.GONE);
            emptyOrContentView.setVisibility(View.VISIBLE);
        } else {
            View emptyOrContentView;
            // When the flag turns false, whichever of the list or the empty view is showing is
            // hidden with INVISIBLE, which keeps its space, and the progress bar is shown.
            if (listView.getVisibility() == View.VISIBLE) {
                emptyOrContentView = listView;
            } else {
                emptyOrContentView = emptyView;
            }

            if (animated) {
                progressBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                emptyOrContentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }

            progressBar.setVisibility(View.VISIBLE);
            emptyOrContentView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.billingCheckout = ((ActivityBuyPro) activity).getCheckout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inventory = billingCheckout.i();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        TextView titleView = view.findViewById(R.id.list_title);
        listView = view.findViewById(android.R.id.list);
        progressBar = view.findViewById(android.R.id.progress);
        emptyView = view.findViewById(android.R.id.empty);
        return view;
    }
}
