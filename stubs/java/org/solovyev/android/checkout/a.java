// Stand-in for the org.solovyev.android checkout billing library (not served): the checkout of an
// activity. No store can be reached here, so a purchase never goes through (answers false) and
// every product stays unpaid.
package org.solovyev.android.checkout;

import android.app.Activity;

public class a {

    private final Activity activity;

    public a(Activity activity) {
        this.activity = activity;
    }

    public void start() {
    }

    public void stop() {
    }

    /** The inventory of this checkout's products. */
    public o i() {
        return new o();
    }

    /** Starts the purchase flow of {@code sku}; true when it was bought. */
    public boolean purchase(String sku) {
        return Purchases.isPaid(sku);
    }
}
