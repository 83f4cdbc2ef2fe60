/*
 * Shows the pro version's purchase state as a single list row and starts a purchase when that row
 * is tapped. The checkout object is created and started before super.onCreate and stopped in
 * onDestroy before super.onDestroy, so it spans the activity's whole life; getCheckout exposes
 * that one instance.
 */
package com.solteria.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solteria.R;

import unnamed.StationListFragment;

/**
 * The pro version screen: the pro product with its purchase state, bought with a tap on it.
 */
public class ActivityBuyPro extends CoreFragmentActivity {

    /** The store's id of the pro version. */
    public static final String SKU_PRO = "pro_version";

    private org.solovyev.android.checkout.a checkout;

    public org.solovyev.android.checkout.a getCheckout() {
        return checkout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        checkout = new org.solovyev.android.checkout.a(this);
        checkout.start();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_pro);
        setupToolbar();
        setTitle(getString(R.string.navigation_pro_version));
        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // old one, and adding it again would stack two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.buy_pro_container, new ProductFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        checkout.stop();
        super.onDestroy();
    }

    public static class ProductFragment extends StationListFragment {

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ((TextView) view.findViewById(R.id.list_title)).setText(R.string.pro_title);
            // The row text is read once, when the view is built, so it shows the state at that
            // moment; this code does not update it after a purchase.
            listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new String[]{state()}));
            listView.setOnItemClickListener((parent, row, position, id) -> {
                if (!billingCheckout.purchase(SKU_PRO)) {
                    Toast.makeText(getActivity(), R.string.pro_purchase_failed, Toast.LENGTH_SHORT).show();
                }
            });
            setLoading(true);
        }

        private String state() {
            return getString(inventory.isPurchased(SKU_PRO) ? R.string.pro_purchased : R.string.pro_not_purchased);
        }
    }
}
